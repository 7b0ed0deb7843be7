/*
 * Drives the detail screens under Robolectric on the library and device set up by library() and
 * device(). Each screen is built from the intent the previous screen started, read through its
 * list rows and header views, then tapped, long-pressed or given a fab click. The assertions check
 * the next intent, or the service's queue, current song and playing state.
 */
package com.brilelin.apps.SimpleMusicPlayer;

import static com.brilelin.apps.SimpleMusicPlayer.LibraryTest.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;

/** J5 artist screen, J6 song lists of an album, a folder and a playlist, J7 all songs of an artist. */
public class DetailTest extends DeviceTest {
	/**
	 * setup takes the activity through create, start, resume and visible, and idle follows before
	 * any view is read.
	 */
	static <T extends Activity> T build(Class<T> screen, Intent intent) {
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		idle();
		return activity;
	}

	private static ListView list(Activity screen) {
		return screen.findViewById(R.id.my_list);
	}

	/**
	 * The three header texts are static views on SongsDetailActivity, so they belong to the screen
	 * built last.
	 */
	private static List<String> header() {
		return asList(SongsDetailActivity.titleView.getText().toString(), SongsDetailActivity.subtitleView.getText().toString(),
				SongsDetailActivity.subsubtitleView.getText().toString());
	}

	/** A finger held on the list's header for the given time, as the screen gets it: a tap or a long press. */
	private static void touchHeader(ListView list, long millis) {
		// Child 0 is the header row, so list items are clicked from position 1 in these tests.
		View header = list.getChildAt(0);
		float x = header.getWidth() / 2f, y = header.getTop() + header.getHeight() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		// The main looper's clock moves by millis between down and up: 200 ms stays a tap, and
		// 1000 ms passes the long-press timeout.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		list.dispatchTouchEvent(MotionEvent.obtain(0, millis, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	private AlbumsDetailActivity artist(String key) {
		// goToArtist starts AlbumsDetailActivity from the player screen, and next hands that
		// intent to build.
		PlayerActivity player = player();
		MediaActions.goToArtist(player, key);
		return build(AlbumsDetailActivity.class, next(player));
	}

	private void assertPlaysShuffled(String... titles) {
		assertTrue(service.isPlaying());
		assertEquals(0, service.currentIndex);
		// Sets compare only which titles are queued, not their order, because the order is
		// shuffled.
		assertEquals(new HashSet<>(asList(titles)), new HashSet<>(titles(PlayerService.getPlaylist())));
	}

	@Test
	public void artistScreenListsItsAlbumsOpensOneAndAllItsSongs() throws Exception {
		library();
		device();
		AlbumsDetailActivity artist = artist("ada lark");
		touchHeader(list(artist), 1000); // a long press on the header opens no menu
		assertEquals("Ada Lark", AlbumsDetailActivity.titleView.getText().toString());
		assertEquals("2 albums", AlbumsDetailActivity.subtitleView.getText().toString());
		ListView albums = list(artist);
		// rows gives "title|rest" strings; the regex drops everything from "|" to the next comma
		// or bracket, leaving the album titles.
		assertEquals("[First Light, Second Wind]", rows(albums).toString().replaceAll("\\|[^,\\]]*", ""));
		albums.performItemClick(null, 1, 1);
		SongsDetailActivity album = build(SongsDetailActivity.class, next(artist));
		assertEquals("First Light", SongsDetailActivity.titleView.getText().toString());
		assertEquals(asList("Morning Song|Ada Lark", "Noon Walk|Ada Lark"), rows(list(album)));
		artist.findViewById(R.id.fab).performClick();
		// The fab's intent must open AllSongsActivity with type 0 and the artist key.
		opens(next(artist), AllSongsActivity.class, 0, "ada lark");
		longPress(albums, 2);
		assertTrue(artist.onContextItemSelected(item(R.id.menu_list_queue_artist_album)));
		// Queuing appends the album's songs after the songs already in the service's queue, as
		// queueItems does.
		assertEquals(asList("Breeze", "Morning Song", "Noon Walk", "Tide", "Breeze"), titles(PlayerService.getPlaylist()));
	}

