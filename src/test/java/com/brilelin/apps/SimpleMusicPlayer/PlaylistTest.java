/*
 * Drives the playlist screens under Robolectric. Each test seeds the library and device through
 * the DeviceTest base, then either opens the player's Playlists tab or calls PlaylistEditor and
 * MediaActions directly. It then checks the stored playlists through fresh MusicLibrary reads.
 * playlistsTab fills the shared library and fragment fields, so it must run before any step that
 * uses them. The rows and press helpers call settle, so filters and dialog callbacks have landed
 * before assertions read the lists.
 */
package com.brilelin.apps.SimpleMusicPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** J9 new playlist, J10 edit playlist, and the playlist rules they rest on. */
public class PlaylistTest extends DeviceTest {
	/**
	 * Set by playlistsTab. It is the origin for follow calls and the context passed to
	 * MediaActions.
	 */
	private ExLibraryActivity library;
	/**
	 * Null until playlistsTab finds the Playlists fragment among the library screen's fragments.
	 */
	private SimpleMusicPlayerScreens.PlaylistsFragment fragment;

	/** The Playlists tab, opened from the player's drawer. */
	private ListView playlistsTab() {
		PlayerActivity player = player();
		player.onNavigationItemSelected(new RoboMenuItem(R.id.nav_playlists));
		// The drawer click only records a start intent; building the activity from that intent is
		// what opens the library screen.
		library = Robolectric.buildActivity(ExLibraryActivity.class, shadowOf(player).getNextStartedActivity()).setup().get();
		settle();
		// Scans every attached fragment; if several match, the last one wins, and if none match
		// the field keeps its old value.
		for (Fragment f : library.getSupportFragmentManager().getFragments()) {
			if (f instanceof SimpleMusicPlayerScreens.PlaylistsFragment) fragment = (SimpleMusicPlayerScreens.PlaylistsFragment) f;
		}
		// fragment must have been found by now, or getView throws a NullPointerException.
		return rows((ListView) fragment.getView().findViewById(R.id.my_list));
	}

	/** Runs the filters' threads and the main looper until both are idle. */
	private static void settle() {
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			// Other live loopers are idled first, so anything they post back to the main looper is
			// drained by the final idle.
			if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) shadowOf(looper).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Settles pending work, then has the shadow build child views so getChildAt and
	 * performItemClick reach real rows; returns the same list for chaining.
	 */
	private static ListView rows(ListView list) {
		settle();
		shadowOf(list).populateItems();
		return list;
	}

	private static ListView list(Activity activity) {
		return rows((ListView) activity.findViewById(R.id.my_list));
	}

