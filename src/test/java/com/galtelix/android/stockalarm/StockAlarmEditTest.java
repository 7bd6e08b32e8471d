/*
 * Tests the alarm editor, which saves and deletes price and rate alarms per slot in the database.
 * Saves and the close queue initData intents; handOn delivers them to a running AlarmService,
 * whose watch item lists are then checked. This shows that repeated saves hand each alarm on once,
 * a changed value replaces the old one, and deleted or empty alarms hand on nothing. The slot
 * spinners load the selected slot's saved alarm or blank the fields.
 */
package com.galtelix.android.stockalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

public class StockAlarmEditTest extends AppTestSupport {

	/**
	 * NaN is returned when there is no row, so a deleted alarm can be told apart from a saved 0.
	 */
	private float savedAlarm(long stock, int slot, boolean isPrice) {
		Cursor alarm = db().queryAlarm(stock, slot, isPrice);
		return alarm.moveToFirst() ? alarm.getFloat(alarm.getColumnIndexOrThrow("alarmNum")) : Float.NaN;
	}

	@Test
	public void priceAndRateAlarmsAreSavedOneIsDeletedAndTheScreenCloses() {
		// insertStock returns the row id that the alarm queries and the editor intent use.
		long stock = db().insertStock("600000", "浦发银行");
		StockZiXuan xuan = openWatchList();
		// Clicking the first list row starts the editor with that stock's intent.
		shadowOf(xuan.getListView()).performItemClick(0);
		StockAlarmEdit edit = Robolectric.buildActivity(StockAlarmEdit.class, shadowOf(xuan).getNextStartedActivity()).setup().get();

		edit.priceEdit.setText("11.5");
		edit.priceAscendBox.setChecked(true);
		edit.findViewById(R.id.buttonSavePrice).performClick();
		// Slot 0 with isPrice true is the price alarm just saved; the rate alarm below is slot 0
		// with isPrice false.
		assertEquals(11.5f, savedAlarm(stock, 0, true), 0);
		Intent init = shadowOf(edit).getNextStartedService();
		assertEquals("com.galtelix.android.stockalarm.action.initData", init.getAction());
		assertEquals(11.5f, init.getFloatExtra("newPrice", 0), 0);
		assertTrue(init.getBooleanExtra("newPriceAscend", false));

		// A negative rate is saved as typed, as -3.
		edit.rateEdit.setText("-3");
		edit.findViewById(R.id.buttonSaveRate).performClick();
		assertEquals(-3f, savedAlarm(stock, 0, false), 0);

		// Deleting removes the price row for slot 0 and clears the price field.
		edit.findViewById(R.id.buttonDeletePrice).performClick();
		assertTrue(Float.isNaN(savedAlarm(stock, 0, true)));
		assertEquals("", edit.priceEdit.getText().toString());

		edit.findViewById(R.id.buttonQuitAlarmConfig).performClick();
		assertTrue(edit.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
	}

	@Test
	public void savesAndTheCloseHandTheServiceEachLineOnceAChangedLineReplacesTheOldAndADeletedOrEmptyLineNone() {
		StockDataFetcher.accountType = 1;
		db().insertStock("600000", "浦发银行");
		ServiceController<AlarmService> service = startAlarmService();
		StockZiXuan xuan = openWatchList();
		shadowOf(xuan.getListView()).performItemClick(0);
		ActivityController<StockAlarmEdit> screen = Robolectric.buildActivity(StockAlarmEdit.class, shadowOf(xuan).getNextStartedActivity()).setup();
		StockAlarmEdit edit = screen.get();

		edit.priceEdit.setText("11");
		edit.priceAscendBox.setChecked(true);
		// The same price is saved twice and then changed to 12; the final check wants only 12 in
		// priceAbove.
		edit.findViewById(R.id.buttonSavePrice).performClick();
		edit.findViewById(R.id.buttonSavePrice).performClick();
		edit.priceEdit.setText("12");
		edit.findViewById(R.id.buttonSavePrice).performClick();
		edit.rateEdit.setText("-1.5");
		edit.findViewById(R.id.buttonSaveRate).performClick();
		// Delivers the queued intents now, so the rate alarm -1.5 reaches the item's changeBelow
		// list.
		handOn(edit, service.get());
		StockWatchItem item = StockDataFetcher.watchList.get(0);
		assertEquals(Arrays.asList(-1.5f), item.changeBelow);

		edit.findViewById(R.id.buttonDeleteRate).performClick();
		// After the rate alarm is deleted, a direct run of an AlarmTask over the service leaves
		// changeBelow empty.
		new AlarmTask(service.get()).run();
		assertTrue(StockDataFetcher.watchList.get(0).changeBelow.isEmpty());
		// Spinner selection callbacks are posted to the main looper, so idle() runs them before
		// the close.
		edit.priceSpinner.setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		edit.findViewById(R.id.buttonQuitAlarmConfig).performClick();
		// Pausing the screen after the quit click queues the remaining intents that handOn
		// delivers below.
		screen.pause();
		handOn(edit, service.get());
		item = StockDataFetcher.watchList.get(0);
		assertEquals(Arrays.asList(12f), item.priceAbove);
		assertTrue(item.priceBelow.isEmpty() && item.changeBelow.isEmpty());
		service.destroy();
	}

	private static void handOn(Activity screen, AlarmService service) {
		// Drains every service intent the screen has started, in order, each with start id 1.
		for (Intent init; (init = shadowOf(screen).getNextStartedService()) != null;) {
			service.onStartCommand(init, 0, 1);
		}
	}

	@Test
	public void theSlotSpinnerShowsTheSlotsSavedAlarmOrBlankFields() {
		StockDataFetcher.accountType = 1;
		long stock = db().insertStock("600000", "浦发银行");
		// Slot 1 gets a price alarm of 12 and slot 2 a rate alarm of 2 for the same stock.
		db().insertAlarm(stock, 1, "600000", "浦发银行", 12f, true, true, false, false);
		db().insertAlarm(stock, 2, "600000", "浦发银行", 2f, false, true, false, true);
		// The editor is built directly with the stock's row id instead of being opened from the
		// list.
		StockAlarmEdit edit = Robolectric.buildActivity(StockAlarmEdit.class,
				new Intent().putExtra(AlarmDatabase.KEY_ROWID, stock)).setup().get();

		edit.priceSpinner.setSelection(1);
		edit.rateSpinner.setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, edit.priceIndex);
		assertEquals("12.0", edit.priceEdit.getText().toString());
		assertTrue(edit.priceAscendBox.isChecked());
		assertEquals(2, edit.rateIndex);
		assertEquals("2.0", edit.rateEdit.getText().toString());
		assertTrue(edit.everyRateBox.isChecked());

		// Slot 2 holds no price alarm, so choosing it blanks the price field and unchecks the
		// ascend box.
		edit.priceSpinner.setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", edit.priceEdit.getText().toString());
		assertFalse(edit.priceAscendBox.isChecked());
	}
}
