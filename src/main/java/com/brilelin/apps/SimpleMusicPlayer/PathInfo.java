package com.brilelin.apps.SimpleMusicPlayer;

/**
 * The class to retrieve file path's structure info
 * It will compute file path, file name, and folder path
 *
 */
public final class PathInfo {
    public String fileName = "Unknown";
    public String folderPath = "Unknown";
    public String fullPath = "Unknown";

    /**
     * Constructor
     */
    public PathInfo() {};

    /**
     * Constructor with parameters
     *
     * @param path
     * the file path
     */
    public PathInfo(String path) {

        // compute the whole path, and file name
        // The search starts at the second-to-last character, so a slash in the final position is
        // never taken as the separator. Without a slash the whole path is the file name.
        int slashIndex = path.length()-2;
        for (; slashIndex >= 0 && path.charAt(slashIndex) != '/'; slashIndex--);

        // For "/music/a.mp3", fileName is "a.mp3" and folderPath is "/music".
        fileName = path.substring(slashIndex + 1, path.length()); // file name
        folderPath = path.substring(0, Math.max(slashIndex, 0)); // folder path
        fullPath = path;
    }
}