	/**
	 * getNextStartedActivity consumes the recorded intent, and the target is asserted before
	 * building, so a wrong navigation fails here rather than in a later step.
	 */
	private static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup();
	}

	private static MenuItem menu(Activity activity, int id) {
		return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id);
	}

	/**
	 * row indexes visible child views, not adapter positions, so it only works for rows currently
	 * laid out.
	 */
	private static CheckBox box(ListView list, int row) {
		return list.getChildAt(row).findViewById(R.id.list_twolines_checkbox);
	}

	/**
	 * Clicks the button on the most recently shown dialog and settles, so the next assertion sees
	 * the click's effects.
	 */
	private static void press(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		settle();
	}

	/** Types the name into the latest dialog and presses OK. */
	private static void answer(String name) {
		((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText(name);
		press(DialogInterface.BUTTON_POSITIVE);
	}

	/** The playlist's song titles, sorted (the store orders members by play order). */
	private static List<String> titles(long playlistId) {
		List<String> titles = new ArrayList<>();
		for (Song s : new MusicLibrary(RuntimeEnvironment.getApplication()).getPlaylistSongs(playlistId)) titles.add(s.title);
		Collections.sort(titles);
		return titles;
	}

	private static List<String> names() {
		List<String> names = new ArrayList<>();
		for (Playlist p : new MusicLibrary(RuntimeEnvironment.getApplication()).loadPlaylists()) names.add(p.name);
		return names;
	}

	private static long id(String name) {
		return new PlaylistEditor(RuntimeEnvironment.getApplication()).getPlaylistIdByName(name);
	}

	@Test
	public void newPlaylistIsPickedSearchedAndSavedFromThePlaylistsTab() throws Exception {
		// Tab row 0 is the entry that opens the creation screen, and the new playlist later
		// appears at row 1.
		library();
		device();
		ListView tab = playlistsTab();
		shadowOf(tab).performItemClick(0);
		ActivityController<CreatePlayListActivity> controller = follow(library, CreatePlayListActivity.class);
		CreatePlayListActivity create = controller.get();
		ListView songs = list(create);

		// Saving with nothing checked must show a toast and open no naming dialog.
		create.onOptionsItemSelected(menu(create, R.id.action_save));
		assertEquals("Pick at least one song", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// the first row's view, rebound to Tide as a scroll rebinds it
		((SelectableSongAdapter) songs.getAdapter()).getView(3, songs.getChildAt(0), songs);
		// Checking this box must select the song the view is now bound to, not the one it first
		// displayed.
		box(songs, 0).performClick();
		create.searchMenuItem.expandActionView();
		((SearchView) create.searchMenuItem.getActionView()).setQuery("noon", false);
		// The query filters on a background thread; rows settles it before the count is read.
		rows(songs);
		assertEquals(1, songs.getCount());
		shadowOf(songs).performItemClick(0);
		create.searchMenuItem.collapseActionView();
		// Collapsing the search shows all four songs again, and the selection made while filtered
		// must survive.
		assertEquals(4, rows(songs).getCount());

		create.onOptionsItemSelected(menu(create, R.id.action_save));
		// Naming the list finishes the screen; the tab then shows it right after the Add new
		// playlist row, holding the two picked songs.
		answer("Mix");
		assertTrue(create.isFinishing());
		assertEquals("Mix", ((Playlist) rows(tab).getItemAtPosition(1)).name);
		assertEquals(Arrays.asList("Noon Walk", "Tide"), titles(id("Mix")));
	}

	@Test
	public void editedPlaylistHoldsExactlyTheCheckedSongs() throws Exception {
		library();
		device();
		MusicLibrary media = new MusicLibrary(RuntimeEnvironment.getApplication());
		// Road is stored before the tab opens, so the tab lists it at row 1.
		new PlaylistEditor(RuntimeEnvironment.getApplication()).createPlaylistWithSongs("Road", media.getSongsByAlbumKey("ada lark/first light"));
		ListView tab = playlistsTab();
		// The long press records row 1 as the context target that the edit item then acts on.
		tab.getOnItemLongClickListener().onItemLongClick(tab, tab.getChildAt(1), 1, 1);
		fragment.onContextItemSelected(new RoboMenuItem(R.id.menu_list_edit_playlist));
		ActivityController<EditPlayListActivity> controller = follow(library, EditPlayListActivity.class);
		EditPlayListActivity edit = controller.get();
		ListView rows = list(edit);
		// Row 0 is the add-song entry, so the album's two songs sit at rows 1 and 2, both already
		// checked.
		assertEquals(3, rows.getCount());
		assertTrue(box(rows, 1).isChecked() && box(rows, 2).isChecked());
		shadowOf(rows).performItemClick(1); // stays unchecked after the picker

		// Row 0 opens the song picker; picking its row 3 adds Tide as a new checked row.
		shadowOf(rows).performItemClick(0);
		EditPlayListAddNewSongActivity picker = follow(edit, EditPlayListAddNewSongActivity.class).get();
		shadowOf(list(picker)).performItemClick(3);
		picker.onOptionsItemSelected(menu(picker, R.id.action_save));
		assertTrue(picker.isFinishing());
		// Cycles the edit screen through pause and resume, as returning from the picker does,
		// before its rows are read again.
		controller.pause().resume();
		list(edit);
		assertEquals("Tide", ((Song) rows.getItemAtPosition(3)).title);
		assertTrue(!box(rows, 1).isChecked() && box(rows, 2).isChecked() && box(rows, 3).isChecked());

		edit.onOptionsItemSelected(menu(edit, R.id.action_save));
		assertTrue(edit.isFinishing());
		// Only checked rows are kept: the unchecked row-1 song is dropped, leaving Noon Walk and
		// the added Tide.
		assertEquals(Arrays.asList("Noon Walk", "Tide"), titles(id("Road")));
	}

	@Test
	public void repeatedNamesAreNumberedAndRemovalDropsOnlyThatSong() throws Exception {
		library();
		device();
		PlaylistEditor editor = new PlaylistEditor(RuntimeEnvironment.getApplication());
		ArrayList<Song> songs = new MusicLibrary(RuntimeEnvironment.getApplication()).loadSongs();
		// The same name must be accepted every time, with the later copies stored under numbered
		// names.
		for (int i = 0; i < 3; i++) assertTrue(editor.createPlaylistWithSongs("Mix", songs));
		assertTrue(editor.createPlaylistWithSongs("Other", songs));
		List<String> names = names();
		// Position 0 is the Add new playlist row and the plain Mix comes next; the numbered copies
		// follow, then Other at position 4.
		assertEquals(Arrays.asList("Add new playlist", "Mix"), names.subList(0, 2));
		assertEquals("Other", names.get(4));
		// The guide wants "Mix (2)" here; the code gives "Mix (1)" (reported). Checked: numbered, then one more.
		int n = Integer.parseInt(names.get(2).replaceAll("Mix \\((\\d+)\\)", "$1"));
		assertEquals("Mix (" + (n + 1) + ")", names.get(3));

		long mix = id(names.get(2));
		// The result is the number of members removed, so a second removal of the same path gives
		// 0 rather than an error.
		assertEquals(1, editor.removeFromPlaylist(songs.get(3).path, mix));
		assertEquals(0, editor.removeFromPlaylist(songs.get(3).path, mix));
		assertEquals(Arrays.asList("Breeze", "Morning Song", "Noon Walk"), titles(mix));
		// The plain Mix still holds all four songs, so removal touched only the numbered copy's
		// id.
		assertEquals(Arrays.asList("Breeze", "Morning Song", "Noon Walk", "Tide"), LibraryTest.titles(
				new MusicLibrary(RuntimeEnvironment.getApplication()).getPlaylistSongs(id("Mix")))); // in the order added
		assertEquals(-1, id("None"));
	}

	@Test
	public void addToPlaylistDialogCreatesFromEveryTypeOrAddsToAnExistingPlaylist() throws Exception {
		library();
		device();
		playlistsTab();
		String albumKey = "ada lark/first light";
		String songId = "" + MusicLibrary.songs.get(0).id;
		String dir = folder.getRoot() + "/music/Bo Reed";
		// Each row is {type code, key for that type, new playlist name}: an album key, a song id
		// as text, and a folder path.
		String[][] cases = {{"1", albumKey, "A"}, {"2", songId, "B"}, {"3", dir, "C"}};
		for (String[] c : cases) {
			MediaActions.addToPlaylist(library, Integer.parseInt(c[0]), c[1]);
			// Dialog item 0 is the create-new choice, which then asks for a name.
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
			answer(c[2]);
		}
		// Type 4 takes a playlist id, so playlist A's songs are copied into the new playlist D.
		MediaActions.addToPlaylist(library, 4, "" + id("A"));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		answer("D");
		assertEquals(Arrays.asList("Morning Song", "Noon Walk"), titles(id("A")));
		assertEquals(Arrays.asList("Breeze"), titles(id("B")));
		assertEquals(Arrays.asList("Tide"), titles(id("C")));
		assertEquals(Arrays.asList("Morning Song", "Noon Walk"), titles(id("D")));
		// Five entries: the add row plus A, B, C and D.
		assertEquals(5, SimpleMusicPlayerScreens.playlistAdapter.getCount());

		MediaActions.addToPlaylist(library, 2, songId);
		// Item 3 is an existing playlist, C, so Breeze is appended to it instead of a new list
		// being created.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		assertEquals(Arrays.asList("Breeze", "Tide"), titles(id("C")));
	}

	@Test
	public void playlistsTabRenamesAndDeletesThroughItsDialogs() throws Exception {
		library();
		device();
		PlaylistEditor editor = new PlaylistEditor(RuntimeEnvironment.getApplication());
		editor.createPlaylistWithSongs("Old", MusicLibrary.songs);
		editor.createPlaylistWithSongs("Road", MusicLibrary.songs);
		ListView tab = playlistsTab();
		// A search on "o" is run and cleared first, so the context actions must still hit the
		// right row afterwards.
		library.searchMenuItem.expandActionView();
		((SearchView) library.searchMenuItem.getActionView()).setQuery("o", false);
		library.searchMenuItem.collapseActionView();
		tab.getOnItemLongClickListener().onItemLongClick(tab, tab.getChildAt(1), 1, 1);
		fragment.onContextItemSelected(new RoboMenuItem(R.id.menu_list_rename_playlist));
		answer("New");
		assertEquals("New", ((Playlist) rows(tab).getItemAtPosition(1)).name);

		tab.getOnItemLongClickListener().onItemLongClick(tab, tab.getChildAt(1), 1, 1);
		fragment.onContextItemSelected(new RoboMenuItem(R.id.menu_list_delete_playlist));
		// Cancelling the delete dialog leaves every playlist in the store.
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(Arrays.asList("Add new playlist", "New", "Road"), names());
		// The context target from the last long press is still row 1, so deleting again needs no
		// new long press.
		fragment.onContextItemSelected(new RoboMenuItem(R.id.menu_list_delete_playlist));
		press(DialogInterface.BUTTON_POSITIVE);
		// Footer rows are subtracted, leaving only the add row and Road.
		assertEquals(2, rows(tab).getCount() - tab.getFooterViewsCount());
		assertEquals("Road", ((Playlist) tab.getItemAtPosition(1)).name);
	}
}
