/*
 * Exercises PlayerService against Robolectric's media player shadow. The library's four short test
 * songs are queued, and the main looper's clock is advanced so that songs reach their end. Tests
 * check queue order, currentIndex, currentSong and isPlaying after each step. They also check the
 * foreground notification, toasts, the shuffle index list and the state that survives a restart.
 * The base class's service field is shared by every test and by the helpers here.
 */
package com.brilelin.apps.SimpleMusicPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J2 the playback service and the rules it plays the queue by. */
public class ServiceTest extends DeviceTest {
	private static void idle(long millis) {
		// Moves the main looper's clock forward, firing completion and error callbacks that are
		// due within that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private ArrayList<Song> queueOfLibrary() {
		// Copies the loaded songs so the list given to setPlaylist belongs to this test alone.
		ArrayList<Song> songs = new ArrayList<Song>(new MusicLibrary(service).loadSongs());
		service.setPlaylist(songs);
		return songs;
	}

	private static List<String> titles(List<Song> songs) {
		List<String> titles = new ArrayList<String>();
		for (Song song : songs)
			titles.add(song.title);
		return titles;
	}

	@Test
	public void playsTheQueueInTheForegroundAndTellsTheScreen() throws Exception {
		library();
		device();
		ActivityController<PlayerActivity> screen = Robolectric.buildActivity(PlayerActivity.class).setup();
		// Runs the start commands queued for the service, after which the queue holds the whole
		// library and the first song is in the foreground notification.
		Device.deliverStarts(service);
		assertEquals(Arrays.asList("Breeze", "Morning Song", "Noon Walk", "Tide"), titles(PlayerService.getPlaylist()));
		assertEquals("Breeze", shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE));
		service.togglePlayPause();
		idle(1100); // Breeze (1 s) is over: Morning Song plays, the screen and the notification say so
		assertTrue(service.isPlaying());
		assertEquals(1, service.currentIndex);
		assertEquals("Morning Song", ((TextView) screen.get().findViewById(R.id.titlesong)).getText().toString());
		Notification notification = shadowOf(service).getLastForegroundNotification();
		assertEquals("Morning Song", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(R.drawable.notification_play, notification.getSmallIcon().getResId());

		screen.pause().stop(); // the screen is gone: a pause leaves the foreground, the notification stays
		service.togglePlayPause();
		assertFalse(service.isPlaying());
		assertTrue(shadowOf(service).isForegroundStopped());
		NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		// Outside the foreground the paused notification is still posted under id 1, now with the
		// pause icon.
		assertEquals(R.drawable.notification_pause, shadowOf(manager).getNotification(1).getSmallIcon().getResId());
		// Skipping while paused updates that notification's title without entering the foreground
		// again.
		service.next();
		assertEquals("Noon Walk", shadowOf(manager).getNotification(1).extras.getString(Notification.EXTRA_TITLE));
		assertTrue(shadowOf(service).isForegroundStopped());
	}

	@Test
	public void nextAndPreviousWrapUnlessRepeatIsOff() throws Exception {
		library();
		device();
		queueOfLibrary();
		// Per mode: {index after next from the last song, index after previous from the first}.
		// Modes 0 and 1 wrap around; mode 2 stays at the ends.
		int[][] nextFromLastPreviousFromFirst = {{0, 3}, {0, 3}, {3, 0}};
		for (int mode = 0; mode < 3; mode++) {
			service.playbackMode = mode;
			// loadSong positions the queue without starting playback, so next and previous must
			// leave it stopped.
			service.loadSong(3);
			service.next();
			assertEquals(nextFromLastPreviousFromFirst[mode][0], service.currentIndex);
			service.loadSong(0);
			service.previous();
			assertEquals(nextFromLastPreviousFromFirst[mode][1], service.currentIndex);
			assertFalse(service.isPlaying());
		}
		// After playSongAt, next keeps playing and advances from Morning Song to Noon Walk.
		service.playSongAt(1);
		service.next();
		assertTrue(service.isPlaying());
		assertEquals("Noon Walk", service.currentSong.title);
	}

	@Test
	public void aFinishedSongIsFollowedAsTheRepeatModeSays() throws Exception {
		library();
		device();
		queueOfLibrary();
		// {song that ends, repeat mode, song after it, still playing}
		int[][] cases = {{3, 0, 0, 1}, {3, 1, 3, 1}, {2, 2, 3, 1}, {3, 2, 3, 0}};
		// Mode 0 goes from the last song back to 0 and mode 1 replays the same song. Mode 2
		// advances from 2 to 3 but stops after the last song.
		for (int[] c : cases) {
			service.playbackMode = c[1];
			service.playSongAt(c[0]);
			// Waits the song's duration plus a 100 ms margin so the completion callback has fired.
			idle(service.duration + 100);
			assertEquals(c[2], service.currentIndex);
			assertEquals(c[3] == 1, service.isPlaying());
		}
		assertEquals(5, service.playbackState);
	}

