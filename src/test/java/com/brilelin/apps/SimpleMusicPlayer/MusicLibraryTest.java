/*
 * Checks MusicLibrary's content-provider queries and the adapters' search filters directly,
 * without the library screens. The query tests write WAV files, install the device, and query the
 * audio provider with the library's own columns, selections and orders. They also insert rows into
 * the provider for cases that files cannot make. The filter test builds each adapter over fixed
 * objects in a bare activity and reads what is left once the main looper has run the filter.
 */
package com.brilelin.apps.SimpleMusicPlayer;

import static com.brilelin.apps.SimpleMusicPlayer.LibraryTest.idle;
import static com.brilelin.apps.SimpleMusicPlayer.LibraryTest.titles;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.MediaStore;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The library's rules: MusicLibrary's queries and the search filters of the list adapters. */
public class MusicLibraryTest extends DeviceTest {
	private static ContentValues values(Object... pairs) {
		ContentValues values = new ContentValues();
		// Arguments alternate column name and value, and each value is stored as its string form.
		for (int i = 0; i < pairs.length; i += 2) values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
		return values;
	}

	/** Each row after the id as "column|column|…", sorted. */
	private static List<String> rows(Cursor cursor) {
		// Column 0, the id, is left out. Rows are sorted so the provider's order does not matter,
		// and the cursor is closed here.
		List<String> rows = new ArrayList<>();
		while (cursor.moveToNext()) {
			String row = cursor.getString(1);
			for (int i = 2; i < cursor.getColumnCount(); i++) row += "|" + cursor.getString(i);
			rows.add(row);
		}
		cursor.close();
		Collections.sort(rows);
		return rows;
	}

	@Test
	public void groupingKeepsSameNamedAlbumsApartAndCountsOnlyMusic() throws Exception {
		// Two artists each have an album titled "Hits", so the albums must stay apart by artist.
		song("Ada Lark", "Hits", 1, "One", 1000);
		song("Bo Reed", "Hits", 1, "Two", 1000);
		song("Bo Reed", "Hits", 2, "Three", 1000);
		device();
		MusicLibrary library = new MusicLibrary(service);
		ContentResolver resolver = service.getContentResolver();
		// A Bo Reed row marked is_music 0 must be left out of both groupings. So no Tones album
		// appears, and Bo Reed's count stays 2.
		resolver.insert(library.audioUri, values("title", "Ring", "artist", "Bo Reed", "artist_key", "bo reed", "artist_id", 2,
				"album", "Tones", "album_key", "bo reed/tones", "album_id", 9, "_data", "/ring.wav", "is_music", 0));
		// Album keys are "artist/album", which keeps the two Hits albums in separate rows.
		assertEquals(asList("Hits|ada lark/hits|Ada Lark|ada lark|0", "Hits|bo reed/hits|Bo Reed|bo reed|0"),
				rows(resolver.query(library.audioUri, library.albumColumns, library.albumGroupSelection, null, library.albumOrder)));
		// The last column of an artist row is its count of music rows: 1 and 2.
		assertEquals(asList("Ada Lark|ada lark|1", "Bo Reed|bo reed|2"),
				rows(resolver.query(library.audioUri, library.artistColumns, library.artistGroupSelection, null, library.artistOrder)));
	}

	@Test
	public void foldersAreListedOnceAndHoldTheirSubfoldersSongsButNotALookalikesSongs() throws Exception {
		library();
		// Two folders whose names begin with "First Light" sit beside it. That folder's song query
		// must still return only its own two songs.
		song("Ada Lark", "First Light II", 1, "Encore", 1000);
		song("Ada Lark", "First Lights", 1, "Dusk", 1000);
		device();
		MusicLibrary library = new MusicLibrary(service);
		String ada = new File(folder.getRoot(), "music/Ada Lark").getPath();
		List<String> folders = new ArrayList<>();
		for (PathInfo path : library.loadFolders()) folders.add(path.fullPath.replace(ada, "~"));
		// Each folder is listed once, although First Light holds two songs.
		assertEquals(asList("~/First Light II", "~/First Light", "~/First Lights", "~/Second Wind", folder.getRoot() + "/music/Bo Reed/Harbour"), folders);
		assertEquals(asList("Morning Song", "Noon Walk"), titles(library.getSongsInFolder(ada + "/First Light")));
		// The artist's folder holds no files itself, yet it yields every song in its subfolders,
		// in title order.
		assertEquals(asList("Breeze", "Dusk", "Encore", "Morning Song", "Noon Walk"), titles(library.getSongsInFolder(ada)));
	}

