/*
 * Actions behind the library screens' menus. getSongs turns a type code and key into songs through
 * the static library field, which addToPlaylist and queueItems replace with a fresh MusicLibrary
 * before using it. refreshPlaylists and the rename and delete listeners also read that field, so
 * one of those two must have run first. The songs then go into a playlist through dialogs or onto
 * the end of the service's queue; other members open the artist and album screens or edit a
 * playlist through PlaylistEditor.
 */
package com.brilelin.apps.SimpleMusicPlayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputType;
import android.widget.EditText;

import java.util.ArrayList;

/**
 * The menu actions shared by the library screens. Type codes: 1 album key, 2 song id, 3 folder
 * path, 4 playlist id.
 */
public final class MediaActions {
	public static MusicLibrary library;

	/**
	 * An unknown type code gives an empty list and type 2 a one-song list; type 4 parses the key
	 * as a long, so a non-numeric key throws NumberFormatException.
	 */
	private static ArrayList<Song> getSongs(int type, String key) {
		ArrayList<Song> songs = new ArrayList<Song>();
		switch (type) {
		case 1:
			songs = library.getSongsByAlbumKey(key);
			break;
		case 2:
			songs.add(library.getSongById(key));
			break;
		case 3:
			songs = library.getSongsInFolder(key);
			break;
		case 4:
			songs = library.getPlaylistSongs(Long.valueOf(key));
			break;
		}
		return songs;
	}

	/**
	 * The library's playlists are reloaded first, so ExLibraryActivity sees the change.
	 */
	private static void refreshPlaylists() {
		library.loadPlaylists();
		ExLibraryActivity.refreshPlaylists();
	}

	/** Row 0 of the dialog creates a playlist under a name asked for; any other row adds to that playlist. */
	public static void addToPlaylist(final Activity activity, int type, String key) {
		library = new MusicLibrary(activity);
		// The songs are looked up once, before any dialog opens, and both click listeners capture
		// that list.
		final ArrayList<Song> songs = getSongs(type, key);
		final PlaylistEditor editor = new PlaylistEditor(activity);
		final ArrayList<PlaylistEntry> entries = new ArrayList<PlaylistEntry>();
		ArrayList<Playlist> playlists = library.loadPlaylists();
		for (int i = 0; i < playlists.size(); i++) {
			// Each entry carries its row index, the playlist id and its name; the clicked row
			// number indexes straight into entries.
			entries.add(new PlaylistEntry(i, playlists.get(i).id, playlists.get(i).name));
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.title_section6_playlists);
		builder.setAdapter(new PlaylistListAdapter(activity, entries), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Adding to an existing playlist does not call refreshPlaylists; only a newly
				// created one does, and only when createPlaylistWithSongs reports success.
				if (which != 0) {
					editor.addSongsToPlaylist(entries.get(which).id, songs);
					return;
				}
				final EditText input = new EditText(activity);
				input.setInputType(InputType.TYPE_CLASS_TEXT);
				AlertDialog.Builder nameBuilder = new AlertDialog.Builder(activity);
				nameBuilder.setTitle(R.string.add_new_playlist);
				nameBuilder.setView(input);
				nameBuilder.setPositiveButton(R.string.string_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface nameDialog, int button) {
						if (editor.createPlaylistWithSongs(input.getText().toString(), songs))
							refreshPlaylists();
					}
				});
				nameBuilder.setNegativeButton(R.string.string_cancel, null);
				nameBuilder.show();
			}
		});
		builder.show();
	}

	/** Appends the songs to the service's queue; each keeps the next original position. */
	public static void queueItems(Activity activity, int type, String key) {
		library = new MusicLibrary(activity);
		ArrayList<Song> queue = PlayerService.getPlaylist();
		ArrayList<Integer> indexes = PlayerService.getPlaylistIndexes();
		for (Song song : getSongs(type, key)) {
			// The index is taken before the add, so each song's original position is its own slot
			// at the end. With a queue of 3, two songs get 3 and 4, and restoring the order leaves
			// them last.
			indexes.add(queue.size());
			queue.add(song);
		}
		// These are the service's static lists, edited in place; they are written to the files
		// only while a service instance exists.
		if (PlayerService.instance != null)
			PlayerService.instance.savePlaylist();

		// Command 1 with data 8 is the same list-changed event the service sends.
		Intent intent = new Intent("com.brilelin.apps.SimpleMusicPlayer.MESSAGE_FILTER");
		intent.putExtra("com.brilelin.apps.SimpleMusicPlayer.MESSAGE_COMMAND", 1);
		intent.putExtra("com.brilelin.apps.SimpleMusicPlayer.MESSAGE_DATA", 8);
		LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
	}

	public static void goToArtist(Activity activity, String artistKey) {
		Intent intent = new Intent(activity, AlbumsDetailActivity.class);
		// Parcel type 0 goes with an artist key; these parcel types are separate from the type
		// codes 1 to 4 used above.
		intent.putExtra("com.brilelin.apps.SimpleMusicPlayer.PARCEL_TYPE_KEY", 0);
		intent.putExtra("com.brilelin.apps.SimpleMusicPlayer.PARCEL_OBJECT_KEY", artistKey);
		activity.startActivity(intent);
	}

	public static void goToAlbum(Activity activity, String albumKey) {
		Intent intent = new Intent(activity, SongsDetailActivity.class);
		intent.putExtra("com.brilelin.apps.SimpleMusicPlayer.PARCEL_TYPE_KEY", 1);
		intent.putExtra("com.brilelin.apps.SimpleMusicPlayer.PARCEL_OBJECT_KEY", albumKey);
		activity.startActivity(intent);
	}

	public static void removeFromPlaylist(Activity activity, String playlistName, String path, int position, SongAdapter adapter) {
		PlaylistEditor editor = new PlaylistEditor(activity);
		// The playlist is found by name and the song is removed by path; the adapter row at
		// position is dropped afterwards, so the list matches without a reload.
		editor.removeFromPlaylist(path, editor.getPlaylistIdByName(playlistName));
		adapter.remove(adapter.getItem(position));
	}

	public static final class RenamePlaylistListener implements DialogInterface.OnClickListener {
		private EditText input;
		private PlaylistEditor editor;
		private String oldName;

		public RenamePlaylistListener(EditText input, PlaylistEditor editor, String oldName) {
			this.input = input;
			this.editor = editor;
			this.oldName = oldName;
		}

		public void onClick(DialogInterface dialog, int which) {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Audio.Playlists.NAME, input.getText().toString());
			// Every playlist whose name equals oldName is renamed (SQLite's == is equality); the
			// text is used as typed, an empty one included.
			editor.resolver.update(editor.playlistUri, values, MediaStore.Audio.Playlists.NAME + " == ?", new String[]{oldName});
			refreshPlaylists();
		}
	}

	public static final class DeletePlaylistListener implements DialogInterface.OnClickListener {
		private PlaylistEditor editor;
		private String name;

		public DeletePlaylistListener(PlaylistEditor editor, String name) {
			this.editor = editor;
			this.name = name;
		}

		public void onClick(DialogInterface dialog, int which) {
			editor.resolver.delete(editor.playlistUri, MediaStore.Audio.Playlists.NAME + " == ?", new String[]{name});
			refreshPlaylists();
		}
	}

	public static final class CancelRenameListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}

	public static final class CancelDeleteListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}
}