	@Test
	public void shuffleButtonReordersTheQueueAndRestoresItKeepingTheSong() throws Exception {
		library();
		device();
		PlayerActivity player = player();
		// Song 2 is loaded before shuffling so it can be followed through the reorder.
		service.loadSong(2);
		ArrayList<Song> original = new ArrayList<Song>(PlayerService.getPlaylist());
		player.findViewById(R.id.button_shuffle).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, service.loadShuffleMode());
		assertEquals(player.getString(R.string.shuffle_on), ShadowToast.getTextOfLatestToast());
		ArrayList<Song> queue = new ArrayList<Song>(PlayerService.getPlaylist());
		// Each index maps a shuffled position to that song's position in the original queue;
		// assertSame shows the songs are the same instances, only reordered.
		for (int i = 0; i < queue.size(); i++)
			assertSame(original.get(PlayerService.getPlaylistIndexes().get(i)), queue.get(i));
		assertSame(original.get(2), queue.get(service.currentIndex));
		assertSame(original.get(2), service.currentSong);
		assertCoversFollowTheQueue(player);
		// the library reloading its songs (Songs tab) leaves the queue alone
		player.onNavigationItemSelected(((NavigationView) player.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_songs));
		Robolectric.buildActivity(ExLibraryActivity.class, shadowOf(player).getNextStartedActivity()).setup();
		assertEquals(queue, PlayerService.getPlaylist());

		// The second press turns shuffle off, restoring the original order, identity indexes 0 to
		// 3, and the current song at index 2.
		player.findViewById(R.id.button_shuffle).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, service.loadShuffleMode());
		assertEquals(original, PlayerService.getPlaylist());
		assertEquals(Arrays.asList(0, 1, 2, 3), PlayerService.getPlaylistIndexes());
		assertEquals(2, service.currentIndex);
		assertSame(original.get(2), service.currentSong);
	}

	@Test
	public void playingAListShuffledStartsTheChosenSongAndLeavesTheListAlone() throws Exception {
		library();
		device();
		// Shuffle is on before the list is handed over, so setPlaylistAndPlay builds a shuffled
		// queue while the caller's list keeps its order.
		service.setShuffleMode(1);
		ArrayList<Song> library = new MusicLibrary(service).loadSongs();
		ArrayList<Song> before = new ArrayList<Song>(library);
		service.setPlaylistAndPlay(library, 1);
		assertEquals(before, library);
		assertTrue(service.isPlaying());
		assertSame(before.get(1), service.currentSong);
		ArrayList<Song> queue = PlayerService.getPlaylist();
		assertSame(service.currentSong, queue.get(service.currentIndex));
		for (int i = 0; i < queue.size(); i++)
			assertSame(before.get(PlayerService.getPlaylistIndexes().get(i)), queue.get(i));
	}

	@Test
	public void aSongThatCannotPlayIsReported() throws Exception {
		library();
		device();
		String music = new File(folder.getRoot(), "music").getAbsolutePath();
		// Opening Breeze throws, so the first play fails at once.
		ShadowMediaPlayer.addException(DataSource.toDataSource(music + "/Ada Lark/Second Wind/01 Breeze.wav"), new IOException("unreadable"));
		// Tide gets 4 seconds of media with an error scheduled 500 ms in, so it starts playing and
		// then fails.
		ShadowMediaPlayer.MediaInfo broken = new ShadowMediaPlayer.MediaInfo(4000, 0);
		broken.scheduleErrorAtOffset(500, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(music + "/Bo Reed/Harbour/01 Tide.wav"), broken);
		PlayerActivity player = player();
		service.togglePlayPause(); // Breeze cannot be opened
		idle(100);
		assertFalse(service.isPlaying());
		assertEquals(player.getString(R.string.error_cannot_play_song), ShadowToast.getTextOfLatestToast());
		// The toast count is taken here so the second failure can be shown to add exactly one more
		// toast.
		int toasts = ShadowToast.shownToastCount();
		service.playSongAt(3); // Tide fails after half a second
		assertTrue(service.isPlaying());
		idle(600);
		assertFalse(service.isPlaying());
		assertEquals(5, service.playbackState);
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals(player.getString(R.string.error_cannot_play_song), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void queueAndCurrentSongOutliveARestart() throws Exception {
		library();
		device();
		service.setShuffleMode(1);
		service.setPlaylistAndPlay(new MusicLibrary(service).loadSongs(), 2);
		// Seeks within Noon Walk and pauses, fixing the position that must be restored at 1500 ms,
		// give or take 50 ms.
		service.seekTo(1500);
		idle(0);
		service.togglePlayPause();
		List<String> queue = titles(PlayerService.getPlaylist());
		List<Integer> indexes = new ArrayList<Integer>(PlayerService.getPlaylistIndexes());
		int index = service.currentIndex;
		// Clearing the static lists after onDestroy mimics a new process, so the restarted service
		// must read the saved queue back instead of finding it in memory.
		service.onDestroy();
		PlayerService.getPlaylist().clear(); // a new process
		PlayerService.getPlaylistIndexes().clear();

		PlayerService restarted = Device.createService();
		assertEquals(queue, titles(PlayerService.getPlaylist()));
		assertEquals(indexes, PlayerService.getPlaylistIndexes());
		assertEquals(index, restarted.currentIndex);
		assertEquals("Noon Walk", restarted.currentSong.title);
		assertEquals(1500, restarted.getPosition(), 50);
	}
}
