package com.brilelin.apps.SimpleMusicPlayer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.ArrayDeque;

/**
 * Stands in for what the device does around the app and Robolectric does not: the media store filled
 * from a music folder, MediaPlayer knowing each file's duration, the storage permissions granted, and
 * PlayerService created, bound and handed the intents that start it. Start and the tests share it.
 */
public final class Device {
	/**
	 * Registers the media store, scans music (null: no music) and grants the storage permissions.
	 * AsyncTasks run at once, so covers and backgrounds are there when the main looper is idle.
	 */
	public static MediaStoreProvider install(File music) throws IOException {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Starts.intents.clear();
		MediaStoreProvider media = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		if (music != null) media.scan(music);
		Cursor cursor = media.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION}, null, null, null);
		while (cursor.moveToNext()) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cursor.getString(0)), new ShadowMediaPlayer.MediaInfo(cursor.getInt(1), 0));
		}
		cursor.close();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		return media;
	}

	/** Creates PlayerService; every bindService then connects to it. */
	public static PlayerService createService() {
		Application app = RuntimeEnvironment.getApplication();
		PlayerService service = Robolectric.buildService(PlayerService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayerService.class), service.onBind(new Intent(app, PlayerService.class)));
		return service;
	}

	/** Runs the main looper and hands the service every intent sent to it by startService/startForegroundService, until none is left. */
	public static void deliverStarts(PlayerService service) {
		shadowOf(Looper.getMainLooper()).idle();
		// In this stub, startId restarts at 1 on every call and flags are always 0. Android
		// instead keeps raising startId over the service's life.
		for (int startId = 1; !Starts.intents.isEmpty(); startId++) {
			service.onStartCommand(Starts.intents.poll(), 0, startId);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * The device's record of the services started: Robolectric also lists every bindService intent
	 * as started, so this keeps apart what startService (and startForegroundService through it) sent
	 * to PlayerService.
	 */
	@Implements(className = ShadowContextImpl.CLASS_NAME)
	public static class Starts extends ShadowContextImpl {
		static final ArrayDeque<Intent> intents = new ArrayDeque<Intent>();

		@Implementation
		@Override
		protected ComponentName startService(Intent intent) {
			if (intent.getComponent() != null && PlayerService.class.getName().equals(intent.getComponent().getClassName()))
				intents.add(intent);
			return super.startService(intent);
		}
	}
}
