/*
 * Drives the library screen the way a user reaches it. The player's drawer item starts it, the
 * started intent builds it, and the view pager shows each tab, whose fragment is found by the
 * pager's tag. Rows are read back as their texts joined with "|". Taps and context-menu items are
 * checked either through the intent they start (screen class plus type and key extras) or through
 * changes to the service's queue and to MusicLibrary's playlists. The static helpers are shared
 * with MusicLibraryTest.
 */
package com.brilelin.apps.SimpleMusicPlayer;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** J4: the library's five tabs, the search of the current tab, and the tap and long-press menus of every tab. */
public class LibraryTest extends DeviceTest {
	/**
	 * Extra names under which the library passes a row's type and key to the screen that the row
	 * opens.
	 */
	static final String TYPE = "com.brilelin.apps.SimpleMusicPlayer.PARCEL_TYPE_KEY", KEY = "com.brilelin.apps.SimpleMusicPlayer.PARCEL_OBJECT_KEY";

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Intent next(Activity activity) {
		// Each call takes one started intent off the activity. A second call therefore sees the
		// start after it, or null if there is none.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The intent opens screen c with the type and object extras. */
	static void opens(Intent intent, Class<?> c, int type, Object key) {
		assertEquals(c.getName(), intent.getComponent().getClassName());
		assertEquals(type, intent.getIntExtra(TYPE, -1));
		assertEquals(key, intent.getExtras().get(KEY));
	}

	/** The library as the drawer item opens it, its fragments created. */
	static ExLibraryActivity open(PlayerActivity player, int navItem) {
		// Building the library from the very intent the drawer started is what carries the
		// requested tab into it.
		player.onNavigationItemSelected(((NavigationView) player.findViewById(R.id.nav_view)).getMenu().findItem(navItem));
		ExLibraryActivity library = Robolectric.buildActivity(ExLibraryActivity.class, next(player)).setup().get();
		idle();
		return library;
	}

	/** Shows the tab and gives its fragment. */
	static Fragment page(ExLibraryActivity library, int tab) {
		((ViewPager) library.findViewById(R.id.container)).setCurrentItem(tab);
		idle();
		// The pager's tag has the form "android:switcher:<pager id>:<position>". The fragment is
		// only there once the tab has been shown and the looper has idled.
		return library.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":" + tab);
	}

	static ListView list(Fragment fragment) {
		return fragment.getView().findViewById(R.id.my_list);
	}

