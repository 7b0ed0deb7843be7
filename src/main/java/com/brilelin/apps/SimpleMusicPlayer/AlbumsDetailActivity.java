/*
 * Shows one artist's albums. onCreate reads an artist key from the launching Intent, finds the
 * artist row through MusicLibrary, and fills a list header with the name, the album count and a
 * cover made from up to three albums, then lists those albums under the header. Tapping a row
 * opens SongsDetailActivity for that album. Long-pressing a row copies the album into
 * longPressedAlbum, which the context-menu methods then read to add or queue it. The floating
 * button opens AllSongsActivity for the artist, and a scroll listener moves it along with the
 * header. onResume reloads the list by currentArtistKey, so onCreate must set that key first.
 */
package com.brilelin.apps.SimpleMusicPlayer;

import android.annotation.SuppressLint;
import android.content.Intent;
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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.Collections;

public class AlbumsDetailActivity extends AppCompatActivity {
    public static TextView titleView;
    public static TextView subtitleView;
    public static TextView subsubtitleView;
    private ImageView coverImage;

    private Artist artist;

    public static Album clickedAlbum;
    public static Album longPressedAlbum;

    private MusicLibrary database;
    public static AlbumsDetailActivity instance;
    private int longPressPosition;
    /**
     * Key of the artist being shown. It stays "Unknown" when the activity starts without extras,
     * and both the list load in onCreate and onResume query by it.
     */
    public static String currentArtistKey = "Unknown";
    /**
     * Set to true when at least one of the album arts picked for the header has real artwork. When
     * it stays false, the combined image is replaced with generated covers.
     */
    private boolean hasCustomArt = false;
    public ArrayList<Album> artistAlbums = new ArrayList<Album>();

    private FloatingActionButton fab;
    private RelativeLayout backgroundTop;
    private View headerView;
    private View headerBottomAnchor;
    private View footerView;
    /**
     * The header height fallback, 180dp converted to pixels in onCreate. The scroll listener uses
     * it when the header cannot be measured.
     */
    private int scrollThreshold;

    /**
     * The list given to albumAdapter. onResume points this field at a fresh list on each resume.
     */
    public static ArrayList<Album> albums;
    public static AlbumListAdapter albumAdapter;

    private AdView adView;

