/*
 * Tests AlarmService and the static alarm logic in StockDataFetcher against the local answer
 * server. The cases cover starting, stopping and logging out, how quote lines land on watch items,
 * and how price, change and every-rate lines fire. They also cover how initData intents rewrite
 * lines, how account checks are classified, and how a timer tick reloads data and drops one-day
 * lines.
 */
package com.galtelix.android.stockalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Date;
import java.util.TimerTask;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

public class AlarmServiceTest extends AppTestSupport {

	/**
	 * The logout request the service sends for amy with password pw when it stops.
	 */
	private static final String LOGOUT = "/stock_android/account/logout3.aspx?user=amy&pass=pw";

	@Test
	public void aCrossedLineRaisesTheNotificationAndStoppingLogsOutAndEndsTheTimer() {
		long stock = db().insertStock("600000", "浦发银行");
		// A price line at 10 for the stock.
		db().insertAlarm(stock, 0, "600000", "浦发银行", 10f, true, true, false, false);
		answers.put("/list=", quote("s_sh600000", "10.52", "2.14"));
		StockDataFetcher.userName = "amy";
		StockDataFetcher.password = "pw";

		ServiceController<AlarmService> service = startAlarmService();
		// 10.52 is above 10, so a tick fires "上穿10.0".
		waitFor(() -> "浦发银行上穿10.0;".equals(lastNotificationText()));

		// Destroying the service logs out and cancels the timer; a cancelled java.util.Timer
		// throws IllegalStateException on schedule.
		service.destroy();
		assertTrue(requests.contains(LOGOUT));
		assertThrows(IllegalStateException.class, () -> service.get().timer.schedule(new TimerTask() {
			@Override
			public void run() {
			}
		}, 1));
	}

