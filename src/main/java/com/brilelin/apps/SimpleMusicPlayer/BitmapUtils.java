package com.brilelin.apps.SimpleMusicPlayer;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Seek bar and time helpers, system bar padding, shuffle order, covers and saved objects.
 */
public final class BitmapUtils {

	/** Position as a value out of the seek bar's maximum of 1000. */
	public static int getProgressPercentage(long position, long duration) {
		// A duration of 0 or less gives 0 instead of dividing by zero.
		if (duration <= 0)
			return 0;
		// Long arithmetic, e.g. 1000 of 4000 ms gives 250. A position past the duration gives more
		// than 1000.
		return (int) (position * 1000 / duration);
	}

	/** Seek bar value (out of 1000) back to milliseconds. */
	public static int progressToTimer(int progress, int duration) {
		// Widened to long before multiplying: 500 * 10800000 (three hours) is 5.4e9, beyond an
		// int, while the result 5400000 fits again.
		return (int) ((long) progress * duration / 1000);
	}

	/** "m:ss", or "h:mm:ss" from one hour on. */
	public static String milliSecondsToTimer(long milliSeconds) {
		// Truncated to whole seconds, so 999 ms shows 0:00.
		long seconds = milliSeconds / 1000;
		// E.g. 7384000 ms is 7384 s: 2 h, 3 min, 4 s, shown as 2:03:04. Locale.US keeps the digits
		// the same whatever the device locale.
		if (seconds >= 3600)
			return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
		return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
	}

	public static int getStatusBarHeight(Resources resources) {
		return getSystemDimension(resources, "status_bar_height");
	}

	private static int getSystemDimension(Resources resources, String name) {
		// Looked up by name among the platform's resources; an id of 0 means no such dimension,
		// and 0 padding is used.
		int id = resources.getIdentifier(name, "dimen", "android");
		return id > 0 ? resources.getDimensionPixelSize(id) : 0;
	}

