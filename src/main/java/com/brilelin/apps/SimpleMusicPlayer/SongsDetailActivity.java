/*
 * Shows the songs of one album, folder or playlist under a header with a title, two subtitles and
 * a cover, and plays them on tap or shuffled from the floating button. onCreate reads a type and
 * an object key from the intent extras, fills the header for that type and records loadedType and
 * objectKey. A second switch on those two values then reloads the songs into separate lists for
 * the adapter and for playback. A long press copies the pressed song into the static selectedSong
 * and its index into selectedPosition, which the context menu callbacks read. A scroll listener
 * slides the floating button up as the header scrolls away.
 */
package com.brilelin.apps.SimpleMusicPlayer;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Collections;

public class SongsDetailActivity extends AppCompatActivity {
	/**
	 * Set only in the type 4 branch of onCreate; the shuffle button and the remove-from-playlist
	 * action read it.
	 */
	public static Playlist playlist;
	/**
	 * Copy of the long-pressed song, written before the context menu opens and read by both
	 * context menu callbacks.
	 */
	public static Song selectedSong;
	public static TextView titleView;
	public static TextView subtitleView;
	public static TextView subsubtitleView;
	/**
	 * Set in onCreate and passed as the Context to cover builders, menu actions and the adapter.
	 */
	public static SongsDetailActivity instance = null;
	private AdView adView;
	private ImageView coverView;
	private AlbumArt coverArt;
	public ArrayList<Song> songs = new ArrayList<Song>();
	private Album album;
	private PathInfo folder;
	/**
	 * Raw type from the intent extras, or -1 when no extras arrived; the shuffle button switches
	 * on it.
	 */
	private int detailType = -1;
	/**
	 * adapterSongs backs the list rows and playSongs is handed to the player; both are loaded
	 * separately with the same content, so removing a row must update both.
	 */
	private ArrayList<Song> adapterSongs;
	private ArrayList<Song> playSongs;
	private RelativeLayout topBackground;
	private boolean hasCover = false;
	private SongAdapter adapter;
	private MusicLibrary library;
	private View footerView;
	private View headerView;
	private View headerAnchor;
	/**
	 * 180dp in pixels, e.g. 540 on a 3.0-density screen; the scroll listener uses it as the header
	 * height when no real height has been measured.
	 */
	private int coverHeight;
	private FloatingActionButton fab;
	/**
	 * False only for type 0, where Up then behaves like Back.
	 */
	private boolean backAllowed;
	/**
	 * Album key, folder full path or playlist id as text, depending on loadedType; the reload
	 * switch at the end of onCreate reads songs from it.
	 */
	private String objectKey = "Unknown";
	/**
	 * Copy of detailType, set only once a branch has loaded; it stays -1 for unknown types, so the
	 * reload switch loads nothing.
	 */
	private int loadedType = -1;
	/**
	 * Index into playSongs of the long-pressed song, i.e. list position minus the header row.
	 */
	private int selectedPosition;

	@Override
	public boolean onSupportNavigateUp() {
		// Returning false here skips the default parent navigation after onBackPressed has run.
		if(!backAllowed) {
			onBackPressed();
			return false;
		}
		
		return super.onSupportNavigateUp();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_songs_detail);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		final FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Types 0 and 1 are albums, 3 is a folder and 4 is a playlist. Any other type
				// leaves songs as loaded in onCreate.
				switch (detailType) {
				case 0:
				case 1:
					// Each press reloads the list from the library, so the shuffle below never
					// reorders adapterSongs or playSongs.
					songs = library.getSongsByAlbumKey(album.key);

					break;
				case 3:
					songs = library.getSongsInFolder(folder.fullPath);
					break;
				case 4:
					songs = library.getPlaylistSongs(playlist.id);
					break;
				default:
					break;
				}

