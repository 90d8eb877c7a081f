/*
 * Inflates the preferences XML resource into the base PreferenceActivity after its own onCreate
 * has run; the screen has no other logic.
 */
package com.dorranix.android;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings screen. Values are stored in the default shared preferences, where the screens
 * read them and their change listeners apply them.
 */
public class Preferences extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
