package com.brilelin.apps.SimpleMusicPlayer;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Base of the tests: a music folder of WAV files written by the test, the device stand-ins over it,
 * and the program's statics emptied, since one JVM runs every test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceEqualizer.class, Device.Starts.class})
public abstract class DeviceTest {
	// Each test gets a new root folder, so music written by one test is never seen by another.
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	protected PlayerService service;

	@Before
	public void emptyStatics() {
		PlayerService.getPlaylist().clear();
		PlayerService.getPlaylistIndexes().clear();
		MusicLibrary.songs.clear();
		MusicLibrary.albums.clear();
		MusicLibrary.artists.clear();
		MusicLibrary.playlists.clear();
		MusicLibrary.folders.clear();
		MusicLibrary.albumArts.clear();
		PlayerSettings.noMedia = false;
		PlayerActivity.permissionDialogShown = false;
		WidgetProvider.appContext = null;
		// screens of earlier tests would still hear the services
		ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
	}

	/** Writes music/artist/album/"NN title.wav": 8 kHz, 8-bit mono silence of the given length. */
	protected File song(String artist, String album, int track, String title, int millis) throws IOException {
		File dir = new File(folder.getRoot(), "music/" + artist + "/" + album);
		dir.mkdirs();
		File wav = new File(dir, String.format("%02d %s.wav", track, title));
		// At 8000 one-byte samples a second, each millisecond is 8 bytes; 3000 ms gives 24000 data
		// bytes.
		int size = millis * 8;
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(wav))) {
			// DataOutputStream writes big-endian, and WAV fields are little-endian, so every
			// number is byte-reversed.
			out.writeBytes("RIFF");
			// The RIFF size counts all bytes after this field: 4 for "WAVE", 24 for the fmt chunk,
			// 8 for the data header, plus the data. For 1000 ms this is 36 + 8000 = 8036.
			out.writeInt(Integer.reverseBytes(36 + size));
			out.writeBytes("WAVEfmt ");
			out.writeInt(Integer.reverseBytes(16));
			// Format 1, then channel count 1.
			out.writeShort(Short.reverseBytes((short) 1));
			out.writeShort(Short.reverseBytes((short) 1));
			// Sample rate, then byte rate (rate × channels × bytes per sample = 8000).
			out.writeInt(Integer.reverseBytes(8000));
			out.writeInt(Integer.reverseBytes(8000));
			// Block align of one byte, then 8 bits per sample.
			out.writeShort(Short.reverseBytes((short) 1));
			out.writeShort(Short.reverseBytes((short) 8));
			out.writeBytes("data");
			out.writeInt(Integer.reverseBytes(size));
			out.write(new byte[size]);
		}
		return wav;
	}

	/**
	 * Four songs in title order Breeze, Morning Song, Noon Walk, Tide:
	 * Ada Lark/First Light (01 Morning Song 3 s, 02 Noon Walk 2 s), Ada Lark/Second Wind (01 Breeze 1 s),
	 * Bo Reed/Harbour (01 Tide 4 s).
	 */
	protected void library() throws IOException {
		song("Ada Lark", "First Light", 1, "Morning Song", 3000);
		song("Ada Lark", "First Light", 2, "Noon Walk", 2000);
		song("Ada Lark", "Second Wind", 1, "Breeze", 1000);
		song("Bo Reed", "Harbour", 1, "Tide", 4000);
	}

	/** The device over the songs written so far, and the service created as the host creates it. */
	protected PlayerService device() throws IOException {
		// Only songs written before this call are on the device, so write them first, as library()
		// and then device() do.
		Device.install(new File(folder.getRoot(), "music"));
		service = Device.createService();
		return service;
	}

	/** Every cover page of the carousel shows the song at its position in the queue, and the current page is the current song's. */
	protected void assertCoversFollowTheQueue(PlayerActivity player) {
		assertEquals(service.currentIndex, player.carouselPager.getCurrentItem());
		for (int i = 0; i < PlayerService.getPlaylist().size(); i++) {
			// This is the tag FragmentPagerAdapter gives the page at position i.
			Fragment cover = player.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.carrousel_pager + ":" + i);
			// Pages not yet built have no fragment and are skipped. The current page must exist,
			// or getArguments throws.
			if (i == service.currentIndex || cover != null)
				assertEquals(PlayerService.getPlaylist().get(i).path, cover.getArguments().getString("song_path"));
		}
	}

	/** The player screen as the launcher starts it, with the service's starts delivered. */
	protected PlayerActivity player() {
		PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class).setup().get();
		Device.deliverStarts(service);
		return activity;
	}
}
