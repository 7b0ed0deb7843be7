/*
 * Turns media-button broadcasts into actions for PlayerService and starts it with
 * ContextCompat.startForegroundService. The stop, next, previous, play and pause keys go straight
 * to the service on key-down. Headset-hook and play/pause presses are counted in a static counter,
 * and a runnable posted 500 ms after the first press turns that count into a single action. Once a
 * known key is seen, an ordered broadcast is aborted.
 */
package com.brilelin.apps.SimpleMusicPlayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;

public class RemoteControlReceiver extends BroadcastReceiver {
	/**
	 * Static, so the count holds across onReceive calls and is shared with the delayed runnable,
	 * which resets it to 0.
	 */
	private static int pressCount = 0;

	public void onReceive(final Context context, Intent intent) {
		String keyAction = null;
		if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
			// Intents that are not media-button actions, or that carry no key event, are ignored.
			KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
			if (keyEvent != null) {
				int keyCode = keyEvent.getKeyCode();
				int keyEventAction = keyEvent.getAction();
				// Any other key code leaves keyAction null, so nothing is sent and the broadcast
				// is not aborted.
				switch (keyCode) {
				case KeyEvent.KEYCODE_HEADSETHOOK:
				case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
					keyAction = "com.brilelin.apps.SimpleMusicPlayer.MEDIA_BUTTON_ACTION_PLAY_PAUSE_KEY";
					break;
				case KeyEvent.KEYCODE_MEDIA_STOP:
					keyAction = "com.brilelin.apps.SimpleMusicPlayer.MEDIA_BUTTON_ACTION_STOP_KEY";
					break;
				case KeyEvent.KEYCODE_MEDIA_NEXT:
					keyAction = "com.brilelin.apps.SimpleMusicPlayer.MEDIA_BUTTON_ACTION_NEXT_KEY";
					break;
				case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
					keyAction = "com.brilelin.apps.SimpleMusicPlayer.MEDIA_BUTTON_ACTION_PREV_KEY";
					break;
				case KeyEvent.KEYCODE_MEDIA_PLAY:
					keyAction = "com.brilelin.apps.SimpleMusicPlayer.MEDIA_BUTTON_ACTION_PLAY_KEY";
					break;
				case KeyEvent.KEYCODE_MEDIA_PAUSE:
					keyAction = "com.brilelin.apps.SimpleMusicPlayer.MEDIA_BUTTON_ACTION_PAUSE_KEY";
					break;
				}
				// The headset and play/pause keys count presses; the other keys do what they name.
				if (keyAction != null) {
					// Key-up events for these keys send nothing; only key-down acts.
					if (keyEventAction == KeyEvent.ACTION_DOWN && keyCode != KeyEvent.KEYCODE_HEADSETHOOK && keyCode != KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
						Intent keyIntent = new Intent(context, PlayerService.class);
						keyIntent.setAction(keyAction);
						ContextCompat.startForegroundService(context, keyIntent);
					} else if (keyEventAction == KeyEvent.ACTION_DOWN) {
						// presses within 500 ms: one toggles play/pause, two go to next, three go to previous
						pressCount++;
						Handler handler = new Handler();
						Runnable r = new Runnable() {
							public final void run() {
								Intent nextIntent;
								if (pressCount == 1) {
									nextIntent = new Intent(context, PlayerService.class);
									nextIntent.setAction(
											"com.brilelin.apps.SimpleMusicPlayer.MEDIA_BUTTON_ACTION_PLAY_PAUSE_KEY");
									ContextCompat.startForegroundService(context, nextIntent);
								}
								if (pressCount == 2) {
									nextIntent = new Intent(context, PlayerService.class);
									nextIntent.setAction(
											"com.brilelin.apps.SimpleMusicPlayer.MEDIA_BUTTON_ACTION_NEXT_KEY");
									ContextCompat.startForegroundService(context, nextIntent);
								}
								if (pressCount == 3) {
									nextIntent = new Intent(context, PlayerService.class);
									nextIntent.setAction(
											"com.brilelin.apps.SimpleMusicPlayer.MEDIA_BUTTON_ACTION_PREV_KEY");
									ContextCompat.startForegroundService(context, nextIntent);
								}
								pressCount = 0;
							}
						};
						// Only the first press schedules the runnable, and later presses within
						// 500 ms just raise the count. For example, two quick presses reach the
						// runnable as 2 and send NEXT. Four or more match no branch, so nothing is
						// sent and the count resets.
						if (pressCount == 1) {
							handler.postDelayed(r, 500);
						}
					}
					// Runs for both key-down and key-up of a known key, so lower-priority
					// receivers do not get the event.
					if (isOrderedBroadcast()) {
						abortBroadcast();
					}
				}
			}
		}
	}
}
