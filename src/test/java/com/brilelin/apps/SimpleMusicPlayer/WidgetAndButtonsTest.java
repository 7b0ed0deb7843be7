/*
 * Drives the app through Robolectric as a launcher and a headset would. One test builds a widget
 * for WidgetProvider, taps its views and checks the title and play/pause icon redrawn after each
 * tap. Three tests broadcast ACTION_MEDIA_BUTTON key events and check the service's playing flag
 * and current index. Every tap and press ends with Device.deliverStarts, so the service has acted
 * before anything is asserted. The widget fields are set only in the widget test, so widget(),
 * tap(), title() and icon() work only after that setup.
 */
package com.brilelin.apps.SimpleMusicPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;

/** J13 the home-screen widget and J14 the headset buttons. */
@Config(shadows = WidgetAndButtonsTest.Launcher.class)
public class WidgetAndButtonsTest extends DeviceTest {
	/** The launcher's part that Robolectric leaves out: views sent to a provider reach its widgets. */
	@Implements(AppWidgetManager.class)
	public static class Launcher extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			// Fans the provider-wide update out through the per-id overload to each widget id the
			// shadow holds for that provider.
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	private ShadowAppWidgetManager widgets;
	private int widgetId;

	/** A view of the widget as last drawn: the launcher builds it afresh from every update. */
	private View widget(int id) {
		return widgets.getViewFor(widgetId).findViewById(id);
	}

	private void tap(int id) {
		widget(id).performClick();
		// deliverStarts runs the main looper and feeds queued startService intents to the service,
		// so the title and icon read next reflect what the service did with the tap.
		Device.deliverStarts(service);
	}

	private String title() {
		return ((TextView) widget(R.id.widget_title)).getText().toString();
	}

	private int icon() {
		// Compares by the resource id the drawable shadow recorded, so results match R.drawable
		// constants directly.
		return shadowOf(((ImageView) widget(R.id.widget_playpause)).getDrawable()).getCreatedFromResId();
	}

	/** Key events of one code, 100 ms apart, then the 500 ms window runs out and the service gets the action. */
	private void press(int code, int... actions) {
		for (int action : actions) {
			RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
					.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, code)));
			// The 100 ms gaps keep all events inside one window; three downs span 300 ms before
			// the final wait.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		// Lets the window close after the last event; press(2) idles 100 + 100, then 500 ms,
		// before delivering.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		Device.deliverStarts(service);
	}

	private void press(int times) {
		int[] downs = new int[times];
		// Only downs are sent, with no ups; press(3) sends three KEYCODE_HEADSETHOOK downs in one
		// window.
		Arrays.fill(downs, KeyEvent.ACTION_DOWN);
		press(KeyEvent.KEYCODE_HEADSETHOOK, downs);
	}

	/** Three minute-long songs, so none ends while the buttons are pressed. */
	private void longSongs() throws IOException {
		for (int track = 1; track <= 3; track++)
			song("Ada Lark", "Long Play", track, "Song " + track, 60000);
		device();
		player();
	}

	@Test
	public void widgetShowsTheSongAndItsButtonsDriveTheService() throws Exception {
		library();
		device();
		player();
		Application app = RuntimeEnvironment.getApplication();
		widgets = shadowOf(AppWidgetManager.getInstance(app));
		// Each update then inflates a new view tree, which is why widget() looks views up on every
		// call instead of keeping them.
		widgets.setAlwaysRecreateViewsDuringUpdate(true);
		widgetId = widgets.createWidget(WidgetProvider.class, R.layout.widget);
		// Checked straight after createWidget, before any tap.
		assertEquals("Ada Lark - Breeze", title());
		assertEquals(R.drawable.notification_pause, icon());

		tap(R.id.widget_next); // as drawn by onUpdate
		assertEquals("Ada Lark - Morning Song", title());
		tap(R.id.widget_playpause); // from here on as drawn by the service's updates
		assertTrue(service.isPlaying());
		assertEquals(R.drawable.notification_pause, icon());
		tap(R.id.widget_next);
		assertEquals("Ada Lark - Noon Walk", title());
		tap(R.id.widget_prev);
		assertEquals("Ada Lark - Morning Song", title());
		assertTrue(service.isPlaying());
		tap(R.id.widget_cover);
		assertEquals(PlayerActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// No looper run follows, so the play icon must already be drawn when onDestroy returns.
		service.onDestroy();
		assertEquals(R.drawable.notification_play, icon());
	}

	@Test
	public void headsetPressesPlayPauseGoNextAndGoBack() throws Exception {
		longSongs();
		// Downs counted in one window: one toggles play/pause, two goes to the next song, three
		// goes back, so index 1 returns to 0.
		press(1);
		assertTrue(service.isPlaying());
		assertEquals(0, service.currentIndex);
		press(2);
		assertEquals(1, service.currentIndex);
		press(3);
		assertEquals(0, service.currentIndex);
		assertTrue(service.isPlaying());
	}

	@Test
	public void onlyKeyDownsOfMediaKeysCountAndEachWindowCountsAfresh() throws Exception {
		longSongs();
		// A volume key counts for nothing, so playback stays off.
		press(KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.ACTION_DOWN);
		assertFalse(service.isPlaying());
		// A down plus an up counts as one press: the up is ignored.
		press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP);
		assertTrue(service.isPlaying());
		// Four downs in one window change neither playing nor index.
		press(4);
		assertTrue(service.isPlaying());
		assertEquals(0, service.currentIndex);
		// Separate single presses each open their own window, so three of them toggle three times
		// and end paused.
		press(1);
		press(1);
		press(1);
		assertFalse(service.isPlaying());
		assertEquals(0, service.currentIndex);
	}

	@Test
	public void dedicatedMediaKeysDoWhatTheyName() throws Exception {
		longSongs();
		press(KeyEvent.KEYCODE_MEDIA_NEXT, KeyEvent.ACTION_DOWN);
		assertEquals(1, service.currentIndex);
		// Pressing play twice leaves it playing: unlike the hook, MEDIA_PLAY does not toggle.
		press(KeyEvent.KEYCODE_MEDIA_PLAY, KeyEvent.ACTION_DOWN);
		press(KeyEvent.KEYCODE_MEDIA_PLAY, KeyEvent.ACTION_DOWN);
		assertTrue(service.isPlaying());
		press(KeyEvent.KEYCODE_MEDIA_PREVIOUS, KeyEvent.ACTION_DOWN);
		assertEquals(0, service.currentIndex);
		press(KeyEvent.KEYCODE_MEDIA_PAUSE, KeyEvent.ACTION_DOWN);
		press(KeyEvent.KEYCODE_MEDIA_PAUSE, KeyEvent.ACTION_DOWN);
		assertFalse(service.isPlaying());
		press(KeyEvent.KEYCODE_MEDIA_PLAY, KeyEvent.ACTION_DOWN);
		press(KeyEvent.KEYCODE_MEDIA_STOP, KeyEvent.ACTION_DOWN);
		assertFalse(service.isPlaying());
		assertEquals(5, service.playbackState);
	}
}
