/*
 * Keeps equalizer and audio-effect settings in public fields and restores saved band levels onto
 * an Android `Equalizer`. `setPresetIndex` stores the chosen index in the field and in default
 * shared preferences. `applyBandLevels` reads the band count, level range and preset count from
 * the `Equalizer`, then loads the custom, user1 and user2 band sets from preferences. It pushes
 * levels to the `Equalizer` only when `presetIndex` points past the built-in presets, so
 * `presetIndex` must be set before it is called.
 */
package com.brilelin.apps.SimpleMusicPlayer;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.audiofx.Equalizer;
import android.preference.PreferenceManager;

public final class Equalizer2
{	Context context;
	
	public boolean customEnabled = false;
	public boolean user1Enabled = false;
	public boolean user2Enabled = false;
	public boolean bassBoostEnabled = false;
	public boolean virtualizerEnabled = false;
	public boolean reverbEnabled = false;
	public boolean enabled = false;
	public short[] customBandLevels;
	public short[] user1BandLevels;
	public short[] user2BandLevels;
	/**
	 * -1 until a preset is chosen; `applyBandLevels` compares it with `presetCount`, so with 10
	 * built-in presets the values 10, 11 and 12 select custom, user1 and user2.
	 */
	public int presetIndex = -1;
	public short[] bandLevelRange = new short[]{0, 0};
	public short bandCount = 0;
	public int presetCount = 0;
	public short[] bassBoostRange = new short[]{0, 1000};
	public short bassBoostStrength = 0;
	public short[] virtualizerRange = new short[]{0, 1000};
	public short virtualizerStrength = 0;
	public int[] reverbPresetIds = new int[]{0, 1, 2, 3, 4, 5, 6};
	public String[] reverbPresetNames = new String[]{"None", "Small Room", "Medium Room", "Large Room", "Medium Hall", "Large Hall", "Plate"};
	public int reverbPreset = -1;
	
	public Equalizer2(final Context context)
	{	this.context = context;
	}
	
	
	public final void setPresetIndex(int presetIndex)
	{	this.presetIndex = presetIndex;
		// The field is updated before the asynchronous `apply`, so this object sees the new index
		// at once, even before the preference is written.
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putInt("pref_equalizer_use_preset", this.presetIndex);
		editor.apply();
	}
	
	
	public final void applyBandLevels(Equalizer equalizers)
	{	SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		// The local count is copied into the field below, and the three level arrays are rebuilt
		// on every call, so levels loaded earlier are dropped.
		short bandCount = equalizers.getNumberOfBands();
		bandLevelRange[0] = equalizers.getBandLevelRange()[0];
		bandLevelRange[1] = equalizers.getBandLevelRange()[1];
		
		this.bandCount = bandCount;
		customBandLevels = new short[this.bandCount];
		user1BandLevels = new short[this.bandCount];
		user2BandLevels = new short[this.bandCount];
		presetCount = equalizers.getNumberOfPresets();
		
		for(short i = 0; i < bandCount; ++i)
		{	short bandLevel = 0;
		
			// Each key is the prefix plus the band index, so band 2 reads
			// `"pref_equalizer_band_custom2"`; a missing key gives level 0, and the int is
			// narrowed to `short`.
			short customBandLevel = (short)sharedPrefs.getInt("pref_equalizer_band_custom" + i, 0);
			short user1BandLevel = (short)sharedPrefs.getInt("pref_equalizer_band_user1" + i, 0);
			short user2BandLevel = (short)sharedPrefs.getInt("pref_equalizer_band_user2" + i, 0);
			
			customBandLevels[i] = customBandLevel;
			user1BandLevels[i] = user1BandLevel;
			user2BandLevels[i] = user2BandLevel;

			// The three stored band sets come right after the built-in presets
			if(presetIndex == presetCount)
			{	bandLevel = customBandLevel;
			}
			else if(presetIndex == presetCount + 1)
			{	bandLevel = user1BandLevel;
			}
			else if(presetIndex == presetCount + 2)
			{	bandLevel = user2BandLevel;
			}
			else
			{	continue;
			}
			
			// Reached only for the three stored sets; with presetIndex 11 and 10 presets, band i
			// gets `user1BandLevels[i]`, while -1 or a built-in index leaves the equalizer's own
			// levels untouched.
			equalizers.setBandLevel(i, bandLevel);
		}
	}
	
}
