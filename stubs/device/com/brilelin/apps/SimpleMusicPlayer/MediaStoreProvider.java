/*
 * Serves five URI shapes from four in-memory tables: query, insert, update and delete pick the
 * table by UriMatcher code. Playlist and members URIs add a condition on the playlist id, taken
 * from the fourth path segment and bound ahead of the caller's arguments. scan needs the tables
 * onCreate makes; a members query with no sort order returns rows in play_order.
 */
package com.brilelin.apps.SimpleMusicPlayer;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * Stands in for the device's media store (authority "media", android.provider.MediaStore), which
 * Robolectric lacks: audio, albums, playlists and playlist members in an in-memory SQLite database,
 * filled by {@link #scan(File)} from a folder laid out Artist/Album/NN Title.wav.
 */
public class MediaStoreProvider extends ContentProvider {
	private static final int AUDIO = 0, ALBUMS = 1, PLAYLISTS = 2, PLAYLIST = 3, MEMBERS = 4;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI("media", "external/audio/media", AUDIO);
		MATCHER.addURI("media", "external/audio/albums", ALBUMS);
		MATCHER.addURI("media", "external/audio/playlists", PLAYLISTS);
		MATCHER.addURI("media", "external/audio/playlists/#", PLAYLIST);
		MATCHER.addURI("media", "external/audio/playlists/#/members", MEMBERS);
	}
	private static final String[] TABLES = {"audio", "albums", "playlists", "playlists", "members"};

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, artist TEXT, artist_key TEXT, artist_id INTEGER,"
				+ " album TEXT, album_key TEXT, album_id INTEGER, year INTEGER, track INTEGER, duration INTEGER,"
				+ " _data TEXT, _display_name TEXT, is_music INTEGER)");
		db.execSQL("CREATE TABLE albums (_id INTEGER PRIMARY KEY, album TEXT, album_key TEXT, artist TEXT, album_art TEXT)");
		db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, _data TEXT, date_added INTEGER, date_modified INTEGER)");
		db.execSQL("CREATE TABLE members (playlist_id INTEGER, audio_id INTEGER, play_order INTEGER)");
		return true;
	}

	/** Adds every root/Artist/Album/NN Title.wav, with cover.png or cover.jpg beside it as the album art. */
	public void scan(File root) throws IOException {
		File[] artists = sorted(root);
		for (int a = 0; a < artists.length; a++) {
			File[] albums = sorted(artists[a]);
			for (File album : albums) {
				String albumKey = (artists[a].getName() + "/" + album.getName()).toLowerCase();
				ContentValues row = new ContentValues();
				row.put("album", album.getName());
				row.put("album_key", albumKey);
				row.put("artist", artists[a].getName());
				for (String cover : new String[]{"cover.jpg", "cover.png"}) {
					if (new File(album, cover).isFile()) row.put("album_art", new File(album, cover).getAbsolutePath());
				}
				long albumId = db.insert("albums", null, row);
				for (File song : sorted(album)) {
					String name = song.getName();
					if (!name.toLowerCase().endsWith(".wav")) continue;
					String[] numberAndTitle = name.substring(0, name.length() - 4).split(" ", 2);
					ContentValues values = new ContentValues();
					values.put("title", numberAndTitle[1]);
					values.put("artist", artists[a].getName());
					values.put("artist_key", artists[a].getName().toLowerCase());
					values.put("artist_id", a + 1);
					values.put("album", album.getName());
					values.put("album_key", albumKey);
					values.put("album_id", albumId);
					// Year is always 0 here, whereas the device's store fills it from the file's
					// tags.
					values.put("year", 0);
					values.put("track", Integer.parseInt(numberAndTitle[0]));
					values.put("duration", wavDuration(song));
					values.put("_data", song.getAbsolutePath());
					values.put("_display_name", name);
					values.put("is_music", 1);
					db.insert("audio", null, values);
				}
			}
		}
	}

	private static File[] sorted(File dir) {
		File[] files = dir.listFiles();
		if (files == null) return new File[0];
		Arrays.sort(files);
		return files;
	}

	/** Milliseconds of sound: the "data" chunk's size over the byte rate of the "fmt " chunk. */
	static int wavDuration(File wav) throws IOException {
		byte[] head = new byte[65536];
		int length;
		try (FileInputStream in = new FileInputStream(wav)) {
			length = Math.max(in.read(head), 0);
		}
		ByteBuffer b = ByteBuffer.wrap(head, 0, length).order(ByteOrder.LITTLE_ENDIAN);
		long byteRate = 0;
		for (int p = 12; p + 8 <= length; p += 8 + ((b.getInt(p + 4) + 1) & ~1)) {
			String id = new String(head, p, 4, "US-ASCII");
			if (id.equals("fmt ")) byteRate = b.getInt(p + 16);
			else if (id.equals("data")) return (int) ((b.getInt(p + 4) & 0xffffffffL) * 1000 / byteRate);
		}
		return 0;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		int match = MATCHER.match(uri);
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables(match == MEMBERS ? "audio JOIN members ON audio._id = members.audio_id" : TABLES[match]);
		if (idWhere(match) != null) builder.appendWhere(idWhere(match));
		if (match == MEMBERS && sortOrder == null) sortOrder = "play_order";
		return builder.query(db, projection, selection, args(uri, match, selectionArgs), null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int match = MATCHER.match(uri);
		if (match == MEMBERS) values.put("playlist_id", Long.parseLong(uri.getPathSegments().get(3)));
		long id = db.insert(TABLES[match], null, values);
		return id < 0 ? null : ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int match = MATCHER.match(uri);
		return db.update(TABLES[match], values, DatabaseUtils.concatenateWhere(idWhere(match), selection), args(uri, match, selectionArgs));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int match = MATCHER.match(uri);
		return db.delete(TABLES[match], DatabaseUtils.concatenateWhere(idWhere(match), selection), args(uri, match, selectionArgs));
	}

	/** The row a playlist URI names, or the playlist a members URI names; its id is the first argument. */
	private static String idWhere(int match) {
		return match == PLAYLIST ? "_id = ?" : match == MEMBERS ? "playlist_id = ?" : null;
	}

	private static String[] args(Uri uri, int match, String[] selectionArgs) {
		if (idWhere(match) == null) return selectionArgs;
		String[] id = {uri.getPathSegments().get(3)};
		return selectionArgs == null ? id : DatabaseUtils.appendSelectionArgs(id, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		// Every URI gets null type in this stub, while the device's media store reports MIME types
		// for its audio and playlist URIs.
		return null;
	}
}
