/*
 * Holds one library track's fields. The default constructor fills placeholders: id -1, "Unknown"
 * text and zero numbers. The service's queue copies lists but keeps the same Song objects.
 */
package com.brilelin.apps.SimpleMusicPlayer;

import java.io.Serializable;

/**
 * One audio file of the library. Serializable, since the queue and the current song are saved to
 * files.
 */
public final class Song implements Serializable {
	public long id;
	public String title;
	public String artist;
	public String artistKey;
	public String album;
	public String albumKey;
	public String year;
	public int track;
	/**
	 * Milliseconds, matching the player's duration that the service stores beside it.
	 */
	public int duration;
	public String path;
	public boolean selected;
	/**
	 * Milliseconds where playback resumes; the service keeps it while the player is unprepared and
	 * saves it with the current song.
	 */
	public int lastPosition;
	
	public Song() {
		this(-1, "Unknown", "Unknown", "Unknown", "Unknown", "Unknown", "Unknown", 0, 0, "Unknown");
	}
	
	public Song(long id, String title, String artist, String artistKey, String album, String albumKey, String year, int track, int duration, String path) {
		this.id = id;
		this.title = title;
		this.artist = artist;
		this.artistKey = artistKey;
		this.album = album;
		this.albumKey = albumKey;
		this.year = year;
		this.track = track;
		this.duration = duration;
		this.path = path;
	}
}
