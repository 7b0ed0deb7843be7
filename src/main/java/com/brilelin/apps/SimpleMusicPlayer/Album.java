/*
 * Holds one album's metadata in public fields. The no-argument constructor builds a placeholder
 * with id -1 and every text field "Unknown"; the other constructor takes artistKey last, after
 * artwork.
 */
package com.brilelin.apps.SimpleMusicPlayer;

public final class Album {
	public long albumId;
	public String title;
	public String key;
	public String artist;
	public String artistKey;
	public String artwork;
	
	public Album() {
		albumId = -1;
		title = "Unknown";
		key = "Unknown";
		artist = "Unknown";
		artistKey = "Unknown";
		artwork = "Unknown";
	}
	
	public Album(long albumId, String title, String key, String artist, String artwork, String artistKey) {
		this.albumId = albumId;
		this.title = title;
		this.key = key;
		this.artistKey = artistKey;
		this.artist = artist;
		this.artwork = artwork;
	}
}
