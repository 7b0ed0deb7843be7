/*
 * Lists one artist's songs, where the artist key arrives in the launching Intent, with an extra
 * first row that shuffles and plays them all. onCreate loads the songs through MusicLibrary into
 * the static albumSongInfos and queueSongInfos, and into the adapter's own list with the shuffle
 * row at index 0. Taps hand one of the static lists to PlayerService.instance when that service is
 * running. A long press copies the song into selectedSongInfo, which the context-menu methods read
 * to add, queue or open its artist or album. Only list mode 0 has handlers.
 */
package com.brilelin.apps.SimpleMusicPlayer;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;

public class AllSongsActivity extends AppCompatActivity {
    /**
     * Two separate loads of the same songs. albumSongInfos is shuffled for the shuffle row, while
     * queueSongInfos keeps query order so that row position minus one indexes into it.
     */
    public static ArrayList<Song> albumSongInfos = new ArrayList<Song>();
    public static ArrayList<Song> queueSongInfos = new ArrayList<Song>();
    public static Song selectedSongInfo;

    private ArrayList<Song> songInfoList;

    private int requestedType = -1;
    /**
     * Read from the type extra. Mode 0 is the only mode the listeners and menus handle.
     */
    public static int listMode;

    private MusicLibrary database;
    public static AllSongsActivity instance;

    private SelectableSongAdapter songsAdapter;

    private int longPressPosition;
    /**
     * Holds the artist key from the extras. It stays "Unknown" without them, and the adapter's
     * list is loaded by it.
     */
    private String albumKey = "Unknown";

    @Override
    public boolean onContextItemSelected (MenuItem item) {
        if (listMode == 0) {
            switch (item.getItemId()) {
                case R.id.menu_list_add_to_song:
                    // Song actions pass type 2 with the song id as a string.
                    MediaActions.addToPlaylist(instance, 2, "" + selectedSongInfo.id);

                    return true;
                case R.id.menu_list_queue_song:
                    MediaActions.queueItems(instance, 2, "" + selectedSongInfo.id);

                    return true;
                case R.id.menu_list_artist_song:
                    MediaActions.goToArtist(instance, selectedSongInfo.artistKey);

                    return true;
                case R.id.menu_list_album_song:
                    MediaActions.goToAlbum(instance, selectedSongInfo.albumKey);

                    return true;
                default: {
                    return super.onContextItemSelected(item);
                }
            }
        } else {
            return super.onContextItemSelected(item);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_songs);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        instance = this;
        database = new MusicLibrary(this);

        Bundle extras = getIntent().getExtras();

        if(extras != null) {
            // Bundle.getInt returns 0 when the key is absent, so an Intent without a type extra
            // still selects mode 0.
            this.listMode  = extras.getInt("com.brilelin.apps.SimpleMusicPlayer.PARCEL_TYPE_KEY");

            switch (this.listMode) {
                case 0 : {
                    String titleKey = extras.getString("com.brilelin.apps.SimpleMusicPlayer.PARCEL_OBJECT_KEY");

                    // The lists are cleared first, so a missing key leaves them empty instead of
                    // holding the previous artist's songs.
                    albumSongInfos.clear();
                    queueSongInfos.clear();

                    if (titleKey != null) {
                        albumSongInfos = database.getSongsByArtistKey(titleKey);
                        queueSongInfos = database.getSongsByArtistKey(titleKey);
                    }

                    if (albumSongInfos.size() > 0) {
                        // The toolbar title comes from the album field of the first song.
                        getSupportActionBar().setTitle(albumSongInfos.get(0).album);
                    }

                    this.requestedType = this.listMode;
                    this.albumKey = titleKey;
                    break;
                }
            }
        }

        final ListView listView = (ListView) findViewById(R.id.my_list);
        songInfoList = new ArrayList<Song>();

        // The adapter gets its own third load, separate from the two static lists.
        songInfoList = database.getSongsByArtistKey(albumKey);
        // A blank Song titled with the shuffle text is placed at index 0, shifting every real song
        // down by one row.
        Song newSong = new Song();
        newSong.title = instance.getString(R.string.shuffle_all_song);
        songInfoList.add(0, newSong);

        songsAdapter = new SelectableSongAdapter(instance, songInfoList, 9);

        listView.setAdapter(songsAdapter);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ViewTreeObserver observer = listView.getViewTreeObserver();
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                @SuppressWarnings("deprecation")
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

        listView.setVerticalFadingEdgeEnabled(false);
        registerForContextMenu(listView);

        listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> adapter, View v, int position, long id) {
                // Row 0 shuffles albumSongInfos in place and plays it from index 0. Any other row
                // plays queueSongInfos from position - 1, so row 3 starts at index 2. Nothing
                // plays when PlayerService.instance is null.
                if (position == 0) {
                    Collections.shuffle(albumSongInfos);

                    if (PlayerService.instance != null) {
                        PlayerService.instance.setPlaylistAndPlay(albumSongInfos, 0);
                    }
                } else {
                    if (PlayerService.instance != null) {
                        PlayerService.instance.setPlaylistAndPlay(queueSongInfos, position - 1);
                    }
                }
            }
        });

        listView.setOnItemLongClickListener(new android.widget.AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(android.widget.AdapterView<?> adapter, View v, int position, long id) {
                longPressPosition = position;

                switch (listMode) {
                    case 0: {
                        // A long press on row 0 returns the blank shuffle Song, which is copied
                        // the same way as a real song.
                        Song selectedItem = (Song) adapter.getItemAtPosition(position);

                        if (selectedItem != null) {
                            selectedSongInfo = new Song(
                                    selectedItem.id,
                                    selectedItem.title,
                                    selectedItem.artist,
                                    selectedItem.artistKey,
                                    selectedItem.album,
                                    selectedItem.albumKey,
                                    selectedItem.year,
                                    selectedItem.track,
                                    selectedItem.duration,
                                    selectedItem.path);
                        }
                    } break;
                }

                // Returning false lets the long press go on to open the context menu registered in
                // onCreate.
                return false;
            }
        });
    }

    @Override
    public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // A song whose id is -1 gets no header or menu items. This method reads selectedSongInfo,
        // so it expects the long-click listener to have set it first.
        if(selectedSongInfo.id != -1) {
            if(selectedSongInfo.title.equals("")) {
                menu.setHeaderTitle(R.string.unknown);
            } else {
                menu.setHeaderTitle(selectedSongInfo.title);
            }

            super.onCreateContextMenu(menu, v, menuInfo);
            int id = v.getId();

            if (listMode == 0) {
                if (id == R.id.my_list) {
                    instance.getMenuInflater().inflate(R.menu.menu_list_song, menu);
                }
            }
        }
    }
}