	@Test
	public void playlistMembersComeInPlayOrderAsSongs() throws Exception {
		library();
		device();
		MusicLibrary library = new MusicLibrary(service);
		List<Song> songs = library.loadSongs();
		long id = ContentUris.parseId(service.getContentResolver().insert(library.playlistUri, values("name", "Mix")));
		// loadSongs gives title order: Breeze 0, Morning Song 1, Noon Walk 2, Tide 3. Songs 2, 3
		// and 0 are inserted with play orders 3, 0 and 1, so play order differs from insertion
		// order: Tide, Breeze, Noon Walk.
		for (int i : new int[]{2, 3, 0})
			service.getContentResolver().insert(MediaStore.Audio.Playlists.Members.getContentUri("external", id),
					values("audio_id", songs.get(i).id, "play_order", i == 3 ? 0 : i + 1));
		List<Song> members = library.getPlaylistSongs(id);
		assertEquals(asList("Tide", "Breeze", "Noon Walk"), titles(members));
		// Members come back as Song objects carrying the audio id and path of the song itself.
		assertEquals(songs.get(3).id, members.get(0).id);
		assertEquals(songs.get(3).path, members.get(0).path);
		assertEquals("Mix", library.getPlaylistById("" + id).name);
	}

	private static List<String> filter(ArrayAdapter<?> adapter, String query) {
		// Filtering is posted to the looper, so the adapter shows the result only after the idle.
		adapter.getFilter().filter(query);
		idle();
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			// Each item is named by its own display field.
			shown.add(item instanceof Song ? ((Song) item).title : item instanceof Album ? ((Album) item).title
					: item instanceof Artist ? ((Artist) item).name : item instanceof PathInfo ? ((PathInfo) item).fileName : ((Playlist) item).name);
		}
		return shown;
	}

	private static Song song(String title) {
		Song song = new Song();
		song.title = title;
		return song;
	}

	@Test
	public void adapterFiltersMatchTheirOwnFieldFromTheWholeList() {
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		SelectableSongAdapter songs = new SelectableSongAdapter(activity, new ArrayList<>(asList(song("Breeze"), song("Tide"))), 2);
		// The song filter finds the query anywhere in the title, ignoring case.
		assertEquals(asList("Breeze"), filter(songs, "EE"));
		assertEquals(asList("Tide"), filter(songs, "i"));
		SongListAdapter albums = new SongListAdapter(activity, new ArrayList<>(asList(new Album(1, "Harbour", "k", "Bo Reed", "a", "b"))));
		// The album filter matches the title only. The artist "Bo Reed" does not match "reed".
		assertEquals(asList(), filter(albums, "reed"));
		assertEquals(asList("Harbour"), filter(albums, "HARB"));
		ArtistListAdapter artists = new ArtistListAdapter(activity, new ArrayList<>(asList(new Artist(1, "Ada Lark", "ada", 3), new Artist(2, "Bo Reed", "bo", 1))));
		assertEquals(asList("Bo Reed"), filter(artists, "REED"));
		FolderAdapter folders = new FolderAdapter(activity, new ArrayList<>(asList(new PathInfo("/m/Ada Lark/First Light"), new PathInfo("/m/Bo Reed/Harbour"))));
		// The folder filter matches only the last path segment, so "ada" in the parent path
		// matches nothing.
		assertEquals(asList(), filter(folders, "ada"));
		assertEquals(asList("Harbour"), filter(folders, "har"));
		PlaylistAdapter playlists = new PlaylistAdapter(activity, new ArrayList<>(asList(new Playlist(-1, "Add new playlist", ""), new Playlist(1, "Road", ""), new Playlist(2, "Gym", ""))));
		// The "Add new playlist" entry stays whatever the query.
		assertEquals(asList("Add new playlist", "Gym"), filter(playlists, "gym"));
	}
}
