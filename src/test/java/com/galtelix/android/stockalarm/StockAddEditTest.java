/*
 * Tests the add-stock screen. A code is chosen by picking the matching autocomplete suggestion and
 * pressing confirm. A confirmed add saves a stockNo/stockName row, sends an addstock intent with
 * the code to the service, and finishes with RESULT_OK. Short input and per-level caps on
 * refreshCount save nothing. The level-2 case saves and raises the count.
 */
package com.galtelix.android.stockalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class StockAddEditTest extends AppTestSupport {

	/** Chooses the suggestion that starts with the code and confirms it; returns that suggestion. */
	private static String confirm(StockAddEdit add, String code) {
		// Only the first matching suggestion is kept; if none matches, null is set in the field
		// and returned.
		AutoCompleteTextView view = add.findViewById(R.id.autocomplete_stocks);
		ListAdapter suggestions = view.getAdapter();
		String entry = null;
		for (int i = 0; i < suggestions.getCount(); i++) {
			if (entry == null && suggestions.getItem(i).toString().startsWith(code)) entry = suggestions.getItem(i).toString();
		}
		view.setText(entry);
		add.findViewById(R.id.confirm).performClick();
		return entry;
	}

	private StockAddEdit openAdd() {
		return Robolectric.buildActivity(StockAddEdit.class).setup().get();
	}

	@Test
	public void confirmingASuggestionSavesTheStockTellsTheServiceAndCloses() {
		// The add screen is opened from the watch list's menu item 1, so it receives the intent
		// the list sends.
		StockZiXuan xuan = openWatchList();
		shadowOf(xuan).clickMenuItem(1);
		StockAddEdit add = Robolectric.buildActivity(StockAddEdit.class, shadowOf(xuan).getNextStartedActivity()).setup().get();

		String entry = confirm(add, "600000");

		Cursor stocks = db().queryAllStocks();
		assertTrue(stocks.moveToFirst());
		assertEquals("600000", stocks.getString(stocks.getColumnIndexOrThrow("stockNo")));
		// The saved name must equal characters 8 to 11 of the chosen suggestion, trimmed.
		assertEquals(entry.substring(8, 12).trim(), stocks.getString(stocks.getColumnIndexOrThrow("stockName")));
		Intent handed = shadowOf(add).getNextStartedService();
		assertEquals("com.galtelix.android.stockalarm.action.addstock", handed.getAction());
		assertEquals("600000", handed.getStringExtra("mStockCode"));
		assertTrue(add.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
	}

	@Test
	public void inputShorterThanACodeIsIgnoredAndACodeAloneIsItsOwnName() {
		StockAddEdit add = openAdd();
		// Five digits are shorter than a six-digit code, so confirm saves nothing and the screen
		// stays open.
		add.stockInput.setText("60000");
		add.findViewById(R.id.confirm).performClick();
		assertEquals(0, db().queryAllStocks().getCount());
		assertFalse(add.isFinishing());

		// Six digits typed without a suggestion are saved with the code itself as the name.
		add.stockInput.setText("600036");
		add.findViewById(R.id.confirm).performClick();
		Cursor stocks = db().queryAllStocks();
		assertTrue(stocks.moveToFirst());
		assertEquals("600036", stocks.getString(stocks.getColumnIndexOrThrow("stockName")));
	}

	@Test
	public void eachLevelsCapWarnsAndSavesNothingAndTheTopLevelHasNone() {
		// Each pair is {accountType, refreshCount}; each count sits at or above that level's cap,
		// for example type 0 with count 2, so the add is refused.
		int[][] caps = { { -2, 5 }, { -1, 6 }, { 0, 2 }, { 1, 6 } };
		for (int i = 0; i < caps.length; i++) {
			StockDataFetcher.accountType = caps[i][0];
			StockDataFetcher.refreshCount = caps[i][1];
			StockAddEdit add = openAdd();
			confirm(add, "600000");
			// Shown dialogs accumulate across the loop, so after the pass with index i there are i
			// + 1.
			assertEquals(i + 1, ShadowDialog.getShownDialogs().size());
			assertEquals(0, db().queryAllStocks().getCount());
			assertFalse(add.isFinishing());
		}
		StockDataFetcher.accountType = 2;
		StockDataFetcher.refreshCount = 100;
		// Level 2 with count 100 still saves, and the count goes from 100 to 101.
		confirm(openAdd(), "600000");
		assertEquals(1, db().queryAllStocks().getCount());
		assertEquals(101, StockDataFetcher.refreshCount);
	}
}
