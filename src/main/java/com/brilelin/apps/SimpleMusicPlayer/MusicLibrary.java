/*
 * Reads the Android `MediaStore` audio provider and turns cursor rows into `Song`, `Playlist`,
 * `Album`, `PathInfo` and `AlbumArt` objects. Each query pairs a column array with a selection and
 * a sort order taken from the fields. Every row reader walks the columns with a counter, so its
 * read order must match the column array. `loadSongs`, `loadPlaylists` and `loadFolders` clear and
 * refill static lists shared by all instances and return those lists, while the other methods
 * build fresh results. A null cursor gives an empty list or an object from the no-argument
 * constructor.
 */
package com.brilelin.apps.SimpleMusicPlayer;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;

import java.util.ArrayList;

public final class MusicLibrary
{	
	/**
	 * Every query goes through this context's content resolver, and `loadPlaylists` also reads a
	 * string resource from it, so it must be set before any method runs.
	 */
	public Context context = null;
	
	/**** Fields ****/
	public static ArrayList<Song> songs = new ArrayList<Song>();
	/**
	 * Static like `songs`, so every instance shares the same list.
	 */
	public static ArrayList<Album> albums = new ArrayList<Album>();
	public static ArrayList<Artist> artists = new ArrayList<Artist>();
	public static ArrayList<Playlist> playlists = new ArrayList<Playlist>();
	public static ArrayList<PathInfo> folders = new ArrayList<PathInfo>();
	public static ArrayList<AlbumArt> albumArts = new ArrayList<AlbumArt>();
	
	/**** Paths ****/
	public Uri audioUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
	public Uri playlistUri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
	public Uri albumUri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
	
	/**** Load Selections ****/
	public String	musicSelection = MediaStore.Audio.Media.IS_MUSIC + " != 0";
	
	/**
	 * The text closes the parenthesis placed around the selection and opens a new one that the
	 * closing parenthesis completes, which slips a `GROUP BY` on album id into the `WHERE` clause.
	 */
	public String	albumGroupSelection = MediaStore.Audio.Media.IS_MUSIC + " != 0)" + " GROUP BY (" + MediaStore.Audio.Media.ALBUM_ID;
	public String	albumKeySelection = MediaStore.Audio.Media.IS_MUSIC + " != 0 AND " + MediaStore.Audio.Media.ALBUM_KEY + " == ?";
	
	/**
	 * Uses the same parenthesis splice as `albumGroupSelection`, grouping on artist id.
	 */
	public String	artistGroupSelection = MediaStore.Audio.Media.IS_MUSIC + " != 0)" + " GROUP BY (" + MediaStore.Audio.Media.ARTIST_ID;
	public String	artistKeySelection = MediaStore.Audio.Media.IS_MUSIC + " != 0 AND " + MediaStore.Audio.Media.ARTIST_KEY + " == ?";
	public String	artistSongSelection = MediaStore.Audio.Media.IS_MUSIC + " != 0 AND " + MediaStore.Audio.Media.ARTIST_KEY + " == ?";
	
	public String	albumIdSelection = BaseColumns._ID + " == ?";
	public String	dataLikeSelection = MediaStore.Audio.Media.DATA + " LIKE ?";
	public String	idSelection = BaseColumns._ID + " == ?";
	public String	albumNameSelection = MediaStore.Audio.Media.ALBUM + " == ?";
	
	public String	albumKeyOnlySelection = MediaStore.Audio.Media.ALBUM_KEY + " == ?";
	
	/**
	 * Requires `IS_MUSIC`, so the id of a non-music file matches no row and `getSongById` falls
	 * back to an empty `Song`.
	 */
	public String	songIdSelection = MediaStore.Audio.Media.IS_MUSIC + " != 0 AND " + BaseColumns._ID + " == ?";
	
	/**** Load Orders ****/
	public String	titleOrder = MediaStore.Audio.Media.TITLE + " ASC";
	public String	trackOrder = MediaStore.Audio.Media.TRACK + " ASC";
	
	public String	albumOrder = MediaStore.Audio.Albums.ALBUM + " ASC";
	/**
	 * Descending, so `getAlbumsByArtistKey` lists the newest album first.
	 */
	public String	yearOrder = MediaStore.Audio.Media.YEAR + " DESC";
	
	public String	artistOrder = MediaStore.Audio.Artists.ARTIST + " ASC";
	
	public String	nameOrder = MediaStore.Audio.Playlists.NAME + " ASC";
	
