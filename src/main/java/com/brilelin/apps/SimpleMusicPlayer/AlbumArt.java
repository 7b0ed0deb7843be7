package com.brilelin.apps.SimpleMusicPlayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import java.io.File;

/**
 * Cover of an album as the library stores it: the album id and the path of its art file.
 */
public final class AlbumArt {
	public String albumId;
	public String path;
	
	/**
	 * The placeholder album: id "-1" and path "Unknown", a relative name that hasArtwork treats
	 * like any other path.
	 */
	public AlbumArt() {
		albumId = "-1";
		path = "Unknown";
	}
	
	/**
	 * Built from the cursor columns _id, album_art and album.
	 */
	public AlbumArt(String albumId, String albumArtPath, String albumName) {
		this.albumId = albumId;
		this.path = albumArtPath;
	}
	
	/**
	 * True only for a non-null path naming an existing file; whether the file decodes is not
	 * checked.
	 */
	public boolean hasArtwork() {
		return path != null && new File(path).exists();
	}
	
	/**
	 * The art file decoded, or the default art when it cannot be read.
	 */
	public Bitmap getBitmap(Context context) {
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		return bitmap != null ? bitmap : getDefaultBitmap(context);
	}
	
	public static Bitmap getDefaultBitmap(Context context) {
		return BitmapFactory.decodeResource(context.getResources(), R.drawable.default_album_art);
	}
	
	/**
	 * The picture embedded in the song file, or null when it has none or cannot be read.
	 */
	public static byte[] readArtBytes(String songPath) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			// A path that cannot be opened throws a RuntimeException, which gives null, as a file
			// without a picture does.
			retriever.setDataSource(songPath);
			return retriever.getEmbeddedPicture();
		} catch (RuntimeException e) {
			return null;
		} finally {
			// Runs on every exit, so the retriever is released after the return value is taken.
			try {
				retriever.release();
			} catch (Exception e) {
				// release() declares an IOException from API 29 on
			}
		}
	}
}
