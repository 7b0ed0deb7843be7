/*
 * Holds player settings as mutable static fields, shared across the whole process and reset to
 * these initial values whenever the class loads.
 */
package com.brilelin.apps.SimpleMusicPlayer;

/**
 * The class to hold music player settings
 *
 */
public final class PlayerSettings {
    public static boolean repeatEnabled = false;
    public static boolean noMedia = false;
    public static int currentPosition = -1;
    public static int defaultSortMode = 6;
    public static int sortMode = 6;
    public static int defaultViewMode = 7;
}