	public String	dataOrder = MediaStore.Audio.Media.DATA + " ASC";
	public String	displayNameOrder = MediaStore.Audio.Media.DISPLAY_NAME + " ASC";
	
	
	/**** Columns ****/
	public String[] songColumns = new String[]{
	MediaStore.Audio.Media._ID,
	MediaStore.Audio.Media.TITLE,
	MediaStore.Audio.Media.ARTIST,
	MediaStore.Audio.Media.ARTIST_KEY,
	MediaStore.Audio.Media.ALBUM,
	MediaStore.Audio.Media.ALBUM_KEY,
	MediaStore.Audio.Media.YEAR,
	MediaStore.Audio.Media.TRACK,
	MediaStore.Audio.Media.DURATION,
	MediaStore.Audio.Media.DATA};
	
	public String[] playlistMemberColumns = new String[]{
	MediaStore.Audio.Playlists.Members.AUDIO_ID,
	MediaStore.Audio.Media.TITLE,
	MediaStore.Audio.Media.ARTIST,
	MediaStore.Audio.Media.ARTIST_KEY,
	MediaStore.Audio.Media.ALBUM,
	MediaStore.Audio.Media.ALBUM_KEY,
	MediaStore.Audio.Media.YEAR,
	MediaStore.Audio.Media.TRACK,
	MediaStore.Audio.Media.DURATION,
	MediaStore.Audio.Media.DATA};
	
	/**
	 * The `DISTINCT` prefix applies to the whole selected row. Two rows with the same album id but
	 * a different artist or year both come back, which is why `getAlbumsByArtistKey` also checks
	 * ids itself.
	 */
	public String[] albumColumns = new String[]{
	"DISTINCT " + MediaStore.Audio.Media.ALBUM_ID,
	MediaStore.Audio.Media.ALBUM,
	MediaStore.Audio.Media.ALBUM_KEY,
	MediaStore.Audio.Media.ARTIST,
	MediaStore.Audio.Media.ARTIST_KEY,
	MediaStore.Audio.Media.YEAR};
	
	/**
	 * `COUNT(*)` counts per artist only when paired with `artistGroupSelection`.
	 */
	public String[] artistColumns = new String[]{
	"DISTINCT " + MediaStore.Audio.Media.ARTIST_ID,
	MediaStore.Audio.Media.ARTIST,
	MediaStore.Audio.Media.ARTIST_KEY,
	"COUNT(*)"};
	
	public String[] playlistColumns = new String[]{
	MediaStore.Audio.Playlists._ID,
	MediaStore.Audio.Playlists.NAME,
	MediaStore.Audio.Playlists.DATA};
	
	/**
	 * Cuts the display name off the end of the data path to leave the part that names the file's
	 * folder.
	 */
	public String[] folderColumns = new String[]{
	"DISTINCT SUBSTR(" + MediaStore.Audio.Media.DATA + ", 0, LENGTH(" + MediaStore.Audio.Media.DATA + ") - LENGTH(" + MediaStore.Audio.Media.DISPLAY_NAME + "))"};
	
	/**
	 * The single column read by `loadFolders`.
	 */
	public String[] dataColumn = new String[]{
		MediaStore.Audio.Media.DATA};
		
	public String[] albumArtColumns = new String[]{
	BaseColumns._ID,
	MediaStore.Audio.Albums.ALBUM_ART,
	MediaStore.Audio.Albums.ALBUM};
	
	/**
	 * `getAlbumArtByKey` reads only the first three of these columns.
	 */
	public String[] albumArtKeyColumns = new String[]{
	BaseColumns._ID,
	MediaStore.Audio.Albums.ALBUM_ART,
	MediaStore.Audio.Albums.ALBUM,
	MediaStore.Audio.Albums.ALBUM_KEY};
	
	/**** Constructor ****/
	public MusicLibrary(final Context context)
	{	this.context = context;
	}
	
	
	/**** Methods ****/
	
