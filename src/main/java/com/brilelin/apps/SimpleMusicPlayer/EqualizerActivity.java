/*
 * Lets the user shape the sound of the Equalizer owned by the running PlayerService, sharing that
 * service's Equalizer and settings objects instead of creating its own. onCreate builds one
 * seekbar row per band plus a footer showing the level range, then populatePresetSpinner fills the
 * preset list and selects the stored index. The spinner's handler applies a device preset or
 * stored levels and moves every bar to match. Dragging a bar writes its level straight into the
 * equalizer; a drag started on a device preset first switches the spinner to the custom entry, and
 * releasing a drag on a custom or user entry saves that band's level to the default
 * SharedPreferences. PlayerService.instance must exist before this screen is created.
 */
package com.brilelin.apps.SimpleMusicPlayer;

import android.content.SharedPreferences;
import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Screen for editing the equalizer of the running PlayerService. The spinner lists the device
 * presets first, then one custom entry and two user-defined entries, so presetCount equals
 * the number of device presets.
 */
public class EqualizerActivity extends AppCompatActivity {

    public Equalizer equalizer;
    public Equalizer2 settings;
    /**
     * Level in millibels last shown by each bar, indexed by band; the spinner handler copies it
     * into the custom slot when a drag leaves a device preset.
     */
    public short[] bandLevels;

    public LinearLayout equalizerLayout;
    public LinearLayout[] bandViews;
    public Spinner presetSpinner;

    /**
     * Raised when a drag starts on a device preset, so the next selection of the custom entry
     * saves the bars' current levels instead of loading the stored custom ones; cleared once that
     * save runs.
     */
    public boolean customPending = false;

    /**
     * Set at the end of onCreate and cleared in onDestroy.
     */
    public static EqualizerActivity instance;

    private void populatePresetSpinner() {
        List<String> equalizerPresetNames = new ArrayList<>();
        ArrayAdapter<String> equalizerPresetSpinnerAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item,
                equalizerPresetNames);
        equalizerPresetSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        presetSpinner = (Spinner) findViewById(R.id.equalizer_preset);

        // Stays 0 when no preset name matches "flat" case-insensitively, so the first device
        // preset is then the default.
        int flatPresetIndex = 0;
        for (short i = 0; i < equalizer.getNumberOfPresets(); i++) {
            equalizerPresetNames.add(equalizer.getPresetName(i));
            if (equalizer.getPresetName(i).toLowerCase(Locale.getDefault()).equals("flat"))
                flatPresetIndex = i;
        }
        // These three follow the device presets, so their positions are getNumberOfPresets(), +1
        // and +2; with 5 device presets the custom entry is position 5 and the user entries are 6
        // and 7.
        equalizerPresetNames.add(getString(R.string.custom_equalizer));
        equalizerPresetNames.add(getString(R.string.user_defined_equalizer_1));
        equalizerPresetNames.add(getString(R.string.user_defined_equalizer_2));
        presetSpinner.setAdapter(equalizerPresetSpinnerAdapter);

        if (settings.presetIndex == -1) {
            // presetIndex was never initialized
            settings.setPresetIndex(flatPresetIndex);
        }

        presetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                settings.setPresetIndex(position); // set new preset index
                // Positions below the device preset count map directly to a preset number of the
                // Equalizer.
                if (position < equalizer.getNumberOfPresets()) {
                    // predefined
                    equalizer.usePreset((short) position);
                } else if (customPending) {
                    customPending = false;
                    // then it is custom: store the current band levels
                    SharedPreferences.Editor editor = PreferenceManager
                            .getDefaultSharedPreferences(settings.context).edit();
                    for (short i = 0; i < settings.bandCount; i++) {
                        // Writes only while the custom entry is selected, under the keys
                        // pref_equalizer_band_custom0, pref_equalizer_band_custom1 and so on.
                        if (settings.presetIndex == settings.presetCount) {
                            settings.customBandLevels[i] = bandLevels[i];
                            editor.putInt("pref_equalizer_band_custom" + i, settings.customBandLevels[i]);
                        }
                    }
                    // apply() updates the in-memory preferences at once and writes them to disk
                    // asynchronously.
                    editor.apply();
                } else {
                    // custom or user defined: apply the stored levels
                    settings.applyBandLevels(equalizer);
                }

                // Moving each bar also fires its onProgressChanged, which pushes the same level
                // back; the assignment below keeps the cache equal to what the equalizer reports.
                short numberOfFreqBands = equalizer.getNumberOfBands();
                final short minEqualizerBand = equalizer.getBandLevelRange()[0];

                // Bars are offset by the minimum level; with a range of -1500..1500 mB, a band at
                // 300 mB gets progress 1800.
                for (short i = 0; i < numberOfFreqBands; i++) {
                    ((SeekBar) bandViews[i].findViewById(R.id.seekbar_band))
                            .setProgress(equalizer.getBandLevel(i) - minEqualizerBand);
                    bandLevels[i] = equalizer.getBandLevel(i);
                    ((TextView) bandViews[i].findViewById(R.id.user_value_band)).setText(equalizer.getBandLevel(i) + "\nmB");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Selecting the stored index fires onItemSelected, which applies that entry and redraws
        // the bars.
        presetSpinner.setSelection(settings.presetIndex, true);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equalizer);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        equalizerLayout = (LinearLayout) findViewById(R.id.equalizer_layout);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Both objects come from the service, so every change made here acts on the equalizer
        // instance the service holds.
        equalizer = PlayerService.instance.equalizer;
        settings = PlayerService.instance.settings;

