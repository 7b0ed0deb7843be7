package com.brilelin.apps.SimpleMusicPlayer;

import android.media.audiofx.Equalizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowEqualizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

/**
 * Stands in for the device's equalizer (android.media.audiofx.Equalizer): Robolectric's has a 0..0
 * level range and no presets. This one has 5 bands, levels from -1500 to 1500 mB, four named presets
 * ("Flat" first) whose levels usePreset sets; band levels set are kept by Robolectric's AudioEffect.
 */
@Implements(value = Equalizer.class)
public class DeviceEqualizer extends ShadowEqualizer {
	static final String[] PRESETS = {"Flat", "Rock", "Pop", "Jazz"};
	static final short[][] PRESET_LEVELS = {{0, 0, 0, 0, 0}, {500, 300, -300, 300, 500}, {-200, 300, 500, 300, -200}, {400, 200, -200, 200, 400}};
	/** Centre frequencies in milliHertz, as the framework gives them. */
	static final int[] CENTER_FREQS = {60000, 230000, 910000, 3600000, 14000000};

	@RealObject
	private Equalizer equalizer;

	@Override
	protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
		ByteBuffer p = parameter.duplicate().order(ByteOrder.nativeOrder());
		int index = p.remaining() >= 8 ? p.getInt(4) : 0;
		switch (p.getInt(0)) {
			case Equalizer.PARAM_LEVEL_RANGE: return value(2, -1500, 1500);
			// Every band starts at the Flat level 0 here. On a device, the engine reports the
			// levels it holds.
			case Equalizer.PARAM_BAND_LEVEL: return value(2, PRESET_LEVELS[0][index]);
			case Equalizer.PARAM_CENTER_FREQ: return value(4, CENTER_FREQS[index]);
			case Equalizer.PARAM_CURRENT_PRESET: return value(2, 0);
			case Equalizer.PARAM_GET_NUM_OF_PRESETS: return value(2, PRESETS.length);
			case Equalizer.PARAM_GET_PRESET_NAME: return Optional.of(ByteBuffer.wrap((PRESETS[index] + "\0").getBytes())); // the framework reads up to the 0
			default: return super.getDefaultParameter(parameter);
		}
	}

	/** Values of 2 (short) or 4 (int) bytes each, in the byte order AudioEffect reads. */
	private static Optional<ByteBuffer> value(int size, int... values) {
		ByteBuffer b = ByteBuffer.allocate(size * values.length).order(ByteOrder.nativeOrder());
		for (int v : values) {
			if (size == 2) b.putShort((short) v);
			else b.putInt(v);
		}
		b.rewind();
		return Optional.of(b);
	}

	@Implementation
	protected void usePreset(short preset) {
		for (short band = 0; band < CENTER_FREQS.length; band++) {
			equalizer.setBandLevel(band, PRESET_LEVELS[preset][band]);
		}
		equalizer.setParameter(Equalizer.PARAM_CURRENT_PRESET, preset);
	}
}
