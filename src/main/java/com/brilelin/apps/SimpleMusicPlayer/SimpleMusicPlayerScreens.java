package com.brilelin.apps.SimpleMusicPlayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Static holder shared by the library and player screens. The fragments read libraryActivity,
 * playerActivity and library directly, so the matching setter must run before any fragment builds
 * its view.
 */
public final class SimpleMusicPlayerScreens {
    public static PlayerActivity playerActivity;

    private static MusicLibrary library;
    public static com.brilelin.apps.SimpleMusicPlayer.ExLibraryActivity libraryActivity;
    // Copies of the items last long-pressed, read by the context menus
    public static com.brilelin.apps.SimpleMusicPlayer.Album selectedAlbum;
    public static Playlist selectedPlaylist;
    public static com.brilelin.apps.SimpleMusicPlayer.Artist selectedArtist;
    public static PathInfo selectedFolder;
    public static Song selectedSong;
    public static SelectableSongAdapter songAdapter;
    public static SongListAdapter albumAdapter;
    public static PlaylistAdapter playlistAdapter;
    public static ArtistListAdapter artistAdapter;
    public static FolderAdapter folderAdapter;

    static {
        SimpleMusicPlayerScreens.playerActivity = null;
        SimpleMusicPlayerScreens.libraryActivity = null;
    }
    public static void setLibraryActivity(final com.brilelin.apps.SimpleMusicPlayer.ExLibraryActivity libraryActivity) {
        SimpleMusicPlayerScreens.libraryActivity = libraryActivity;
        // This replaces the shared library with one bound to this activity. Whichever setter ran
        // last decides the context every fragment queries.
        SimpleMusicPlayerScreens.library = new MusicLibrary(SimpleMusicPlayerScreens.libraryActivity);
    }

    public static void setPlayerActivity(final PlayerActivity playerActivity) {
        SimpleMusicPlayerScreens.playerActivity = playerActivity;
        // This also replaces the library created by setLibraryActivity, so the most recent
        // caller's context wins.
        SimpleMusicPlayerScreens.library = new MusicLibrary(SimpleMusicPlayerScreens.playerActivity);
    }

