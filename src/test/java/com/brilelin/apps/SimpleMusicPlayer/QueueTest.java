/*
 * Opens the queue screen from the player over the library's four songs. Taps, drags and
 * context-menu actions are checked through the list rows and PlayerService's static queue, so that
 * the playing song and currentIndex stay in step. openQueue fills the queue and list fields that
 * the other helpers read, so each test calls it first. The playing row's title carries a ▷ prefix,
 * which shown reads from row views built fresh from the adapter.
 */
package com.brilelin.apps.SimpleMusicPlayer;

import static com.brilelin.apps.SimpleMusicPlayer.LibraryTest.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** J8: the queue screen over the playing list. */
public class QueueTest extends DeviceTest {
	private QueueActivity queue;
	private DragSortListView list;

	/** The queue as the player's queue button opens it, over the four songs of the library. */
	private void openQueue() throws Exception {
		library();
		device();
		PlayerActivity player = player();
		player.findViewById(R.id.button_queue).performClick();
		queue = DetailTest.build(QueueActivity.class, next(player));
		list = queue.findViewById(R.id.my_draggable_list);
	}

	/**
	 * Builds every row with no recycled view, so the titles reflect the adapter's current data and
	 * not stale children.
	 */
	private List<String> shown() {
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++)
			titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.list_twolines_title)).getText().toString());
		return titles;
	}

	private void remove(int row) {
		// The long press sets the context row; the delete item must then report that it handled
		// the selection.
		longPress(list, row);
		assertTrue(queue.onContextItemSelected(item(R.id.menu_list_delete_queue_queue)));
	}

	@Test
	public void queueMarksThePlayingSongAndATapPlaysAnother() throws Exception {
		openQueue();
		assertEquals(asList("▷ Breeze", "Morning Song", "Noon Walk", "Tide"), shown());
		list.performItemClick(null, 2, 2);
		assertTrue(service.isPlaying());
		assertEquals("Noon Walk", service.currentSong.title);
		assertEquals(asList("Breeze", "Morning Song", "▷ Noon Walk", "Tide"), shown());
	}

	@Test
	public void dragMovesTheSongAndThePlayingOneStaysCurrent() throws Exception {
		openQueue();
		// The drop listener is read from the list's private field, so moves can be made without
		// simulating touch drags.
		DragSortListView.DropListener drop = ReflectionHelpers.getField(list, "mDropListener");
		// Morning Song plays at index 1, so each drop shows how currentIndex follows it: the first
		// move shifts it to 0, moving Tide to the front pushes it to 1, and the last move puts it
		// at the end.
		list.performItemClick(null, 1, 1);
		drop.drop(0, 2);
		assertEquals(asList("Morning Song", "Noon Walk", "Breeze", "Tide"), titles(PlayerService.getPlaylist()));
		assertEquals(0, service.currentIndex);
		drop.drop(3, 0);
		assertEquals(1, service.currentIndex);
		drop.drop(1, 3);
		assertEquals(asList("Tide", "Noon Walk", "Breeze", "▷ Morning Song"), shown());
		assertEquals("Morning Song", service.currentSong.title);
		assertTrue(service.isPlaying());
		@SuppressWarnings("unchecked")
		List<Song> saved = (List<Song>) BitmapUtils.loadObject(queue, "playlist.dat");
		assertEquals(asList("Tide", "Noon Walk", "Breeze", "Morning Song"), titles(saved));
	}

	@Test
	public void menuRemovesAnySongButThePlayingOneAndGoesToArtistAndAlbum() throws Exception {
		openQueue();
		// Noon Walk plays at index 2; removing row 0 above it drops its index to 1 while playback
		// continues.
		list.performItemClick(null, 2, 2);
		remove(0);
		assertEquals(asList("Morning Song", "Noon Walk", "Tide"), titles(PlayerService.getPlaylist()));
		assertEquals(1, service.currentIndex);
		assertTrue(service.isPlaying());
		// Row 1 is now the playing song, so removal is refused with a toast and the list is
		// unchanged.
		remove(1);
		assertEquals(queue.getString(R.string.menu_list_action_delete_queue_error), ShadowToast.getTextOfLatestToast());
		assertEquals(asList("Morning Song", "▷ Noon Walk", "Tide"), shown());
		longPress(list, 2);
		queue.onContextItemSelected(item(R.id.menu_list_artist_queue));
		// Tide's artist and album items open the matching detail screens, keyed by artist and by
		// artist/album.
		opens(next(queue), AlbumsDetailActivity.class, 0, "bo reed");
		queue.onContextItemSelected(item(R.id.menu_list_album_queue));
		opens(next(queue), SongsDetailActivity.class, 1, "bo reed/harbour");
	}
}