	@Test
	public void stoppingWhileTheAccountCheckIsUnansweredStillClosesDown() {
		// The account check answers only after a second, on its own thread, so the service is
		// destroyed while the check is still waiting.
		server.createContext("/stock_android/account/checkAccount.aspx", exchange -> new Thread(() -> {
			try {
				Thread.sleep(1000);
				exchange.sendResponseHeaders(200, -1);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
			exchange.close();
		}).start());
		StockDataFetcher.userName = "amy";
		StockDataFetcher.password = "pw";
		Intent intent = new Intent(app, AlarmService.class).setAction("com.galtelix.android.stockalarm.action.startservice");
		ServiceController<AlarmService> service = Robolectric.buildService(AlarmService.class, intent).create().startCommand(0, 1);

		service.destroy();
		assertTrue(requests.contains(LOGOUT));
		// The thread sets the timer only after the check returns, and the timer is cancelled here
		// so it does not outlive the test.
		waitFor(() -> service.get().timer != null);
		service.get().timer.cancel();
	}

	@Test
	public void eachLineFiresOnceAndIsRemovedButNothingBeforeQuotesHaveLoaded() {
		StockWatchItem a = item("A");
		a.priceAbove.addAll(Arrays.asList(10f, 12f));
		a.priceBelow.add(11f);
		a.changeAbove.add(1.5f);
		a.changeBelow.addAll(Arrays.asList(3f, -1f));
		a.price = 10.5f;
		// Before any quote refresh checkAlerts reports nothing, even though 10.5 already crosses
		// lines.
		assertFalse(StockDataFetcher.checkAlerts());

		refreshQuotes(quote("s_sh600000", "10.50", "2.00"));
		assertTrue(StockDataFetcher.checkAlerts());
		// At 10.5 and +2.0%, 10 is reached but 12 is not, and 10.5 is under 11. 2.0 is over 1.5,
		// and it is under 3 but not under -1, so exactly these four lines fire.
		assertEquals("A上穿10.0;A下破11.0;A涨超1.5%;A跌破3.0%;", StockDataFetcher.alertLog);
		// Fired lines are removed, so the same quote raises nothing more.
		assertFalse(StockDataFetcher.checkAlerts());
		assertEquals(Arrays.asList(12f), a.priceAbove);
		assertEquals(Arrays.asList(-1f), a.changeBelow);
		assertTrue(a.priceBelow.isEmpty() && a.changeAbove.isEmpty());
	}

	@Test
	public void theEveryRateGridMovesUpAndDown() {
		StockWatchItem a = item("A");
		a.step = 1;
		a.lowerGrid = -1;
		// A step of 1 with a grid from -1 to 1 around a change of 0.
		a.upperGrid = 1;

		refreshQuotes(quote("s_sh600000", "10", "2.3"));
		assertTrue(StockDataFetcher.checkAlerts());
		// +2.3 passes the upper edge 1, and the grid moves to 1..3, which brackets 2.3.
		assertEquals("A涨过阶梯1.0%;", StockDataFetcher.alertLog);
		assertEquals(1f, a.lowerGrid, 1e-4);
		assertEquals(3f, a.upperGrid, 1e-4);

		refreshQuotes(quote("s_sh600000", "10", "-1.6"));
		assertTrue(StockDataFetcher.checkAlerts());
		// -1.6 falls below the lower edge 1, and the grid moves to -3..-1.
		assertEquals("A跌破阶梯1.0%;", StockDataFetcher.alertLog);
		assertEquals(-3f, a.lowerGrid, 1e-4);
		assertEquals(-1f, a.upperGrid, 1e-4);
	}

	@Test
	public void quotesLandOnTheirItemsAndAnEmptyQuoteKeepsTheOrder() {
		StockWatchItem a = item("A");
		StockWatchItem b = item("B");
		StockWatchItem c = item("C");

		// The middle quote is empty, so its item keeps price 0, and the next quote still lands on
		// the third item.
		refreshQuotes(quote("s_sh600000", "10.5", "1.2") + quote("s_sz000001", null, null) + quote("s_sz300059", "3.2", "-0.5"));

		assertEquals(10.5f, a.price, 0);
		assertEquals(1.2f, a.changePercent, 0);
		assertEquals(0f, b.price, 0);
		assertEquals(3.2f, c.price, 0);
		assertEquals(-0.5f, c.changePercent, 0);
	}

	@Test
	public void quoteCodesCarryTheirExchangePrefix() {
		AlarmService service = Robolectric.buildService(AlarmService.class).get();
		for (String code : new String[] { "600000", "510050", "000001", "300059", "150001", "1A0001" }) {
			service.onStartCommand(new Intent("com.galtelix.android.stockalarm.action.addstock")
					.putExtra("mStockCode", code).putExtra("mStockName", code), 0, 1);
		}
		// Codes starting with 6 or 5 get sh and codes starting with 0, 3 or 1 get sz; 1A0001 is
		// listed as sh000001.
		assertEquals("s_sh600000,s_sh510050,s_sz000001,s_sz300059,s_sz150001,s_sh000001,", StockDataFetcher.stockCodes);
	}

	@Test
	public void theSavedListLoadsWithEachCodesOwnPrefixAndAFallingStepLineBracketsTheChange() {
		long stock = db().insertStock("600000", "浦发银行");
		db().insertStock("900901", "云赛B股");
		// An every-rate line of 1 for the first stock, which has no quote yet.
		db().insertAlarm(stock, 0, "600000", "浦发银行", 1f, false, false, false, true);
		ServiceController<AlarmService> service = startAlarmService();
		assertEquals("s_sh600000,s_900901,", StockDataFetcher.stockCodes);
		assertEquals(-1f, StockDataFetcher.watchList.get(0).lowerGrid, 0);
		assertEquals(1f, StockDataFetcher.watchList.get(0).upperGrid, 0);
		service.destroy();
	}

	@Test
	public void initDataReplacesAChangedPriceLineAndAnEveryRateLineSetsTheGrid() {
		StockWatchItem a = item("浦发银行");
		a.priceAbove.add(10f);
		a.changePercent = 3.1f;

		AlarmService service = Robolectric.buildService(AlarmService.class).get();
		// The intent replaces the ascending price line at 10 with one at 12 and adds an every-rate
		// line with step 2.
		service.onStartCommand(
				new Intent("com.galtelix.android.stockalarm.action.initData").putExtra("stockName", "浦发银行")
						.putExtra("rowIdInit", new long[] { 1, 2 })
						.putExtra("oldPrice", 10f).putExtra("oldPriceIfAscend", true)
						.putExtra("newPrice", 12f).putExtra("newPriceAscend", true)
						.putExtra("newRate", 2f).putExtra("newEveryRate", true), 0, 1);

		assertEquals(Arrays.asList(12f), a.priceAbove);
		assertEquals(2f, a.step, 0);
		// With a change of 3.1 and a step of 2 the grid becomes 2..6, which brackets 3.1.
		assertEquals(2f, a.lowerGrid, 1e-4);
		assertEquals(6f, a.upperGrid, 1e-4);
		assertTrue(a.changeAbove.isEmpty() && a.changeBelow.isEmpty());

		// Next, the old every-rate line of 2 is replaced by an ascending rate line of 3.
		service.onStartCommand(new Intent("com.galtelix.android.stockalarm.action.initData").putExtra("stockName", "浦发银行")
				.putExtra("rowIdInit", new long[] { 0, 2 }).putExtra("oldRate", 2f).putExtra("oldRateIfEveryRate", true)
				.putExtra("newRate", 3f).putExtra("newRateAscend", true), 0, 1);
		assertEquals(Arrays.asList(3f), a.changeAbove);
		// Once no every-rate line is left, the grid is set to -11..11.
		assertEquals(-11f, a.lowerGrid, 0);
		assertEquals(11f, a.upperGrid, 0);
	}

	@Test
	public void checkAccountTellsValidExpiredUnreadableAndFailedAccounts() {
		ServiceController<AlarmService> service = startAlarmService();
		StockDataFetcher.userName = "amy";
		StockDataFetcher.password = "pw";
		String check = "/stock_android/account/checkAccount.aspx";

		answers.put(check, "name=amy&account_value=30&account_type=1&expire_time=2999-01-01");
		// A readable answer with a future expiry returns 1 and copies the level and balance.
		assertEquals(1, service.get().checkAccount());
		assertEquals(1, StockDataFetcher.accountType);
		assertEquals(30, StockDataFetcher.accountValue);

		answers.put(check, "name=amy&account_value=30&account_type=2&expire_time=2000-01-01");
		// A past expiry returns 3, drops the level to 0 and posts the expiry notice.
		assertEquals(3, service.get().checkAccount());
		assertEquals(0, StockDataFetcher.accountType);
		assertEquals("您的账户已经过期，请及时充值并购买。", lastNotificationText());

		answers.put(check, "<html>busy</html>");
		// An unreadable answer returns 0 and keeps the user signed in.
		assertEquals(0, service.get().checkAccount());
		assertEquals("amy", StockDataFetcher.userName);

		answers.put(check, "fail");
		assertEquals(0, service.get().checkAccount());
		// fail returns 0, clears the user and asks for a new login.
		assertNull(StockDataFetcher.userName);
		assertEquals("请重新登陆，账户名和密码未通过验证。", lastNotificationText());
		service.destroy();
	}

	@Test
	public void aRunReloadsAfterADeleteAndDropsOneDayAlarmsWhenTheDateChanges() throws Exception {
		long kept = db().insertStock("600000", "浦发银行");
		long deleted = db().insertStock("000001", "平安银行");
		db().insertAlarm(kept, 0, "600000", "浦发银行", 10f, true, true, true, false);
		ServiceController<AlarmService> service = startAlarmService();
		// Both stocks are loaded when the service starts.
		assertEquals(2, StockDataFetcher.watchList.size());

		db().deleteStock(deleted);
		StockDataFetcher.setDataReady();
		AlarmTask task = new AlarmTask(service.get());
		// The changed-data flag makes this tick reload from the database.
		task.run();
		assertEquals(1, StockDataFetcher.watchList.size());
		assertEquals(Arrays.asList(10f), StockDataFetcher.watchList.get(0).priceAbove);

		// Setting lastDay to a past date through reflection makes the next tick see a new day.
		Field lastDay = AlarmTask.class.getDeclaredField("lastDay");
		lastDay.setAccessible(true);
		lastDay.set(task, "2000-01-01");
		task.run();
		// The one-day line is gone, both from the database and from the loaded item.
		assertEquals(0, db().queryAlarmsByStock(kept).getCount());
		assertTrue(StockDataFetcher.watchList.get(0).priceAbove.isEmpty());

		db().deleteStock(kept);
		StockDataFetcher.setDataReady();
		task.run();
		assertTrue(StockDataFetcher.watchList.isEmpty());
		// With no stocks left, the code list is empty as well.
		assertEquals("", StockDataFetcher.stockCodes);
		service.destroy();
	}

	@Test
	public void theShutdownBroadcastLogsOut() {
		StockDataFetcher.userName = "amy";
		StockDataFetcher.password = "pw";
		// The shutdown broadcast on its own logs the user out.
		app.sendBroadcast(new Intent("android.intent.action.ACTION_SHUTDOWN"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(requests.contains(LOGOUT));
	}

	@Test
	public void theBootBroadcastStartsTheServiceWhichKeepsTheSavedAccount() {
		db().insertUser("amy", "pw", 0, 0, new Date());
		// A check sent with user=null is answered fail.
		answers.put("/stock_android/account/checkAccount.aspx?user=null", "fail");
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(AlarmService.class.getName(), start.getComponent().getClassName());
		// The receiver asks for the service with the startboot action.
		assertEquals("com.galtelix.android.stockalarm.action.startboot", start.getAction());

		ServiceController<AlarmService> service = Robolectric.buildService(AlarmService.class, start).create().startCommand(0, 1);
		waitFor(() -> service.get().timer != null);
		// Once the service thread has set the timer, the saved account amy is still signed in.
		assertEquals("amy", StockDataFetcher.userName);
		service.destroy();
	}
}
