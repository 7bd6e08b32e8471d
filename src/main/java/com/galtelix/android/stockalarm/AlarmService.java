/*
 * Runs as a foreground service that keeps the watched stocks and their alarm thresholds in static
 * fields of StockDataFetcher, shows one ongoing notification, and reacts to intents from the rest
 * of the app. onCreate reads the preferences, rebuilds the watch list and the quote code string
 * from AlarmDatabase, and starts a first quote refresh. It then puts the service in the foreground
 * and starts AlarmServiceThread with this service. Later intents change one stock's thresholds in
 * memory (applyInitData), append a stock (addStock) or reload the saved account. checkAccount and
 * showNotification can be called by other classes, and the database stays open from onCreate to
 * onDestroy.
 */
package com.galtelix.android.stockalarm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Timer;

public class AlarmService extends Service
{
	private static String ringtoneUri = null;
	private Context context;
	private StockDataFetcher state;
	private int errorCount = 0;
	private String lastMessage = "";
	private Notification notification = null;
	private NotificationManager notificationManager;
	private AlarmDatabase	dbHelper;
	/**
	 * Used by both startForeground and showNotification, so every alert replaces the ongoing
	 * foreground notification instead of adding a second one.
	 */
	private int notificationId = 1;

	private final Handler toastHandler = new AlarmServiceToastHandler(this);
	@Override
	public IBinder onBind(Intent intent)
	{
		// Returning null means the service cannot be bound; it is driven only through
		// onStartCommand.
		return null;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		context = this;
		state = new StockDataFetcher();

		Log.e("log", "service create");
		dbHelper = new AlarmDatabase(this);
		dbHelper.open();
		notificationManager = (NotificationManager) this
				.getSystemService(NOTIFICATION_SERVICE);
		SharedPreferences mPrefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		String ringtoneStr = mPrefs.getString("ringtone", ""); // 当成string保存和恢复
		String rateStr = mPrefs.getString("refresh_rate", "");
		boolean vibrate = mPrefs.getBoolean("vibrate", true);
		// refresh_rate is stored as a string of seconds, so "30" becomes 30000 ms; an empty value
		// leaves StockDataFetcher.refreshRateMs as it was.
		if (rateStr.length() != 0)
			StockDataFetcher.refreshRateMs = Integer.parseInt(rateStr) * 1000;

		StockDataFetcher.ringtone = ringtoneStr;
		StockDataFetcher.vibrate = vibrate;
		// Rebuilds watchList and stockCodes from the database before the first refreshQuotes call
		// below.
		loadStockItems();

		StockDataFetcher.refreshQuotes();
		// Request code 0 with FLAG_UPDATE_CURRENT makes this call and showNotification share one
		// PendingIntent that opens StockZiXuan, updated in place rather than duplicated.
		Intent notificationIntent = new Intent(this.getApplicationContext(),
				StockZiXuan.class);
		// 点击通知将要启动的程序组件对应的Intent
		PendingIntent contentIntent = PendingIntent.getActivity(this.getApplicationContext(), 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification = new Notification();
		notification.tickerText = "启动股精灵预警服务";

		// An empty ringtone preference leaves the notification silent.
		if (StockDataFetcher.ringtone != null
				&& StockDataFetcher.ringtone.length() != 0)
			notification.sound = Uri.parse(StockDataFetcher.ringtone);
		else
			notification.sound = null;
		if (StockDataFetcher.vibrate)
		{
			// Android reads the array as alternating off and on durations in ms, starting with
			// off, so this vibrates 400, 800 and 1600 ms back to back with no pauses, 2800 ms in
			// all.
			long[] vibratePattern = new long[6];
			vibratePattern[0] = 0;
			vibratePattern[1] = 400;
			vibratePattern[2] = 0;
			vibratePattern[3] = 800;
			vibratePattern[4] = 0;
			vibratePattern[5] = 1600;
			notification.vibrate = vibratePattern;
		}

		// 设置状态栏中的小图片
		notification.icon = R.drawable.logo22;
		// 常驻通知栏
		notification.flags |= Notification.FLAG_ONGOING_EVENT;

		notification.setLatestEventInfo(this.getApplicationContext(), "股精灵预警启动",
				"启动股精灵预警服务", contentIntent);

		// Puts the service in the foreground under notificationId; later showNotification calls
		// repost under the same id and so update this notification.
		this.startForeground(notificationId, notification);

		// Started last, after the preferences, watch list and notification are in place.
		new AlarmServiceThread(this).start();
		Toast.makeText(this, "预警服务启动中...", Toast.LENGTH_LONG).show();
	}

	// 删除一日预警线
	public final void deleteOneDayAlarm()
	{
		// Only the database rows are removed; the in-memory watchList keeps its thresholds until
		// loadStockItems rebuilds it.
		dbHelper.deleteOneDayAlarms();
		Log.i("log", "deleteonedayalarm");
	}

	// 显示通知消息
	final void showNotification(String message)
	{
		Intent notificationIntent = new Intent(this.getApplicationContext(),
				StockZiXuan.class);
		// 点击通知将要启动的程序组件对应的Intent
		PendingIntent contentIntent = PendingIntent.getActivity(this.getApplicationContext(), 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// Sound is read again from StockDataFetcher on each alert, so any change to
		// StockDataFetcher.ringtone since onCreate applies to this alert.
		if (StockDataFetcher.ringtone != null
				&& StockDataFetcher.ringtone.length() != 0)
			notification.sound = Uri.parse(StockDataFetcher.ringtone);
		else
			notification.sound = null;
		if (StockDataFetcher.vibrate)
		{
			long[] vibrate = new long[6];
			vibrate[0] = 0;
			vibrate[1] = 400;
			vibrate[2] = 0;
			vibrate[3] = 800;
			vibrate[4] = 0;
			vibrate[5] = 1600;
			notification.vibrate = vibrate;
		}

		notification.setLatestEventInfo(this.getApplicationContext(), "股精灵预警", message,
				contentIntent);
		// Because the same Notification object is reused, the ongoing flag and icon set in
		// onCreate carry over and only the text and sound change.
		notificationManager.notify(notificationId, notification);
	}

	// 检查账户的有效期
	public final int checkAccount()
	{
		// Returns a status code: 1 for a paid account whose expire_time is later than now, and 3
		// when such an account has expired, in which case accountType is also reset to 0. It
		// returns 0 for a "fail" reply, for a reply not starting with "name=", or when accountType
		// is not positive. It returns 2 when fetching or parsing throws.
		Log.i("log", "chechaccount stockalarm");
		Date dateTmp = null;
		// Stays 2 only if an exception is thrown before any branch sets it.
		int online = 2;
		try
		{

			String urlStr = StockDataFetcher.fetchUrl("http://www.stockservice.example/stock_android/account/checkAccount.aspx?"
					+ "user=" + StockDataFetcher.encode(StockDataFetcher.userName) + "&pass=" + StockDataFetcher.encode(StockDataFetcher.password));
			// A "fail" reply clears the in-memory user name and posts a re-login notification.
			if (urlStr.equals("fail"))
			{
				StockDataFetcher.userName = null;
				showNotification("请重新登陆，账户名和密码未通过验证。");
				online = 0;
			}
			else if (urlStr.startsWith("name="))
			{
				String[] urlParas;
				int equalPosition = -1;
				online = 0;
				// The reply is split into &-separated key=value pairs, and pairs without '=' or
				// with unknown keys are skipped. A non-numeric account_value or account_type
				// throws NumberFormatException, which is caught below and gives 2.
				urlParas = urlStr.split("&");
				for (int j = 0; j < urlParas.length; j++)
				{

					equalPosition = urlParas[j].indexOf('=');
					if (equalPosition != -1)
					{
						String key_tmp = urlParas[j].substring(0,
								equalPosition);
						String value_tmp = urlParas[j]
								.substring(equalPosition + 1);
						if (key_tmp.equals("account_value"))
						{
							StockDataFetcher.accountValue = new Integer(value_tmp);
						}
						if (key_tmp.equals("account_type"))
						{
							StockDataFetcher.accountType = new Integer(value_tmp);
						}
						if (key_tmp.equals("expire_time"))
						{
							// The date parses as midnight at the start of that day in the default
							// time zone, so an account whose expire_time is today already counts
							// as expired.
							dateTmp = new SimpleDateFormat("yyyy-MM-dd")
									.parse(value_tmp);
							Date now = new Date();
							// This test reads accountType as it stands when expire_time is
							// reached, so account_type must come earlier in the reply; otherwise
							// the previously held accountType decides.
							if (StockDataFetcher.accountType > 0)
							{
								if (dateTmp.getTime() > now.getTime())
								{
									StockDataFetcher.expireTime = dateTmp;
									online = 1;
								} else
								{
									showNotification("您的账户已经过期，请及时充值并购买。");
									StockDataFetcher.accountType = 0;
									online = 3;
								}
							}

						}
					}

				}
			}
			else online = 0;

		} catch (Exception e)
		{

			online = 2;
			e.printStackTrace();
		}

		return online;
	}

	// 将新的自选股加入watchList并更新行情代码串
	private synchronized void addStock(Bundle bundle)
	{
		// Appends to the in-memory watch list only, without writing to AlarmDatabase, and a code
		// already present is added again. The exchange prefix comes from the first digit: 6 or 5
		// gives sh; 0, 1 or 3 gives sz; anything else gives none. For example, "600000" appends
		// "s_sh600000," to the comma-terminated stockCodes.
		String stockname = bundle.getString("mStockName");
		String stockno = bundle.getString("mStockCode");
		StockWatchItem item = new StockWatchItem();
		item.name = stockname;
		item.code = stockno;
		StockDataFetcher.watchList.add(item);
		String exchange = "";
		if (item.code.startsWith("6"))
			exchange = "sh";
		else if (item.code.startsWith("3"))
			exchange = "sz";
		else if (item.code.startsWith("1"))
			exchange = "sz";
		else if (item.code.startsWith("5"))
			exchange = "sh";
		else if (item.code.startsWith("0"))
			exchange = "sz";
		// 1A0001 is mapped to s_sh000001, overriding the sz prefix its leading 1 would give.
		if (item.code.equalsIgnoreCase("1A0001"))
		{
			StockDataFetcher.stockCodes += "s_sh000001,";
		} else
		{
			StockDataFetcher.stockCodes = StockDataFetcher.stockCodes + "s_" + exchange
					+ item.code + ",";
		}
	}

	private synchronized void applyInitData(Bundle myBundle)
	{
		// Applies one alarm edit from the bundle to every watch item whose name equals stockName,
		// in memory only. The new value is added, then any entry within 1e-4 of the old value is
		// removed from the list that the old direction selects. A null rowIdInit or one shorter
		// than 2 throws inside the try, which only logs the error.
		long[] rowIdInit = myBundle.getLongArray("rowIdInit");
		float oldPrice = myBundle.getFloat("oldPrice");
		float oldRate = myBundle.getFloat("oldRate");
		boolean oldPriceIfAscend = myBundle.getBoolean("oldPriceIfAscend");
		boolean oldPriceIfOneDay = myBundle.getBoolean("oldPriceIfOneDay");
		boolean oldRateIfAscend = myBundle.getBoolean("oldRateIfAscend");
		boolean oldRateIfOneDay = myBundle.getBoolean("oldRateIfOneDay");
		boolean oldRateIfEveryRate = myBundle.getBoolean("oldRateIfEveryRate");
		String stockName = myBundle.getString("stockName");
		float newPrice = myBundle.getFloat("newPrice");
		float newRate = myBundle.getFloat("newRate");
		boolean newPriceIfAscend = myBundle.getBoolean("newPriceAscend");
		boolean newPriceIfOneDay = myBundle.getBoolean("newPriceOneDay");
		boolean newRateIfAscend = myBundle.getBoolean("newRateAscend");
		boolean newRateIfOneDay = myBundle.getBoolean("newRateOneDay");
		boolean newRateIfEveryRate = myBundle.getBoolean("newEveryRate");

		StockWatchItem item = null;
		try
		{

			if (rowIdInit[0] != 0) // 增加了价格预警线
			{
				// Skipped unless the price changed by more than 0.001 or the direction flipped, so
				// saving an unchanged price alarm adds no duplicate.
				if (Math.abs(oldPrice - newPrice) > 0.001
						|| oldPriceIfAscend != newPriceIfAscend)// 修改或者增加了预警线
				{

					for (int p = 0; p < StockDataFetcher.watchList.size(); p++)
					{
						item = StockDataFetcher.watchList.get(p);
						if (item.name.equals(stockName))
						{
							// Adding before removing is safe: with an unchanged direction the
							// values differ by more than 0.001, so the 1e-4 removal cannot hit the
							// value just added.
							if (newPriceIfAscend)
								item.priceAbove.add(newPrice);
							else
								item.priceBelow.add(newPrice);
							if (oldPriceIfAscend)
							{
								for (Iterator<Float> iter = item.priceAbove
										.iterator(); iter.hasNext();)
								{
									Float temp = iter.next();
									if (Math.abs(temp.floatValue() - oldPrice) < 1.0e-04)
										iter.remove();
								}
							}
							else
							{
								for (Iterator<Float> iter = item.priceBelow
										.iterator(); iter.hasNext();)
								{
									Float temp = iter.next();
									if (Math.abs(temp.floatValue() - oldPrice) < 1.0e-04)
										iter.remove();
								}
							}
						}
					}
				}
			}
			if (rowIdInit[1] != 0) // 增加了涨跌幅预警线
			{
				if (Math.abs(oldRate - newRate) > 0.001
						|| oldRateIfAscend != newRateIfAscend
						|| oldRateIfEveryRate != newRateIfEveryRate)// 修改或者增加了预警线
				{
					for (int p = 0; p < StockDataFetcher.watchList.size(); p++)
					{
						item = StockDataFetcher.watchList.get(p);
						if (item.name.equals(stockName))
						{
							// A stepped alarm sets a grid around the nearest multiple of step. For
							// example, changePercent 2.6 and step 1 give round(2.6) = 3, so
							// lowerGrid is 2 and upperGrid is 4.
							if (newRateIfEveryRate)
							{
								item.step = newRate;
								item.lowerGrid = (Math.round(item.changePercent
										/ item.step) - 1)
										* item.step;
								item.upperGrid = (Math.round(item.changePercent
										/ item.step) + 1)
										* item.step;
							}
							else if (newRateIfAscend)
								item.changeAbove.add(newRate);
							else
								item.changeBelow.add(newRate);
							// A stepped alarm was never put in changeAbove or changeBelow. The
							// grid is reset only when switching to a plain alarm, and continue
							// then skips the list removal and goes to the next watch item.
							if (oldRateIfEveryRate)
							{
								if (!newRateIfEveryRate)
								{
									// 阶梯预警改为普通预警：撤去阶梯，取回新StockWatchItem的初值
									StockWatchItem plain = new StockWatchItem();
									item.step = plain.step;
									item.lowerGrid = plain.lowerGrid;
									item.upperGrid = plain.upperGrid;
								}
								continue;
							}

							if (oldRateIfAscend)
							{
								Log.i("log", item.name + " 加入新的rate ascent:"
										+ newRate);

								for (Iterator<Float> iter = item.changeAbove
										.iterator(); iter.hasNext();)
								{
									Float temp = iter.next();
									if (Math.abs(temp.floatValue() - oldRate) < 1.0e-04)
										iter.remove();
								}
							}
							else
							{
								for (Iterator<Float> iter = item.changeBelow
										.iterator(); iter.hasNext();)
								{
									Float temp = iter.next();
									if (Math.abs(temp.floatValue() - oldRate) < 1.0e-04)
										iter.remove();
								}
							}
						}
					}
				}
			}
		} catch (Exception e)
		{
			Log.i("log", "perhaps error when operate static stockItemsList.");
			e.printStackTrace();
		}
	}

	/**
	 * Copies the first users row into StockDataFetcher's static login fields and returns 1, or
	 * returns 0 and leaves them unchanged when the table is empty. The stored expire_time includes
	 * a time of day, and a value that fails to parse leaves expireTime null. The cursor is closed
	 * on both paths.
	 */
	private int loadAccount()
	{
		Cursor users = dbHelper.queryAllUsers();
		if (users.moveToFirst())
		{
			StockDataFetcher.userName = users.getString(users.getColumnIndexOrThrow("user"));
			StockDataFetcher.password = users.getString(users.getColumnIndexOrThrow("pass"));
			StockDataFetcher.accountValue = users.getInt(users
					.getColumnIndexOrThrow("account_value"));
			StockDataFetcher.accountType = users.getInt(users
					.getColumnIndexOrThrow("account_type"));
			String time = users
					.getString(users.getColumnIndexOrThrow("expire_time"));
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try
			{
				StockDataFetcher.expireTime = sdf.parse(time);
			} catch (Exception e)
			{
				e.printStackTrace();
				StockDataFetcher.expireTime = null;
			}
			users.close();
			return 1;
		}

		else
		{
			users.close();
			return 0;
		}
	}

	/**
	 * 从数据库中读入全部自选股信息，用于初始化watchList
	 */
	public final synchronized boolean loadStockItems()
	{
		StockWatchItem item = null;
		boolean result = true;
		try
		{
			// stockCodes and watchList are cleared first, so an exception part-way leaves them
			// holding only the stocks read so far, and the method returns false.
			Cursor stocks = dbHelper.queryAllStocks();
			StockDataFetcher.stockCodes = "";
			StockDataFetcher.watchList.clear();
			if (stocks.moveToFirst())
			{
				do
				{
					item = new StockWatchItem();
					String exchange = "";
					item.name = stocks.getString(stocks.getColumnIndexOrThrow("stockName"));
					item.code = stocks.getString(stocks.getColumnIndexOrThrow("stockNo"));
					if (item.code.startsWith("6"))
						exchange = "sh";
					else if (item.code.startsWith("3"))
						exchange = "sz";
					else if (item.code.startsWith("1"))
						exchange = "sz";
					else if (item.code.startsWith("5"))
						exchange = "sh";
					else if (item.code.startsWith("0"))
						exchange = "sz";
					if (item.code.equalsIgnoreCase("1A0001"))
						StockDataFetcher.stockCodes += "s_sh000001,";
					else
						StockDataFetcher.stockCodes = StockDataFetcher.stockCodes + "s_" + exchange
								+ item.code + ",";

					// Each alarm row is sorted by flags: ifAlarmAscend picks above or below, and
					// IfAlarmPriceNotIncreaseRate = 1 makes it a price threshold, otherwise a
					// rate. ifEveryRate = 1 turns a rate into the grid step, so a later stepped
					// row overwrites an earlier one.
					Cursor alarms = dbHelper.queryAlarmsByStock(stocks
							.getLong(stocks.getColumnIndexOrThrow("_id")));
					if (alarms.moveToFirst())
					{
						do
						{
							if (alarms.getInt(alarms
									.getColumnIndexOrThrow("ifAlarmAscend")) == 1)
							{
								if (alarms.getInt(alarms
										.getColumnIndexOrThrow("IfAlarmPriceNotIncreaseRate")) == 1)
								{
									item.priceAbove.add(alarms.getFloat(alarms
											.getColumnIndexOrThrow("alarmNum")));

								}
								else
								{

									if (alarms.getInt(alarms
											.getColumnIndexOrThrow("ifEveryRate")) == 1)
									{
										item.step = alarms.getFloat(alarms
												.getColumnIndexOrThrow("alarmNum"));

										item.lowerGrid = (Math
												.round(item.changePercent
														/ item.step) - 1)
												* item.step;
										item.upperGrid = (Math
												.round(item.changePercent
														/ item.step) + 1)
												* item.step;
									}
									else item.changeAbove.add(alarms.getFloat(alarms
											.getColumnIndexOrThrow("alarmNum")));
								}
							}
							else
							{
								if (alarms.getInt(alarms
										.getColumnIndexOrThrow("IfAlarmPriceNotIncreaseRate")) == 1)
								{
									item.priceBelow.add(alarms.getFloat(alarms
											.getColumnIndexOrThrow("alarmNum")));
								}
								else
								{
									if (alarms.getInt(alarms
											.getColumnIndexOrThrow("ifEveryRate")) == 1)
									{
										item.step = alarms.getFloat(alarms
												.getColumnIndexOrThrow("alarmNum"));
										item.lowerGrid = ((int) (item.changePercent / item.step) - 1)
												* item.step;
										item.upperGrid = ((int) (item.changePercent / item.step) + 1)
												* item.step;
									}
									else item.changeBelow.add(alarms.getFloat(alarms
											.getColumnIndexOrThrow("alarmNum")));
								}

							}
						} while (alarms.moveToNext());

					}
					alarms.close();
					StockDataFetcher.watchList.add(item);

				} while (stocks.moveToNext());

			} // end of if
			// Set to the number of stock rows, or 0 when the table is empty.
			StockDataFetcher.refreshCount = stocks.getCount();
			stocks.close();
		} catch (Exception e)
		{

			result = false;
			e.printStackTrace();
		}
		return result;

	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// dbHelper is closed last, so any method that queries it fails if it is called after
		// onDestroy.
		StockDataFetcher.logout();
		Toast.makeText(this, "预警服务关闭中...", Toast.LENGTH_SHORT).show();

		if (timer != null)
			timer.cancel();
		dbHelper.close();

	}

	Timer timer;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// Dispatches on the intent action. An action that matches no string here, such as the
		// startservice action that PreferenceActivity sends, adds nothing beyond what onCreate
		// did. START_NOT_STICKY tells the system not to recreate the service after killing it
		// unless intents are pending.
		String action = intent.getAction();
		if (action.equals("com.galtelix.android.stockalarm.action.initData"))
		{
			applyInitData(intent.getExtras());

		}
		if (action.equals("com.galtelix.android.stockalarm.action.addstock"))
		{
			addStock(intent.getExtras());
			// Refreshes right after the append, so the new code is part of this refresh.
			StockDataFetcher.refreshQuotes();
		}
		if (action.equals("com.galtelix.android.stockalarm.action.stopservice"))
		{
		}
		if (action.equals("com.galtelix.android.stockalarm.action.startboot"))
		{
			// Restores the saved login from the database into StockDataFetcher.
			loadAccount();
		}

		return START_NOT_STICKY;
	}

}
