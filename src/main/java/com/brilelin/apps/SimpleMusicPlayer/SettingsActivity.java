/*
 * Shows the general preferences from pref_general, and isValidFragment admits only
 * GeneralPreferenceFragment, by class name.
 */
package com.brilelin.apps.SimpleMusicPlayer;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;

/**
 * Settings, opened from the drawer straight on GeneralPreferenceFragment; its entry opens the
 * equalizer.
 */
public class SettingsActivity extends PreferenceActivity {

	@Override
	protected boolean isValidFragment(String fragmentName) {
		// From API 19 on, PreferenceActivity refuses any fragment name this returns false for,
		// such as one passed in an intent.
		return GeneralPreferenceFragment.class.getName().equals(fragmentName);
	}

	public static class GeneralPreferenceFragment extends PreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.pref_general);
		}
	}
}
