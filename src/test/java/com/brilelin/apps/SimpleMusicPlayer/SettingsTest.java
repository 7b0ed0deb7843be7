/*
 * Opens Settings from the player's drawer. It checks that the first fragment is the general
 * preferences list with Equalizer as its first entry, and that clicking that entry starts the
 * equalizer screen.
 */
package com.brilelin.apps.SimpleMusicPlayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.preference.Preference;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

/** J12: Settings, opened from the player's drawer, shows the entry that opens the equalizer. */
public class SettingsTest extends DeviceTest {
	@Test
	public void settingsFromTheDrawerOpenTheEqualizer() throws Exception {
		device();
		PlayerActivity player = player();
		player.onNavigationItemSelected(new RoboMenuItem(R.id.nav_settings));
		// The drawer only records a start intent; the settings screen is built from that intent.
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(player).getNextStartedActivity()).setup().get();
		Fragment fragment = settings.getFragmentManager().getFragments().get(0);
		assertEquals(SettingsActivity.GeneralPreferenceFragment.class, fragment.getClass());
		ListView list = fragment.getView().findViewById(android.R.id.list);
		// Populating the items lets getItemAtPosition and performItemClick reach the preference
		// rows.
		shadowOf(list).populateItems();
		assertEquals("Equalizer", ((Preference) list.getItemAtPosition(0)).getTitle());

		shadowOf(list).performItemClick(0);
		assertEquals(EqualizerActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}
}