	@Test
	public void albumScreenPlaysFromTheTappedSongOrShuffled() throws Exception {
		library();
		device();
		PlayerActivity player = player();
		MediaActions.goToAlbum(player, "ada lark/first light");
		SongsDetailActivity album = build(SongsDetailActivity.class, next(player));
		assertEquals(asList("First Light", "Ada Lark", "2 songs"), header());
		ListView songs = list(album);
		assertEquals(asList("Morning Song|Ada Lark", "Noon Walk|Ada Lark"), rows(songs));
		// Neither a tap nor a long press on the header changes the queue of four or starts
		// playback.
		touchHeader(songs, 200);
		touchHeader(songs, 1000);
		assertEquals(4, PlayerService.getPlaylist().size());
		assertFalse(service.isPlaying());
		songs.performItemClick(null, 2, 2);
		assertTrue(service.isPlaying());
		assertEquals("Noon Walk", service.currentSong.title);
		// A tapped song replaces the queue with the album, in list order, and plays from that
		// song.
		assertEquals(asList("Morning Song", "Noon Walk"), titles(PlayerService.getPlaylist()));
		album.findViewById(R.id.fab).performClick();
		assertPlaysShuffled("Morning Song", "Noon Walk");
	}

	@Test
	public void folderScreenListsItsFilesAndPlaysTheTappedOne() throws Exception {
		library();
		device();
		ExLibraryActivity library = open(player(), R.id.nav_folders);
		LibraryTest.list(page(library, 3)).performItemClick(null, 1, 1);
		SongsDetailActivity folder = build(SongsDetailActivity.class, next(library));
		// The folder header shows the album, the folder's full path under the test folder's root,
		// and the count.
		assertEquals(asList("Second Wind", new File(this.folder.getRoot(), "music/Ada Lark").getPath(), "1 song"), header());
		ListView songs = list(folder);
		// Folder rows show the file name, not the tag title.
		assertEquals(asList("01 Breeze.wav|Ada Lark"), rows(songs));
		songs.performItemClick(null, 1, 1);
		assertEquals("Breeze", service.currentSong.title);
		assertTrue(service.isPlaying());
	}

	@Test
	public void playlistScreenRemovesASongFromThePlaylist() throws Exception {
		library();
		device();
		// Mix is created through PlaylistEditor before the screen opens, holding the album's two
		// songs.
		new PlaylistEditor(service).createPlaylistWithSongs("Mix", new MusicLibrary(service).getSongsByAlbumKey("ada lark/first light"));
		ExLibraryActivity library = open(player(), R.id.nav_playlists);
		LibraryTest.list(page(library, 4)).performItemClick(null, 1, 1);
		SongsDetailActivity playlist = build(SongsDetailActivity.class, next(library));
		assertEquals(asList("Mix", "2 songs", ""), header());
		ListView songs = list(playlist);
		longPress(songs, 1);
		// Removing row 1 drops Morning Song from both the screen's adapter and the stored
		// playlist.
		assertTrue(playlist.onContextItemSelected(item(R.id.menu_list_delete_from_playlist_song_album)));
		assertEquals(asList("Noon Walk|Ada Lark"), rows(songs));
		// MusicLibrary.playlists holds Mix at position 1 in this setup.
		assertEquals(asList("Noon Walk"), titles(new MusicLibrary(service).getPlaylistSongs(MusicLibrary.playlists.get(1).id)));
		songs.performItemClick(null, 1, 1);
		assertEquals("Noon Walk", service.currentSong.title);
		playlist.findViewById(R.id.fab).performClick();
		assertPlaysShuffled("Noon Walk");
	}

	@Test
	public void allSongsOfTheArtistStartWithShuffleAllAndATapPlaysOne() throws Exception {
		library();
		device();
		AlbumsDetailActivity artist = artist("ada lark");
		artist.findViewById(R.id.fab).performClick();
		AllSongsActivity all = build(AllSongsActivity.class, next(artist));
		ListView songs = list(all);
		// Row 0 is Shuffle all rather than a header, and each song row shows its album, listed in
		// title order.
		assertEquals(asList("Shuffle all", "Breeze|Second Wind", "Morning Song|First Light", "Noon Walk|First Light"), rows(songs));
		songs.performItemClick(null, 2, 2);
		assertEquals("Morning Song", service.currentSong.title);
		assertEquals(asList("Breeze", "Morning Song", "Noon Walk"), titles(PlayerService.getPlaylist()));
		// Position 0 starts shuffled playback of all three songs.
		songs.performItemClick(null, 0, 0);
		assertPlaysShuffled("Breeze", "Morning Song", "Noon Walk");
	}
}