	/** The texts a row shows, buttons left out, e.g. "Tide|Bo Reed". */
	static String text(View view) {
		// Buttons give an empty text, and empty texts add no separator. A row holding "Tide", a
		// button and "Bo Reed" builds "Tide", stays "Tide", then becomes "Tide|Bo Reed".
		if (view instanceof Button) return "";
		if (view instanceof TextView) return ((TextView) view).getText().toString();
		String text = "";
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			String child = text(((ViewGroup) view).getChildAt(i));
			text += text.isEmpty() || child.isEmpty() ? child : "|" + child;
		}
		return text;
	}

	/** The rows the list shows between its header and footer. */
	static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		// List positions include header views, so the range skips them at the start and skips the
		// footers at the end. Each row is built fresh from the adapter, with no recycled view.
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++)
			rows.add(text(list.getAdapter().getView(i, null, list)));
		return rows;
	}

	static List<String> titles(List<Song> songs) {
		List<String> titles = new ArrayList<>();
		for (Song song : songs) titles.add(song.title);
		return titles;
	}

	static void longPress(ListView list, int position) {
		// The context-menu items selected afterwards are expected to act on the row pressed here.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
	}

	static MenuItem item(int id) {
		return new RoboMenuItem(id);
	}

	/** Types the name into the dialog that asks for it and confirms. */
	static void name(String name) {
		// In these tests this dialog follows pickPlaylist(0). Row 0 of the picker starts a new
		// playlist, and that dialog asks for its name.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(name);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	static void pickPlaylist(int row) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(row);
		idle();
	}

	private List<String> playlist(int row) {
		// Row 0 of the playlists is the "Add new playlist" entry, so the first real playlist is
		// row 1.
		return titles(new MusicLibrary(service).getPlaylistSongs(MusicLibrary.playlists.get(row).id));
	}

	private static Song last() {
		return PlayerService.getPlaylist().get(PlayerService.getPlaylist().size() - 1);
	}

	@Test
	public void drawerOpensTheSongsTabAndATapPlaysThatSong() throws Exception {
		library();
		device();
		// Tab 2 is the songs tab, with rows in title order.
		ListView songs = list(page(open(player(), R.id.nav_songs), 2));
		assertEquals(asList("Breeze|Ada Lark", "Morning Song|Ada Lark", "Noon Walk|Ada Lark", "Tide|Bo Reed"), rows(songs));
		// The tap queues all four songs and starts playing at the tapped one: position 2, Noon
		// Walk.
		songs.performItemClick(null, 2, 2);
		assertTrue(service.isPlaying());
		assertEquals("Noon Walk", service.currentSong.title);
		assertEquals(4, PlayerService.getPlaylist().size());
	}

	@Test
	public void otherTabsListTheirRowsAndATapOpensTheRowsScreen() throws Exception {
		library();
		device();
		// Album keys are "artist/album" in lower case. This gives the playlists tab a real row
		// after its "Add new playlist" entry.
		new PlaylistEditor(service).createPlaylistWithSongs("Mix", new MusicLibrary(service).getSongsByAlbumKey("ada lark/first light"));
		ExLibraryActivity library = open(player(), R.id.nav_artists);
		ListView list = list(page(library, 0));
		// Artist rows show the song count, in the singular for one song.
		assertEquals(asList("Ada Lark|3 songs", "Bo Reed|1 song"), rows(list));
		list.performItemClick(null, 1, 1);
		// The type extra matches the index of the tab the row came from: 0 for artists, 1 for
		// albums, 3 for folders, 4 for playlists.
		opens(next(library), AlbumsDetailActivity.class, 0, "bo reed");
		list = list(page(library, 1));
		assertEquals(asList("First Light|Ada Lark", "Harbour|Bo Reed", "Second Wind|Ada Lark"), rows(list));
		list.performItemClick(null, 1, 1);
		opens(next(library), SongsDetailActivity.class, 1, "bo reed/harbour");
		list = list(page(library, 3));
		String music = new File(folder.getRoot(), "music").getPath();
		// Folder rows show the folder's name and its parent path. Replacing the music root with
		// "~" keeps the expected text independent of the temporary folder.
		assertEquals("[First Light|~/Ada Lark, Second Wind|~/Ada Lark, Harbour|~/Bo Reed]", rows(list).toString().replace(music, "~"));
		list.performItemClick(null, 2, 2);
		// A folder's key is its position in the folder list (Harbour is 2), not its path.
		opens(next(library), SongsDetailActivity.class, 3, 2);
		list = list(page(library, 4));
		assertEquals(asList("Add new playlist", "Mix"), rows(list));
		list.performItemClick(null, 1, 1);
		// A playlist's key is its id as a string.
		opens(next(library), SongsDetailActivity.class, 4, "" + MusicLibrary.playlists.get(1).id);
	}

	@Test
	public void searchFiltersTheCurrentTabAndATapThenPlaysOnlyThatSong() throws Exception {
		library();
		device();
		ExLibraryActivity library = open(player(), R.id.nav_songs);
		ListView songs = list(page(library, 2));
		library.searchMenuItem.expandActionView();
		((SearchView) library.searchMenuItem.getActionView()).setQuery("TIDE", false);
		idle();
		assertEquals(asList("Tide|Bo Reed"), rows(songs));
		// The search filtered only the songs tab, so the albums adapter still holds all three
		// albums.
		assertEquals(3, SimpleMusicPlayerScreens.albumAdapter.getCount());
		PlayerActivity player = SimpleMusicPlayerScreens.playerActivity;
		PlayerService bound = player.service;
		player.service = null; // a tap before the player is bound plays nothing
		songs.performItemClick(null, 0, 0);
		assertFalse(service.isPlaying());
		player.service = bound;
		songs.performItemClick(null, 0, 0);
		// After a tap in a filtered list, the queue holds only the song that was shown, not the
		// whole library.
		assertEquals(asList("Tide"), titles(PlayerService.getPlaylist()));
		assertTrue(service.isPlaying());
		// Changing tabs collapses the search and brings the songs list back to all four rows.
		page(library, 1);
		assertFalse(library.searchExpanded);
		assertEquals(4, rows(songs).size());
		ListView folders = list(page(library, 3));
		library.searchMenuItem.expandActionView();
		((SearchView) library.searchMenuItem.getActionView()).setQuery("wind", false);
		idle();
		folders.performItemClick(null, 0, 0);
		// Under "wind" the only folder shown is Second Wind, at filtered position 0. Its key is
		// still 1, its place in the unfiltered list.
		opens(next(library), SongsDetailActivity.class, 3, 1);

		library = open(player(), R.id.nav_artists); // opened anew on its first tab, the search filters that tab
		library.searchMenuItem.expandActionView();
		((SearchView) library.searchMenuItem.getActionView()).setQuery("reed", false);
		idle();
		// "reed" matches Bo Reed's name and leaves out Ada Lark.
		assertEquals(asList("Bo Reed|1 song"), rows(list(page(library, 0))));
	}

	@Test
	public void songMenuAddsToAPlaylistQueuesAndGoesToArtistAndAlbum() throws Exception {
		library();
		device();
		ExLibraryActivity library = open(player(), R.id.nav_songs);
		Fragment songs = page(library, 2);
		// Row 3 of the songs tab is Tide.
		longPress(list(songs), 3);
		assertTrue(songs.onContextItemSelected(item(R.id.menu_list_add_to_song)));
		pickPlaylist(0);
		name("Mix");
		assertEquals(asList("Tide"), playlist(1));
		songs.onContextItemSelected(item(R.id.menu_list_queue_song));
		// Queueing appends to the four songs queued at start, while the library's own song list
		// stays at four.
		assertEquals(5, PlayerService.getPlaylist().size());
		assertEquals("Tide", last().title);
		assertEquals(4, MusicLibrary.songs.size());
		songs.onContextItemSelected(item(R.id.menu_list_artist_song));
		opens(next(library), AlbumsDetailActivity.class, 0, "bo reed");
		songs.onContextItemSelected(item(R.id.menu_list_album_song));
		opens(next(library), SongsDetailActivity.class, 1, "bo reed/harbour");
	}

	@Test
	public void albumArtistFolderAndPlaylistMenusActOnTheirSongs() throws Exception {
		library();
		device();
		ExLibraryActivity library = open(player(), R.id.nav_albums);
		Fragment tab = page(library, 1);
		longPress(list(tab), 0);
		assertTrue(tab.onContextItemSelected(item(R.id.menu_list_queue_album)));
		// Album row 0 is First Light. Its two songs land after the four queued at start, at
		// positions 4 and 5.
		assertEquals(asList("Morning Song", "Noon Walk"), titles(PlayerService.getPlaylist()).subList(4, 6));
		tab.onContextItemSelected(item(R.id.menu_list_artist_album));
		opens(next(library), AlbumsDetailActivity.class, 0, "ada lark");
		tab = page(library, 0);
		longPress(list(tab), 1);
		assertTrue(tab.onContextItemSelected(item(R.id.menu_list_artist_artist)));
		opens(next(library), AlbumsDetailActivity.class, 0, "bo reed");
		tab = page(library, 3);
		// Folder row 1 is Second Wind, whose only song is Breeze.
		longPress(list(tab), 1);
		tab.onContextItemSelected(item(R.id.menu_list_queue_folder));
		assertEquals("Breeze", last().title);
		tab.onContextItemSelected(item(R.id.menu_list_add_to_folder));
		pickPlaylist(0);
		name("Mix");
		assertEquals(asList("Breeze"), playlist(1));
		tab = page(library, 4);
		longPress(list(tab), 1);
		// Playlist row 1 is the Mix just made from Breeze, so queueing it appends exactly one
		// song.
		int queued = PlayerService.getPlaylist().size();
		assertTrue(tab.onContextItemSelected(item(R.id.menu_list_queue_playlist)));
		assertEquals(queued + 1, PlayerService.getPlaylist().size());
		assertEquals("Breeze", last().title);
	}
}