    @Override
    public boolean onContextItemSelected (MenuItem item) {
        switch (item.getItemId()) {
            // Both menu actions pass type 1 together with the long-pressed album's key.
            case R.id.menu_list_add_to_artist_album:
                // longPressedAlbum is a copy taken in the long-click listener, which runs
                // before the context menu opens for that row.
                MediaActions.addToPlaylist(instance, 1, longPressedAlbum.key);
                return true;
            case R.id.menu_list_queue_artist_album:
                MediaActions.queueItems(instance, 1, longPressedAlbum.key);
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_albums_detail);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Kept as a final local so the click listener can capture it, and also stored in the field
        // so the scroll listener can animate it.
        final FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only opens the song list when the artist has albums and a row was found;
                // artist stays null when the activity started without extras.
                if (albums.size() > 0 && instance.artist != null) {
                    Intent intent = new Intent(instance, AllSongsActivity.class);
                    intent.putExtra("com.brilelin.apps.SimpleMusicPlayer.PARCEL_TYPE_KEY", 0);
                    intent.putExtra("com.brilelin.apps.SimpleMusicPlayer.PARCEL_OBJECT_KEY", instance.artist.key);
                    startActivity(intent);
                }
            }
        });

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The footer is inflated with no parent and is added to the list at the end of onCreate.
        footerView = LayoutInflater.from(this).inflate(R.layout.footer_banner_admob,null);
        // The Mobile Ads SDK is initialized before the banner's request is built and loaded.
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // Set before the adapter and the listeners are created, because they reach the activity
        // through this static field.
        instance = this;
        database = new MusicLibrary(this);

        // The header is inflated with no parent. Its views are looked up here and filled below
        // before the header is added to the list.
        headerView = LayoutInflater.from(this).inflate(R.layout.header_albums_detail, null);
        headerBottomAnchor = headerView.findViewById(R.id.header_bottom_anchor);
        titleView = (TextView) headerView.findViewById(R.id.detail_album_title);
        subtitleView = (TextView) headerView.findViewById(R.id.detail_album_subtitle);
        subsubtitleView = (TextView) headerView.findViewById(R.id.detail_album_subsubtitle);
        coverImage = (ImageView) headerView.findViewById(R.id.detail_album_cover);
        backgroundTop = (RelativeLayout) headerView.findViewById(R.id.detail_album_background_top);

        // Converts 180dp to pixels at the screen density. For example, at density 2.0 this gives
        // 360 px.
        float tempDim = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 180, this.getResources().getDisplayMetrics());
        scrollThreshold = (int)tempDim;
        this.fab = fab;

        Bundle extras = getIntent().getExtras();

        if(extras != null) {
            // Stays null when the Intent has no object key, and is passed as the query's only
            // selection argument.
            String artistKey  = extras.getString("com.brilelin.apps.SimpleMusicPlayer.PARCEL_OBJECT_KEY");

            // look up the artist row for the given key; an empty Artist when nothing is found
            ArrayList<Artist> artists = new ArrayList<Artist>();
            // Queries the audio content Uri with the artist columns and the artist-key filter.
            // Each row is read by column index 0 to 3 in the order the Artist constructor expects.
            Cursor cursor = database.context.getContentResolver().query(database.audioUri, database.artistColumns, database.artistKeySelection, new String[] {artistKey}, null);

            if (cursor == null) {
                artist = new Artist();
            } else {
                while (cursor.moveToNext()) {
                    artists.add(new Artist(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getInt(3)));
                }
                cursor.close();
                // Only the first matching row is used. An empty Artist stands in when no row
                // matched.
                artist = artists.size() == 0 ? new Artist() : artists.get(0);
            }

            artistAlbums.clear();
            artistAlbums = database.getAlbumsByArtistKey(artist.key);

            int albumCount = artistAlbums.size();
            getSupportActionBar().setTitle(artist.name);

            titleView.setText(artist.name);

            String subs = "";

            // Only counts above one use the plural string. Zero and one both get the single form,
            // for example "0 " followed by that string.
            if (albumCount > 1) {
                subs = getString(R.string.customlist_artist_album_count_multi);
                subtitleView.setText(albumCount + " " + subs);
            } else {
                subs = getString(R.string.customlist_artist_album_count_single);
                subtitleView.setText(albumCount + " " + subs);
            }

            subsubtitleView.setText("");

            // Stored statically here so the later list load and onResume use the same artist,
            // including the empty Artist's key when no row matched.
            currentArtistKey = artist.key;

            // uniqueAlbums holds album ids as strings and uniqueAlbumKeys holds album keys. Both
            // are deduplicated in first-seen order, so ids 5, 5, 7 give "5", "7".
            ArrayList<String> uniqueAlbums = new ArrayList<String>();
            ArrayList<String> uniqueAlbumKeys = new ArrayList<String>();

            if(albumCount > 0) {
                uniqueAlbums.add("" + artistAlbums.get(0).albumId);
                uniqueAlbumKeys.add(artistAlbums.get(0).key);
            }

            for(int i = 1; i < albumCount; i++) {
                if(!uniqueAlbums.contains("" + artistAlbums.get(i).albumId)) {
                    uniqueAlbums.add("" + artistAlbums.get(i).albumId);
                }

                if(!uniqueAlbumKeys.contains(artistAlbums.get(i).key)) {
                    uniqueAlbumKeys.add(artistAlbums.get(i).key);
                }
            }

            // The ids are shuffled so the header can combine a different choice of up to three
            // albums each time the screen opens.
            Collections.shuffle(uniqueAlbums);

            // The branches go by albumCount, not uniqueAlbums.size(); if several rows share one
            // albumId, get(1) or get(2) can run past the list.
            if(albumCount == 1) {
                AlbumArt albumArt = database.getAlbumArtById(uniqueAlbums.get(0));

                coverImage.setImageBitmap(albumArt.getBitmap(instance));

                hasCustomArt = albumArt.hasArtwork();
            } else if(albumCount == 2) {
                AlbumArt albumArt1 = database.getAlbumArtById(uniqueAlbums.get(0));
                AlbumArt albumArt2 = database.getAlbumArtById(uniqueAlbums.get(1));

                // The two bitmaps are merged into one image by BitmapUtils.combine.
                coverImage.setImageBitmap(BitmapUtils.combine(albumArt1.getBitmap(instance), albumArt2.getBitmap(instance)));

                hasCustomArt = (albumArt1.hasArtwork() || albumArt2.hasArtwork());
            } else if(albumCount > 2) {
                AlbumArt albumArt1 = database.getAlbumArtById(uniqueAlbums.get(0));
                AlbumArt albumArt2 = database.getAlbumArtById(uniqueAlbums.get(1));
                AlbumArt albumArt3 = database.getAlbumArtById(uniqueAlbums.get(2));

                coverImage.setImageBitmap(BitmapUtils.combine(albumArt1.getBitmap(instance), albumArt2.getBitmap(instance), albumArt3.getBitmap(instance)));

                hasCustomArt = (albumArt1.hasArtwork() || albumArt2.hasArtwork() || albumArt3.hasArtwork());
            }

            // When none of the chosen arts has artwork, covers generated at size 256 from the
            // first song of up to three shuffled album keys replace the image. With zero albums
            // hasCustomArt stays false, so this block runs with an empty key list.
            if(!hasCustomArt) {
                Collections.shuffle(uniqueAlbumKeys);

                Bitmap bitmap = null;

                String albumKey;
                Song song;

                int albumKeyCount = uniqueAlbumKeys.size();

                if(albumKeyCount == 1) {
                    albumKey = uniqueAlbumKeys.get(0);
                    song = database.getFirstSongByAlbumKey(albumKey);

                    // With an empty uniqueAlbumKeys no branch runs and bitmap stays null, so the cover
                    // is cleared.
                    bitmap = BitmapUtils.createCover(instance, song, 256, true);
                } else if(albumKeyCount == 2) {
                    albumKey = uniqueAlbumKeys.get(0);
                    song = database.getFirstSongByAlbumKey(albumKey);

                    bitmap = BitmapUtils.createCover(instance, song, 256, true);

                    albumKey = uniqueAlbumKeys.get(1);
                    song = database.getFirstSongByAlbumKey(albumKey);

                    bitmap = BitmapUtils.combine(bitmap, BitmapUtils.createCover(instance, song, 256, true));
                } else if(albumKeyCount > 2) {
                    albumKey = uniqueAlbumKeys.get(0);
                    song = database.getFirstSongByAlbumKey(albumKey);

                    bitmap = BitmapUtils.createCover(instance, song, 256, true);

                    albumKey = uniqueAlbumKeys.get(1);
                    song = database.getFirstSongByAlbumKey(albumKey);

                    // Holds the second cover until the third is built, so all three go to combine
                    // together.
                    Bitmap tempBitmap = BitmapUtils.createCover(instance, song, 256, true);

                    albumKey = uniqueAlbumKeys.get(2);
                    song = database.getFirstSongByAlbumKey(albumKey);

                    bitmap = BitmapUtils.combine(bitmap, tempBitmap, BitmapUtils.createCover(instance, song, 256, true));
                }

                coverImage.setImageBitmap(bitmap);
            }
        }

        final ListView listView = (ListView) findViewById(R.id.my_list);
        // Loaded a second time, separate from artistAlbums, so the adapter owns its own list.
        albums = database.getAlbumsByArtistKey(currentArtistKey);
        albumAdapter = new AlbumListAdapter(instance, albums);
        // The header goes in before the adapter, as platforms before API 19 require. Like the
        // footer, it is not selectable.
        listView.addHeaderView(headerView, null, false);
        listView.setAdapter(albumAdapter);

        // On KitKat and later, fast scroll is turned on after the first layout pass. The listener
        // removes itself, so it runs only once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ViewTreeObserver observer = listView.getViewTreeObserver();
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    listView.setFastScrollEnabled(true);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        // for Jellybean and later
                        listView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        // for older android version
                        listView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            });
        } else {
            listView.setFastScrollEnabled(true);
        }

        // registerForContextMenu makes a long press on a row open the menu built in
        // onCreateContextMenu.
        listView.setVerticalFadingEdgeEnabled(false);
        registerForContextMenu(listView);

        listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> adapter, View v, int position, long id) {
                // The header and footer were added with null data, so getItemAtPosition returns
                // null for them and the null check ignores taps there.
                clickedAlbum = (Album)adapter.getItemAtPosition(position);

                if (clickedAlbum != null) {
                    Intent intent = new Intent(instance, SongsDetailActivity.class);
                    intent.putExtra("com.brilelin.apps.SimpleMusicPlayer.PARCEL_TYPE_KEY", 0);
                    intent.putExtra("com.brilelin.apps.SimpleMusicPlayer.PARCEL_OBJECT_KEY", clickedAlbum.key);
                    startActivity(intent);
                }
            }
        });

        listView.setOnItemLongClickListener(new android.widget.AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(android.widget.AdapterView<?> adapter, View v, int position, long id) {
                Album longSelectedAlbum = (Album)adapter.getItemAtPosition(position);

                if (longSelectedAlbum != null) {
                    longPressPosition = position;
                    // A separate Album is built from the row's fields, so refilling the adapter in
                    // onResume does not replace the object the context menu reads.
                    longPressedAlbum = new Album(
                            longSelectedAlbum.albumId,
                            longSelectedAlbum.title,
                            longSelectedAlbum.key,
                            longSelectedAlbum.artist,
                            longSelectedAlbum.artwork,
                            longSelectedAlbum.artistKey);
                }

                // Returning false leaves the long press unconsumed, so the context menu registered
                // above still opens.
                return false;
            }
        });

        // The fields below keep state across scroll callbacks. anchor is the resting window y of
        // the header's bottom edge, originalAnchor is its latest reading, and useTreshold is true
        // once the header row has scrolled out of view.
        listView.setOnScrollListener(new android.widget.AbsListView.OnScrollListener() {
            boolean useTreshold = false;
            boolean useAnchor = false;
            int anchor = 0;
            int originalAnchor = 0;
            int headerHeight = 0;
            boolean firstAnchor = true;
            boolean firstTime = false;

            int actionBarHeight = 0;
            int statusBarHeight = 0;

            @Override
            public void onScroll(android.widget.AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if(view.getFirstVisiblePosition() > 0) {
                    useTreshold = true;
                } else {
                    useTreshold = false;
                }

                int[] loc = new int[2];
                // Reads the header bottom's current y position in window coordinates. This is
                // refreshed on every scroll and drives the fab offset.
                headerBottomAnchor.getLocationInWindow(loc);
                originalAnchor = loc[1];

                // The first positive reading becomes the resting anchor, and the header's measured
                // height is taken at the same moment.
                if(!useAnchor && originalAnchor > 0) {
                    useAnchor = true;

                    anchor = originalAnchor;
                    headerHeight = headerView.getHeight();
                }

                if(actionBarHeight == 0) {
                    actionBarHeight = getSupportActionBar().getHeight();

                    if(!useAnchor && actionBarHeight > 0) {
                        useAnchor = true;
                    }
                }

                if(statusBarHeight == 0) {
                    statusBarHeight = BitmapUtils.getStatusBarHeight(getResources());
                }

                // Fallback for when the header or anchor could not be measured. For example, with
                // headerHeight 360, action bar 112 and status bar 48, anchor becomes 520.
                if(useAnchor && (headerHeight == 0 || anchor == 0)) {
                    firstTime = true;
                    headerHeight = scrollThreshold;
                    anchor = headerHeight + actionBarHeight + statusBarHeight;
                    originalAnchor = anchor;
                }

                // After the fallback, the fab is moved up by the whole header height the first
                // time the header is out of view.
                if(firstTime && useTreshold && headerHeight > 0 && anchor > 0) {
                    firstTime = false;
                    int dif = -headerHeight;

                    if(dif <= 0 && dif >= -headerHeight) {
                        fab.animate().translationY(dif);
                    }
                }

                // The first time the anchor differs from header height plus action bar plus status
                // bar, the anchor is reset to that sum. The fab is then moved by how far the
                // header bottom sits above it.
                if(firstAnchor && anchor > 0 && anchor != headerHeight + actionBarHeight + statusBarHeight) {
                    firstAnchor = false;

                    anchor = (headerHeight + actionBarHeight + statusBarHeight);

                    int dif = (originalAnchor - anchor);

                    if(useTreshold) {
                        dif = -headerHeight;
                    }

                    // Offsets are only applied when they lie between -headerHeight and 0. For
                    // example, originalAnchor 400 with anchor 520 gives -120, which moves the fab
                    // up 120 px, while a positive value leaves it where it is.
                    if(!(dif <= 0 && dif >= -headerHeight)) {
                        return;
                    }

                    fab.animate().translationY(dif);
                }
            }

            @Override
            public void onScrollStateChanged(android.widget.AbsListView view, int scrollState) {
                if (scrollState == android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // When scrolling stops, the same rule is applied again. For example, the
                    // header bottom at 300 against an anchor of 520 gives -220. Once the header
                    // row is gone, the offset is the full -headerHeight.
                    int dif = (originalAnchor - anchor);

                    if(useTreshold) {
                        dif = -headerHeight;
                    }

                    if(!(dif <= 0 && dif >= -headerHeight)) {
                        return;
                    }

                    fab.animate().translationY(dif);
                }
            }
        });

        // A TextView must be selected for marquee scrolling to run.
        titleView.setSelected(true);
        subtitleView.setSelected(true);
        subsubtitleView.setSelected(true);

        // The footer is not selectable, the same as the header. Its position reads as null in the
        // click and long-click listeners.
        listView.addFooterView(footerView, null, false);
    }

    @Override
    public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // longPressedAlbum is null until a row is long-pressed, so this method expects the
        // long-click listener to have run first.
        if(longPressedAlbum.title.equals("")) {
            menu.setHeaderTitle(R.string.unknown);
        } else {
            menu.setHeaderTitle(longPressedAlbum.title);
        }

        super.onCreateContextMenu(menu, v, menuInfo);
        int id = v.getId();

        // The album menu is inflated only for the album list view.
        if(id == R.id.my_list) {
            instance.getMenuInflater().inflate(R.menu.menu_list_artist_album, menu);
        }
    }

    @Override
    protected void onResume () {
        // Both lists are reloaded by currentArtistKey on every resume, so albums changed on other
        // screens appear when the user returns. Because this also runs after onCreate, the first
        // resume loads the albums again.
        artistAlbums = database.getAlbumsByArtistKey(currentArtistKey);
        albums = database.getAlbumsByArtistKey(currentArtistKey);
        // The existing adapter is emptied and refilled from the fresh list rather than replaced,
        // so the ListView keeps the same adapter.
        albumAdapter.clear();
        albumAdapter.addAll(albums);
        albumAdapter.notifyDataSetChanged();

        int totalSongs = albums.size();
        String temp = "";

        if (totalSongs > 1) {
            temp = getString(R.string.customlist_artist_album_count_multi);
        } else {
            temp = getString(R.string.customlist_artist_album_count_single);
        }

        subtitleView.setText(totalSongs + " " + temp);

        // Only the single-album case redraws the cover here: real artwork when present, otherwise
        // a generated cover from the album's first song. For any other count, the cover set in
        // onCreate stays.
        if(totalSongs == 1) {
            AlbumArt albumArt = database.getAlbumArtById("" + albums.get(0).albumId);

            if(albumArt.hasArtwork()) {
                coverImage.setImageBitmap(albumArt.getBitmap(instance));
            } else {
                String albumKey = albums.get(0).key;
                Song song = database.getFirstSongByAlbumKey(albumKey);

                coverImage.setImageBitmap(BitmapUtils.createCover(instance, song, 256, true));
            }
        }

        super.onResume();
    }
}
