/*
 * Creates media store playlists and adds or removes members through one content resolver taken in
 * the constructor. `createPlaylistWithSongs` calls `createPlaylist` to insert a numbered name,
 * then reads the new row's id. It then calls `addToPlaylist` once per song, as
 * `addSongsToPlaylist` does for an existing id. `removeFromPlaylist` finds a member's audio id by
 * its file path and deletes it. `getPlaylistIdByName` looks up an id by exact name.
 */
package com.brilelin.apps.SimpleMusicPlayer;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.widget.Toast;

import java.util.ArrayList;

public final class PlaylistEditor
{	/* Context */
	public Context context = null;
	public ContentResolver resolver = null;

	/* Fields */
	public Uri playlistUri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
	
	public String[] playlistColumns = new String[]{
	MediaStore.Audio.Playlists._ID,
	MediaStore.Audio.Playlists.NAME,
	MediaStore.Audio.Playlists.DATA};
	
	public static String[] memberColumns = new String[]{
	MediaStore.Audio.Playlists.Members.AUDIO_ID,
	MediaStore.Audio.Media.DATA};

	
	/* Constructor */
	public PlaylistEditor(final Context context)
	{	this.context = context;
		resolver = context.getContentResolver();
	}
	
	
	/* Methods */
	private void addToPlaylist(long audioId, long playlistId)
	{
		String[] cols = new String[]{
		"COUNT(*)"};
		
		Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
		// Counts the playlist's current members to get the next play order.
		Cursor cursor = resolver.query(uri, cols, null, null, null);
			
		// If the count query returns no row, no member is inserted.
		if(cursor.moveToFirst())
		{	int base = cursor.getInt(0);
			cursor.close();
			ContentValues values = new ContentValues();
			// Play order is the current member count, so it runs 0, 1, 2 in the order songs are
			// added.
			values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, Long.valueOf(base));
			values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, Long.valueOf(audioId));
			resolver.insert(uri, values);
		}
	}
	
	
	private Uri createPlaylist(String playlistName)
	{	String[] cols = new String[]{
		"COUNT(*)",
		MediaStore.Audio.Playlists.NAME};
		// Matches the plain name or any name of the form `"name (something)"`, so earlier numbered
		// copies are counted too.
		String whereclause = MediaStore.Audio.Playlists.NAME + " == ?" + " OR " + MediaStore.Audio.Playlists.NAME + " LIKE ?";
		String[] mywhere = new String[]{
		playlistName,
		playlistName + " (%)"};
		Cursor cursor = resolver.query(playlistUri, cols, whereclause, mywhere, MediaStore.Audio.Playlists.NAME + " DESC");
		// Stays 0 when no row comes back, which keeps the name unchanged.
		int idx = 0;
		
		if (cursor.moveToNext())
		{	idx = cursor.getInt(0);
			String name_check = cursor.getString(1);
			
			// With one match (only `"Rock"`) the count 1 is kept, giving `"Rock (1)"`. With more
			// matches, the number in the returned name's trailing parentheses is used.
			if (name_check != null && idx > 1)
			{	try
				{	// Take the number between the trailing parentheses and go one past it
					if (name_check.charAt(name_check.length() - 1) == ')')
					{	String temp_name = "";
						// Walks back from the character before `')'`, prepending characters until
						// `'('`, so `"Rock (3)"` yields `"3"` and `idx` becomes 4.
						for (int i = 1; i < name_check.length(); ++i)
						{	char c = name_check.charAt(name_check.length() - 1 - i);
							if (c != '(')
							temp_name = c + temp_name;
						else	break;
						}
						idx = Integer.valueOf(temp_name) + 1;
					}
					else	idx = cursor.getInt(0);
				}
				catch (Exception ex)
				{	idx = cursor.getInt(0);
				}
			}
		}
		cursor.close();
		
		// With `idx` 4, `"Rock"` is stored as `"Rock (4)"`.
		if(idx != 0 )
		{	playlistName = playlistName + " (" + idx + ")";
		}
		
		ContentValues values = new ContentValues();
		values.put(MediaStore.Audio.Playlists.NAME, playlistName);
		// The media store keeps its dates in seconds.
		values.put(MediaStore.Audio.Playlists.DATE_ADDED, Long.valueOf(System.currentTimeMillis() / 1000));
		values.put("date_modified", Long.valueOf(System.currentTimeMillis() / 1000));
		// Returns the new playlist row's URI; `ContentResolver.insert` may give null, which
		// `createPlaylistWithSongs` checks.
		return resolver.insert(playlistUri, values);
	}

	
	public final int removeFromPlaylist(String pathName, long playlistId)
	{	long FileId = -1;
		Uri FileUri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
		
		// Finds the first member whose data path equals `pathName` exactly; with no match,
		// `FileId` stays -1.
		Cursor cursor = context.getContentResolver().query(FileUri, memberColumns, null, null, null);
		while(cursor.moveToNext())
		{	if(pathName.equals(cursor.getString(1)))
			{	FileId = cursor.getLong(0);
				break;
			}
		}
		cursor.close();
		
		int i = 0;
		
		if(playlistId != -1)
		{	FileUri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
			// Deletes every member row with that audio id and returns how many rows were removed,
			// 0 when `playlistId` is -1.
			i = resolver.delete(FileUri, MediaStore.Audio.Playlists.Members.AUDIO_ID + " == " + FileId, null);
		}
		
		return i;
	}
	
	
	public final long getPlaylistIdByName(String playlistName)
	{	long returnValue = -1;
	
		String[] temp = new String[]{playlistName};
		String[] temp2 = new String[]{BaseColumns._ID};
		// Exact name match; the first row's id is returned, or -1 when none matches.
		Cursor cursor = resolver.query(playlistUri, temp2, MediaStore.Audio.Playlists.NAME + " == ?", temp, null);
	
		if(cursor.moveToNext())
		{	returnValue = cursor.getLong(0);
		}
		cursor.close();
		
		return returnValue;
	}
	
	
	public final void addSongsToPlaylist(long playlistId, ArrayList<Song> songs)
	{	for(int i = 0; i < songs.size(); ++i)
		{	addToPlaylist(songs.get(i).id, playlistId);
		}
	}
	
	
	public final boolean createPlaylistWithSongs(String playlistName, ArrayList<Song> songs)
	{	boolean returnValue = false;
		long playlistId = -1;
		Uri uri = createPlaylist(playlistName);
		
		if(uri != null)
		{	Cursor cursor = resolver.query(uri, playlistColumns, null, null, null);
			if(cursor.moveToNext())
			{	playlistId = cursor.getLong(cursor.getColumnIndex("_id"));
			}
			cursor.close();
		}
		
		// A failed insert or an empty read leaves the id at -1: the user sees the error toast and
		// no songs are added.
		if(playlistId == -1)
		{	Toast.makeText(context, context.getString(R.string.add_playlist_error), Toast.LENGTH_LONG).show();
		}
		else
		{	returnValue = true;
			
			for(int i = 0; i < songs.size(); ++i)
			{	addToPlaylist(songs.get(i).id, playlistId);
			}
		}	
		
		return returnValue;
	}
}
