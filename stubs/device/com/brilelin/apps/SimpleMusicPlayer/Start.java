package com.brilelin.apps.SimpleMusicPlayer;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Stands in for the phone the player runs on: Robolectric hosts PlayerActivity and PlayerService over
 * the media store of -Dmusic=<folder> (Artist/Album/NN Title.wav; none: the "no media" screen), prints
 * what the player shows and draws the screen into -Dshot=<png> (default target/player.png).
 * Not a test (surefire's default includes skip it): mvn test -Dtest=Start -Dmusic=<folder>
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceEqualizer.class, Device.Starts.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		String music = System.getProperty("music");
		Device.install(music == null ? null : new File(music));
		PlayerService service = Device.createService();
		PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class).setup().get();
		Device.deliverStarts(service);

		System.out.println("title:  " + text(activity, R.id.titlesong));
		System.out.println("artist: " + text(activity, R.id.titleartist));
		System.out.println("album:  " + text(activity, R.id.titlealbum));
		System.out.println("time:   " + text(activity, R.id.text_curr_length) + " / " + text(activity, R.id.text_total_length));
		System.out.println("queue:  " + PlayerService.getPlaylist().size());

		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// the first frame starts the background's cross-fade, which is over a second later
		screen.draw(canvas);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		screen.draw(canvas);
		File shot = new File(System.getProperty("shot", "target/player.png"));
		shot.getAbsoluteFile().getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(shot)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + shot.getAbsolutePath());
	}

	private static CharSequence text(PlayerActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText();
	}
}