        short numberOfFreqBands = equalizer.getNumberOfBands();
        bandViews = new LinearLayout[numberOfFreqBands];
        bandLevels = new short[numberOfFreqBands];

        // SeekBar progress starts at 0, so each bar runs from 0 to max-min and every level is
        // offset by min; a range of -1500..1500 gives max 3000, and progress 0 means -1500 mB.
        final short minEqualizerBand = equalizer.getBandLevelRange()[0];
        short maxEqualizerBand = equalizer.getBandLevelRange()[1];

        for (short i = 0; i < numberOfFreqBands; i++) {
            bandViews[i] = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.band_seekbar, null);
            TextView textBandValue = (TextView) bandViews[i].findViewById(R.id.user_value_band),
                    textBandFreq = (TextView) bandViews[i].findViewById(R.id.freq_band);
            SeekBar bandSeekbar = (SeekBar) bandViews[i].findViewById(R.id.seekbar_band);
            short value = equalizer.getBandLevel(i);
            textBandValue.setText(value + "\nmB");
            // getCenterFreq returns milliHertz, so dividing by 1000 gives Hz; 60000 becomes 60.
            textBandFreq.setText(equalizer.getCenterFreq(i) / 1000 + "\nHz");
            bandSeekbar.setMax(maxEqualizerBand - minEqualizerBand);
            bandSeekbar.setProgress(value - minEqualizerBand);
            final short bandIndex = i; // need to do this in order for the local var to be treated `final` in the SeekBar callback
            bandSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // This also fires on programmatic setProgress, so refreshing the seekbars
                    // pushes the same levels back into the equalizer. The cached level follows,
                    // so a switch to the custom entry after a tap stores what the bars show.
                    equalizer.setBandLevel(bandIndex, (short) (minEqualizerBand + progress));
                    bandLevels[bandIndex] = (short) (minEqualizerBand + progress);
                    textBandValue.setText(minEqualizerBand + progress + "\nmB");
                }

                // Only a drag begun on a device preset switches to the custom entry; on the custom
                // or a user entry the drag edits that entry in place.
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // is not custom
                    if (settings.presetIndex < equalizer.getNumberOfPresets()) {
                        customPending = true;

                        // custom is after predefined by one
                        short customPresetIndex = equalizer.getNumberOfPresets();
                        // customPending is already raised, so the onItemSelected that this
                        // selection triggers copies the current bars (the preset being left) into
                        // the custom slot rather than loading old custom levels.
                        settings.setPresetIndex(customPresetIndex);
                        presetSpinner.setSelection(customPresetIndex, true);
                    }
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Same test as presetIndex >= getNumberOfPresets(): it is true for the custom
                    // entry and both user entries.
                    if (settings.presetIndex > equalizer.getNumberOfPresets() - 1) {
                        // is custom or user defined
                        short level = (short) ((seekBar.getProgress()) + minEqualizerBand);
                        // Nothing is saved when the settings report zero bands.
                        if (settings.bandCount != 0) {
                            SharedPreferences.Editor editor = PreferenceManager
                                    .getDefaultSharedPreferences(settings.context).edit();
                            // presetCount, +1 and +2 select the custom, first user and second user
                            // entries; each has its own array and key prefix, with the band index
                            // appended.
                            if (settings.presetIndex == settings.presetCount) {
                                settings.customBandLevels[bandIndex] = level;
                                editor.putInt("pref_equalizer_band_custom" + bandIndex,
                                        settings.customBandLevels[bandIndex]);
                            } else if (settings.presetIndex == settings.presetCount + 1) {
                                settings.user1BandLevels[bandIndex] = level;
                                editor.putInt("pref_equalizer_band_user1" + bandIndex,
                                        settings.user1BandLevels[bandIndex]);
                            } else if (settings.presetIndex == settings.presetCount + 2) {
                                settings.user2BandLevels[bandIndex] = level;
                                editor.putInt("pref_equalizer_band_user2" + bandIndex,
                                        settings.user2BandLevels[bandIndex]);
                            }
                            editor.apply();
                        }
                    }
                }
            });
            equalizerLayout.addView(bandViews[i]);
            // After the last band row, a footer shows the range in dB; levels are millibels, so
            // integer division by 100 turns -1500 mB into -15 dB.
            if (i == numberOfFreqBands - 1) { // highest of bands
                LinearLayout bottomBar = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.band_seekbar_bottom, null);
                ((TextView) bottomBar.findViewById(R.id.min_band)).setText(minEqualizerBand / 100 + " dB");
                ((TextView) bottomBar.findViewById(R.id.max_band)).setText(maxEqualizerBand / 100 + " dB");
                equalizerLayout.addView(bottomBar);
            }
        }
        // Runs only after every bar exists, because the spinner handler indexes bandViews and
        // moves each bar.
        populatePresetSpinner();
        instance = EqualizerActivity.this;
    }

    @Override
    protected void onDestroy() {
        // The static field would keep this finished screen and its views reachable.
        instance = null;
        super.onDestroy();
    }
}
