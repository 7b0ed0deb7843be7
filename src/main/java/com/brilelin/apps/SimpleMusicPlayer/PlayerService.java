/*
 * Plays one queue through a single MediaPlayer and reports each change to the screens by broadcast
 * and to the widget. The queue and its shuffle indexes are static, so other classes edit them
 * directly and they outlive a service instance; onCreate restores them and the current song from
 * files, and savePlaylist and event write them back. select makes a song current, and play
 * prepares it only when needed, so prepared tells whether player holds currentSong. While prepared
 * is false, the position lives in currentSong.lastPosition.
 */
package com.brilelin.apps.SimpleMusicPlayer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Plays the playlist through one MediaPlayer and tells the screens what happened by local
 * broadcast: command 0 is progress, command 1 an event (0 state changed, 1 cannot play, 3 song
 * info, 5 stopped, 6 started, 7 paused, 8 list changed, 9 song loaded, 10 info changed).
 */
public class PlayerService extends Service implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	/**
	 * Set in onCreate and cleared in onDestroy; isRunning and MediaActions test it for null.
	 */
	public static PlayerService instance = null;

	private static ArrayList<Song> playlist = new ArrayList<Song>();
	private static ArrayList<Integer> playlistIndexes = new ArrayList<Integer>();

	public Song currentSong;
	public int currentIndex = 0;
	public int duration = 0;
	public boolean stopOnPause = false;
	/**
	 * 5 stopped, 6 playing, 7 paused: the same codes as the events sent on each change.
	 */
	public int playbackState = 5;
	// 0 repeat all, 1 repeat one, 2 off
	public int playbackMode = 0;
	public Equalizer equalizer;
	public Equalizer2 settings;

	private MediaPlayer player;
	// true while the player holds currentSong
	private boolean prepared = false;
	// whether the last notification was posted in the foreground
	private boolean foreground = false;
	private final IBinder binder = new LocalBinder();

	public class LocalBinder extends Binder {
		public PlayerService getService() {
			return PlayerService.this;
		}
	}

	public static boolean isRunning(Context context) {
		return instance != null;
	}

	public static ArrayList<Song> getPlaylist() {
		return playlist;
	}

	public static ArrayList<Integer> getPlaylistIndexes() {
		return playlistIndexes;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onCreate() {
		super.onCreate();
		instance = this;
		player = new MediaPlayer();
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);

		equalizer = new Equalizer(0, player.getAudioSessionId());
		settings = new Equalizer2(this);
		settings.presetIndex = PreferenceManager.getDefaultSharedPreferences(this).getInt("pref_equalizer_use_preset", -1);
		// A stored preset is used only when it falls within the device's preset count, so the
		// default -1 skips it; the band levels are applied afterwards either way.
		if (settings.presetIndex >= 0 && settings.presetIndex < equalizer.getNumberOfPresets())
			equalizer.usePreset((short) settings.presetIndex);
		settings.applyBandLevels(equalizer);
		equalizer.setEnabled(true);

		((AudioManager) getSystemService(AUDIO_SERVICE)).registerMediaButtonEventReceiver(new ComponentName(this, RemoteControlReceiver.class));
		loadPlaybackMode();

		// the queue and the current song of the last run
		Object saved = BitmapUtils.loadObject(this, "playlist.dat");
		// Each file is read on its own. A missing one keeps the empty list, and the unchecked
		// casts rest on savePlaylist having written these types.
		if (saved != null)
			playlist = (ArrayList<Song>) saved;
		saved = BitmapUtils.loadObject(this, "playlistindexes.dat");
		if (saved != null)
			playlistIndexes = (ArrayList<Integer>) saved;
		Song song = (Song) BitmapUtils.loadObject(this, "currentsongintimeline.dat");
		for (int i = 0; song != null && i < playlist.size(); i++) {
			// The saved song is a separate deserialized copy, so it is matched by id and the
			// list's own object becomes currentSong; select compares by reference and would
			// otherwise treat it as a new song. Only its position is carried over. With no match,
			// currentSong stays null.
			if (playlist.get(i).id == song.id) {
				currentIndex = i;
				currentSong = playlist.get(i);
				currentSong.lastPosition = song.lastPosition;
				duration = currentSong.duration;
				break;
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The service goes into the foreground with the notification before it handles any action.
		updateNotification(true);
		String action = intent == null ? null : intent.getAction();
		if (action == null) {
			// PlayerActivity's start: it loads the list once bound
			event(8);
		} else switch (action) {
			// The app's and the widget's action names reach the same handlers.
			case "com.brilelin.apps.SimpleMusicPlayer.MEDIA_BUTTON_ACTION_PLAY_PAUSE_KEY":
			case "com.example.apps.SimpleMusicPlayer.WIDGET_ACTION_PLAY_PAUSE_KEY":
				togglePlayPause();
				break;
			case "com.brilelin.apps.SimpleMusicPlayer.MEDIA_BUTTON_ACTION_NEXT_KEY":
			case "com.example.apps.SimpleMusicPlayer.WIDGET_ACTION_NEXT_KEY":
				next();
				break;
			case "com.brilelin.apps.SimpleMusicPlayer.MEDIA_BUTTON_ACTION_PREV_KEY":
			case "com.example.apps.SimpleMusicPlayer.WIDGET_ACTION_PREV_KEY":
				previous();
				break;
			case "com.brilelin.apps.SimpleMusicPlayer.MEDIA_BUTTON_ACTION_PLAY_KEY":
				// Play and pause act only when they would change the state, unlike the toggle.
				if (!isPlaying())
					togglePlayPause();
				break;
			case "com.brilelin.apps.SimpleMusicPlayer.MEDIA_BUTTON_ACTION_PAUSE_KEY":
				if (isPlaying())
					togglePlayPause();
				break;
			case "com.brilelin.apps.SimpleMusicPlayer.MEDIA_BUTTON_ACTION_STOP_KEY":
				stopPlayback(false);
				break;
		}
		// After killing the service, the system is not asked to recreate it with a null intent.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		((AudioManager) getSystemService(AUDIO_SERVICE)).unregisterMediaButtonEventReceiver(new ComponentName(this, RemoteControlReceiver.class));
		equalizer.release();
		player.release();
		// instance is already null when the widget refresh below runs.
		instance = null;
		WidgetProvider.updateWidget(this, currentSong);
		super.onDestroy();
	}

	public boolean isPlaying() {
		return prepared && player.isPlaying();
	}

	/**
	 * While unprepared, the position is the one stored on currentSong, or 0 with no song.
	 */
	public int getPosition() {
		if (prepared)
			return player.getCurrentPosition();
		return currentSong == null ? 0 : currentSong.lastPosition;
	}

	/**
	 * Before preparation the position is only stored, and play seeks to it after prepare.
	 */
	public void seekTo(int position) {
		if (prepared)
			player.seekTo(position);
		else if (currentSong != null)
			currentSong.lastPosition = position;
		send(0, 0);
	}

	public void togglePlayPause() {
		// Pausing stores the position on the song, which event then saves, and keeps the
		// foreground only when stopOnPause is true. Otherwise play runs, and with currentSong null
		// it fails inside its try and sends event 1.
		if (isPlaying()) {
			player.pause();
			currentSong.lastPosition = player.getCurrentPosition();
			playbackState = 7;
			updateNotification(stopOnPause);
			event(7);
		} else
			play();
	}

	/**
	 * next and previous keep the current state: when playing they move on and play, otherwise the
	 * song is only loaded.
	 */
	public void next() {
		moveTo(currentIndex + 1, isPlaying());
	}

	public void previous() {
		moveTo(currentIndex - 1, isPlaying());
	}

	// Repeat off stops at either end of the list; the other modes wrap around.
	private void moveTo(int i, boolean play) {
		int size = playlist.size();
		if (size == 0)
			return;
		// Example with 3 songs: from index 2, next asks for 3, which wraps to 0 in modes 0 and 1
		// and clamps to 2 with repeat off; from 0, previous asks for -1, giving 2 or 0.
		i = playbackMode == 2 ? Math.max(0, Math.min(i, size - 1)) : (i + size) % size;
		if (play)
			playSongAt(i);
		else
			loadSong(i);
	}

	public void loadSong(int i) {
		select(i);
		// The current foreground state is kept; only the shown song changes.
		updateNotification(foreground);
		event(9);
	}

	public void playSongAt(int i) {
		select(i);
		play();
	}

	// Makes song i current; a different song starts at 0 and is prepared when played.
	private void select(int i) {
		Song song = playlist.get(i);
		// The test is by reference: reselecting the current object keeps its position and its
		// prepared player, so loading it again does not restart it.
		if (song != currentSong) {
			if (prepared)
				player.reset();
			prepared = false;
			song.lastPosition = 0;
			currentSong = song;
			duration = song.duration;
		}
		currentIndex = i;
	}

	private void play() {
		try {
			if (!prepared) {
				// reset comes first because setDataSource needs an idle player. prepare is
				// synchronous, so the duration is read from the file itself and seekTo can follow
				// at once.
				player.reset();
				player.setDataSource(currentSong.path);
				player.prepare();
				prepared = true;
				duration = player.getDuration();
				player.seekTo(currentSong.lastPosition);
			}
			player.start();
		} catch (Exception e) {
			e.printStackTrace();
			prepared = false;
			event(1);
			return;
		}
		playbackState = 6;
		updateNotification(true);
		send(1, 3);
		event(6);
	}

	public void stopPlayback(boolean stopService) {
		if (prepared) {
			// The position is kept, so a later play resumes there.
			currentSong.lastPosition = player.getCurrentPosition();
			player.reset();
			prepared = false;
		}
		playbackState = 5;
		if (stopService) {
			stopForeground(true);
			foreground = false;
			stopSelf();
		} else
			updateNotification(stopOnPause);
		event(5);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		player.reset();
		prepared = false;
		currentSong.lastPosition = 0;
		// lastPosition was cleared above, so each branch plays from 0. A one-song list in repeat
		// all wraps onto the same object, which select keeps unprepared at 0, so that song also
		// restarts.
		if (playbackMode == 1)
			play();
		else if (playbackMode == 2 && currentIndex == playlist.size() - 1)
			stopPlayback(false);
		else
			moveTo(currentIndex + 1, true);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		player.reset();
		prepared = false;
		playbackState = 5;
		event(1);
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion.
		return true;
	}

	// The given list becomes the playlist, in its order.
	public void setPlaylist(ArrayList<Song> list) {
		// The given list object itself is kept, not a copy, and the indexes are reset to identity.
		playlist = list;
		initShuffleIndexes(list.size());
		savePlaylist();
	}

	// Plays a copy: callers hand in the library's shared lists.
	public void setPlaylistAndPlay(ArrayList<Song> list, int i) {
		Song song = list.get(i);
		playlist = new ArrayList<Song>(list);
		initShuffleIndexes(playlist.size());
		// Shuffle mode 1 shuffles the indexes, reorders the copy to match and finds i again by
		// reference. Example: [A,B,C] with i=1 and indexes [2,0,1] gives [C,A,B], so B plays at
		// index 2.
		if (loadShuffleMode() == 1) {
			Collections.shuffle(playlistIndexes);
			BitmapUtils.applyPlaylistOrder(playlist, playlistIndexes, false);
			i = playlist.indexOf(song);
		}
		savePlaylist();
		playSongAt(i);
		event(8);
	}

	// indexes[i] is the original position of playlist[i]; the list object stays the same
	public void initShuffleIndexes(int n) {
		// The list is cleared in place, so references taken through getPlaylistIndexes stay valid.
		playlistIndexes.clear();
		for (int i = 0; i < n; i++)
			playlistIndexes.add(i);
	}

	public int loadShuffleMode() {
		return PreferenceManager.getDefaultSharedPreferences(this).getInt("com.brilelin.apps.SimpleMusicPlayer.SERVICE_PREFS_SHUFFLE_MODE_KEY", 0);
	}

	public void setShuffleMode(int mode) {
		// The mode is only stored; the current queue is not reordered here.
		PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("com.brilelin.apps.SimpleMusicPlayer.SERVICE_PREFS_SHUFFLE_MODE_KEY", mode).apply();
		event(0);
	}

	public int loadPlaybackMode() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		playbackMode = prefs.getInt("com.brilelin.apps.SimpleMusicPlayer.SERVICE_PREFS_PLAYBACK_MODE_KEY", 0);
		return playbackMode;
	}

	// A queue edited from outside (removed rows) gets its indexes renumbered to its length.
	public void savePlaylist() {
		// Renumbering drops any shuffle mapping, so after removals the restore order is the
		// current order.
		if (playlistIndexes.size() != playlist.size())
			initShuffleIndexes(playlist.size());
		BitmapUtils.saveObject(this, "playlist.dat", playlist);
		BitmapUtils.saveObject(this, "playlistindexes.dat", playlistIndexes);
		event(10);
	}

	private void send(int command, int data) {
		Intent intent = new Intent("com.brilelin.apps.SimpleMusicPlayer.MESSAGE_FILTER");
		intent.putExtra("com.brilelin.apps.SimpleMusicPlayer.MESSAGE_COMMAND", command);
		intent.putExtra("com.brilelin.apps.SimpleMusicPlayer.MESSAGE_DATA", data);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	// Every event also saves the current song for the widget and refreshes it.
	private void event(int code) {
		send(1, code);
		// currentSong may be null; saveObject writes it anyway, and loadObject then gives null.
		BitmapUtils.saveObject(this, "currentsongintimeline.dat", currentSong);
		WidgetProvider.updateWidget(this, currentSong);
	}

	// In the foreground with the notification, or out of it leaving the notification shown.
	private void updateNotification(boolean foreground) {
		this.foreground = foreground;
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Creating a channel again with an existing id does not add a second one.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			manager.createNotificationChannel(new NotificationChannel("playback", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
		Song song = currentSong == null ? new Song() : currentSong;
		// the icon tells the state; a tap opens the player
		Notification notification = new NotificationCompat.Builder(this, "playback")
				.setSmallIcon(isPlaying() ? R.drawable.notification_play : R.drawable.notification_pause)
				.setContentTitle(song.title)
				.setContentText(song.artist)
				.setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, PlayerActivity.class), PendingIntent.FLAG_IMMUTABLE))
				.build();
		// Both branches use id 1, so each call replaces the same notification;
		// stopForeground(false) leaves it shown.
		if (foreground)
			startForeground(1, notification);
		else {
			stopForeground(false);
			manager.notify(1, notification);
		}
	}
}
