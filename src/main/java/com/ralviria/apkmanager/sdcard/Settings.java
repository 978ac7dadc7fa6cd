package com.ralviria.apkmanager.sdcard;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.ralviria.apkmanager.R;

/**
 * Writes the options that Main reads from the default SharedPreferences: hidden files, sort,
 * order and going up to the root.
 */
public class Settings extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
	}
}
