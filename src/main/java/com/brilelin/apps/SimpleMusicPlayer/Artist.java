/*
 * Plain holder for one artist's row (id, name, key and track count); the no-argument form holds
 * placeholders: id -1, "Unknown" name and key, zero tracks.
 */
package com.brilelin.apps.SimpleMusicPlayer;

public final class Artist {
	public long artistId;
	public String name;
	public String key;
	public int trackCount;
	
	public Artist() {
		this(-1, "Unknown", "Unknown", 0);
	}
	
	public Artist(long artistId, String name, String key, int trackCount) {
		this.artistId = artistId;
		this.name = name;
		this.key = key;
		this.trackCount = trackCount;
	}
}