	/**
	 * The window is laid out under the system bars: the view gets a top padding of the status bar
	 * height, or with navigationBar a bottom padding of the navigation bar height.
	 */
	public static void adjustForSystemBars(Activity activity, View view, boolean navigationBar) {
		Resources resources = activity.getResources();
		// Only one side changes; the other three keep the view's current padding.
		if (navigationBar)
			view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), getSystemDimension(resources, "navigation_bar_height"));
		else
			view.setPadding(view.getPaddingLeft(), getStatusBarHeight(resources), view.getPaddingRight(), view.getPaddingBottom());
	}

	/**
	 * indexes.get(i) is the original position of songs.get(i). Shuffle: songs take the order of
	 * the (shuffled) indexes; restore: every song goes back to its original position.
	 */
	public static void applyPlaylistOrder(ArrayList<Song> songs, ArrayList<Integer> indexes, boolean restore) {
		// Reads come from this copy while songs is overwritten, so every step sees the prior
		// order. indexes must hold each of 0..size-1 exactly once, else songs repeat or an index
		// is out of range. E.g. indexes 2,0,3,1 on A,B,C,D shuffle to C,A,D,B.
		ArrayList<Song> old = new ArrayList<Song>(songs);
		for (int i = 0; i < old.size(); i++) {
			if (restore)
				songs.set(indexes.get(i), old.get(i));
			else
				songs.set(i, old.get(indexes.get(i)));
		}
	}

	/**
	 * The song's embedded picture scaled to size, else a size x size cover in a colour chosen from
	 * the album key, with the album name on it when withName is true.
	 */
	public static Bitmap createCover(Context context, Song song, int size, boolean withName) {
		byte[] art = AlbumArt.readArtBytes(song.path);
		// A picture the decoder cannot read also falls through to the drawn cover.
		Bitmap picture = art == null ? null : BitmapFactory.decodeByteArray(art, 0, art.length);
		// Scaled to a square, so a picture that is not square is stretched.
		if (picture != null)
			return Bitmap.createScaledBitmap(picture, size, size, true);

		Bitmap cover = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(cover);
		// Masking the sign bit keeps the hue in 0..359, and the same album key always gives the
		// same colour.
		canvas.drawColor(Color.HSVToColor(new float[]{(song.albumKey.hashCode() & 0x7fffffff) % 360, 0.5f, 0.6f}));
		if (withName) {
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.WHITE);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTextSize(size / 10f);
			float width = paint.measureText(song.album);
			// Text wider than 90% of the cover shrinks in proportion to measure 0.9 * size: size
			// 300 at 30 px measuring 400 becomes 90000 * 0.09 / 400 = 20.25 px.
			if (width > size * 0.9f)
				paint.setTextSize(size * size * 0.09f / width);
			// The baseline, not the text's centre, is at half height.
			canvas.drawText(song.album, size / 2f, size / 2f, paint);
		}
		return cover;
	}

	/** The cover of the library song at path (createCover), or of an unknown song there. */
	public static Bitmap getEmbeddedArt(Context context, String path, int size, boolean withName) {
		Song song = new Song();
		song.path = path;
		// Reads the whole folder to find the library's song; with no match the placeholder keeps
		// only the path, and its album key and name are "Unknown".
		for (Song folderSong : new MusicLibrary(context).getSongsInFolder(new PathInfo(path).folderPath)) {
			if (path.equals(folderSong.path))
				song = folderSong;
		}
		return createCover(context, song, size, withName);
	}

	/** Two covers side by side. */
	public static Bitmap combine(Bitmap first, Bitmap second) {
		// With no third cover, the second one fills the whole right half.
		return combine(first, second, null);
	}

	/** First cover on the left half, second and third stacked on the right half. */
	public static Bitmap combine(Bitmap first, Bitmap second, Bitmap third) {
		// The result takes the width of first; the other covers are cropped and scaled into their
		// part whatever their size.
		int size = first.getWidth();
		Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		drawCropped(canvas, first, new Rect(0, 0, size / 2, size));
		if (third == null) {
			drawCropped(canvas, second, new Rect(size / 2, 0, size, size));
		} else {
			drawCropped(canvas, second, new Rect(size / 2, 0, size, size / 2));
			drawCropped(canvas, third, new Rect(size / 2, size / 2, size, size));
		}
		return result;
	}

	/** Draws the centre of bitmap that has the shape of target into target. */
	private static void drawCropped(Canvas canvas, Bitmap bitmap, Rect target) {
		int width = bitmap.getWidth(), height = bitmap.getHeight();
		// The largest centred part with the target's shape: a 400x300 bitmap drawn into a 150x300
		// half gives a 150x300 source from (125,0).
		int cropWidth = Math.min(width, height * target.width() / target.height());
		int cropHeight = Math.min(height, width * target.height() / target.width());
		Rect source = new Rect((width - cropWidth) / 2, (height - cropHeight) / 2, (width + cropWidth) / 2, (height + cropHeight) / 2);
		canvas.drawBitmap(bitmap, source, target, new Paint(Paint.FILTER_BITMAP_FLAG));
	}

	/** The player background: the picture blurred (scaled down and up again) and darkened. */
	public static Bitmap applyEffect(Bitmap bitmap) {
		int width = bitmap.getWidth(), height = bitmap.getHeight();
		// A sixteenth of the size, at least 1x1 for tiny pictures; the filtered scale back up is
		// what blurs.
		Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(width / 16, 1), Math.max(height / 16, 1), true);
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(small, null, new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
		// An alpha of 0x99 (153 of 255) lays about 60% black over the picture.
		canvas.drawColor(0x99000000);
		return result;
	}

	/** The object serialized under name in the app's files, or null when absent. */
	public static Object loadObject(Context context, String name) {
		// A missing file, a class that no longer matches or a broken stream all give null; callers
		// cannot tell them apart.
		try {
			ObjectInputStream in = new ObjectInputStream(context.openFileInput(name));
			Object object = in.readObject();
			in.close();
			return object;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Replaces any earlier file of that name. The object must be Serializable. Failures are only
	 * printed, so callers do not learn that nothing was saved.
	 */
	public static void saveObject(Context context, String name, Object object) {
		try {
			ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(name, Context.MODE_PRIVATE));
			out.writeObject(object);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