				// An empty list does nothing; otherwise playback starts at index 0 of the shuffled
				// order, and only if a PlayerService instance exists.
				if (songs.size() > 0) {
					Collections.shuffle(songs);
					if (PlayerService.instance != null) {
						PlayerService.instance.setPlaylistAndPlay(songs, 0);
					}
				}
			}
		});

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// The footer is inflated here but added to the list only at the end of onCreate.
		footerView = LayoutInflater.from(this).inflate(R.layout.footer_banner_admob, null);

		// AdMob
		com.google.android.gms.ads.MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
		adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		// instance must be set before the switch below, which passes it to getBitmap and
		// createCover.
		instance = this;
		library = new MusicLibrary(this);
		headerView = LayoutInflater.from(this).inflate(R.layout.header_songs_detail, null);
		headerAnchor = headerView.findViewById(R.id.header_bottom_anchor);
		titleView = (TextView) headerView.findViewById(R.id.detail_title);
		subtitleView = (TextView) headerView.findViewById(R.id.detail_subtitle);
		subsubtitleView = (TextView) headerView.findViewById(R.id.detail_subsubtitle);
		coverView = (ImageView) headerView.findViewById(R.id.detail_cover);
		topBackground = (RelativeLayout) headerView.findViewById(R.id.detail_background_top);
		coverHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 180, getResources().getDisplayMetrics());
		this.fab = fab;

		// Defaults to true; only the type 0 branch turns it off.
		backAllowed = true;

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Bundle.getInt returns 0 when the key is absent, so extras without a type are handled
			// as type 0.
			int type = bundle.getInt("com.brilelin.apps.SimpleMusicPlayer.PARCEL_TYPE_KEY");
			detailType = type;

			switch (type) {
			case 1:
			case 0:
				// Type 0 takes the album already chosen in AlbumsDetailActivity; type 1 queries
				// the album by the key passed in the extras.
				if (type == 0) {
					backAllowed = false;
					album = AlbumsDetailActivity.clickedAlbum;
				} else {
					String albumKey = bundle.getString("com.brilelin.apps.SimpleMusicPlayer.PARCEL_OBJECT_KEY");
					// look up the album by its key
					ArrayList<Album> albums = new ArrayList<>();
					String[] selectionArgs = {albumKey};
					// Columns 0 to 5 of each row are read in the order of Album's six-argument
					// constructor.
					Cursor cursor = library.context.getContentResolver().query(library.audioUri, library.albumColumns, library.albumKeySelection, selectionArgs, null);

					if (cursor == null) {
						album = new Album();
					} else {
						while (cursor.moveToNext()) {
							albums.add(new Album(cursor.getLong(0), cursor.getString(1), cursor.getString(2),
									cursor.getString(3), cursor.getString(4), cursor.getString(5)));
						}
						cursor.close();

						// A null cursor or no matching row gives a placeholder album; when several
						// rows match, the first is used.
						if (albums.size() == 0) {
							album = new Album();
						} else {
							album = albums.get(0);
						}
					}
				}

				// The list emptied here is dropped, since the next line replaces songs with a new
				// list.
				songs.clear();
				songs = library.getSongsByAlbumKey(album.key);

				getSupportActionBar().setTitle(album.title);

				titleView.setText(album.title);
				subtitleView.setText(album.artist);
				String albumInfoString;

				// The count word is plural for 2 or more songs and singular for 0 or 1, e.g. "1 "
				// or "0 " followed by the singular string.
				if (songs.size() > 1) {
					albumInfoString = this.getString(R.string.customlist_artist_count_multi);
				} else {
					albumInfoString = this.getString(R.string.customlist_artist_count_single);
				}

				subsubtitleView.setText(songs.size() + " " + albumInfoString);

				// The reload switch after this one reads loadedType and objectKey, so every
				// handled branch sets both.
				loadedType = detailType;
				objectKey = album.key;
				// Album id as decimal text, e.g. "-1" for the placeholder album.
				String albumId = album.albumId + "";
				coverArt = library.getAlbumArtById(albumId);
				coverView.setImageBitmap(coverArt.getBitmap(instance));
				hasCover = coverArt.hasArtwork();

				// Without stored artwork a 256-pixel cover is generated from the first song, or
				// from a blank Song when the album has no songs.
				if (!hasCover) {
					Song song;
					if (songs.size() > 0) {
						song = songs.get(0);
					}
					else {
						song = new Song();
					}
					coverView.setImageBitmap(BitmapUtils.createCover(instance, song, 256, true));
				}

				break;
			case 3:
				// Read with getInt, so a missing extra gives index 0.
				int folderIndex = bundle.getInt("com.brilelin.apps.SimpleMusicPlayer.PARCEL_OBJECT_KEY");
				
				if (PlayerActivity.instance != null) {
					if (library != null && MusicLibrary.folders != null) {
						// The extra is an index into the static folder list. Out-of-range indexes,
						// a missing list, or no PlayerActivity instance all give a placeholder
						// folder.
						if (folderIndex < MusicLibrary.folders.size() ) {
							folder = MusicLibrary.folders.get(folderIndex);
						}
						else {
							folder = new PathInfo();
						}
					}
					else {
						folder = new PathInfo();
					}
				}
				else {
					folder = new PathInfo();
				}

				songs.clear();
				songs = library.getSongsInFolder(folder.fullPath);
				getSupportActionBar().setTitle(folder.fileName);
				titleView.setText(folder.fileName);
				subtitleView.setText(folder.folderPath);
				String folderInfoString;

				if (songs.size() > 1) {
					folderInfoString = this.getString(R.string.customlist_artist_count_multi);
				} else {
					folderInfoString = this.getString(R.string.customlist_artist_count_single);
				}

				subsubtitleView.setText(songs.size() + " " + folderInfoString);

				loadedType = detailType;
				// The reload switch passes this full path back to getSongsInFolder.
				this.objectKey = folder.fullPath;
				String coverAlbumKey;
				
				if (songs.size() > 0) {
					// The folder cover is the art of the first song's album.
					coverAlbumKey = songs.get(0).albumKey;
				}
				else {
					// An empty folder asks for art by the album key of a blank Song.
					coverAlbumKey = new Song().albumKey;
				}

				coverArt = library.getAlbumArtByKey(coverAlbumKey);
				coverView.setImageBitmap(coverArt.getBitmap(instance));
				hasCover = coverArt.hasArtwork();

				if (!hasCover) {
					Song song;
					if (songs.size() > 0) {
						song = songs.get(0);
					}
					else {
						song = new Song();
					}
					coverView.setImageBitmap(BitmapUtils.createCover(instance, song, 256, true));
				}

				break;
			case 4:
				// The playlist id arrives as a string and is resolved to a Playlist through the
				// library.
				String playlistKey = bundle.getString("com.brilelin.apps.SimpleMusicPlayer.PARCEL_OBJECT_KEY");
				playlist = library.getPlaylistById(playlistKey);
				songs.clear();
				songs = library.getPlaylistSongs(playlist.id);
				getSupportActionBar().setTitle(playlist.name);
				titleView.setText(playlist.name);

				String playlistInfoString;

				if (songs.size() > 1) {
					playlistInfoString = this.getString(R.string.customlist_artist_count_multi);
				} else {
					playlistInfoString = this.getString(R.string.customlist_artist_count_single);
				}

				// For playlists the count goes in the subtitle and the third header line is
				// cleared.
				subtitleView.setText(songs.size() + " " + playlistInfoString);
				subsubtitleView.setText("");

				loadedType = detailType;
				// The id is stored as text because objectKey is shared with the album key and folder
				// path.
				this.objectKey = playlist.id + "";

				// Upper limit on how many album covers go into the playlist collage.
				int playlistMax = 3;

				// An empty playlist shows a default AlbumArt and leaves hasCover false.
				if (songs.size() == 0) {
					coverArt = new AlbumArt();
					coverView.setImageBitmap(coverArt.getBitmap(instance));
				}

				else {
					// distinct album keys of the playlist's songs, used to build a collage cover
					ArrayList<String> artworks = new ArrayList<>();

					if (songs.size() > 0) {
						artworks.add(songs.get(0).albumKey);
					}
					else {
						artworks.add(new Song().albumKey);
					}
					
					// Keeps only the first occurrence of each album key; e.g. songs from albums A,
					// B, A, C give [A, B, C] before shuffling.
					for (int i = 1; i < songs.size(); i++) {
						if (!artworks.contains(songs.get(i).albumKey)) {
							artworks.add(songs.get(i).albumKey);
						}
					}
					// With more than three distinct albums, a different random three may be shown
					// each time the screen is created.
					Collections.shuffle(artworks);

					// resultSize is the smaller of the distinct album count and 3; e.g. 5 albums
					// give 3, 2 albums give 2.
					int resultSize = artworks.size() < playlistMax ? artworks.size() : playlistMax;

					if (resultSize == 1) {
						AlbumArt playlistArt = library.getAlbumArtByKey(artworks.get(0));
						coverView.setImageBitmap(playlistArt.getBitmap(instance));
						hasCover = playlistArt.hasArtwork();
					} 
					else if (resultSize == 2) {
						AlbumArt playlistArt1 = library.getAlbumArtByKey(artworks.get(0));
						AlbumArt playlistArt2 = library.getAlbumArtByKey(artworks.get(1));

						coverView.setImageBitmap(
								BitmapUtils.combine(
										playlistArt1.getBitmap(instance), 
										playlistArt2.getBitmap(instance)));

						// The collage counts as having a cover if any one of its albums has
						// artwork; generated covers replace it only when none do.
						hasCover = playlistArt1.hasArtwork() || playlistArt2.hasArtwork();
					} 
					else if (resultSize > 2) {
						AlbumArt playlistArt1 = library.getAlbumArtByKey(artworks.get(0));
						AlbumArt playlistArt2 = library.getAlbumArtByKey(artworks.get(1));
						AlbumArt playlistArt3 = library.getAlbumArtByKey(artworks.get(2));

						coverView.setImageBitmap(
								BitmapUtils.combine(
										playlistArt1.getBitmap(instance), 
										playlistArt2.getBitmap(instance), 
										playlistArt3.getBitmap(instance)));

						hasCover = playlistArt1.hasArtwork() || playlistArt2.hasArtwork() || playlistArt3.hasArtwork();
					}

					if (!hasCover) {
						// Shuffling again means that, with more than three albums, the generated
						// covers may come from other albums than the ones just tried.
						Collections.shuffle(artworks);
						Bitmap bmp = null;

						if (resultSize == 1) {
							Song song1 = library.getFirstSongByAlbumKey(artworks.get(0));
							bmp = BitmapUtils.createCover(instance, song1, 256, true);
						} 
						else if (resultSize == 2) {
							Song song1 = library.getFirstSongByAlbumKey(artworks.get(0));
							Bitmap bmp1 = BitmapUtils.createCover(instance, song1, 256, true);

							Song song2 = library.getFirstSongByAlbumKey(artworks.get(1));
							Bitmap bmp2 = BitmapUtils.createCover(instance, song2, 256, true);

							bmp = BitmapUtils.combine(bmp1, bmp2);
						} 
						else if (resultSize > 2) {
							Song song1 = library.getFirstSongByAlbumKey(artworks.get(0));
							Bitmap bmp1 = BitmapUtils.createCover(instance, song1, 256, true);

							Song song2 = library.getFirstSongByAlbumKey(artworks.get(1));
							Bitmap bmp2 = BitmapUtils.createCover(instance, song2, 256, true);

							Song song3 = library.getFirstSongByAlbumKey(artworks.get(2));
							Bitmap bmp3 = BitmapUtils.createCover(instance, song3, 256, true);

							bmp = BitmapUtils.combine(bmp1, bmp2, bmp3);
						}

						// resultSize is at least 1 here because the playlist has songs, so one of
						// the branches above has set bmp.
						coverView.setImageBitmap(bmp);
					}
				}

				break;
			default:
				break;
			}

		}

		ListView listView = (ListView) findViewById(R.id.my_list);

		adapter = null;

		adapterSongs = new ArrayList<Song>();
		playSongs = new ArrayList<Song>();

		// Reloads songs from objectKey into two separate lists; for an unhandled type both stay
		// empty and the list shows only the header and footer.
		switch (loadedType) {
		case 0:
		case 1:
			adapterSongs = library.getSongsByAlbumKey(objectKey);
			playSongs = library.getSongsByAlbumKey(objectKey);
			break;
		case 3:
			adapterSongs = library.getSongsInFolder(objectKey);
			playSongs = library.getSongsInFolder(objectKey);
			break;
		case 4:
			// objectKey holds the playlist id as text, so it is parsed back to an integer here.
			adapterSongs = library.getPlaylistSongs(Integer.valueOf(objectKey));
			playSongs = library.getPlaylistSongs(Integer.valueOf(objectKey));
			break;
		default:
			break;
		}

		adapter = new SongAdapter(instance, adapterSongs, loadedType);

		// The header goes in before the adapter, as platforms before API 19 require. Neither it
		// nor the footer added below is selectable, so clicks never reach them.
		listView.addHeaderView(headerView, null, false);
		listView.setAdapter(adapter);

		// On KitKat and later fast scroll is enabled after the first layout pass, and the listener
		// removes itself so this runs once.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			listView.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						public void onGlobalLayout() {
							listView.setFastScrollEnabled(true);
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
								listView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
							} else {
								listView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
							}
						}
					});
		} else {    
			listView.setFastScrollEnabled(true);
		}

		listView.setVerticalFadingEdgeEnabled(false);
		
		// Registering the list makes a long press open the menu built in onCreateContextMenu.
		registerForContextMenu(listView);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position 0 is the header view
				if (PlayerService.instance != null) {
					// Converts the list position to an index in playSongs, e.g. tapping the first
					// song row (position 1) plays index 0.
					PlayerService.instance.setPlaylistAndPlay(playSongs, position - 1);
				}
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Header and footer were added with null data, so pressing them yields null and
				// leaves selectedSong and selectedPosition as they were.
				Song songItem = (Song) parent.getItemAtPosition(position);

				if (songItem != null) {
					selectedPosition = position - 1;
					// Copies the fields into a new Song instead of keeping the adapter's object.
					selectedSong = new Song(
							songItem.id,
							songItem.title,
							songItem.artist,
							songItem.artistKey,
							songItem.album,
							songItem.albumKey,
							songItem.year,
							songItem.track,
							songItem.duration,
							songItem.path);
				}

				// Returning false lets the long press go on to open the registered context menu.
				return false;
			}
		});

		// moves the floating action button along with the bottom of the header while scrolling
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			// anchorTop is the header anchor's window Y at rest and lastWindowY its current Y;
			// their difference is how far the header has moved up, which becomes the button's
			// translation.
			boolean anchorFound = false;
			boolean scrolledDown = false;
			int anchorTop = 0;
			int lastWindowY = 0;
			int anchorHeight = 0;
			boolean initialState = true;
			boolean reloadState = false;
			int actionBarHeight = 0;
			int statusBarHeight = 0;
			
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// scrolledDown is true once the header row at position 0 has left the top of the
				// list.
				if (view.getFirstVisiblePosition() > 0) {
					scrolledDown = true;
				}
				else {
					scrolledDown = false;
				}

				int[] location = new int[2];
				headerAnchor.getLocationInWindow(location);
				lastWindowY = location[1];

				// The first positive window Y is taken as the anchor's resting position, together
				// with the header's measured height.
				if (!anchorFound && lastWindowY > 0) {
					anchorFound = true;
					anchorTop = lastWindowY;
					anchorHeight = headerView.getHeight();
				}
				
				// The action bar height is read until it is non-zero; a measured action bar also
				// marks the anchor as found.
				if (actionBarHeight == 0) {
					actionBarHeight = getSupportActionBar().getHeight();
					
					if (!anchorFound) {
						if (actionBarHeight > 0) {
							anchorFound = true;
						}
					}
				}
				
				if (statusBarHeight == 0) {
					statusBarHeight = BitmapUtils.getStatusBarHeight(getResources());
				}
				
				if (anchorFound) {
					// When the anchor was marked found without real measurements, coverHeight is
					// used as the header height and the resting top is coverHeight plus action bar
					// plus status bar, e.g. 540 + 168 + 72 = 780.
					if (anchorHeight == 0 || anchorTop == 0) {
						reloadState = true;
						anchorHeight = coverHeight;
						anchorTop = coverHeight + actionBarHeight + statusBarHeight;

						lastWindowY = anchorTop;
					}
				}

				// After that fallback, the first scroll with the header gone lifts the button by
				// the full header height, once.
				if (reloadState) {
					if (scrolledDown) {
						if (anchorHeight > 0 && anchorTop > 0) {
							reloadState = false;
							int old_diff = -anchorHeight;
							if (old_diff <= 0 && old_diff >= -anchorHeight) {
								fab.animate().translationY(old_diff);
							}
						}
					}
				}

				
				// Runs until the resting top first differs from the sum of the heights: it resets
				// anchorTop to that sum and moves the button by the anchor's offset from it, or by
				// the full header height when the header has scrolled off.
				if (initialState && anchorTop > 0) {
					if (anchorTop != (anchorHeight + actionBarHeight + statusBarHeight)) {
						initialState = false;
						anchorTop = anchorHeight + actionBarHeight + statusBarHeight;
						int old_diff = lastWindowY - anchorTop;

						if (scrolledDown) {		
							old_diff = -anchorHeight;
						}

						// An offset outside -anchorHeight to 0 is ignored, so the button never
						// moves below its place or further up than the header height.
						if (old_diff <= 0 && old_diff >= -anchorHeight) {
							fab.animate().translationY(old_diff);
						}
					}
				}
			}

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
					// When scrolling stops, e.g. anchorTop 780 and lastWindowY 600 give -180 and
					// lift the button 180 pixels; a header scrolled off gives -anchorHeight.
					int old_diff = lastWindowY - anchorTop;

					if (scrolledDown) {
						old_diff = -anchorHeight;
					}

					if (old_diff <= 0 && old_diff >= -anchorHeight) {
						fab.animate().translationY(old_diff);
					}
				}
			}
		});

		// Selecting the header texts lets them marquee when their layout sets that ellipsize mode.
		titleView.setSelected(true);
		subtitleView.setSelected(true);
		subsubtitleView.setSelected(true);
		// The footer is added after the adapter is set, with null data and not selectable.
		listView.addFooterView(footerView, null, false);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Every branch reads selectedSong, set by the long-press listener; the add and queue
		// actions pass the song id as text.
		int id = item.getItemId();

		if (id == R.id.menu_list_add_to_song_album) {
			MediaActions.addToPlaylist(SongsDetailActivity.instance, 2, selectedSong.id + "");
		} else if (id == R.id.menu_list_queue_song_album) {
			MediaActions.queueItems(SongsDetailActivity.instance, 2, selectedSong.id + "");
		} else if (id == R.id.menu_list_delete_from_playlist_song_album) {
			// The row is removed through the adapter and playSongs is trimmed at the same index,
			// keeping tap positions aligned with the rows.
			MediaActions.removeFromPlaylist(SongsDetailActivity.instance, playlist.name, selectedSong.path, selectedPosition, adapter);
			playSongs.remove(selectedPosition);
		} else if (id == R.id.menu_list_artist_song_album) {
			MediaActions.goToArtist(SongsDetailActivity.instance, selectedSong.artistKey);
		} else if (id == R.id.menu_list_album_song_album) {
			MediaActions.goToAlbum(SongsDetailActivity.instance, selectedSong.albumKey);
		} else {
			// Unhandled items go to the default handling, whose result is returned as is.
			return super.onContextItemSelected(item);
		}

		return true;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// A blank title shows the unknown string as the menu header.
		if (selectedSong.title.equals("")) {
			menu.setHeaderTitle(R.string.unknown);
		}
		else {
			menu.setHeaderTitle(selectedSong.title);
		}
		
		super.onCreateContextMenu(menu, v, menuInfo);

		// Only the song list gets items: the playlist menu for type 4 and the album menu for every
		// other type, folders included.
		if (v.getId() == R.id.my_list) {
			MenuInflater inflater = instance.getMenuInflater();

			if (loadedType == 4) {
				inflater.inflate(R.menu.menu_list_song_playlist, menu);
			} else {
				inflater.inflate(R.menu.menu_list_song_album, menu);
			}
		}
	}
}
