/*
 * Plain holder for a playlist's media store id, name and data path; the no-argument constructor
 * keeps -1 and `"Unknown"`.
 */
package com.brilelin.apps.SimpleMusicPlayer;

public final class Playlist
{	/* Constructor */
	public Playlist(long id, String name, String source)
	{	this.id = id;
		this.name = name;
		this.source = source;
	}
	public Playlist()
	{	
	}
		
	/* Fields */
	public long id = -1;
	public String name = "Unknown";
	public String source = "Unknown";
}