	public final Song getSongById(String id)
	{	int i = 0;
		
		// Every matching row is collected, but only the first is returned.
		ArrayList<Song> tempSongs = new ArrayList<Song>();
		String[] temp = new String[]{id};
		
		// The id is bound as a selection argument to `songIdSelection`.
		Cursor cursor = context.getContentResolver().query(audioUri, songColumns, songIdSelection, temp, null);
		
		if(cursor == null)
		{	return new Song();
		}
		
		// The counter reads the columns in `songColumns` order: id, title, artist, artist key,
		// album, album key, year, track, duration, data path.
		while(cursor.moveToNext())
		{	tempSongs.add(
			new Song(cursor.getLong(i++),		// TrackId
			cursor.getString(i++),				// Title
			cursor.getString(i++),				// Artist
			cursor.getString(i++),				// ArtistKey
			cursor.getString(i++),				// Album
			cursor.getString(i++),				// AlbumKey
			cursor.getString(i++),				// Year
			cursor.getInt(i++),					// Track
			cursor.getInt(i++),					// Duration
			cursor.getString(i++)));			// PathName
			
			// Resets the counter so the next row is read from column 0 again.
			i = 0;
		}
		cursor.close();
		
		// No row matched, for example a non-music or unknown id, so an empty `Song` is returned.
		if(tempSongs.size() == 0)
		{	return new Song();
		}
		
		return tempSongs.get(0);
	}
	
	
	public final ArrayList<Song> loadSongs()
	{	int i = 0;
		
		// The shared list is cleared before querying, so a null cursor leaves it empty. The
		// returned reference is that static list, which the next call clears again.
		songs.clear();
		// Only rows flagged as music, sorted by title.
		Cursor cursor = context.getContentResolver().query(audioUri, songColumns, musicSelection, null, titleOrder);
		
		if(cursor == null)
		{	return songs;
		}
		
		while(cursor.moveToNext())
		{	songs.add(
			new Song(cursor.getLong(i++),		// TrackId
			cursor.getString(i++),				// Title
			cursor.getString(i++),				// Artist
			cursor.getString(i++),				// ArtistKey
			cursor.getString(i++),				// Album
			cursor.getString(i++),				// AlbumKey
			cursor.getString(i++),				// Year
			cursor.getInt(i++),					// Track
			cursor.getInt(i++),					// Duration
			cursor.getString(i++)));			// PathName
			
			i = 0;
		}
		cursor.close();
		
		return songs;
	}
	
	
	public final ArrayList<Song> getPlaylistSongs(long playlistId)
	{	int i = 0;
	
		ArrayList<Song> returnSongs = new ArrayList<Song>();
		
		// Members of one playlist on the external volume. There is no sort order, so rows come in
		// the provider's order.
		Uri playlistMembrUri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
		// The first column is `AUDIO_ID`, so each `Song` gets the track's audio id rather than the
		// member row id.
		Cursor cursor = context.getContentResolver().query(playlistMembrUri, playlistMemberColumns, null, null, null);
		
		if(cursor == null)
		{	return returnSongs;
		}
		
		while(cursor.moveToNext())
		{	returnSongs.add(
			new Song(cursor.getLong(i++),			// TrackId
			cursor.getString(i++),				// Title
			cursor.getString(i++),				// Artist
			cursor.getString(i++),				// ArtistKey
			cursor.getString(i++),				// Album
			cursor.getString(i++),				// AlbumKey
			cursor.getString(i++),				// Year
			cursor.getInt(i++),					// Track
			cursor.getInt(i++),					// Duration
			cursor.getString(i++)));			// PathName
			
			i = 0;
		}
		cursor.close();
		
		return returnSongs;
	}
	
	
	public final ArrayList<Playlist> loadPlaylists()
	{	int i = 0;
	
		playlists.clear();
		Cursor cursor = context.getContentResolver().query(playlistUri, playlistColumns, null, null, nameOrder);
		
		if(cursor == null)
		{	return playlists;
		}
		
		// The placeholder entry with id -1 is added only when the query succeeded, so real
		// playlists start at index 1.
		String addNewPlaylist = context.getString(R.string.add_new_playlist);
			
		playlists.add(
		new Playlist(-1, addNewPlaylist, "Unknown"));
		
		while(cursor.moveToNext())
		{	playlists.add(
			new Playlist(cursor.getLong(i++),	// PlaylistId
			cursor.getString(i++),				// Name
			cursor.getString(i++)));			// PathName
			
			i = 0;
		}
		cursor.close();
		
		return playlists;
	}
	
	
	public final ArrayList<Song> getSongsByAlbumKey(String albumKey)
	{	int i = 0;
	
		ArrayList<Song> returnSongs = new ArrayList<Song>();
		String[] temp = new String[]{albumKey};
		// Songs of one album, sorted by track number.
		Cursor cursor = context.getContentResolver().query(audioUri, songColumns, albumKeySelection, temp, trackOrder);
							
		if(cursor == null)
		{	return returnSongs;
		}
		
		while(cursor.moveToNext())
		{	returnSongs.add(
			new Song(cursor.getLong(i++),		// TrackId
			cursor.getString(i++),				// Title
			cursor.getString(i++),				// Artist
			cursor.getString(i++),				// ArtistKey
			cursor.getString(i++),				// Album
			cursor.getString(i++),				// AlbumKey
			cursor.getString(i++),				// Year
			cursor.getInt(i++),					// Track
			cursor.getInt(i++),					// Duration
			cursor.getString(i++)));			// PathName
			
			i = 0;
		}
		cursor.close();
		
		return returnSongs;
	}
	
	
	public final Song getFirstSongByAlbumKey(String albumKey)
	{	int i = 0;
		
		Song returnSong = new Song();
		String[] temp = new String[]{albumKey};
		Cursor cursor = context.getContentResolver().query(audioUri, songColumns, albumKeySelection, temp, trackOrder);
			
		if(cursor == null)
		{	return returnSong;
		}			
		
		// Only the first row by track order is used; with no rows the empty `Song` is returned.
		if(cursor.moveToNext())
		{	returnSong =
			new Song(cursor.getLong(i++),		// TrackId
			cursor.getString(i++),				// Title
			cursor.getString(i++),				// Artist
			cursor.getString(i++),				// ArtistKey
			cursor.getString(i++),				// Album
			cursor.getString(i++),				// AlbumKey
			cursor.getString(i++),				// Year
			cursor.getInt(i++),					// Track
			cursor.getInt(i++),					// Duration
			cursor.getString(i++));				// PathName
		}
		cursor.close();
		
		return returnSong;
	}
	
	
	public final ArrayList<PathInfo> loadFolders()
	{	folders.clear();
		
		// Every audio file is read, not only music, sorted by path as `loadFolders` needs.
		Cursor cursor = context.getContentResolver().query(audioUri, dataColumn, null, null, dataOrder);
			
		if(cursor == null)
		{	return folders;
		}
		
		// Paths are sorted, so files inside the last added folder are skipped
		String lastFolder = "Unknown";
		
		while(cursor.moveToNext())
		{	String path = cursor.getString(0);
			
			// Relies on dataOrder: with paths sorted, files under the folder just added follow it,
			// so only a path outside that folder starts a new entry.
			if(!path.startsWith(lastFolder + "/"))
			{	int slashIndex = path.length() - 1;
				
				// Scanning starts at the second-last character, so a trailing slash is not taken
				// as the split. For `"/music/rock/a.mp3"` the slash is found at index 11, giving
				// `"/music/rock"`. With no slash, the index stays at `length - 1` and the folder
				// is the path minus its last character.
				for(int i = path.length() - 2; i >=0; --i)
				{	if(path.charAt(i) == '/')
					{	slashIndex = i;
						break;
					}
				}
				
				// Any later path starting with `"/music/rock/"` is skipped, including one in a
				// subfolder such as `"/music/rock/live/c.mp3"`, so that subfolder gets no entry of
				// its own while it follows right after.
				String folder = path.substring(0, slashIndex);
				
				folders.add(new PathInfo(folder));
				
				// The first path always passes the check because the starting value is "Unknown"
				// unless a path itself starts with that folder.
				lastFolder = folder;
			}
		}
		cursor.close();
		
		return folders;
	}
	
	
	public final ArrayList<Song> getSongsByArtistKey(String artistKey)
	{	int i = 0;
		
		ArrayList<Song> returnSongs = new ArrayList<Song>();
		String[] temp = new String[]{artistKey};
		// Songs by one artist, sorted by title.
		Cursor cursor = context.getContentResolver().query(audioUri, songColumns, artistSongSelection, temp, titleOrder);
			
		if(cursor == null)
		{	return returnSongs;
		}
		
		while(cursor.moveToNext())
		{	returnSongs.add(
			new Song(cursor.getLong(i++),		// TrackId
			cursor.getString(i++),				// Title
			cursor.getString(i++),				// Artist
			cursor.getString(i++),				// ArtistKey
			cursor.getString(i++),				// Album
			cursor.getString(i++),				// AlbumKey
			cursor.getString(i++),				// Year
			cursor.getInt(i++),					// Track
			cursor.getInt(i++),					// Duration
			cursor.getString(i++)));			// PathName
			
			i = 0;
		}
		cursor.close();
		
		return returnSongs;
	}
	
	
	public final ArrayList<Album> getAlbumsByArtistKey(String artistKey)
	{	int i = 0;
		
		boolean doAdd = true;
		ArrayList<Album> returnAlbums = new ArrayList<Album>();
		
		String[] temp = new String[]{artistKey};
		// Rows come newest year first, and the same album can appear in several rows.
		Cursor cursor = context.getContentResolver().query(audioUri, albumColumns, artistKeySelection, temp, yearOrder);
		
		if(cursor == null)
		{	return returnAlbums;
		}
		
		while(cursor.moveToNext())
		{	doAdd = true;
			
			// Linear scan of the albums kept so far, comparing column 0 (the counter is still 0
			// here). A second row with album id 7 is skipped once album 7 is already in the list.
			for(int i2 = 0; i2 < returnAlbums.size(); ++i2)
			{	if(returnAlbums.get(i2).albumId == cursor.getLong(i))
				{	doAdd = false;
					break;
				}
			}
			
			// The counter moves only when a row is added, so after a skipped row it is still 0 for
			// the next comparison.
			if(doAdd)
			{	returnAlbums.add(
				new Album(
				cursor.getLong(i++),
				cursor.getString(i++),
				cursor.getString(i++),
				cursor.getString(i++),
				cursor.getString(i++),
				cursor.getString(i++)));
				i = 0;
			}
		}
		cursor.close();
		
		return returnAlbums;
	}
	
	
	public final Playlist getPlaylistById(String playlistId)
	{	int i = 0;
	
		ArrayList<Playlist> returnPlaylists = new ArrayList<Playlist>();
		String[] temp = new String[]{playlistId};
		// The id comes as text, as the playlist screens keep it.
		Cursor cursor = context.getContentResolver().query(playlistUri, playlistColumns, idSelection, temp, null);
		
		// A failed query gives a `Playlist` holding -1 and `"Unknown"`.
		if(cursor == null)
		{	return new Playlist();
		}
		
		while(cursor.moveToNext())
		{	returnPlaylists.add(
			new Playlist(cursor.getLong(i++),	// PlaylistId
			cursor.getString(i++),				// Name
			cursor.getString(i++)));			// PathName
			i = 0;
		}
		cursor.close();
		
		// No playlist has that id, so the default `Playlist` is returned.
		if(returnPlaylists.size() == 0)
		{	return new Playlist();
		}
		
		return returnPlaylists.get(0);
	}
	
	
	public final ArrayList<Song> getSongsInFolder(String pathName)
	{	int i = 0;
	
		ArrayList<Song> returnSongs = new ArrayList<Song>();
		
		// The pattern is `pathName + "/%"`, so files in subfolders of `pathName` match too. A `%`
		// or `_` inside `pathName` also acts as a wildcard.
		String[] temp = new String[]{pathName + "/%"};
		
		// Sorted by file display name, not title.
		Cursor cursor = context.getContentResolver().query(audioUri, songColumns, dataLikeSelection, temp, displayNameOrder);
		
		if(cursor == null)
		{	return returnSongs;
		}
		
		while(cursor.moveToNext())
		{	returnSongs.add(
			new Song(cursor.getLong(i++),		// TrackId
			cursor.getString(i++),				// Title
			cursor.getString(i++),				// Artist
			cursor.getString(i++),				// ArtistKey
			cursor.getString(i++),				// Album
			cursor.getString(i++),				// AlbumKey
			cursor.getString(i++),				// Year
			cursor.getInt(i++),					// Track
			cursor.getInt(i++),					// Duration
			cursor.getString(i++)));			// PathName
			
			i = 0;
		}
		cursor.close();
		
		return returnSongs;
	}
	
	
	public final AlbumArt getAlbumArtById(String albumId)
	{	int i = 0;
	
		AlbumArt albumArt = new AlbumArt();
		String[] temp = new String[]{albumId};
		
		// Looks the album up by row id in the albums table, not by the `ALBUM_ID` of the audio
		// table.
		Cursor cursor = context.getContentResolver().query(albumUri, albumArtColumns, idSelection, temp, null);
		
		if(cursor == null)
		{	return albumArt;
		}
		
		if(cursor.moveToNext())
		{	albumArt = new AlbumArt(
			cursor.getString(i++),
			cursor.getString(i++),
			cursor.getString(i++));
		}
		cursor.close();
		
		return albumArt;
	}
	
	
	public final AlbumArt getAlbumArtByKey(String albumKey)
	{	int i = 0;
	
		AlbumArt albumArt = new AlbumArt();
		String[] temp = new String[]{albumKey};
		
		// The album key is used only in the selection; its column is selected but never read.
		Cursor cursor = context.getContentResolver().query(albumUri, albumArtKeyColumns, albumKeyOnlySelection, temp, null);
		
		if(cursor == null)
		{	return albumArt;
		}
		
		if(cursor.moveToNext())
		{	albumArt = new AlbumArt(
			cursor.getString(i++),
			cursor.getString(i++),
			cursor.getString(i++));
		}
		cursor.close();
		
		return albumArt;
	}
	
}