    public static final class LoadingFragment extends android.support.v4.app.Fragment {
        @Override
        public final View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle savedInstanceState) {
            return layoutInflater.inflate(com.brilelin.apps.SimpleMusicPlayer.R.layout.fragment_loading, viewGroup, false);
        }
    }

    public static final class CoverFragment extends android.support.v4.app.Fragment {
        /**
         * The song fields travel in the fragment's arguments bundle under fixed keys. The
         * view-building method reads the same keys back, so a renamed key here must be renamed
         * there too.
         */
        public static CoverFragment newInstance(final Song song) {
            final CoverFragment fragment = new CoverFragment();
            final Bundle bundle = new Bundle();
            bundle.putString("album_name", song.album);
            bundle.putString("album_key", song.albumKey);
            bundle.putString("song_path", song.path);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public final View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle savedInstanceState) {
            final String string = this.getArguments().getString("album_name");
            final String string2 = this.getArguments().getString("album_key");
            final String string3 = this.getArguments().getString("song_path");
            final View inflate = layoutInflater.inflate(com.brilelin.apps.SimpleMusicPlayer.R.layout.fragment_cover, viewGroup, false);
            final ImageView imageView = (ImageView)inflate.findViewById(com.brilelin.apps.SimpleMusicPlayer.R.id.corrousel_cover);
            // This needs playerActivity to be set, because it supplies both the "no media" label
            // and the context for the art loader.
            final String string4 = SimpleMusicPlayerScreens.playerActivity.getString(com.brilelin.apps.SimpleMusicPlayer.R.string.nomedia);
            AlbumArt albumArt = new AlbumArt();
            // The art lookup by key runs only for a real album name and a known, non-empty key.
            // Otherwise albumArt stays a fresh AlbumArt, and the check below falls through to the
            // embedded-art branch.
            if (!string4.equals(string) && !string.equals("") && !string2.equals("Unknown") && !string2.equals("")) {
                albumArt = SimpleMusicPlayerScreens.library.getAlbumArtByKey(string2);
            }
            // The default bitmap is shown at once so the view is never blank while the loader runs
            // in the background.
            imageView.setImageBitmap(AlbumArt.getDefaultBitmap(SimpleMusicPlayerScreens.playerActivity));
            if (albumArt.hasArtwork()) {
                // Artwork known to the library is loaded by album id. The second argument selects
                // the loader's mode.
                new AlbumArtLoader(imageView, SimpleMusicPlayerScreens.playerActivity).execute(new String[] { String.valueOf(albumArt.albumId), "AlbumCover" });
            }
            else {
                // Without library artwork, the loader is given the song's file path and asked for
                // its embedded picture instead.
                new AlbumArtLoader(imageView, SimpleMusicPlayerScreens.playerActivity).execute(new String[] { string3, "AlbumCoverEmbeddedBig" });
            }
            return inflate;
        }
    }

    @SuppressLint({ "NewApi" })
    public static final class SongsFragment extends android.support.v4.app.Fragment
    {
        // This holds the same list the song adapter was built from.
        ArrayList<Song> songs;

        int longPressPosition;

        @Override
        public final View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle savedInstanceState) {
            final View inflate = layoutInflater.inflate(com.brilelin.apps.SimpleMusicPlayer.R.layout.fragment_list, viewGroup, false);
            final ListView listView = (ListView)inflate.findViewById(com.brilelin.apps.SimpleMusicPlayer.R.id.my_list);
            // One loadSongs result is used both as this fragment's list and as the shared
            // adapter's data, so both refer to the same rows.
            SimpleMusicPlayerScreens.songAdapter = new SelectableSongAdapter(SimpleMusicPlayerScreens.libraryActivity, this.songs = SimpleMusicPlayerScreens.library.loadSongs(), 2);
            listView.setAdapter(SimpleMusicPlayerScreens.songAdapter);
            if (Build.VERSION.SDK_INT >= 19) {
                // From API 19, fast scroll is switched on only after the first layout pass, and
                // the listener removes itself so this runs once.
                listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public final void onGlobalLayout() {
                        listView.setFastScrollEnabled(true);
                        if (Build.VERSION.SDK_INT >= 16) {
                            listView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            return;
                        }
                        listView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                });
            }
            else {
                listView.setFastScrollEnabled(true);
            }
            // The fading edge and the scrolling and animation caches are turned off on every list
            // in this file.
            listView.setVerticalFadingEdgeEnabled(false);
            listView.setScrollingCacheEnabled(false);
            listView.setAnimationCacheEnabled(false);
            // The fragment itself builds the context menu, using whatever the long-press listener
            // stored last.
            listView.setOnCreateContextMenuListener(this);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public final void onItemClick(final AdapterView<?> adapterView, final View view, final int n, final long n2) {
                    // While search is expanded, only the tapped song is played, as a one-item list
                    // starting at index 0.
                    if (SimpleMusicPlayerScreens.libraryActivity.searchExpanded) {
                        final Song playingSong = (Song)adapterView.getItemAtPosition(n);
                        if (playingSong != null && SimpleMusicPlayerScreens.playerActivity.service != null) {
                            final ArrayList<Song> list = new ArrayList<Song>();
                            list.add(playingSong);
                            SimpleMusicPlayerScreens.playerActivity.service.setPlaylistAndPlay(list, 0);
                        }
                    }
                    else if (SimpleMusicPlayerScreens.playerActivity.service != null) {
                        // Here the click position is used directly as an index into
                        // MusicLibrary.songs. This assumes that list has the same order as the
                        // adapter rows.
                        if (MusicLibrary.songs.size() > 0) {
                            SimpleMusicPlayerScreens.playerActivity.service.setPlaylistAndPlay(MusicLibrary.songs, n);
                            return;
                        }
                        // If the shared list is empty, the songs are reloaded and the same
                        // position is used as the start index.
                        SimpleMusicPlayerScreens.playerActivity.service.setPlaylistAndPlay(SimpleMusicPlayerScreens.library.loadSongs(), n);
                    }
                }
            });
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public final boolean onItemLongClick(final AdapterView<?> adapterView, final View view, final int i, final long n) {
                    final Song song = (Song)adapterView.getItemAtPosition(i);
                    if (song != null) {
                        // The long-press listener runs before the context menu is built, so
                        // selectedSong is already set when onCreateContextMenu reads it.
                        SongsFragment.this.longPressPosition = i;
                        // A new Song is stored with the same fields, so the menu works on its own
                        // instance rather than the adapter's object.
                        SimpleMusicPlayerScreens.selectedSong = new Song(song.id, song.title, song.artist, song.artistKey, song.album, song.albumKey, song.year, song.track, song.duration, song.path);
                    }
                    // Returning false leaves the long press unconsumed, so the list still goes on
                    // to open the context menu.
                    return false;
                }
            });
            // The scroll listener in the else branch is installed only below API 21.
            if (Build.VERSION.SDK_INT >= 21) {
                android.support.v4.view.ViewCompat.setNestedScrollingEnabled(listView, true);
            }
            else {
                // Collapses or expands the app bar as the list scrolls, at most every 100 ms
                listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    int lastFirstVisibleItem = 0;
                    long lastScrollTime = 0L;

                    @Override
                    public final void onScroll(final AbsListView absListView, final int lastFirstVisibleItem, final int n, final int n2) {
                        boolean b = false;
                        // Only a change in the first visible row counts as a scroll. Direction is
                        // found by comparing it with the previous value. For example, if the row
                        // goes from 3 to 4 only 50 ms after the last accepted change, nothing
                        // happens, but the stored row still becomes 4.
                        if (lastFirstVisibleItem > this.lastFirstVisibleItem) {
                            final long currentTimeMillis = System.currentTimeMillis();
                            if (currentTimeMillis - this.lastScrollTime > 100L) {
                                this.lastScrollTime = currentTimeMillis;
                                b = true;
                            }
                            if (b) {
                                SimpleMusicPlayerScreens.libraryActivity.appBarLayout.setExpanded(false, true);
                            }
                        }
                        else if (lastFirstVisibleItem < this.lastFirstVisibleItem) {
                            final long currentTimeMillis2 = System.currentTimeMillis();
                            if (currentTimeMillis2 - this.lastScrollTime > 100L) {
                                this.lastScrollTime = currentTimeMillis2;
                                b = true;
                            }
                            if (b) {
                                SimpleMusicPlayerScreens.libraryActivity.appBarLayout.setExpanded(true, true);
                            }
                        }
                        // The stored row is updated even when the time gate rejected the change,
                        // so the next call compares against the latest position.
                        this.lastFirstVisibleItem = lastFirstVisibleItem;
                    }

                    @Override
                    public final void onScrollStateChanged(final AbsListView absListView, final int n) {
                    }
                });
            }
            // The footer is added after the adapter and marked non-selectable with null data. Item
            // lookups on that row return null, and the null checks in the listeners skip it.
            listView.addFooterView(layoutInflater.inflate(com.brilelin.apps.SimpleMusicPlayer.R.layout.footer_banner_admob, null), null, false);
            return inflate;
        }

        @Override
        public final boolean onContextItemSelected(final MenuItem menuItem) {
            // True tells the menu system the item was handled. Unknown ids go to the superclass.
            final boolean b = true;
            final int itemId = menuItem.getItemId();
            if (itemId == com.brilelin.apps.SimpleMusicPlayer.R.id.menu_list_add_to_song) {
                // The song id is passed as a string together with type code 2. Albums use 1,
                // folders 3 and playlists 4, and these match the PARCEL_TYPE_KEY values used when
                // opening the detail screens.
                MediaActions.addToPlaylist(SimpleMusicPlayerScreens.libraryActivity, 2, "" + SimpleMusicPlayerScreens.selectedSong.id);
            }
            else if (itemId == com.brilelin.apps.SimpleMusicPlayer.R.id.menu_list_queue_song) {
                MediaActions.queueItems(SimpleMusicPlayerScreens.libraryActivity, 2, "" + SimpleMusicPlayerScreens.selectedSong.id);
            }
            else if (itemId == com.brilelin.apps.SimpleMusicPlayer.R.id.menu_list_artist_song) {
                MediaActions.goToArtist(SimpleMusicPlayerScreens.libraryActivity, SimpleMusicPlayerScreens.selectedSong.artistKey);
            }
            else if (itemId == com.brilelin.apps.SimpleMusicPlayer.R.id.menu_list_album_song) {
                MediaActions.goToAlbum(SimpleMusicPlayerScreens.libraryActivity, SimpleMusicPlayerScreens.selectedSong.albumKey);
            }
            else {
                return super.onContextItemSelected(menuItem);
            }
            return b;
        }

        @Override
        public final void onCreateContextMenu(final ContextMenu contextMenu, final View view, final ContextMenu.ContextMenuInfo contextMenuInfo) {
            // This assumes a song was long-pressed first. Empty titles show the generic "unknown"
            // header.
            if (SimpleMusicPlayerScreens.selectedSong.title.equals("")) {
                contextMenu.setHeaderTitle(com.brilelin.apps.SimpleMusicPlayer.R.string.unknown);
            }
            else {
                contextMenu.setHeaderTitle(SimpleMusicPlayerScreens.selectedSong.title);
            }
            // The menu items are added only for the list view that this fragment created.
            super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
            if (view.getId() == com.brilelin.apps.SimpleMusicPlayer.R.id.my_list) {
                SimpleMusicPlayerScreens.libraryActivity.getMenuInflater().inflate(com.brilelin.apps.SimpleMusicPlayer.R.menu.menu_list_song, contextMenu);
            }
        }
    }

    @SuppressLint({ "NewApi" })
    public static final class AlbumsFragment extends android.support.v4.app.Fragment
    {
        ArrayList<com.brilelin.apps.SimpleMusicPlayer.Album> albums;

        int longPressPosition;

        @Override
        public final View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle savedInstanceState) {
            final View inflate = layoutInflater.inflate(com.brilelin.apps.SimpleMusicPlayer.R.layout.fragment_list, viewGroup, false);
            final ListView listView = (ListView)inflate.findViewById(com.brilelin.apps.SimpleMusicPlayer.R.id.my_list);
            final MusicLibrary musicLibrary = SimpleMusicPlayerScreens.library;
            // The shared static album list is cleared and refilled in place. Any other holder of
            // MusicLibrary.albums sees the new contents, and the adapter below receives that same
            // instance.
            MusicLibrary.albums.clear();
            final Cursor query = musicLibrary.context.getContentResolver().query(musicLibrary.audioUri, musicLibrary.albumColumns, musicLibrary.albumGroupSelection, null, musicLibrary.albumOrder);
            ArrayList<com.brilelin.apps.SimpleMusicPlayer.Album> albums;
            // A null cursor leaves the list empty rather than failing, so the adapter then shows
            // no albums.
            if (query == null) {
                albums = MusicLibrary.albums;
            }
            else {
                while (query.moveToNext()) {
                    // The column indexes 0 to 5 must follow the order of albumColumns. Reordering
                    // that array would silently mix up the fields.
                    MusicLibrary.albums.add(new com.brilelin.apps.SimpleMusicPlayer.Album(query.getLong(0), query.getString(1), query.getString(2), query.getString(3), query.getString(4), query.getString(5)));
                }
                // The cursor is closed only after every row has been copied into Album objects.
                query.close();
                albums = MusicLibrary.albums;
            }
            SimpleMusicPlayerScreens.albumAdapter = new SongListAdapter(SimpleMusicPlayerScreens.libraryActivity, this.albums = albums);
            listView.setAdapter(SimpleMusicPlayerScreens.albumAdapter);
            if (Build.VERSION.SDK_INT >= 19) {
                listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public final void onGlobalLayout() {
                        listView.setFastScrollEnabled(true);
                        if (Build.VERSION.SDK_INT >= 16) {
                            listView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            return;
                        }
                        listView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                });
            }
            else {
                listView.setFastScrollEnabled(true);
            }
            listView.setVerticalFadingEdgeEnabled(false);
            listView.setScrollingCacheEnabled(false);
            listView.setAnimationCacheEnabled(false);
            listView.setOnCreateContextMenuListener(this);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public final void onItemClick(final AdapterView<?> adapterView, final View view, final int n, final long n2) {
                    final com.brilelin.apps.SimpleMusicPlayer.Album album = (com.brilelin.apps.SimpleMusicPlayer.Album)adapterView.getItemAtPosition(n);
                    if (album != null) {
                        final String key = album.key;
                        final Intent intent = new Intent(SimpleMusicPlayerScreens.libraryActivity, SongsDetailActivity.class);
                        // Type 1 with the album key tells the detail screen to list that album's
                        // songs.
                        intent.putExtra("com.brilelin.apps.SimpleMusicPlayer.PARCEL_TYPE_KEY", 1);
                        intent.putExtra("com.brilelin.apps.SimpleMusicPlayer.PARCEL_OBJECT_KEY", key);
                        AlbumsFragment.this.startActivity(intent);
                    }
                }
            });
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public final boolean onItemLongClick(final AdapterView<?> adapterView, final View view, final int i, final long n) {
                    final com.brilelin.apps.SimpleMusicPlayer.Album album = (com.brilelin.apps.SimpleMusicPlayer.Album)adapterView.getItemAtPosition(i);
                    if (album != null) {
                        AlbumsFragment.this.longPressPosition = i;
                        // The stored copy is built from the same six fields as the cursor rows
                        // above.
                        SimpleMusicPlayerScreens.selectedAlbum = new com.brilelin.apps.SimpleMusicPlayer.Album(album.albumId, album.title, album.key, album.artist, album.artwork, album.artistKey);
                    }
                    return false;
                }
            });
            if (Build.VERSION.SDK_INT >= 21) {
                android.support.v4.view.ViewCompat.setNestedScrollingEnabled(listView, true);
            }
            else {
                // Collapses or expands the app bar as the list scrolls, at most every 100 ms
                listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    int lastFirstVisibleItem = 0;
                    long lastScrollTime = 0L;

                    @Override
                    public final void onScroll(final AbsListView absListView, final int lastFirstVisibleItem, final int n, final int n2) {
                        boolean b = false;
                        if (lastFirstVisibleItem > this.lastFirstVisibleItem) {
                            final long currentTimeMillis = System.currentTimeMillis();
                            if (currentTimeMillis - this.lastScrollTime > 100L) {
                                this.lastScrollTime = currentTimeMillis;
                                b = true;
                            }
                            if (b) {
                                SimpleMusicPlayerScreens.libraryActivity.appBarLayout.setExpanded(false, true);
                            }
                        }
                        else if (lastFirstVisibleItem < this.lastFirstVisibleItem) {
                            final long currentTimeMillis2 = System.currentTimeMillis();
                            if (currentTimeMillis2 - this.lastScrollTime > 100L) {
                                this.lastScrollTime = currentTimeMillis2;
                                b = true;
                            }
                            if (b) {
                                SimpleMusicPlayerScreens.libraryActivity.appBarLayout.setExpanded(true, true);
                            }
                        }
                        this.lastFirstVisibleItem = lastFirstVisibleItem;
                    }

                    @Override
                    public final void onScrollStateChanged(final AbsListView absListView, final int n) {
                    }
                });
            }
            listView.addFooterView(layoutInflater.inflate(com.brilelin.apps.SimpleMusicPlayer.R.layout.footer_banner_admob, null), null, false);
            return inflate;
        }

        @Override
        public final boolean onContextItemSelected(final MenuItem menuItem) {
            final boolean b = true;
            final int itemId = menuItem.getItemId();
            if (itemId == com.brilelin.apps.SimpleMusicPlayer.R.id.menu_list_add_to_album) {
                // Albums are identified by key here, not by id.
                MediaActions.addToPlaylist(SimpleMusicPlayerScreens.libraryActivity, 1, SimpleMusicPlayerScreens.selectedAlbum.key);
            }
            else if (itemId == com.brilelin.apps.SimpleMusicPlayer.R.id.menu_list_queue_album) {
                MediaActions.queueItems(SimpleMusicPlayerScreens.libraryActivity, 1, SimpleMusicPlayerScreens.selectedAlbum.key);
            }
            else if (itemId == com.brilelin.apps.SimpleMusicPlayer.R.id.menu_list_artist_album) {
                MediaActions.goToArtist(SimpleMusicPlayerScreens.libraryActivity, SimpleMusicPlayerScreens.selectedAlbum.artwork);
            }
            else {
                return super.onContextItemSelected(menuItem);
            }
            return b;
        }

        @Override
        public final void onCreateContextMenu(final ContextMenu contextMenu, final View view, final ContextMenu.ContextMenuInfo contextMenuInfo) {
            if (SimpleMusicPlayerScreens.selectedAlbum.title.equals("")) {
                contextMenu.setHeaderTitle(com.brilelin.apps.SimpleMusicPlayer.R.string.unknown);
            }
            else {
                contextMenu.setHeaderTitle(SimpleMusicPlayerScreens.selectedAlbum.title);
            }
            super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
            if (view.getId() == com.brilelin.apps.SimpleMusicPlayer.R.id.my_list) {
                SimpleMusicPlayerScreens.libraryActivity.getMenuInflater().inflate(com.brilelin.apps.SimpleMusicPlayer.R.menu.menu_list_album, contextMenu);
            }
        }
    }

    @SuppressLint({ "NewApi" })
    public static final class ArtistsFragment extends android.support.v4.app.Fragment
    {
        ArrayList<com.brilelin.apps.SimpleMusicPlayer.Artist> artists;
        int longPressPosition;

        @Override
        public final View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle savedInstanceState) {
            final View inflate = layoutInflater.inflate(com.brilelin.apps.SimpleMusicPlayer.R.layout.fragment_list, viewGroup, false);
            final ListView listView = (ListView)inflate.findViewById(com.brilelin.apps.SimpleMusicPlayer.R.id.my_list);
            final MusicLibrary musicLibrary = SimpleMusicPlayerScreens.library;
            // Like the albums list, the static artists list is cleared and refilled in place. A
            // null cursor leaves it empty.
            MusicLibrary.artists.clear();
            final Cursor query = musicLibrary.context.getContentResolver().query(musicLibrary.audioUri, musicLibrary.artistColumns, musicLibrary.artistGroupSelection, null, musicLibrary.artistOrder);
            ArrayList<com.brilelin.apps.SimpleMusicPlayer.Artist> artists;
            if (query == null) {
                artists = MusicLibrary.artists;
            }
            else {
                while (query.moveToNext()) {
                    // The column indexes 0 to 3 must follow artistColumns. Index 3 is read as an
                    // int track count.
                    MusicLibrary.artists.add(new com.brilelin.apps.SimpleMusicPlayer.Artist(query.getLong(0), query.getString(1), query.getString(2), query.getInt(3)));
                }
                query.close();
                artists = MusicLibrary.artists;
            }
            SimpleMusicPlayerScreens.artistAdapter = new ArtistListAdapter(SimpleMusicPlayerScreens.libraryActivity, this.artists = artists);
            listView.setAdapter(SimpleMusicPlayerScreens.artistAdapter);
            if (Build.VERSION.SDK_INT >= 19) {
                listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public final void onGlobalLayout() {
                        listView.setFastScrollEnabled(true);
                        if (Build.VERSION.SDK_INT >= 16) {
                            listView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            return;
                        }
                        listView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                });
            }
            else {
                listView.setFastScrollEnabled(true);
            }
            listView.setVerticalFadingEdgeEnabled(false);
            listView.setScrollingCacheEnabled(false);
            listView.setAnimationCacheEnabled(false);
            listView.setOnCreateContextMenuListener(this);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public final void onItemClick(final AdapterView<?> adapterView, final View view, final int n, final long n2) {
                    final com.brilelin.apps.SimpleMusicPlayer.Artist artist = (com.brilelin.apps.SimpleMusicPlayer.Artist)adapterView.getItemAtPosition(n);
                    if (artist != null) {
                        final String key = artist.key;
                        final Intent intent = new Intent(SimpleMusicPlayerScreens.libraryActivity, AlbumsDetailActivity.class);
                        // Type 0 with the artist key opens the artist's albums rather than a song
                        // list.
                        intent.putExtra("com.brilelin.apps.SimpleMusicPlayer.PARCEL_TYPE_KEY", 0);
                        intent.putExtra("com.brilelin.apps.SimpleMusicPlayer.PARCEL_OBJECT_KEY", key);
                        ArtistsFragment.this.startActivity(intent);
                    }
                }
            });
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public final boolean onItemLongClick(final AdapterView<?> adapterView, final View view, final int i, final long n) {
                    final com.brilelin.apps.SimpleMusicPlayer.Artist artist = (com.brilelin.apps.SimpleMusicPlayer.Artist)adapterView.getItemAtPosition(i);
                    if (artist != null) {
                        ArtistsFragment.this.longPressPosition = i;
                        SimpleMusicPlayerScreens.selectedArtist = new com.brilelin.apps.SimpleMusicPlayer.Artist(artist.artistId, artist.name, artist.key, artist.trackCount);
                    }
                    return false;
                }
            });
            if (Build.VERSION.SDK_INT >= 21) {
                android.support.v4.view.ViewCompat.setNestedScrollingEnabled(listView, true);
            }
            else {
                // Collapses or expands the app bar as the list scrolls, at most every 100 ms
                listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    int lastFirstVisibleItem = 0;
                    long lastScrollTime = 0L;

                    @Override
                    public final void onScroll(final AbsListView absListView, final int lastFirstVisibleItem, final int n, final int n2) {
                        boolean b = false;
                        if (lastFirstVisibleItem > this.lastFirstVisibleItem) {
                            final long currentTimeMillis = System.currentTimeMillis();
                            if (currentTimeMillis - this.lastScrollTime > 100L) {
                                this.lastScrollTime = currentTimeMillis;
                                b = true;
                            }
                            if (b) {
                                SimpleMusicPlayerScreens.libraryActivity.appBarLayout.setExpanded(false, true);
                            }
                        }
                        else if (lastFirstVisibleItem < this.lastFirstVisibleItem) {
                            final long currentTimeMillis2 = System.currentTimeMillis();
                            if (currentTimeMillis2 - this.lastScrollTime > 100L) {
                                this.lastScrollTime = currentTimeMillis2;
                                b = true;
                            }
                            if (b) {
                                SimpleMusicPlayerScreens.libraryActivity.appBarLayout.setExpanded(true, true);
                            }
                        }
                        this.lastFirstVisibleItem = lastFirstVisibleItem;
                    }

                    @Override
                    public final void onScrollStateChanged(final AbsListView absListView, final int n) {
                    }
                });
            }
            listView.addFooterView(layoutInflater.inflate(com.brilelin.apps.SimpleMusicPlayer.R.layout.footer_banner_admob, null), null, false);
            return inflate;
        }

        @Override
        public final boolean onContextItemSelected(final MenuItem menuItem) {
            if (menuItem.getItemId() == com.brilelin.apps.SimpleMusicPlayer.R.id.menu_list_artist_artist) {
                MediaActions.goToArtist(SimpleMusicPlayerScreens.libraryActivity, SimpleMusicPlayerScreens.selectedArtist.key);
                return true;
            }
            return super.onContextItemSelected(menuItem);
        }

        @Override
        public final void onCreateContextMenu(final ContextMenu contextMenu, final View view, final ContextMenu.ContextMenuInfo contextMenuInfo) {
            if (SimpleMusicPlayerScreens.selectedArtist.name.equals("")) {
                contextMenu.setHeaderTitle(com.brilelin.apps.SimpleMusicPlayer.R.string.unknown);
            }
            else {
                contextMenu.setHeaderTitle(SimpleMusicPlayerScreens.selectedArtist.name);
            }
            super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
            if (view.getId() == com.brilelin.apps.SimpleMusicPlayer.R.id.my_list) {
                SimpleMusicPlayerScreens.libraryActivity.getMenuInflater().inflate(com.brilelin.apps.SimpleMusicPlayer.R.menu.menu_list_artist, contextMenu);
            }
        }
    }

    @SuppressLint({ "NewApi" })
    public static final class PlaylistsFragment extends android.support.v4.app.Fragment
    {
        @Override
        public final View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle savedInstanceState) {
            final View inflate = layoutInflater.inflate(com.brilelin.apps.SimpleMusicPlayer.R.layout.fragment_list, viewGroup, false);
            final ListView listView = (ListView)inflate.findViewById(com.brilelin.apps.SimpleMusicPlayer.R.id.my_list);
            // Playlists are reloaded every time this view is created.
            SimpleMusicPlayerScreens.playlistAdapter = new PlaylistAdapter(SimpleMusicPlayerScreens.libraryActivity, SimpleMusicPlayerScreens.library.loadPlaylists());
            listView.setAdapter(SimpleMusicPlayerScreens.playlistAdapter);
            if (Build.VERSION.SDK_INT >= 19) {
                listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public final void onGlobalLayout() {
                        listView.setFastScrollEnabled(true);
                        if (Build.VERSION.SDK_INT >= 16) {
                            listView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            return;
                        }
                        listView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                });
            }
            else {
                listView.setFastScrollEnabled(true);
            }
            listView.setVerticalFadingEdgeEnabled(false);
            listView.setScrollingCacheEnabled(false);
            listView.setAnimationCacheEnabled(false);
            listView.setOnCreateContextMenuListener(this);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public final void onItemClick(final AdapterView<?> adapterView, final View view, final int n, final long n2) {
                    final Playlist playlist = (Playlist)adapterView.getItemAtPosition(n);
                    if (playlist != null) {
                        // The playlist id is sent as a string.
                        final String string = "" + playlist.id;
                        // The first row opens the screen for creating a new playlist
                        if (n == 0) {
                            PlaylistsFragment.this.startActivity(new Intent(SimpleMusicPlayerScreens.libraryActivity, CreatePlayListActivity.class));
                            return;
                        }
                        final Intent intent = new Intent(SimpleMusicPlayerScreens.libraryActivity, SongsDetailActivity.class);
                        intent.putExtra("com.brilelin.apps.SimpleMusicPlayer.PARCEL_TYPE_KEY", 4);
                        intent.putExtra("com.brilelin.apps.SimpleMusicPlayer.PARCEL_OBJECT_KEY", string);
                        PlaylistsFragment.this.startActivity(intent);
                    }
                }
            });
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public final boolean onItemLongClick(final AdapterView<?> adapterView, final View view, final int n, final long n2) {
                    final Playlist playlist = (Playlist)adapterView.getItemAtPosition(n);
                    if (playlist != null) {
                        // Only id, name and source are copied. The context menu below depends on
                        // the id of this copy.
                        SimpleMusicPlayerScreens.selectedPlaylist = new Playlist(playlist.id, playlist.name, playlist.source);
                    }
                    return false;
                }
            });
            if (Build.VERSION.SDK_INT >= 21) {
                android.support.v4.view.ViewCompat.setNestedScrollingEnabled(listView, true);
            }
            else {
                // Collapses or expands the app bar as the list scrolls, at most every 100 ms
                listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    int lastFirstVisibleItem = 0;
                    long lastScrollTime = 0L;

                    @Override
                    public final void onScroll(final AbsListView absListView, final int lastFirstVisibleItem, final int n, final int n2) {
                        boolean b = false;
                        if (lastFirstVisibleItem > this.lastFirstVisibleItem) {
                            final long currentTimeMillis = System.currentTimeMillis();
                            if (currentTimeMillis - this.lastScrollTime > 100L) {
                                this.lastScrollTime = currentTimeMillis;
                                b = true;
                            }
                            if (b) {
                                SimpleMusicPlayerScreens.libraryActivity.appBarLayout.setExpanded(false, true);
                            }
                        }
                        else if (lastFirstVisibleItem < this.lastFirstVisibleItem) {
                            final long currentTimeMillis2 = System.currentTimeMillis();
                            if (currentTimeMillis2 - this.lastScrollTime > 100L) {
                                this.lastScrollTime = currentTimeMillis2;
                                b = true;
                            }
                            if (b) {
                                SimpleMusicPlayerScreens.libraryActivity.appBarLayout.setExpanded(true, true);
                            }
                        }
                        this.lastFirstVisibleItem = lastFirstVisibleItem;
                    }

                    @Override
                    public final void onScrollStateChanged(final AbsListView absListView, final int n) {
                    }
                });
            }
            listView.addFooterView(layoutInflater.inflate(com.brilelin.apps.SimpleMusicPlayer.R.layout.footer_banner_admob, null), null, false);
            return inflate;
        }

        @Override
        public final boolean onContextItemSelected(final MenuItem menuItem) {
            final boolean b = true;
            final int itemId = menuItem.getItemId();
            if (itemId == com.brilelin.apps.SimpleMusicPlayer.R.id.menu_list_queue_playlist) {
                MediaActions.queueItems(SimpleMusicPlayerScreens.libraryActivity, 4, "" + SimpleMusicPlayerScreens.selectedPlaylist.id);
            }
            else if (itemId == com.brilelin.apps.SimpleMusicPlayer.R.id.menu_list_edit_playlist) {
                final Activity libraryActivity = SimpleMusicPlayerScreens.libraryActivity;
                final long id = SimpleMusicPlayerScreens.selectedPlaylist.id;
                final Intent intent = new Intent(libraryActivity, EditPlayListActivity.class);
                intent.putExtra("com.brilelin.apps.SimpleMusicPlayer.PARCEL_OBJECT_KEY", id);
                libraryActivity.startActivity(intent);
            }
            else if (itemId == com.brilelin.apps.SimpleMusicPlayer.R.id.menu_list_rename_playlist) {
                final Activity libraryActivity2 = SimpleMusicPlayerScreens.libraryActivity;
                final String name = SimpleMusicPlayerScreens.selectedPlaylist.name;
                final PlaylistEditor playlistEditor = new PlaylistEditor(libraryActivity2);
                // The shared MediaActions library is replaced before the dialog is shown, so its
                // listeners work against this activity.
                MediaActions.library = new MusicLibrary(libraryActivity2);
                final String string = libraryActivity2.getString(com.brilelin.apps.SimpleMusicPlayer.R.string.playlist_rename) + " " + name;
                final AlertDialog.Builder alertDialog$Builder = new AlertDialog.Builder(libraryActivity2);
                alertDialog$Builder.setTitle(string);
                final EditText editText = new EditText(libraryActivity2);
                // Input type 1 is a plain text class, so the keyboard offers ordinary text for the
                // new name.
                editText.setInputType(1);
                alertDialog$Builder.setView(editText);
                // The listener receives the old name so it can find the playlist to rename.
                alertDialog$Builder.setPositiveButton(com.brilelin.apps.SimpleMusicPlayer.R.string.string_ok, new MediaActions.RenamePlaylistListener(editText, playlistEditor, name));
                alertDialog$Builder.setNegativeButton(com.brilelin.apps.SimpleMusicPlayer.R.string.string_cancel, new MediaActions.CancelRenameListener());
                alertDialog$Builder.show();
            }
            else if (itemId == com.brilelin.apps.SimpleMusicPlayer.R.id.menu_list_delete_playlist) {
                final Activity libraryActivity3 = SimpleMusicPlayerScreens.libraryActivity;
                final String name2 = SimpleMusicPlayerScreens.selectedPlaylist.name;
                final PlaylistEditor playlistEditor2 = new PlaylistEditor(libraryActivity3);
                MediaActions.library = new MusicLibrary(libraryActivity3);
                final String string2 = libraryActivity3.getString(com.brilelin.apps.SimpleMusicPlayer.R.string.playlist_delete) + " " + name2 + "?";
                final AlertDialog.Builder alertDialog$Builder2 = new AlertDialog.Builder(libraryActivity3);
                alertDialog$Builder2.setTitle(string2);
                // Deletion happens only when the dialog is confirmed. Cancel does nothing, through
                // its own listener.
                alertDialog$Builder2.setPositiveButton(com.brilelin.apps.SimpleMusicPlayer.R.string.string_ok, new MediaActions.DeletePlaylistListener(playlistEditor2, name2));
                alertDialog$Builder2.setNegativeButton(com.brilelin.apps.SimpleMusicPlayer.R.string.string_cancel, new MediaActions.CancelDeleteListener());
                alertDialog$Builder2.show();
            }
            else {
                return super.onContextItemSelected(menuItem);
            }
            return b;
        }

        @Override
        public final void onCreateContextMenu(final ContextMenu contextMenu, final View view, final ContextMenu.ContextMenuInfo contextMenuInfo) {
            // A selected playlist with id -1 gets no header and no menu items, so no context menu
            // actions are offered for it.
            if (SimpleMusicPlayerScreens.selectedPlaylist.id != -1L) {
                if (SimpleMusicPlayerScreens.selectedPlaylist.name.equals("")) {
                    contextMenu.setHeaderTitle(com.brilelin.apps.SimpleMusicPlayer.R.string.unknown);
                }
                else {
                    contextMenu.setHeaderTitle(SimpleMusicPlayerScreens.selectedPlaylist.name);
                }
                super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
                if (view.getId() == com.brilelin.apps.SimpleMusicPlayer.R.id.my_list) {
                    SimpleMusicPlayerScreens.libraryActivity.getMenuInflater().inflate(com.brilelin.apps.SimpleMusicPlayer.R.menu.menu_list_playlist, contextMenu);
                }
            }
        }
    }

    @SuppressLint({ "NewApi" })
    public static final class FoldersFragment extends android.support.v4.app.Fragment
    {
        @Override
        public final View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle savedInstanceState) {
            final View inflate = layoutInflater.inflate(com.brilelin.apps.SimpleMusicPlayer.R.layout.fragment_list, viewGroup, false);
            final ListView listView = (ListView)inflate.findViewById(com.brilelin.apps.SimpleMusicPlayer.R.id.my_list);
            // Folders are reloaded every time this view is created.
            SimpleMusicPlayerScreens.folderAdapter = new FolderAdapter(SimpleMusicPlayerScreens.libraryActivity, SimpleMusicPlayerScreens.library.loadFolders());
            listView.setAdapter(SimpleMusicPlayerScreens.folderAdapter);
            if (Build.VERSION.SDK_INT >= 19) {
                listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public final void onGlobalLayout() {
                        listView.setFastScrollEnabled(true);
                        if (Build.VERSION.SDK_INT >= 16) {
                            listView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            return;
                        }
                        listView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                });
            }
            else {
                listView.setFastScrollEnabled(true);
            }
            listView.setVerticalFadingEdgeEnabled(false);
            listView.setScrollingCacheEnabled(false);
            listView.setAnimationCacheEnabled(false);
            listView.setOnCreateContextMenuListener(this);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public final void onItemClick(final AdapterView<?> adapterView, final View view, final int n, final long n2) {
                    final Intent intent = new Intent(SimpleMusicPlayerScreens.libraryActivity, SongsDetailActivity.class);
                    intent.putExtra("com.brilelin.apps.SimpleMusicPlayer.PARCEL_TYPE_KEY", 3);
                    // Folders are passed to the detail screen as an int, not by path: the tapped
                    // folder's position in MusicLibrary.folders, the order the detail screen
                    // loads, which a search does not change.
                    intent.putExtra("com.brilelin.apps.SimpleMusicPlayer.PARCEL_OBJECT_KEY", MusicLibrary.folders.indexOf(adapterView.getItemAtPosition(n)));
                    FoldersFragment.this.startActivity(intent);
                }
            });
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public final boolean onItemLongClick(final AdapterView<?> adapterView, final View view, final int n, final long n2) {
                    final PathInfo selectedFolder = (PathInfo)adapterView.getItemAtPosition(n);
                    if (selectedFolder != null) {
                        // Unlike the other lists, the folder object is stored by reference, not
                        // copied.
                        SimpleMusicPlayerScreens.selectedFolder = selectedFolder;
                    }
                    return false;
                }
            });
            if (Build.VERSION.SDK_INT >= 21) {
                android.support.v4.view.ViewCompat.setNestedScrollingEnabled(listView, true);
            }
            else {
                // Collapses or expands the app bar as the list scrolls, at most every 100 ms
                listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    int lastFirstVisibleItem = 0;
                    long lastScrollTime = 0L;

                    @Override
                    public final void onScroll(final AbsListView absListView, final int lastFirstVisibleItem, final int n, final int n2) {
                        boolean b = false;
                        if (lastFirstVisibleItem > this.lastFirstVisibleItem) {
                            final long currentTimeMillis = System.currentTimeMillis();
                            if (currentTimeMillis - this.lastScrollTime > 100L) {
                                this.lastScrollTime = currentTimeMillis;
                                b = true;
                            }
                            if (b) {
                                SimpleMusicPlayerScreens.libraryActivity.appBarLayout.setExpanded(false, true);
                            }
                        }
                        else if (lastFirstVisibleItem < this.lastFirstVisibleItem) {
                            final long currentTimeMillis2 = System.currentTimeMillis();
                            if (currentTimeMillis2 - this.lastScrollTime > 100L) {
                                this.lastScrollTime = currentTimeMillis2;
                                b = true;
                            }
                            if (b) {
                                SimpleMusicPlayerScreens.libraryActivity.appBarLayout.setExpanded(true, true);
                            }
                        }
                        this.lastFirstVisibleItem = lastFirstVisibleItem;
                    }

                    @Override
                    public final void onScrollStateChanged(final AbsListView absListView, final int n) {
                    }
                });
            }
            listView.addFooterView(layoutInflater.inflate(com.brilelin.apps.SimpleMusicPlayer.R.layout.footer_banner_admob, null), null, false);
            return inflate;
        }

        @Override
        public final boolean onContextItemSelected(final MenuItem menuItem) {
            final boolean b = true;
            final int itemId = menuItem.getItemId();
            if (itemId == com.brilelin.apps.SimpleMusicPlayer.R.id.menu_list_add_to_folder) {
                // Folders are identified by their full path when adding or queuing.
                MediaActions.addToPlaylist(SimpleMusicPlayerScreens.libraryActivity, 3, SimpleMusicPlayerScreens.selectedFolder.fullPath);
            }
            else if (itemId == com.brilelin.apps.SimpleMusicPlayer.R.id.menu_list_queue_folder) {
                MediaActions.queueItems(SimpleMusicPlayerScreens.libraryActivity, 3, SimpleMusicPlayerScreens.selectedFolder.fullPath);
            }
            else {
                return super.onContextItemSelected(menuItem);
            }
            return b;
        }

        @Override
        public final void onCreateContextMenu(final ContextMenu contextMenu, final View view, final ContextMenu.ContextMenuInfo contextMenuInfo) {
            // This assumes a folder was long-pressed first. An empty file name shows the generic
            // "unknown" header.
            if (SimpleMusicPlayerScreens.selectedFolder.fileName.equals("")) {
                contextMenu.setHeaderTitle(com.brilelin.apps.SimpleMusicPlayer.R.string.unknown);
            }
            else {
                contextMenu.setHeaderTitle(SimpleMusicPlayerScreens.selectedFolder.fileName);
            }
            super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
            if (view.getId() == com.brilelin.apps.SimpleMusicPlayer.R.id.my_list) {
                SimpleMusicPlayerScreens.libraryActivity.getMenuInflater().inflate(com.brilelin.apps.SimpleMusicPlayer.R.menu.menu_list_folder, contextMenu);
            }
        }
    }
}
