/*
 * Tests the equalizer screen against the service's equalizer, turning the main looper after each
 * spinner selection or seek-bar drag so that the screen's posted work reaches the equalizer and
 * the default shared preferences. The spinner lists the device presets, then Custom, User 1 and
 * User 2. Levels are read back from the equalizer band by band, and stored levels are read from
 * preferences. A freshly created service then shows that stored levels come back.
 */
package com.brilelin.apps.SimpleMusicPlayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.media.audiofx.Equalizer;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.SeekBar;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** J11 equalizer screen, and the storing and restoring of custom and user levels (Equalizer2). */
public class EqualizerTest extends DeviceTest {
	private EqualizerActivity screen;

	/**
	 * device() runs first, so the service field holds the equalizer that the screen is expected to
	 * drive. The idle lets the work the screen posts during setup finish before any assertion.
	 */
	private EqualizerActivity open() throws Exception {
		device();
		screen = Robolectric.buildActivity(EqualizerActivity.class).setup().get();
		idle();
		return screen;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void select(int entry) {
		screen.presetSpinner.setSelection(entry);
		idle();
	}

	/** Moves the band's seek bar to the level as a finger does: start, move, stop; a tap gives the screen no time between them. */
	private void drag(int band, int level, boolean tap) {
		// Progress runs from 0 to 3000, with level 0 at 1500. A level of 700 therefore sets
		// progress 2200, and a level of -1000 sets 500.
		SeekBar bar = screen.bandViews[band].findViewById(R.id.seekbar_band);
		SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
		listener.onStartTrackingTouch(bar);
		// Skipping this idle delivers the start and the stop with no looper turn between them, the
		// way a quick tap would.
		if (!tap) idle();
		bar.setProgress(level + 1500);
		listener.onStopTrackingTouch(bar);
		idle();
	}

	/**
	 * Band indexes run from 0 to the band count minus one, so the array lines up with the expected
	 * levels.
	 */
	private static short[] levels(Equalizer equalizer) {
		short[] levels = new short[equalizer.getNumberOfBands()];
		for (short i = 0; i < levels.length; i++) levels[i] = equalizer.getBandLevel(i);
		return levels;
	}

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	@Test
	public void presetsAndBandBarsDriveThePlayersEqualizerAndAreKept() throws Exception {
		open();
		Spinner spinner = screen.presetSpinner;
		// Seven entries: the four device presets that settings.presetCount reports, then Custom,
		// User 1 and User 2 at positions 4, 5 and 6.
		assertEquals(7, spinner.getCount());
		assertEquals("Jazz Custom User 1 User 2", spinner.getItemAtPosition(3) + " " + spinner.getItemAtPosition(4) + " "
				+ spinner.getItemAtPosition(5) + " " + spinner.getItemAtPosition(6));
		assertEquals(0, spinner.getSelectedItemPosition());
		assertEquals(5, screen.bandViews.length);
		SeekBar first = screen.bandViews[0].findViewById(R.id.seekbar_band);
		assertEquals(3000, first.getMax());

		// Preset 1 sets all five bands. Band 0 at level 500 shows as progress 500 + 1500 = 2000.
		select(1);
		assertArrayEquals(new short[]{500, 300, -300, 300, 500}, levels(service.equalizer));
		assertEquals(2000, first.getProgress());

		select(5);
		// The key is "user", then the user number, then the band. So "pref_equalizer_band_user10"
		// is User 1, band 0.
		drag(0, 700, false);
		assertEquals(700, service.equalizer.getBandLevel((short) 0));
		assertEquals(5, prefs().getInt("pref_equalizer_use_preset", -1));
		assertEquals(700, prefs().getInt("pref_equalizer_band_user10", 0));

		// A new service reads the stored entry 5 and its levels. Band 0 comes back as 700, and the
		// bands never stored come back as 0.
		PlayerService restarted = Robolectric.buildService(PlayerService.class).create().get();
		assertArrayEquals(new short[]{700, 0, 0, 0, 0}, levels(restarted.equalizer));
	}

	@Test
	public void draggingADevicePresetMakesItTheCustomSet() throws Exception {
		open();
		select(1);
		// Dragging while a device preset is shown moves the spinner to Custom (4). The whole
		// preset is stored as custom levels with the dragged band replaced: custom0 keeps preset
		// 1's 500, and custom1 becomes -1000.
		drag(1, -1000, false);
		assertEquals(4, screen.presetSpinner.getSelectedItemPosition());
		assertEquals(500, prefs().getInt("pref_equalizer_band_custom0", 0));
		assertEquals(-1000, prefs().getInt("pref_equalizer_band_custom1", 0));

		// Leaving Custom and selecting it again shows that its levels come back from preferences,
		// not from whatever the equalizer last held.
		select(0);
		select(4);
		assertArrayEquals(new short[]{500, -1000, -300, 300, 500}, levels(service.equalizer));

		select(2);
		// A tap with no turn between start and stop still switches to Custom. Preset 2's levels
		// -200, 300, 300 and -200 are kept, with band 2 replaced by 800.
		drag(2, 800, true);
		assertEquals(4, screen.presetSpinner.getSelectedItemPosition());
		select(0);
		select(4);
		assertArrayEquals(new short[]{-200, 300, 800, 300, -200}, levels(service.equalizer));
	}

	@Test
	public void storedLevelsAreAppliedOnlyForTheirOwnEntry() throws Exception {
		device();
		// Keys are stored for all three stored entries. Each entry must pick up only its own:
		// custom0 for entry 4, user14 (User 1, band 4) for entry 5, and user22 (User 2, band 2)
		// for entry 6.
		prefs().edit().putInt("pref_equalizer_band_custom0", -300).putInt("pref_equalizer_band_user14", 900)
				.putInt("pref_equalizer_band_user22", 1200).commit();
		Equalizer equalizer = service.equalizer;
		Equalizer2 settings = new Equalizer2(RuntimeEnvironment.getApplication());
		equalizer.usePreset((short) 1);
		settings.presetIndex = 1;
		// For a device preset, the levels that usePreset set stay in place, and none of the stored
		// keys are applied.
		settings.applyBandLevels(equalizer);
		assertArrayEquals(new short[]{500, 300, -300, 300, 500}, levels(equalizer));
		assertEquals(4, settings.presetCount);
		assertEquals(5, settings.bandCount);

		int[] entries = {4, 5, 6};
		short[][] expected = {{-300, 0, 0, 0, 0}, {0, 0, 0, 0, 900}, {0, 0, 1200, 0, 0}};
		for (int i = 0; i < entries.length; i++) {
			settings.presetIndex = entries[i];
			settings.applyBandLevels(equalizer);
			assertArrayEquals(expected[i], levels(equalizer));
		}
		// Unlike assigning the presetIndex field, setPresetIndex also writes the entry to
		// preferences.
		settings.setPresetIndex(6);
		assertEquals(6, prefs().getInt("pref_equalizer_use_preset", -1));
	}
}
