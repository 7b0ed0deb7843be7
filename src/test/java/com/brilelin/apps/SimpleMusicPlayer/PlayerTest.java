/*
 * Tests the player screen and its navigation drawer against the service. Each test writes songs,
 * installs the device and starts the player as the launcher does. It then clicks views and checks
 * texts, button drawables, toasts, the service's state and the intents the screen starts. click()
 * advances the main looper 200 ms after each click, so posted updates reach the views before the
 * assertions.
 */
package com.brilelin.apps.SimpleMusicPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** J1 the player screen and J3 its navigation drawer. */
public class PlayerTest extends DeviceTest {
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Virtual time, so the screen's delayed updates can run without the test waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	private static int image(Activity activity, int id) {
		// Compares the resource the button's drawable was created from, which tells which icon is
		// showing.
		return shadowOf(((ImageButton) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void playerShowsTheSongAndDrivesPlayback() throws Exception {
		library();
		device();
		PlayerActivity player = player();
		// The queue is in title order, so Breeze, the 1 s song, comes first and shows a total of
		// 0:01.
		assertEquals("Breeze", text(player, R.id.titlesong));
		assertEquals("Ada Lark", text(player, R.id.titleartist));
		assertEquals("Second Wind", text(player, R.id.titlealbum));
		assertEquals("0:01", text(player, R.id.text_total_length));
		assertEquals(4, player.carouselPager.getAdapter().getCount());
		assertTrue(player.backgroundLayout.getBackground() instanceof TransitionDrawable);

		click(player, R.id.button_next);
		assertEquals("Morning Song", text(player, R.id.titlesong));
		assertEquals("0:03", text(player, R.id.text_total_length));
		assertEquals(1, player.carouselPager.getCurrentItem());

		click(player, R.id.button_play_pause);
		assertTrue(service.isPlaying());
		assertEquals(R.drawable.button_pause, image(player, R.id.button_play_pause));
		SeekBar seekBar = (SeekBar) player.findViewById(R.id.seekbar);
		// The new position reaches the service only when tracking stops. Progress 700 on the 3 s
		// song gives about 0.7 × 3000 = 2100 ms, shown as 0:02.
		seekBar.setProgress(700);
		shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2100, service.getPosition(), 50);
		assertEquals("0:02", text(player, R.id.text_curr_length));

		click(player, R.id.button_play_pause);
		assertFalse(service.isPlaying());
		assertEquals(R.drawable.button_play, image(player, R.id.button_play_pause));
		click(player, R.id.button_queue);
		assertEquals(QueueActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void previousRestartsTheSongAfterFiveSecondsElseGoesBack() throws Exception {
		library();
		// In title order Anthem, the 8 s song, comes first, and Tide is last.
		song("Bo Reed", "Harbour", 2, "Anthem", 8000);
		device();
		PlayerActivity player = player();
		click(player, R.id.button_play_pause);
		// Six seconds of playing pass the five-second mark, so the first press of previous
		// restarts Anthem.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		click(player, R.id.button_prev);
		assertEquals("Anthem", service.currentSong.title);
		assertTrue(service.getPosition() < 1000);
		// Near the start of the first song, previous wraps to the last song, Tide, and keeps
		// playing.
		click(player, R.id.button_prev);
		assertEquals("Tide", text(player, R.id.titlesong));
		assertTrue(service.isPlaying());
	}

	@Test
	public void repeatButtonCyclesOneOffAllWithAToast() throws Exception {
		library();
		device();
		PlayerActivity player = player();
		int[] icons = {R.drawable.button_repeat_one, R.drawable.button_repeat_off, R.drawable.button_repeat_all};
		int[] toasts = {R.string.playmode_repeat_one, R.string.playmode_repeat_off, R.string.playmode_repeat_all};
		for (int i = 0; i < 3; i++) {
			click(player, R.id.button_repeat);
			// The mode starts at 0, and each press moves it on by one modulo 3: 1, 2, 0. These
			// show as repeat one, off and all, each stored in preferences and announced by a
			// toast.
			int mode = (i + 1) % 3;
			assertEquals(mode, service.playbackMode);
			assertEquals(mode, PreferenceManager.getDefaultSharedPreferences(player)
					.getInt("com.brilelin.apps.SimpleMusicPlayer.SERVICE_PREFS_PLAYBACK_MODE_KEY", -1));
			assertEquals(icons[i], image(player, R.id.button_repeat));
			assertEquals(player.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void emptyLibraryShowsNoMediaAndDisablesTheButtons() throws Exception {
		// No songs are written, so the library is empty.
		device();
		PlayerActivity player = player();
		String noMedia = player.getString(R.string.nomedia);
		assertEquals(noMedia, text(player, R.id.titlesong));
		assertEquals(noMedia, ShadowToast.getTextOfLatestToast());
		// None of the buttons may start playback or change the mode while there is nothing to
		// play.
		for (int id : new int[]{R.id.button_play_pause, R.id.button_next, R.id.button_prev, R.id.button_repeat, R.id.button_queue})
			click(player, id);
		assertFalse(service.isPlaying());
		assertEquals(0, service.playbackMode);
		assertEquals(noMedia, text(player, R.id.titlesong));
		player.onNavigationItemSelected(((NavigationView) player.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_songs));
		// With nothing loaded, the drawer does not start the library.
		assertNull(shadowOf(player).getNextStartedActivity());
	}

	@Test
	public void storagePermissionIsRequestedRefusalExplainedGrantLoads() throws Exception {
		library();
		device();
		// The permission is denied before the player starts, so starting it triggers the request.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		PlayerActivity player = player();
		ShadowActivity.PermissionsRequest request = shadowOf(player).getLastRequestedPermission();
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
		assertEquals(player.getString(R.string.permission_denial), ShadowToast.getTextOfLatestToast());

		// A refusal brings up a dialog explaining why the permission is needed. Its positive
		// button opens the app's details page in the system settings.
		player.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(player.getString(R.string.permission_required_title), shadowOf(dialog).getTitle().toString());
		// Drops the intents started so far, so the next read is the one from the dialog's button.
		shadowOf(player).getNextStartedActivity();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent settings = shadowOf(player).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals("package:" + player.getPackageName(), settings.getDataString());

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// A grant loads the library: four songs are queued, the first is shown, and the cover
		// pages line up with the queue.
		player.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, PlayerService.getPlaylist().size());
		assertEquals("Breeze", text(player, R.id.titlesong));
		assertCoversFollowTheQueue(player);
	}

	@Test
	public void drawerOpensTheLibraryTabsSettingsAndTheStore() throws Exception {
		library();
		device();
		PlayerActivity player = player();
		Menu menu = ((NavigationView) player.findViewById(R.id.nav_view)).getMenu();
		int[] tabs = {R.id.nav_artists, R.id.nav_albums, R.id.nav_songs, R.id.nav_folders, R.id.nav_playlists};
		Intent library = null;
		// Drawer items map in order to section extras 0 to 4.
		for (int i = 0; i < tabs.length; i++) {
			player.onNavigationItemSelected(menu.findItem(tabs[i]));
			library = shadowOf(player).getNextStartedActivity();
			assertEquals(ExLibraryActivity.class.getName(), library.getComponent().getClassName());
			assertEquals(i, library.getIntExtra("com.brilelin.apps.SimpleMusicPlayer.PARCEL_TYPE_SECTION", -1));
		}
		ExLibraryActivity screen = Robolectric.buildActivity(ExLibraryActivity.class, library).setup().get();
		// The last intent was for playlists, section 4, so the library opens on tab 4.
		assertEquals(4, ((ViewPager) screen.findViewById(R.id.container)).getCurrentItem());

		player.onNavigationItemSelected(menu.findItem(R.id.nav_settings));
		assertEquals(SettingsActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
		// Rate us opens the app's store page through the market scheme.
		player.onNavigationItemSelected(menu.findItem(R.id.nav_rateus));
		Intent store = shadowOf(player).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.brilelin.apps.SimpleMusicPlayer", store.getDataString());
	}
}
