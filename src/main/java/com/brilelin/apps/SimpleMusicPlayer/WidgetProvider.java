/*
 * Builds the home-screen widget: play/pause, next and previous buttons send action intents to
 * PlayerService, tapping the cover opens PlayerActivity, and the cover, "artist - title" text and
 * play/pause icon show the current song. updateWidget takes a song or null; null makes it load the
 * song saved in "currentsongintimeline.dat", and a missing file gives a blank Song. onUpdate,
 * called by the widget framework, always uses the saved song and stores its context in appContext,
 * which updateWidget then prefers over the context it is given. Both methods rebuild the whole
 * view and push it to every placed instance of the widget through its component name.
 */
package com.brilelin.apps.SimpleMusicPlayer;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

public class WidgetProvider extends AppWidgetProvider {
	/**
	 * Null until onUpdate first runs; updateWidget uses the caller's context until then.
	 */
	public static Context appContext;
    
    public static void updateWidget(Context context, Song transmittedSong) {
    	Context newContext;

    	if (appContext != null) {
    		newContext = appContext;
    	}
    	else {
    		newContext = context;
    	}
    	
		RemoteViews view = new RemoteViews(newContext.getPackageName(), R.layout.widget);
		
		ComponentName service = new ComponentName(newContext, PlayerService.class);
		
		Intent playClick = new Intent("com.example.apps.SimpleMusicPlayer.WIDGET_ACTION_PLAY_PAUSE_KEY");
		playClick.setComponent(service);
		// Every button uses request code 0 and the same flags; the intents differ by action, so
		// each button gets its own PendingIntent.
		PendingIntent pausePlayPending = PendingIntent.getService(newContext, 0, playClick, 0);
		view.setOnClickPendingIntent(R.id.widget_playpause, pausePlayPending);
		
		Intent nextClick = new Intent("com.example.apps.SimpleMusicPlayer.WIDGET_ACTION_NEXT_KEY");
		nextClick.setComponent(service);
		PendingIntent nextPending = PendingIntent.getService(newContext, 0, nextClick, 0);
		view.setOnClickPendingIntent(R.id.widget_next, nextPending);
		
		Intent rewindClick = new Intent("com.example.apps.SimpleMusicPlayer.WIDGET_ACTION_PREV_KEY");
		rewindClick.setComponent(service);
		PendingIntent rewindPending = PendingIntent.getService(newContext, 0, rewindClick, 0);
		view.setOnClickPendingIntent(R.id.widget_prev, rewindPending);
    	
    	//Player activity
		PendingIntent pendingIntent = PendingIntent.getActivity(newContext, 0, new Intent(newContext, PlayerActivity.class), 0);
        view.setOnClickPendingIntent(R.id.widget_cover, pendingIntent);
        
        boolean isPlaying = PlayerService.isRunning(newContext);
        Song song = new Song();
        
        // A null song falls back to the saved timeline object, and a missing file to a blank Song.
        if (transmittedSong == null) {
        	BitmapUtils bitmapUtils = new BitmapUtils();
        	Object timelineSong = bitmapUtils.loadObject(newContext, "currentsongintimeline.dat");
        	
        	if (timelineSong == null) {
        		song = new Song();
        	}
        	else {
        		song = (Song) timelineSong;
        	}
        }
        else {
        	song = transmittedSong;
        }
        
        // The icon shows pause while PlayerService reports it is running and play otherwise.
        if (isPlaying) {
        	view.setImageViewResource(R.id.widget_playpause, R.drawable.notification_pause);
        }
        else {
        	view.setImageViewResource(R.id.widget_playpause, R.drawable.notification_play);
        }
        
        // set image, it cover is available, set the cover, else create a new one
        MusicLibrary dbHelper = new MusicLibrary(newContext);
        // When the song's album has no artwork, a 256-pixel cover is generated from the song
        // instead.
        AlbumArt coverArt = dbHelper.getAlbumArtByKey(song.albumKey);
        
        if (coverArt.hasArtwork()) {
        	view.setImageViewBitmap(R.id.widget_cover, coverArt.getBitmap(newContext));
        }

        else {
        	Bitmap bitmapResult = BitmapUtils.createCover(newContext, song, 256, false);
        	view.setImageViewBitmap(R.id.widget_cover, bitmapResult);
        }

        // set text
        view.setTextViewText(R.id.widget_title, song.artist + " - " + song.title);
        
        
        // Updating by component name sends the same views to every placed instance of this widget.
        ComponentName thisWidget = new ComponentName(newContext, WidgetProvider.class);
    	AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(newContext);
    	appWidgetManager.updateAppWidget(thisWidget, 	view);
    }

	@Override 
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, 
			int[] appWidgetIds) { 
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		
		// Later updateWidget calls use this context in preference to their own argument.
		appContext = context;
    
		RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.widget);
		
		ComponentName service = new ComponentName(context, PlayerService.class);
		
		Intent playClick = new Intent("com.example.apps.SimpleMusicPlayer.WIDGET_ACTION_PLAY_PAUSE_KEY");
		playClick.setComponent(service);
		PendingIntent pausePlayPending = PendingIntent.getService(context, 0, playClick, 0);
		view.setOnClickPendingIntent(R.id.widget_playpause, pausePlayPending);
		
		Intent nextClick = new Intent("com.example.apps.SimpleMusicPlayer.WIDGET_ACTION_NEXT_KEY");
		nextClick.setComponent(service);
		PendingIntent nextPending = PendingIntent.getService(context, 0, nextClick, 0);
		view.setOnClickPendingIntent(R.id.widget_next, nextPending);
		
		Intent rewindClick = new Intent("com.example.apps.SimpleMusicPlayer.WIDGET_ACTION_PREV_KEY");
		rewindClick.setComponent(service);
		PendingIntent rewindPending = PendingIntent.getService(context, 0, rewindClick, 0);
		view.setOnClickPendingIntent(R.id.widget_prev, rewindPending);
    	
    	//Player activity
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				new Intent(context, PlayerActivity.class), 0);
        view.setOnClickPendingIntent(R.id.widget_cover, pendingIntent);
        
        boolean isPlaying = PlayerService.isRunning(context);
        Song song = new Song();
        BitmapUtils bitmapUtils = new BitmapUtils();
        // Unlike updateWidget, this always reads the saved song; a missing file leaves the blank
        // Song.
        Object timelineSong = bitmapUtils.loadObject(context, "currentsongintimeline.dat");
        
        if (timelineSong != null) {
        	song = (Song) timelineSong;
        }
        
        if (isPlaying) {
        	view.setImageViewResource(R.id.widget_playpause, R.drawable.notification_pause);
        }
        else {
        	view.setImageViewResource(R.id.widget_playpause, R.drawable.notification_play);
        }
        
        // set image, it cover is available, set the cover, else create a new one
        MusicLibrary dbHelper = new MusicLibrary(context);
        AlbumArt coverArt = dbHelper.getAlbumArtByKey(song.albumKey);
        
        if (coverArt.hasArtwork()) {
        	view.setImageViewBitmap(R.id.widget_cover, coverArt.getBitmap(context));
        }

        else {
        	Bitmap bitmapResult = BitmapUtils.createCover(context, song, 256, false);
        	view.setImageViewBitmap(R.id.widget_cover, bitmapResult);
        }

        // set text
        view.setTextViewText(R.id.widget_title, song.artist + " - " + song.title);
        
        
        ComponentName thisWidget = new ComponentName(context, WidgetProvider.class);
    	// Updates through the component name rather than the given ids, so every instance receives
    	// this view.
    	appWidgetManager.updateAppWidget(thisWidget, 	view);
	}
}
