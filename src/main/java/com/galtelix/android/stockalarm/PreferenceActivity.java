/*
 * Edits the app settings from a preference XML and attaches change listeners to ringtone,
 * refresh_rate and startNewConfig. When the screen is left with startNewConfig checked, it
 * restarts AlarmService.
 */
package com.galtelix.android.stockalarm;

import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.RingtonePreference;

public class PreferenceActivity extends android.preference.PreferenceActivity
{
	private CheckBoxPreference startNewConfigPreference;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preference);

		((RingtonePreference) findPreference("ringtone")).setOnPreferenceChangeListener(new RingtoneChangeListener(this));
		((ListPreference) findPreference("refresh_rate")).setOnPreferenceChangeListener(new RefreshRateWarningListener(this));
		startNewConfigPreference = (CheckBoxPreference) findPreference("startNewConfig");
		startNewConfigPreference.setOnPreferenceChangeListener(new ConfigEnableListener(this));

	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// The restart takes effect through AlarmService.onCreate, which reads ringtone,
		// refresh_rate and vibrate again. stopService does not deliver its action, and the
		// startservice action matches no branch in onStartCommand.
		if (startNewConfigPreference.isChecked())
		{
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), AlarmService.class);
			intent.setAction("com.galtelix.android.stockalarm.action.stopservice");
			stopService(intent);

			Intent myIntent = new Intent();
			myIntent.setClass(getApplicationContext(), AlarmService.class);
			myIntent.setAction("com.galtelix.android.stockalarm.action.startservice");

			startService(myIntent);

		}
	}

}
