/*
 * Exercises the settings screen. Preference change listeners are called directly, the screen's
 * leave path is checked with startNewConfig off and on, and a started AlarmService is checked for
 * the refresh rate it reads from the default shared preferences.
 */
package com.galtelix.android.stockalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class SettingsTest extends AppTestSupport {

	/**
	 * Calls the preference's own change listener the way the preference screen would, and returns
	 * whether the new value was accepted.
	 */
	private static boolean change(PreferenceActivity settings, String key, Object value) {
		Preference preference = settings.findPreference(key);
		return preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value);
	}

	@Test
	public void aNewRefreshRateWarnsAndANewRingtoneGoesToTheService() {
		PreferenceActivity settings = Robolectric.buildActivity(PreferenceActivity.class).setup().get();

		// The refresh rate is passed as the string "4", as a list preference stores it; accepting
		// it also shows the refresh warning dialog.
		assertTrue(change(settings, "refresh_rate", "4"));
		assertEquals("数据刷新提示：", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

		assertTrue(change(settings, "ringtone", "content://settings/system/notification_sound"));
		assertEquals("content://settings/system/notification_sound", StockDataFetcher.ringtone);
	}

	@Test
	public void leavingWithStartNewConfigOnRestartsTheServiceAndOffLeavesIt() {
		ActivityController<PreferenceActivity> off = Robolectric.buildActivity(PreferenceActivity.class).setup();
		// startNewConfig is unchecked here, so leaving the screen neither stops nor starts the
		// service.
		off.pause().stop();
		assertNull(shadowOf(off.get()).getNextStartedService());

		ActivityController<PreferenceActivity> on = Robolectric.buildActivity(PreferenceActivity.class).setup();
		((CheckBoxPreference) on.get().findPreference("startNewConfig")).setChecked(true);
		on.pause().stop();
		assertEquals("com.galtelix.android.stockalarm.action.stopservice", shadowOf(on.get()).getNextStoppedService().getAction());
		assertEquals("com.galtelix.android.stockalarm.action.startservice", shadowOf(on.get()).getNextStartedService().getAction());
	}

	@Test
	public void theServiceTakesTheRefreshRateSetting() {
		// commit() writes synchronously, so the service sees "4" when it is created.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("refresh_rate", "4").commit();
		startAlarmService().destroy();
		// The setting is in seconds and the fetcher keeps milliseconds, so "4" becomes 4000.
		assertEquals(4000, StockDataFetcher.refreshRateMs);
	}
}
