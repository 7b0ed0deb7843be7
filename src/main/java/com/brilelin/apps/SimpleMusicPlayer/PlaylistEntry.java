package com.brilelin.apps.SimpleMusicPlayer;

/**
 * The structure to represent entries in the playlist
 *
 */
public final class PlaylistEntry {

    /**
     * -1 and "Unknown" are the values an entry has until the parameterised constructor sets them.
     */
    public int index = -1;
    public String name = "Unknown";
    public long id = -1;

    /**
     * Constructor
     */
    public PlaylistEntry(){};

    /**
     * Constructor with specific parameters
     *
     * @param index
     * index of playlist
     * @param id
     * id of playlist
     * @param name
     * name of playlist
     */
    public PlaylistEntry(int index, long id, String name) {
        this.index = index;
        this.id = id;
        this.name = name;
    }
}
