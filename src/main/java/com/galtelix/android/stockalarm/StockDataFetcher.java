/*
 * Holds the app-wide session, settings and watch list as static state, and talks to the servers
 * over HTTP. refreshQuotes downloads quotes for stockCodes through the shared client that the
 * constructor builds, and writes each price and change into the watchList item at the same
 * position. checkAlerts then compares those values with each item's thresholds and grid and fills
 * alertLog. The synchronized static methods share one class lock, so refreshes, alert checks and
 * the flag calls never interleave.
 */
package com.galtelix.android.stockalarm;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class StockDataFetcher {
	
	/**
	 * Used by refreshQuotes and set only by the constructor, so both stay null until a
	 * StockDataFetcher has been created.
	 */
	private static HttpParams httpParams;
	private static DefaultHttpClient httpClient;
	
	public static int refreshRateMs = 8 * 1000; // in milliseconds.
	
	public static String ringtone = "";
	public static boolean vibrate = true;
	public static final int randomOffset = (int)(Math.random() * 58) + 1;
	public static final int randomDelay = (int)(Math.random() * 60);
	private static int[] priceStepsSmall = {2, 5, 10, 20, 50};
	private static int[] priceStepsMedium = {5, 12, 20, 40, 100};
	private static int[] membershipMonths = {1, 3, 6, 12, 36};
	private static String[] accountTypeNames = {"免费初级账户", "中级账户", "高级账户"};
	private static boolean dataReady = false;
	private static boolean quotesLoaded = false;

	public static String alertLog = "";
	/**
	 * Item k must match code k in stockCodes, because refreshQuotes pairs segments with items by
	 * index.
	 */
	public static List<StockWatchItem> watchList = new ArrayList<StockWatchItem>();
	
	public static String userName;
	public static String password;
	public static int accountValue = 0;
	public static int accountType = 0;
	public static Date expireTime;
	public static String phoneNumber;
	public static String phoneImei;
	public static String stockCodes = "";
	public static int refreshCount = 0;

	/**
	 * Open the url, and return the content within html 
	 * 
	 * @param url URL to fetch data
	 * 
	 * @return HTML content
	 */
	public static String fetchUrl(String url) {
		// Uses a fresh client with 3-second timeouts and shuts it down after reading. A failure
		// comes back as the text UnknownHostException or Exception rather than being thrown, so
		// callers must compare the result against those strings.
		try {
			HttpGet httpRequest = new HttpGet(url);
			
			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
			HttpConnectionParams.setSoTimeout(httpParams, 3000);
			
			DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
			HttpResponse response = httpClient.execute(httpRequest);
			
			byte[] buffer = new byte[4096];
			int i;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			InputStream is =response.getEntity().getContent();
			while ((i = is.read(buffer)) != -1) {
				baos.write(buffer, 0, i);
			}
			httpClient.getConnectionManager().shutdown();
			return baos.toString();
		} catch (UnknownHostException e) {
			e.printStackTrace();
			return "UnknownHostException";
		} catch (Exception e) {
			e.printStackTrace();
			return "Exception";
		}
	}

	/** 查询串中的一个值，按UTF-8编码，&、空格、+等字符原样到达服务器 */
	static String encode(String value) {
		try {
			// String.valueOf turns null into the text null, so a missing value is sent as that
			// word; if UTF-8 is unsupported, the raw value is returned unencoded.
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(value);
		}
	}

	public static synchronized void setDataReady() {
		dataReady = true;
	}

	/** 读取并清除数据变更标志 */
	public static synchronized boolean takeDataReady() {
		// Reading and clearing under the class lock means that only one caller sees a given
		// setDataReady as true.
		boolean ready = dataReady;
		dataReady = false;
		return ready;
	}

	public StockDataFetcher() {
		httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
		HttpConnectionParams.setSoTimeout(httpParams, 2000);
		httpClient = new DefaultHttpClient(httpParams);
	}
	
	public static synchronized void refreshQuotes() {

		if (stockCodes == null || stockCodes.length() <= 0) {
			return;
		}
		
		try {
			String url = "http://hq.sinajs.cn/list=" + stockCodes;
			byte[] buffer = new byte[4096];
			int i;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			HttpGet httpRequest = new HttpGet(url);
			// If no StockDataFetcher has been constructed, httpClient is null and this throws into
			// the last catch, leaving every item unchanged.
			HttpResponse response = httpClient.execute(httpRequest);
			InputStream is =response.getEntity().getContent();
			while ((i = is.read(buffer)) != -1) {
				baos.write(buffer, 0, i);
			}
			String record = baos.toString("gb2312");
			// Drops the last two characters of the response before splitting at ';' into one
			// segment per stock; a response shorter than two characters throws here and the
			// refresh is abandoned.
			record = record.substring(0, record.length() - 2);
			httpRequest.abort();
			is.close();
			baos.close();
			String[] segs = record.split(";");
			int startIndex, endIndex;
			String quote;
			float price, changePercent;
			// Set before parsing, so checkAlerts starts working even if every segment below fails.
			quotesLoaded = true;
			for (int k = 0; k < segs.length; k++) {
				// The quote is the text between the first two double quotes. A segment without a
				// closing quote makes substring throw outside the inner try, which stops the loop
				// for all later segments.
				startIndex = segs[k].indexOf('"');
				endIndex = segs[k].indexOf('"', startIndex + 1);
				quote = segs[k].substring(startIndex + 1, endIndex);
				if (quote.length() > 1) {
					try {
						String[] fields = quote.split(",");
						// Field 1 is stored as price and field 3 as changePercent; a bad number, a
						// short record or an index past the list's end skips only that one item.
						price = Float.parseFloat(fields[1]);
						changePercent = Float.parseFloat(fields[3]);
						watchList.get(k).price = price;
						watchList.get(k).changePercent = changePercent;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			baos.reset();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static synchronized boolean checkAlerts() {

		boolean hasAlerts = false;
		try {
			// Until a refresh has reached parsing, no alerts are reported and alertLog keeps its
			// previous text.
			if (!quotesLoaded) return false;
			
			alertLog = "";
			
			StockWatchItem item;
			Iterator<StockWatchItem> watchIter = watchList.iterator();
			
			while (watchIter.hasNext()) { // iterate each stock item in the list
				
				item = watchIter.next();
				// if price is greater than 0: initialized already
				if (item.price > 0.001) {
					// Each threshold that is hit is removed through the iterator, so it fires only
					// once; removing through the list instead would throw
					// ConcurrentModificationException.
					Iterator<Float> iter = item.priceAbove.iterator();
					
					while(iter.hasNext()) {
						
						float alert = iter.next();
						
						if (item.price >= alert) {
							
							alertLog += item.name + "上穿" + alert + ";";
							iter.remove();
							
							hasAlerts = true;
						}
					}
					
					iter = item.priceBelow.iterator();
					
					while(iter.hasNext()) {
						
						float alert = iter.next();
						
						if (item.price <= alert) {
							alertLog += item.name + "下破" + alert + ";";
							iter.remove();
							
							hasAlerts = true;
						}
					}
					
					iter = item.changeAbove.iterator();
					
					while(iter.hasNext()) {
						
						float alert = iter.next();
						
						if (item.changePercent >= alert) {
							alertLog += item.name + "涨超" + alert + "%;";
							iter.remove();
							
							hasAlerts = true;
						}
					}
					
					iter = item.changeBelow.iterator();
					
					while(iter.hasNext()) {
						
						float alert = iter.next();
						
						if (item.changePercent <= alert) {
							alertLog += item.name + "跌破" + alert + "%;";
							iter.remove();
							
							hasAlerts = true;
						}
					}
					
					// The grid moves instead of being removed: both bounds become one step either
					// side of the nearest multiple of step. With step 2 and a change of 11.3,
					// 11.3/2 rounds to 6, giving 10 and 14, so the next grid alert needs a change
					// above 14 or below 10.
					if (item.changePercent > item.upperGrid) {
						alertLog += item.name + "涨过阶梯" + item.upperGrid + "%;";
						item.lowerGrid = item.step * (Math.round(item.changePercent / item.step) - 1);
						item.upperGrid = item.step * (Math.round(item.changePercent / item.step) + 1);
						
						hasAlerts = true;
					}
					
					if (item.changePercent < item.lowerGrid) {
						alertLog += item.name + "跌破阶梯" + item.lowerGrid + "%;";
						item.lowerGrid = item.step * (Math.round(item.changePercent / item.step) - 1);
						item.upperGrid = item.step * (Math.round(item.changePercent / item.step) + 1);
						
						hasAlerts = true;
					}
				}
			}
			
			return hasAlerts;
		} catch (Exception e) {
			e.printStackTrace();
			return hasAlerts;
		}
	}
	
	/**
	 * Sends the name and password to the logout page through a fresh 3-second client; the reply is
	 * read but never reported, and every exception is ignored.
	 */
	public static void logout() {
		try {
			String url = "http://www.stockquote.example/stock_android/account/logout3.aspx?user=" + encode(userName) + "&pass=" + encode(password);
			HttpGet httpRequest = new HttpGet(url);
			
			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
			HttpConnectionParams.setSoTimeout(httpParams, 3000);
			
			DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
			HttpResponse response = httpClient.execute(httpRequest);
			
			byte[] buffer = new byte[4096];
			int i;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			InputStream is =response.getEntity().getContent();
			while ((i = is.read(buffer)) != -1) {
				baos.write(buffer, 0, i);
			}
			httpClient.getConnectionManager().shutdown();
			String content = baos.toString();
			if (content.equals("succeed"))
			{

			}
		} catch (Exception e) {
		}
	}
}
