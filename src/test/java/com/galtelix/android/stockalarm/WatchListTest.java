/*
 * Tests the watch-list screen. A quote answer and a started AlarmService fill the list rows and
 * the user line. A pause without a stop keeps the refresh writing prices to the database. The
 * context menu deletes a stock, lowers refreshCount and sets the data-ready flag. The start and
 * stop buttons send their service intents. Links to the app's own site open the browser and blank
 * the tips view, while other links stay inside the WebView.
 */
package com.galtelix.android.stockalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.ContextMenu;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;

public class WatchListTest extends AppTestSupport {

	/**
	 * Reads the text of one cell, found by id, in a list row.
	 */
	private static String cell(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void savedStocksShowWithPriceAndChangeAndTheUserLineShowsLevelAndName() {
		db().insertStock("600000", "浦发银行");
		// The quote request, whose path starts with /list=, is answered with price 10.52 and
		// change 2.14 for s_sh600000.
		answers.put("/list=", quote("s_sh600000", "10.52", "2.14"));
		ServiceController<AlarmService> service = startAlarmService();
		StockDataFetcher.userName = "amy";
		StockDataFetcher.accountType = 1;

		StockZiXuan xuan = watchList();

		View row = xuan.getListView().getChildAt(0);
		assertEquals("浦发银行", cell(row, R.id.stockName));
		assertEquals("10.52", cell(row, R.id.stockPrice));
		assertEquals("2.14", cell(row, R.id.stockIncreaseRate));
		// Account type 1 shows as 中级用户 followed by the user name.
		assertEquals("中级用户:amy", text(xuan, R.id.textViewUserTips));
		service.destroy();
	}

	@Test
	public void aPauseWithoutAStopKeepsTheListRefreshing() {
		long stock = db().insertStock("600000", "浦发银行");
		// A 100 ms refresh rate lets the refresh loop run many times within the wait.
		StockDataFetcher.refreshRateMs = 100;
		ActivityController<StockZiXuan> list = Robolectric.buildActivity(StockZiXuan.class).setup();
		// Pause followed by resume, without stop, must not end the refresh.
		list.pause().resume();
		StockWatchItem item = item("浦发银行");
		item.code = "600000";
		item.price = 10.52f;
		// The refresh is seen working when the item's price 10.52 reaches the stock's database
		// row.
		waitFor(() -> {
			Cursor row = db().queryStock(stock);
			return row.getFloat(row.getColumnIndexOrThrow("stockPrice")) == 10.52f;
		});
		list.pause().stop();
	}

	@Test
	public void theContextMenuDeletesAStockAndFlagsTheChange() {
		final long first = db().insertStock("600000", "浦发银行");
		db().insertStock("000001", "平安银行");
		StockDataFetcher.refreshCount = 2;
		StockZiXuan xuan = openWatchList();

		// Item id 2 deletes; the menu info is supplied by override, because no context menu is
		// opened, and its id is the first stock's row id.
		assertTrue(xuan.onContextItemSelected(new RoboMenuItem(2) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, 0, first);
			}
		}));

		assertEquals(1, xuan.getListAdapter().getCount());
		assertEquals(0, db().queryStock(first).getCount());
		// Deleting one stock lowers refreshCount from 2 to 1.
		assertEquals(1, StockDataFetcher.refreshCount);
		assertTrue(StockDataFetcher.takeDataReady());
	}

	@Test
	public void theAlarmButtonsStartAndStopTheService() {
		StockZiXuan xuan = watchList();
		// Creating the list already starts the service with the start action.
		assertEquals("com.galtelix.android.stockalarm.action.startservice", shadowOf(xuan).getNextStartedService().getAction());

		xuan.findViewById(R.id.buttonStartAlarm).performClick();
		Intent started = shadowOf(xuan).getNextStartedService();
		assertEquals(AlarmService.class.getName(), started.getComponent().getClassName());
		assertEquals("com.galtelix.android.stockalarm.action.startservice", started.getAction());

		xuan.findViewById(R.id.buttonStopAlarm).performClick();
		Intent stopped = shadowOf(xuan).getNextStoppedService();
		assertEquals(AlarmService.class.getName(), stopped.getComponent().getClassName());
		assertEquals("com.galtelix.android.stockalarm.action.stopservice", stopped.getAction());
	}

	@Test
	public void aLinkToTheOwnSiteOpensTheBrowserAndBlanksTheTips() {
		StockZiXuan xuan = openWatchList();
		WebView tips = xuan.findViewById(R.id.webviewTips);
		WebViewClient client = shadowOf(tips).getWebViewClient();
		String own = "http://www.stockquote.example/stock_android/news.aspx";

		// A link to the app's own site is taken over, returning true.
		assertTrue(client.shouldOverrideUrlLoading(tips, own));

		Intent view = shadowOf(xuan).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(own, view.getDataString());
		// The tips view is blanked by loading page data that contains bgcolor=black.
		assertTrue(shadowOf(tips).getLastLoadData().data.contains("bgcolor=black"));

		// Any other link returns false, so the WebView loads it itself and no activity is started.
		assertFalse(client.shouldOverrideUrlLoading(tips, "http://other.example/page"));
		assertNull(shadowOf(xuan).getNextStartedActivity());
	}
}
