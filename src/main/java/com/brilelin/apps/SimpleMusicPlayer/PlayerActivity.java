/*
 * Runs the player screen: it binds to PlayerService, copies the service's playlist, current song
 * and position into the views, and sends button presses, seekbar drags and carousel swipes back to
 * the service. Control flows in two directions. Clicks and swipes call service methods, and local
 * broadcasts caught by messageReceiver trigger the UI refreshes. The service, songs, songIndexes
 * and currentSong fields are shared by all handlers, and most of them check service for null
 * because it stays unset until the connection callback runs. onCreate binds first. onStart starts
 * the service and registers the receiver, and onStop unregisters it.
 */
package com.brilelin.apps.SimpleMusicPlayer;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.Collections;

public class PlayerActivity extends AppCompatActivity 
implements NavigationView.OnNavigationItemSelectedListener {

	/**
	 * Assigned in onCreate after the views are set up. loadSongList, updateSongInfo and the
	 * intents built here use it as the Context, so it must be set before the service is bound and
	 * before any broadcast is handled.
	 */
	public static PlayerActivity instance = null;
	
	//mediaPlayer service
	public PlayerService service;
	/**
	 * Set true on connect. onServiceDisconnected clears only this flag and leaves service holding
	 * its last reference.
	 */
	public boolean serviceBound = false;
	/**
	 * Set in onCreate from PlayerService.isRunning. When true, the connection callback calls
	 * syncWithService to pull the service's playlist and current song into this screen.
	 */
	public boolean shouldRefresh = false;
	/**
	 * Local copy of the service's current song. It is refreshed by loadSongList, syncWithService
	 * and updateSongInfo, and read by updateProgress for the saved position when the seekbar is
	 * forced.
	 */
	public Song currentSong;
	/**
	 * Index of the current song in songs. It seeds the carousel page, and the shuffle click
	 * re-reads it after the song is reloaded at its new position.
	 */
	public int currentIndex;
	
	public Intent serviceIntent;

	/**
	 * Replaced by the list from PlayerService.getPlaylist() on each load or sync. SongPagerAdapter
	 * holds this same reference, so the shuffle click reorders it in place before the carousel is
	 * rebuilt.
	 */
	public ArrayList<Song> songs = new ArrayList<Song>();
	/**
	 * Order of songs used by the shuffle click. It is shuffled or sorted, then applied to songs
	 * through BitmapUtils.applyPlaylistOrder.
	 */
	public ArrayList<Integer> songIndexes = new ArrayList<Integer>();
	
	/**
	 * Static, so the storage rationale dialog is not stacked when permission results arrive again.
	 * Both dialog buttons clear it.
	 */
	public static boolean permissionDialogShown = false;
	
	//controller button
	ImageButton playPauseButton;
	ImageButton nextButton;
	ImageButton prevButton;
	ImageButton repeatButton;
	ImageButton shuffleButton;
	ImageButton queueButton;
	
	//seekbar
	SeekBar seekBar; // seekbar
	TextView currentTimeText; // textview to show currently playing time 
	private TextView totalTimeText; // textview to show total time
	private Handler handler; // handler to update UI timer, progress bar etc,.
	
	//titlesong
	private TextView titleSongText;
	TextView titleArtistText;
	TextView titleAlbumText;
	
	private BitmapUtils utils;
	
	//music adapter
	private SongPagerAdapter pagerAdapter;
	
	//carousel
	public ViewPager carouselPager;
	private FadePageTransformer fadeTransformer;
	private CarouselPageTransformer carouselTransformer;
	
	
	/**
	 * Album key of the last background sent to LayoutBackgroundLoader. updateSongInfo starts a new
	 * load only when the current song's key differs, so songs from the same album reuse the
	 * background.
	 */
	private String lastArtKey = "";
	
	/**
	 * Bridges the bound PlayerService into this activity. onConnected stores the binder's service
	 * and syncs the UI only if the service was already running when onCreate checked.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			PlayerService.LocalBinder mLocalBinder = (PlayerService.LocalBinder) binder;
            service = mLocalBinder.getService();
            serviceBound = true;
            
            // Kept true while the activity is visible. onStop sets it false and onResume sets it
            // true again.
            service.stopOnPause = true;
            
            if (shouldRefresh)
            	syncWithService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Uses the last service reference to stop playback before the bound flag is cleared.
			service.stopPlayback(true);
			serviceBound = false;
		}
    };
	
    /**
     * Dispatches local broadcasts from the service. A command of 0 refreshes only the time texts,
     * and a command of 1 reads a second data code and runs the matching UI refresh. Missing keys
     * read as -1, and unknown codes fall through with no effect.
     */
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	Bundle msg = intent.getExtras();
        	// The command and data keys must match the extras the sender puts into the intent
        	// filtered by MESSAGE_FILTER in onStart.
        	int msgcmd = msg.getInt("com.brilelin.apps.SimpleMusicPlayer.MESSAGE_COMMAND",-1);
        	switch(msgcmd) {
        	case 0:
        		// With both flags false, the time texts follow the service position but the
        		// seekbar is left where it is.
        		updateProgress(false, false);
				break;
        	case 1:
        		// msgcmd is reused to hold the data code that picks the inner branch.
        		msgcmd = msg.getInt("com.brilelin.apps.SimpleMusicPlayer.MESSAGE_DATA",-1);
        		switch(msgcmd) {
        		case 0:
    				updatePlayPauseButton();
        			break;
        		case 1:
    				Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.error_cannot_play_song), Toast.LENGTH_SHORT).show();
        			break;
        		case 3:
    				updateSongInfo();
    				break;
        		case 5:
        			updatePlayPauseButton();
    				// Stops the 100 ms ticker and zeroes the seekbar. It then scrolls the carousel
    				// to the service's index, which is read now and applied 100 ms later.
    				stopProgressUpdates(); // stop seekbar updates
    				seekBar.setProgress(0);
    				scrollToCurrentPage();
    				break;
        		case 6:
    				// Removes and then reposts the ticker, so only one repeating chain runs.
    				// userSwiping is cleared before updatePlayPauseButton because that method does
    				// nothing while the flag is set.
    				stopProgressUpdates();
    				startProgressUpdates();
    				userSwiping = false;
    				updatePlayPauseButton();
    				scrollToCurrentPage();
    				break;
        		case 7:
    				stopProgressUpdates(); // stop seekbar updates
    				updatePlayPauseButton();
    				break;
        		case 8:
    				// Reloads the playlist, which may rescan the library, rebuilds the carousel
    				// and forces the seekbar to the saved position.
    				loadSongList(); // refresh song list
    				updatePlayPauseButton();
        			break;
        		case 9:
        			// When the service is idle, the seekbar and texts are forced to the current
        			// song's lastPosition and the carousel is scrolled. The song info is refreshed
        			// in every case, so it runs twice on the idle path.
        			if (service!=null) {
        				if (!service.isPlaying()) {
        					stopProgressUpdates();
        					updateProgress(false, true);
        					
        					updateSongInfo();
        					scrollToCurrentPage();
        				}
        			}
        			updateSongInfo();
        			break;
        		case 10:
        			updateSongInfo();
        			break;
        		}
        		break;
        	default: break;
        	}
        }
    };
    
    /**
     * Self-reposting ticker. Each run moves the seekbar and time texts to the service position,
     * then schedules itself 100 ms later until stopProgressUpdates removes it from the handler.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
	        	// update timer progress again
	            updateProgress(true, false);
	            // repeat yourself that again in 100 miliseconds
	            handler.postDelayed(this, 100);
        }
    };
	    
	// used for user swipe actions
    private boolean progressRunning = false, userSwiping = false;

	// sets up the cover carousel pager
	private void setupCarousel(View v, int index) {
		// A null root view skips the whole setup. Otherwise a fresh adapter is built over the
		// current songs reference. Setting minAlpha to 1.0 makes the transformer's alpha formula
		// give 1 at every position, so neighbouring covers scale but never fade.
		if (v!=null) {
			pagerAdapter = new SongPagerAdapter(
					PlayerActivity.this.getSupportFragmentManager(),
					songs);
			fadeTransformer = new FadePageTransformer();
			carouselTransformer = new CarouselPageTransformer();
			carouselTransformer.minAlpha = 1.0f;
			
			// Seeding currentPage with the song index means the initial setCurrentItem(index) does
			// not count as a page change.
			currentPage = currentIndex;

			carouselPager = (ViewPager) v.findViewById(R.id.carrousel_pager);
			// The old adapter lets go of its pages, and their cover fragments are dropped, so the
			// new adapter makes each page anew from its song instead of finding them by position tag.
			carouselPager.setAdapter(null);
			// The tags follow FragmentPagerAdapter's "android:switcher:<pager id>:<position>"
			// scheme. Only positions below the new list's size are looked up.
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			for (int i = 0; i < songs.size(); i++) {
				Fragment cover = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.carrousel_pager + ":" + i);
				if (cover != null)
					transaction.remove(cover);
			}
			// Committing now finishes the removals before the new adapter asks for fragments. The
			// state-loss variant does not throw if the activity state is already saved.
			transaction.commitNowAllowingStateLoss();
	        carouselPager.setAdapter(pagerAdapter);
	        carouselPager.setPageTransformer(true, carouselTransformer);
	        carouselPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
	        	
	        	// Per-listener gesture state. dragging marks that the user started the scroll, and
	        	// pageChanged marks that the selected page differs from the previous one.
	        	boolean dragging = false;
	        	boolean pageChanged = false;
	        	
	        	@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	        		
				}
	        	
				@Override
				public void onPageSelected(int position) {
					// currentPage also feeds the swipe handler below, which plays or loads the
					// song at that position.
					pageChanged = (currentPage!=position);
					currentPage = position;
				}
	
				@Override
				public void onPageScrollStateChanged(int state) {
					if (state==ViewPager.SCROLL_STATE_DRAGGING)
						dragging = true;
					
					// Acts only when a user drag settles on a different page. Programmatic
					// setCurrentItem never reports DRAGGING, so scrollToCurrentPage cannot start
					// playback. Example: dragging from page 2 to page 3 sets dragging and
					// pageChanged, and at IDLE the handler calls playSongAt(3) if the service is
					// playing or loadSong(3) if not. A drag that springs back to page 2 leaves
					// pageChanged false, so nothing happens.
					if ((state==ViewPager.SCROLL_STATE_IDLE) && dragging && pageChanged) {
						
						if (service!=null) {
							boolean playing = service.isPlaying();
							
							if (!playing)
								seekBar.setProgress(0);
							
							if (playing) {
								// Set before playSongAt so updatePlayPauseButton keeps the current
								// icon until the service's data code 6 clears the flag.
								userSwiping = true;
								service.playSongAt(currentPage); 
							} else
								service.loadSong(currentPage);
							
							updateSongInfo();
						}
					}
					// Every idle state resets both flags, so the next gesture starts fresh.
					if (state==ViewPager.SCROLL_STATE_IDLE) {
						dragging = false;
						pageChanged = false;
					}
				}
	        });
	        
	        // Shows the page of the current song, which the caller passes as index.
	        carouselPager.setCurrentItem(index);
		}
	}
	
    /**
     * Builds each view's on-screen rectangle from getLocationOnScreen plus its measured size and
     * tests them with Rect.intersect, which counts only a shared area. For example, x ranges
     * 0..100 and 100..200 only touch, so the result is false. Either view being null returns
     * false.
     */
    public static boolean isOverlapping(View view1, View view2) {
        boolean overlaps = false;
        if ((view1!=null) && (view2!=null)) {
            int[] viewLocation1 = new int[2];
            view1.getLocationOnScreen(viewLocation1);
            int viewLocation1_x = viewLocation1[0];
            int viewLocation1_y = viewLocation1[1];
            
            int[] viewLocation2 = new int[2];
            view2.getLocationOnScreen(viewLocation2);
            int viewLocation2_x = viewLocation2[0];
            int viewLocation2_y = viewLocation2[1];
                                        
            Rect viewRect1 = new Rect(viewLocation1_x, viewLocation1_y, viewLocation1_x + view1.getMeasuredWidth(), viewLocation1_y + view1.getMeasuredHeight());
            Rect viewRect2 = new Rect(viewLocation2_x, viewLocation2_y, viewLocation2_x + view2.getMeasuredWidth(), viewLocation2_y + view2.getMeasuredHeight());
        
            overlaps = viewRect1.intersect(viewRect2);
        }
        return overlaps;
    }
    
    /**
	 * Updating progress bar
	 * */
	private void updateProgress(boolean update, boolean force){
		// With force false, position and duration come from the service and the seekbar moves only
		// if update is set. With force true, the position is the current song's lastPosition and
		// the seekbar is always set. If service is null, both texts show a time of 0.
		int seekTo = 0;
		long duration = 0;
		long playerPosl = 0;
		
		if (!force) {
			if (service!=null) {
				playerPosl = service.getPosition();
			    duration = service.duration;
			}
		} else {
			if (service!=null) {
			    duration = service.duration;

			    playerPosl = 0;
			    if (currentSong!=null)
			    	playerPosl = currentSong.lastPosition;
			    
				seekTo = BitmapUtils.getProgressPercentage(playerPosl, duration);
				seekBar.setProgress(seekTo);
			}
		}
		
		totalTimeText.setText("" + BitmapUtils.milliSecondsToTimer(duration));			
		currentTimeText.setText("" + BitmapUtils.milliSecondsToTimer(playerPosl));
		
		// The ticker passes update=true. The receiver's refresh passes false, so it changes only
		// the texts.
		if (update) {
			seekTo = BitmapUtils.getProgressPercentage(playerPosl, duration);
			
			seekBar.setProgress(seekTo);
		}
	}
	
	/**
	 * Mirrors of the service's saved modes. The repeat click cycles 0→1→2→0 and the shuffle click
	 * toggles 0↔1, and both update methods overwrite these from the service.
	 */
	int repeatMode = 0;
	int shuffleMode = 0;
	final void updateRepeatButton(boolean isToastShown) {		
		if (service!=null) {
			// The mode is re-read from the service, so the icon reflects what the service stored.
			// Values outside 0..2 leave the icon unchanged.
			repeatMode = service.loadPlaybackMode();
			
			switch (repeatMode) {
				case 0:
					repeatButton.setImageResource(R.drawable.button_repeat_all);
					if (isToastShown)
						Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.playmode_repeat_all), Toast.LENGTH_SHORT).show();
					break;
				case 1:
					repeatButton.setImageResource(R.drawable.button_repeat_one);
					if (isToastShown)
						Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.playmode_repeat_one), Toast.LENGTH_SHORT).show();
					break;
				case 2:
					repeatButton.setImageResource(R.drawable.button_repeat_off);
					if (isToastShown)
						Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.playmode_repeat_off), Toast.LENGTH_SHORT).show();
					break;
			}
		}
	}
	
	final void updateShuffleButton(boolean isToastShown) {		
		if (service!=null) {
			// A shuffle mode other than 0 or 1 leaves the icon unchanged.
			shuffleMode = service.loadShuffleMode();
			
			switch (shuffleMode) {
				case 0:
					shuffleButton.setImageResource(R.drawable.button_shuffle_off);
					if (isToastShown)
						Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.shuffle_off), Toast.LENGTH_SHORT).show();
					break;
				case 1:
					shuffleButton.setImageResource(R.drawable.button_shuffle);
					if (isToastShown)
						Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.shuffle_on), Toast.LENGTH_SHORT).show();
					break;
			}
		}
	}
	
	/**
	 * Posts nothing when the service is idle. Calling it twice without stopProgressUpdates would
	 * run two chains, so every caller stops the ticker first.
	 */
	final void startProgressUpdates() {
		if (service!=null) {
			if (service.isPlaying()) {
				handler.postDelayed( progressRunnable, 100);
				progressRunning = true;
			}
		}
    }
	
	/**
	 * removeCallbacks drops every pending post of the runnable, so one call ends the chain however
	 * many are queued.
	 */
	final void stopProgressUpdates() {		 
		handler.removeCallbacks( progressRunnable );
		progressRunning = false;
    }
	
	public MusicLibrary mediaLoader;
	public PlaylistEditor playlistEditor;

    /**
     * Fetches the service playlist and rebuilds it from the library when it is empty, is the
     * no-media placeholder, or storage permission is missing. It then makes sure the service has a
     * current song, copies that song here, rebuilds the carousel and forces the seekbar to the
     * saved position. Without a service, only the final progress refresh runs.
     */
    private void loadSongList() {
	    if (service!=null) {
	    	songs = PlayerService.getPlaylist();
	    	songIndexes = PlayerService.getPlaylistIndexes();
			
			boolean isNoMedia = false;
			// A one-entry list whose album is the "no media" text is the placeholder from an
			// earlier run, so it counts as empty and the library is scanned again.
			if (songs.size()==1) {
				int msg_id = R.string.nomedia;
				String text = songs.get(0).album;
				if (instance.getString(msg_id).equals(text))
					isNoMedia = true;
			}
							
			boolean bHasPermission = true;
			
			// From API 23 (M) onward, storage permission is checked at run time.
			// permissionRequested keeps a second request from being sent until
			// onRequestPermissionsResult clears it, and a missing permission is treated as no
			// media.
			if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
				bHasPermission = (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)==PackageManager.PERMISSION_GRANTED);
				if (!bHasPermission) {
					if (!permissionRequested) {
						permissionRequested = true;
						requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSION_REQUEST);					
					}
					isNoMedia = true;
				}
			}			
				
			// service.currentSong is cleared first so that the check below loads index 0 of the
			// rebuilt list.
			if ((songs.size()==0) || isNoMedia) {
				service.currentSong = null;
				
				if (bHasPermission) { // has permission
					songs = new ArrayList<Song>(mediaLoader.loadSongs()); // a copy: every load refills the library list
				} else {
					// Clears in place the list object returned by getPlaylist, then falls through
					// to the placeholder branch.
					songs.clear();
				}
				
				if (songs.size()==0) {
					// PlayerSettings.noMedia is set true while the list is only the
					// placeholder; the player buttons and library links check it and do nothing
					// while it is set.
					PlayerSettings.noMedia = true;
					
					// placeholder entry shown when there is nothing to play
					Song info = new Song();
					int msg_id = R.string.nomedia;
					String msgs = instance.getString(msg_id);
					info.album = msgs;
					info.artist = msgs;
					info.title = msgs;
					info.path = msgs;
					
					songs.add(info);
					
					if (bHasPermission) { // has permission
						Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.nomedia), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.permission_denial), Toast.LENGTH_SHORT).show();						
					}
				} else {
					PlayerSettings.noMedia = false;
				}
				
				// The new list is handed to the service, and the index order is then read back
				// from PlayerService instead of being kept locally.
				service.setPlaylist(songs);
				songIndexes = PlayerService.getPlaylistIndexes();
			} else {
				if (songIndexes.size()==0) {
					// An existing playlist with no index order gets one sized to the list.
					service.initShuffleIndexes(songs.size());
				}
			}
			
			// The placeholder list has exactly one entry, so index 0 always exists here.
			if (service.currentSong==null)
				service.loadSong(0);
			
			currentSong = service.currentSong;
			currentIndex = service.currentIndex;
			
			updateSongInfo();
			if (!service.isPlaying())
				service.playbackState = 8;
			
			// Rebuilt after currentIndex is set, so the carousel opens on the current song.
			setupCarousel(playerView, currentIndex);
		}
		
		updateProgress(false, true);
	}
	
	/**
	 * Pulls the service's list and current song without rescanning the library, then refreshes the
	 * texts, icons and ticker. In onCreate it runs before binding, when service is still null, so
	 * only the play icon and the ticker stop take effect.
	 */
	private void syncWithService() {
		if (service!=null) {
	    	songs = PlayerService.getPlaylist();
	    	songIndexes = PlayerService.getPlaylistIndexes();
			currentSong = service.currentSong;
			currentIndex = service.currentIndex;
			setupCarousel(playerView, currentIndex);
		}
		
		updateSongInfo();
		updatePlayPauseButton();
		stopProgressUpdates();
		startProgressUpdates();
	}
	
	private void updatePlayPauseButton() {
		// Does nothing while a swipe-started song change is pending, so the icon does not flicker.
		// The repeat and shuffle icons are refreshed here too, without toasts.
		if (!userSwiping) {
			if (service!=null) {
				if (service.isPlaying())
					playPauseButton.setImageResource(R.drawable.button_pause);
				else
					playPauseButton.setImageResource(R.drawable.button_play);
			} else
				playPauseButton.setImageResource(R.drawable.button_play);
			updateRepeatButton(false);
			updateShuffleButton(false);
		}
	}
	
    /**
     * Copies the service's current song and fills the three title texts. The background image
     * reloads only when the album key changes.
     */
    private void updateSongInfo() {
    	if (service!=null) {
        	currentSong = service.currentSong;
        	
        	if (currentSong!=null) {
	    		titleSongText.setText(currentSong.title);
		    	titleArtistText.setText(currentSong.artist);
		    	titleAlbumText.setText(currentSong.album);
		    	
		    	// setSelected(true) is what lets a TextView with marquee ellipsizing scroll its
		    	// text.
		    	titleSongText.setSelected(true);
		    	titleArtistText.setSelected(true);
		    	titleAlbumText.setSelected(true);
		    	
		    	if (!lastArtKey.equals(currentSong.albumKey)) {
			    	lastArtKey = currentSong.albumKey;
					    	
					int msg_id = R.string.nomedia;
					String nomedia = instance.getString(msg_id);
					
					boolean isNoMedia = false;
					if (nomedia.equals(currentSong.album)) {
						isNoMedia = true;
					}
					
					AlbumArt albumArt = new AlbumArt();
					AlbumArt albumArt_art = new AlbumArt();
					// The placeholder song and the "Unknown" key skip the library lookup, so the
					// loader receives an empty AlbumArt in the first slot.
					if (!isNoMedia && !currentSong.albumKey.equals("Unknown")) {
						albumArt = mediaLoader.getAlbumArtByKey(currentSong.albumKey);
					}
					// The second AlbumArt carries only the song's file path. Both objects are
					// passed to the loader together.
					albumArt_art.path = currentSong.path;
					
			    	LayoutBackgroundLoader layoutLoader = new LayoutBackgroundLoader(this, backgroundLayout);
			    	layoutLoader.execute(new AlbumArt[]{albumArt, albumArt_art});
		    	}
	    	}
    	}
    }
    
	//Loaded position for page changes
	private int currentPage = 0;
	int pendingPage = -1;

	/**
	 * Reads the service index at call time and applies it 100 ms later on the main thread. The
	 * pager is checked again because it may still be unset when the post runs.
	 */
	private void scrollToCurrentPage() {
		if (service!=null) {
			final int index = service.currentIndex;
				
				Handler h = new Handler();
				h.postDelayed(new Runnable() {
					public void run() {
						if (carouselPager!=null) 
							carouselPager.setCurrentItem(index);
					}
				}, 100);
		}
	}
	
	public View playerView;
	private View playerContainer, contentParent, navView;
    public LinearLayout backgroundLayout;
    
    /**
     * Runs only from API 19 (KitKat) onward, matching the FLAG_LAYOUT_NO_LIMITS set in onCreate.
     * contentParent and navView must already be found, which onCreate does just before its first
     * call.
     */
    private void updateLayoutInsets(PlayerActivity instance) {
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
			BitmapUtils.adjustForSystemBars(instance, contentParent, false);
			BitmapUtils.adjustForSystemBars(instance, navView, true);
		}
    }
	    
    // left navigation drawer & navigation menus
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
    	// Handle navigation view item clicks here.
    	boolean call_library = false;
    	// i is the library section index passed to ExLibraryActivity: artists 0, albums 1, songs
    	// 2, folders 3, playlists 4. The library opens only when a real playlist exists. Every
    	// path closes the drawer and returns true.
    	int i = 0;
    	int id = item.getItemId();
    	
    	if (id == R.id.nav_player) {
    		// nothing to do
    	} else if (id == R.id.nav_artists) {
    		i = 0;
    		call_library = true;
    	} else if (id == R.id.nav_albums) {
    		i = 1;
    		call_library = true;
    	} else if (id == R.id.nav_songs) {
    		i = 2;
    		call_library = true;
    	} else if (id == R.id.nav_folders) {
    		i = 3;
    		call_library = true;
    	} else if (id == R.id.nav_playlists) {
    		i = 4;
    		call_library = true;
    	} else if (id == R.id.nav_settings) {
			// When an interstitial is ready, the settings screen is opened from the ad listener's
			// onAdClosed after the ad is dismissed. Otherwise it opens at once.
			if (mInterstitialAd.isLoaded())
				mInterstitialAd.show();
			else {
	    		Intent settingsActivity = new Intent(PlayerActivity.instance, SettingsActivity.class);
	    		settingsActivity.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, SettingsActivity.GeneralPreferenceFragment.class.getName()); 
	    		settingsActivity.putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true); 
	    		startActivity(settingsActivity);
			}
    	} else if (id == R.id.nav_rateus) {
    		String url = PlayerActivity.instance.getPackageName();
    		// The market scheme is tried first. If no app handles it, ActivityNotFoundException
    		// triggers the web fallback for the same package id.
    		try {
    		  Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + url));
    		  startActivity(intent);
    		} catch (ActivityNotFoundException anfe) {
    		  Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + url));
    		  startActivity(intent);
    		}
    	}
    	if (call_library) {
    		if (!PlayerSettings.noMedia) {
    			Intent libraryActivity = new Intent(PlayerActivity.instance, ExLibraryActivity.class);
    			libraryActivity.putExtra("com.brilelin.apps.SimpleMusicPlayer.PARCEL_TYPE_SECTION", i);
    			
    			startActivity(libraryActivity);
    		}
		}
		
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
    	drawer.closeDrawer(GravityCompat.START);
    	return true;
	}
    
    @Override
    public void onBackPressed() {
    	// Back first closes an open drawer and leaves the activity only when the drawer is already
    	// closed.
    	DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
    	if (drawer.isDrawerOpen(GravityCompat.START)) {
    		drawer.closeDrawer(GravityCompat.START);
    	} else {
    		super.onBackPressed();    
    	}
    }
    
    /**
     * Starts at -1 until onCreate stores the real orientation, so only an actual orientation
     * change re-applies the insets. Other configuration changes skip it.
     */
    int orientation = -1;
    @Override
    public void onConfigurationChanged(Configuration c) {
    	super.onConfigurationChanged(c);
    	if (orientation != c.orientation) {
    		orientation = c.orientation;
    		updateLayoutInsets(PlayerActivity.instance);
    	}
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.setCheckedItem(R.id.nav_player);
        
        // Recorded here so the first onConfigurationChanged with the same orientation does
        // nothing.
        orientation = getResources().getConfiguration().orientation;
        
        playerContainer = findViewById(R.id.player_container);
        
        // All player buttons
        playPauseButton = (ImageButton) playerContainer.findViewById(R.id.button_play_pause);
        nextButton = (ImageButton) playerContainer.findViewById(R.id.button_next);
        prevButton = (ImageButton) playerContainer.findViewById(R.id.button_prev);
        queueButton = (ImageButton) playerContainer.findViewById(R.id.button_queue);
        repeatButton = (ImageButton) playerContainer.findViewById(R.id.button_repeat);
        shuffleButton = (ImageButton) playerContainer.findViewById(R.id.button_shuffle);
        currentTimeText = (TextView) playerContainer.findViewById(R.id.text_curr_length);
        totalTimeText = (TextView) playerContainer.findViewById(R.id.text_total_length);
        titleSongText = (TextView) playerContainer.findViewById(R.id.titlesong);
        titleArtistText = (TextView) playerContainer.findViewById(R.id.titleartist);
        titleAlbumText = (TextView) playerContainer.findViewById(R.id.titlealbum);
        
        handler = new Handler();
        utils = new BitmapUtils();
        
        // Seek bar change handler
        seekBar = (SeekBar) playerContainer.findViewById(R.id.seekbar); // seek bar
        // Dragging updates only the time text. The service is sought once, on release, with the
        // progress converted back to milliseconds against the service duration. The ticker is
        // stopped while the finger is down so it does not pull the thumb away.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
        	@Override
        	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
            	// Also runs for programmatic setProgress calls, so the time text follows every
            	// seekbar change.
            	if (service!=null) {
        			int duration = service.duration;
        			int seekTo = BitmapUtils.progressToTimer(seekBar.getProgress(), duration);

                    // Updating time text view
                    currentTimeText.setText("" + BitmapUtils.milliSecondsToTimer(seekTo));
            	}
            }

        	@Override
        	public void onStartTrackingTouch(SeekBar seekBar) {
        		stopProgressUpdates();
            }

        	@Override
        	public void onStopTrackingTouch(SeekBar seekBar) {
        		stopProgressUpdates();
        		
            	if (service!=null) {
        			int duration = service.duration;
        			int seekTo = BitmapUtils.progressToTimer(seekBar.getProgress(), duration);
        			service.seekTo(seekTo);
            		
            		// update timer progress again
            		startProgressUpdates();
            	}
            }
        });
        
        // initialize seekbar value
        seekBar.setProgress(0);
        // Sets the seekbar range to 0..1000. The progress-to-time conversions in this file read
        // against that maximum.
        seekBar.setMax(1000);
        
        // initialize play/pause button
        updatePlayPauseButton();
        updateProgress(false, true);
        
        // add play/pause button listener
        playPauseButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if ((!PlayerSettings.noMedia) && (service!=null)) {
					service.togglePlayPause();
				}
			}
		});
        
        // add next button listener
        nextButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if ((!PlayerSettings.noMedia) && (service!=null)) {
					service.next();
				}
			}
		});
        
        // add previous button listener
        prevButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if ((!PlayerSettings.noMedia) && (service!=null)) {
					// Example: while playing at 7 s, the first press restarts the song. At 3 s, or
					// while paused, it goes to the previous song, and an idle player has its
					// seekbar zeroed.
					if (service.isPlaying() && (service.getPosition()>5000))
						service.seekTo(0);
					else {
						service.previous();
						
						if (!service.isPlaying()) {
							seekBar.setProgress(0);
						}
					}
				}
			}
		});
        queueButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if (!PlayerSettings.noMedia) {
	    			Intent queueActivity = new Intent(PlayerActivity.instance, QueueActivity.class);
	    			startActivity(queueActivity);
				}
			}
		});
        repeatButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if (!PlayerSettings.noMedia) {
					// Example: from 2, (2+1)%3 gives 0. The new mode is written to the default
					// shared preferences and set on the service, then updateRepeatButton reads it
					// back and shows the toast.
					repeatMode = ((repeatMode+1) % 3);
					
					// persist the playback mode and apply it to the service
					PlayerService playerService = service;
					int mode = repeatMode;
					SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(playerService.getApplicationContext()).edit();
					editor.putInt("com.brilelin.apps.SimpleMusicPlayer.SERVICE_PREFS_PLAYBACK_MODE_KEY", mode);
					editor.apply();
					playerService.playbackMode = mode;
					
					updateRepeatButton(true);
				}
			}
		});
        shuffleButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if (!PlayerSettings.noMedia) {
					// The new mode goes to the service. When shuffle is turned off, songs are
					// reordered by the current shuffled indexes before those indexes are sorted.
					// When it is turned on, the indexes are shuffled first and then applied.
					shuffleMode = ((shuffleMode+1) % 2);
					service.setShuffleMode(shuffleMode);
					
					//Set in-memory shuffle
					Song oSong = service.currentSong;
					switch(shuffleMode) {
					case 0:
						BitmapUtils.applyPlaylistOrder(songs, songIndexes, true);
						Collections.sort(songIndexes);
						break;
					case 1:
						Collections.shuffle(songIndexes);
						BitmapUtils.applyPlaylistOrder(songs, songIndexes, false);
						break;
					}
					// load carouselIndex for shuffle mode
					for (int i=0; i<songs.size(); i++) {
						// Finds the previously current song by id in the reordered list and loads
						// it, so the same song stays current at its new position. Example: id 42
						// moving from index 0 to 5 calls loadSong(5). If no id matches, the
						// service index is left as it was.
						if (songs.get(i).id==oSong.id) {
							service.loadSong(i);
							break;
						}
					}
					
					currentIndex = service.currentIndex;

					//reload carousel
					setupCarousel(playerView, currentIndex);
					
					// The carousel is rebuilt from the reordered list before the service saves the
					// new order.
					service.savePlaylist();
					updateShuffleButton(true);		
				}
			}
		});
        
        pendingPage = 0;
        playerView = playerContainer;
        // On every layout, each control is first made visible, then controls that overlap on
        // screen are hidden in priority order. INVISIBLE keeps each view's space, so hiding one
        // does not move the views the later checks measure.
        playerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

			@Override
			public void onLayoutChange(View v, int left, int top, int right,
					int bottom, int oldLeft, int oldTop, int oldRight,
					int oldBottom) {
				prevButton.setVisibility(View.VISIBLE);
				nextButton.setVisibility(View.VISIBLE);
				repeatButton.setVisibility(View.VISIBLE);
				
				if (isOverlapping(shuffleButton, prevButton) || 
						isOverlapping(shuffleButton, nextButton) || 
						isOverlapping(shuffleButton, playPauseButton))
					shuffleButton.setVisibility(View.INVISIBLE);
				else
					shuffleButton.setVisibility(View.VISIBLE);
				
				// The checks run in order, so the case that hides the most wins. Overlapping
				// play/pause hides prev, next and repeat, overlapping next hides both arrows, and
				// overlapping prev hides only prev.
				if (isOverlapping(repeatButton, playPauseButton)) {
					prevButton.setVisibility(View.INVISIBLE);
					nextButton.setVisibility(View.INVISIBLE);
					repeatButton.setVisibility(View.INVISIBLE);
				} else if (isOverlapping(repeatButton, nextButton)) {
					prevButton.setVisibility(View.INVISIBLE);
					nextButton.setVisibility(View.INVISIBLE);
				} else if (isOverlapping(repeatButton, prevButton)) {
					prevButton.setVisibility(View.INVISIBLE);
				}
				
				titleArtistText.setVisibility(View.VISIBLE);
				titleAlbumText.setVisibility(View.VISIBLE);
				
				queueButton.setVisibility(View.VISIBLE);
				if (isOverlapping(queueButton, playPauseButton)) {
					queueButton.setVisibility(View.INVISIBLE);
				}
				
				// The artist text is checked before the album text, so overlap with the artist
				// line hides both lines.
				if (isOverlapping(titleArtistText, repeatButton)) {
					titleArtistText.setVisibility(View.INVISIBLE);
					titleAlbumText.setVisibility(View.INVISIBLE);
				} else if (isOverlapping(titleAlbumText, repeatButton)) {
					titleAlbumText.setVisibility(View.INVISIBLE);
				}
			}
        	
        });
        
        // Runs before bindService, so service is null here and only the play icon and the ticker
        // stop take effect.
        syncWithService();
        
        PlayerActivity.this.getSupportActionBar().setTitle("");
        
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
			// Lets the window extend under the system bars. updateLayoutInsets then pads the
			// content and the drawer views.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
	    }
        
        contentParent = findViewById(R.id.content_player_parent);
        navView = findViewById(R.id.nav_view);

        updateLayoutInsets(PlayerActivity.this);
		
        instance = this;
        
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        // Built after instance is assigned, since the intent uses it as the Context. onStart
        // reuses the same intent to start the service.
        this.serviceIntent = new Intent(PlayerActivity.instance, PlayerService.class);
        bindService(this.serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        
    	// Read after bindService. The connection callback is delivered later on the main thread,
    	// so this flag is set before onServiceConnected checks it.
    	shouldRefresh = PlayerService.isRunning(PlayerActivity.this);
    	
    	mediaLoader = new MusicLibrary(PlayerActivity.this);
    	this.playlistEditor = new PlaylistEditor(PlayerActivity.this);
    	
    	backgroundLayout = (LinearLayout) findViewById(R.id.player_background);
    	
    	SimpleMusicPlayerScreens.setPlayerActivity(PlayerActivity.instance);
    	
		// The interstitial is loaded once here and reloaded in onAdClosed, so each settings visit
		// after an ad has a fresh one ready.
		MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
		mInterstitialAd.loadAd(new AdRequest.Builder().build());
		mInterstitialAd.setAdListener(new AdListener() {
		    @Override
		    public void onAdClosed() {
		    	mInterstitialAd.loadAd(new AdRequest.Builder().build());
	    		Intent settingsActivity = new Intent(PlayerActivity.instance, SettingsActivity.class);
	    		settingsActivity.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, SettingsActivity.GeneralPreferenceFragment.class.getName()); 
	    		settingsActivity.putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true); 
	    		startActivity(settingsActivity);
		    }
		});
    }
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onDestroy() {
    	// Stops the ticker, unbinds, and stops an idle service. Any exception, such as unbinding a
    	// connection that is not registered, is only printed so that super.onDestroy still runs.
    	try {
    		if (progressRunning)
    			stopProgressUpdates();
    		unbindService(serviceConnection);
	    	if (service!=null) {
	    		if (!service.isPlaying())
	    			service.stopPlayback(true);
	    	}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	
    	super.onDestroy();
    }
    
    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
    	super.onMultiWindowModeChanged(isInMultiWindowMode);
    	updateLayoutInsets(PlayerActivity.instance);
    }
    
    //add permission lock
    private final int MY_PERMISSION_REQUEST = 123;
    /**
     * Cleared in onRequestPermissionsResult, so a later loadSongList may ask again.
     */
    private boolean permissionRequested = false;
    
    /**
     * Empty grantResults, as when a request is cancelled, take the denied path. Granting clears
     * songs and reloads, and loadSongList then treats the empty list or the placeholder as a
     * reason to scan the library.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    	permissionRequested = false;
        switch(requestCode) {
        case MY_PERMISSION_REQUEST:
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                songs.clear();
    			loadSongList();
            } else if (!permissionDialogShown) {
	        	// Shown only while no such dialog is open. It cannot be cancelled, and its
	        	// positive button opens this app's details page in system settings.
	        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        	
	        	builder.setTitle(R.string.permission_required_title);
	        	builder.setMessage(R.string.permission_required_storage_message_plus);
	        	
	        	// Add the buttons
	        	builder.setNegativeButton(R.string.permission_required_cancel, new DialogInterface.OnClickListener() {
	        	           public void onClick(DialogInterface dialog, int id) {
	        	        	    permissionDialogShown = false;
	    	    				dialog.dismiss();
	        	           }
	        	       });
	        	builder.setPositiveButton(R.string.permission_required_setting, new DialogInterface.OnClickListener() {
	        	           public void onClick(DialogInterface dialog, int id) {
	        	        	   permissionDialogShown = false;
	        	        	   
	            	    	   Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
	            	    	   intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            	    	   startActivity(intent);
	        	           }
	        	       });
	        	
	        	builder.setCancelable(false);
	        	builder.show();
	        	permissionDialogShown = true;
	        	
                // Keeps the player buttons and library links idle until permission arrives.
                PlayerSettings.noMedia = true;
            }
            break;
        default:
        	super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            break;
        }
    }
    
    @Override
    protected void onResume() {
    	// Marks the activity visible to the service and refreshes the song texts, and re-checks
    	// the player item in the drawer because other screens may have changed the selection.
    	paused = false;
    	if (service!=null)
    		service.stopOnPause = true;
		updateSongInfo();
    	if (navView!=null) {
    		NavigationView nv = ((NavigationView) navView);
    		nv.setCheckedItem(R.id.nav_player);
    	}

    	super.onResume();
    }
    
    @Override
    protected void onStart() {
        // Start the player service
        try {
        	// Starts the service on every start so it keeps running after unbinding. The receiver
        	// registration pairs with the unregister in onStop, and both use instance as the
        	// Context.
        	ContextCompat.startForegroundService(this, serviceIntent);
        	// The receiver is registered here and unregistered in onStop.
        	LocalBroadcastManager.getInstance(PlayerActivity.instance).registerReceiver(messageReceiver, new IntentFilter("com.brilelin.apps.SimpleMusicPlayer.MESSAGE_FILTER"));
        } catch (Exception e) {
        	e.printStackTrace();
        }
    	
    	super.onStart();
    }
    
    boolean paused = false;
    @Override
    protected void onStop() {
    	// Marks the service as running without a visible screen. The receiver is unregistered, so
    	// no UI refresh runs while the activity is stopped.
    	paused = true;
    	if (service!=null)
    		service.stopOnPause = false;
    	
    	try {
	        LocalBroadcastManager.getInstance(PlayerActivity.instance).unregisterReceiver(messageReceiver);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	super.onStop();
    }
    
    // scales and fades the neighbouring covers of the carousel
    public final class CarouselPageTransformer implements ViewPager.PageTransformer {
    	/**
    	 * The constructor overwrites this with 0.85, the size at which side covers settle.
    	 */
    	private float minScale = 1.0f;
    	/**
    	 * Package-visible so setupCarousel can set it. At 1.0 the alpha formula gives 1 at every
    	 * position.
    	 */
    	float minAlpha = 0.7f;
    	
    	public CarouselPageTransformer() {
    		minScale = 0.85f;
    	}
    	
    	/**
    	 * Shrinks pages linearly from full size at position 0 to minScale at |position| = 0.15 and
    	 * holds that size further out. Side pages are shifted toward the center. Example with a
    	 * 1000×1000 page and minScale 0.85: at position 0.1, scaleFactor is 0.9, both scaled
    	 * margins are 50, translationX is -50+25 = -25, and alpha is
    	 * minAlpha+(0.05/0.15)·(1-minAlpha), which is 0.8 when minAlpha is 0.7.
    	 */
    	@Override
    	public final void transformPage(View view, float position) {
    		int pageWidth = view.getWidth();
    		int pageHeight = view.getHeight();
    		float vertMargin = pageHeight * (1.0f - minScale) / 2.0f;
    		float horzMargin = pageWidth * (1.0f - minScale) / 2.0f;
    		view.setScaleX(minScale);
    		view.setScaleY(minScale);
    		
    		// Pages beyond one width use the fixed minScale margins. With the example sizes, the
    		// margins are 75 and the shift is 75-37.5 = 37.5 toward the center.
    		if (position < -1.0f) {
    			view.setAlpha(minAlpha);
    			view.setTranslationX(horzMargin - vertMargin / 2.0f);
    		} else if (position <= 1.0f) {
    			float scaleFactor = Math.max(minScale, 1.0f - Math.abs(position));
    			float scaledVertMargin = pageHeight * (1.0f - scaleFactor) / 2.0f;
    			float scaledHorzMargin = pageWidth * (1.0f - scaleFactor) / 2.0f;
    			if (position < 0.0f) {
    				view.setTranslationX(scaledHorzMargin - scaledVertMargin / 2.0f);
    			} else {
    				view.setTranslationX(-scaledHorzMargin + scaledVertMargin / 2.0f);
    			}
    			view.setScaleX(scaleFactor);
    			view.setScaleY(scaleFactor);
    			view.setAlpha(minAlpha + (scaleFactor - minScale) / (1.0f - minScale) * (1.0f - minAlpha));
    		} else {
    			view.setAlpha(minAlpha);
    			view.setTranslationX(-horzMargin + vertMargin / 2.0f);
    		}
    	}
    }
    
    // fades out and shrinks the page that is swiped away
    public final class FadePageTransformer implements ViewPager.PageTransformer {
    	@Override
    	public final void transformPage(View view, float position) {
    		// Pages at positions -1..0 stay fully shown. Pages at 0..1 are translated back against
    		// the slide so they stay in place while they fade and shrink, and pages further out
    		// are hidden.
    		if (position < -1.0f) {
    			view.setAlpha(0.0f);
    		} else if (position <= 0.0f) {
    			view.setAlpha(1.0f);
    			view.setTranslationX(0.0f);
    			view.setScaleX(1.0f);
    			view.setScaleY(1.0f);
    		} else if (position <= 1.0f) {
    			// Example: at position 0.25 the page moves left by a quarter of its width,
    			// cancelling the slide, and its alpha and scale are both 0.75.
    			view.setTranslationX(-position * view.getWidth());
    			view.setAlpha(1.0f - Math.abs(position));
    			view.setScaleX(1.0f - Math.abs(position));
    			view.setScaleY(1.0f - Math.abs(position));
    		} else {
    			view.setAlpha(0.0f);
    		}
    	}
    }
    
    /**
     * Pages one cover fragment per song; the list is held by reference, so a later change to it
     * shows only after a new adapter is set, as setupCarousel does once it has dropped the old
     * cover fragments (notifyDataSetChanged alone keeps the fragments found by position tag).
     */
    public static final class SongPagerAdapter extends FragmentPagerAdapter {
    	/**
    	 * Kept so getItem can look up a fragment by the pager's tag before creating one.
    	 */
    	private FragmentManager fragmentManager;
    	private ArrayList<Song> songs;
    	
    	public SongPagerAdapter(FragmentManager fragmentManager, ArrayList<Song> songs) {
    		super(fragmentManager);
    		this.fragmentManager = fragmentManager;
    		this.songs = songs;
    	}
    	
    	@Override
    	public final Fragment getItem(int position) {
    		// reuse the fragment the pager has already attached for this page
    		String tag = "android:switcher:" + R.id.carrousel_pager + ":" + position;
    		Fragment fragment = fragmentManager.findFragmentByTag(tag);
    		// When no fragment carries the tag, a new CoverFragment is built for the song.
    		// Positions stay below getCount, so songs.get is in range.
    		return fragment == null ? SimpleMusicPlayerScreens.CoverFragment.newInstance(songs.get(position)) : fragment;
    	}
    	
    	@Override
    	public final int getCount() {
    		// Follows the held list reference, so a list replaced by reassignment in the activity
    		// is not seen until setupCarousel builds a new adapter.
    		return songs.size();
    	}
    }
}
