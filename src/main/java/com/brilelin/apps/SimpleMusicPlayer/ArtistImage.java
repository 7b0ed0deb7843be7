package com.brilelin.apps.SimpleMusicPlayer;

/**
 * Image of an artist. Nothing sets a path yet, so the loader shows the default artist art.
 */
public final class ArtistImage {
	/**
	 * Starts as "unknown" rather than null.
	 */
	public String imagePath = "unknown";
}
