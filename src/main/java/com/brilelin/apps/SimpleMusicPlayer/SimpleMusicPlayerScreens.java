/*
 * Builds the library browser's list screens for songs, albums, artists, playlists and folders,
 * plus a loading placeholder and an album-cover page, all as support-library fragments that share
 * static state on this holder class. One of the two setters must run before any fragment builds
 * its view, because it stores the activity and creates the shared MusicLibrary; whichever setter
 * ran last decides which activity that library is bound to. Each list fragment loads its rows in
 * onCreateView and publishes its adapter in a static field. A long press stores the item in a
 * static selected field, and the context menu then reads that field.
 */
package com.brilelin.apps.SimpleMusicPlayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.text.InputType;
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

public final class SimpleMusicPlayerScreens {
    /**
     * Player screen. CoverFragment takes its no-media string, default bitmap and loader context
     * from it, and SongsFragment reaches the playback service through it, so it must be set before
     * those code paths run.
     */
    public static PlayerActivity playerActivity;

    /**
     * Library that every fragment queries. It stays null until one of the setters below runs, and
     * each later setter call replaces it with a new instance.
     */
    private static MusicLibrary library;
    public static ExLibraryActivity libraryActivity;
    // Copies of the items last long-pressed, read by the context menus
    public static Album selectedAlbum;
    public static Playlist selectedPlaylist;
    public static Artist selectedArtist;
    public static PathInfo selectedFolder;
    public static Song selectedSong;
    /**
     * Adapters from the most recent onCreateView of each fragment. Each time a view is built, the
     * new adapter replaces the one stored here.
     */
    public static SelectableSongAdapter songAdapter;
    public static SongListAdapter albumAdapter;
    public static PlaylistAdapter playlistAdapter;
    public static ArtistListAdapter artistAdapter;
    public static FolderAdapter folderAdapter;

    /**
     * Binds the library screens to this activity and rebuilds the shared library on it. The list
     * fragments use libraryActivity for adapters, menus, intents and the app bar, so calling this
     * is a precondition for creating them.
     */
    public static void setLibraryActivity(final ExLibraryActivity libraryActivity) {
        SimpleMusicPlayerScreens.libraryActivity = libraryActivity;
        SimpleMusicPlayerScreens.library = new MusicLibrary(SimpleMusicPlayerScreens.libraryActivity);
    }

    /**
     * Does for the player screen what setLibraryActivity does for the library screens. Both
     * setters overwrite library, so after both have run the library uses whichever activity was
     * passed last.
     */
    public static void setPlayerActivity(final PlayerActivity playerActivity) {
        SimpleMusicPlayerScreens.playerActivity = playerActivity;
        SimpleMusicPlayerScreens.library = new MusicLibrary(SimpleMusicPlayerScreens.playerActivity);
    }

    /**
     * Placeholder page that only inflates the loading layout and has no state.
     */
    public static final class LoadingFragment extends Fragment {
        @Override
        public final View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle savedInstanceState) {
            return layoutInflater.inflate(R.layout.fragment_loading, viewGroup, false);
        }
    }

    public static final class CoverFragment extends Fragment {
        /**
         * Puts the album name, album key and song path into the arguments bundle instead of
         * fields, so the values survive when the system recreates the fragment from its arguments.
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
            final String albumName = this.getArguments().getString("album_name");
            final String albumKey = this.getArguments().getString("album_key");
            final String songPath = this.getArguments().getString("song_path");
            // The view is built from the three argument strings alone; no Song object is kept by
            // the fragment.
            final View rootView = layoutInflater.inflate(R.layout.fragment_cover, viewGroup, false);
            final ImageView imageView = (ImageView)rootView.findViewById(R.id.corrousel_cover);
            final String noMedia = SimpleMusicPlayerScreens.playerActivity.getString(R.string.nomedia);
            AlbumArt albumArt = new AlbumArt();
            // Looks up stored album art only for a real album. The name must differ from the
            // no-media string and must not be empty, and the key must be neither empty nor the
            // literal Unknown. In every other case albumArt stays the freshly constructed object.
            if (!noMedia.equals(albumName) && !albumName.equals("") && !albumKey.equals("Unknown") && !albumKey.equals("")) {
                albumArt = SimpleMusicPlayerScreens.library.getAlbumArtByKey(albumKey);
            }
            // The default bitmap goes in first so the cover shows something while the asynchronous
            // loader is still running.
            imageView.setImageBitmap(AlbumArt.getDefaultBitmap(SimpleMusicPlayerScreens.playerActivity));
            // With stored artwork, the loader gets the album id as a string and the mode
            // AlbumCover. Without it, the loader gets the song's file path and the mode
            // AlbumCoverEmbeddedBig, so it works from the song file instead of the album id.
            if (albumArt.hasArtwork()) {
                new AlbumArtLoader(imageView, SimpleMusicPlayerScreens.playerActivity).execute(new String[] { String.valueOf(albumArt.albumId), "AlbumCover" });
            }
            else {
                new AlbumArtLoader(imageView, SimpleMusicPlayerScreens.playerActivity).execute(new String[] { songPath, "AlbumCoverEmbeddedBig" });
            }
            return rootView;
        }
    }

    @SuppressLint({ "NewApi" })
    public static final class SongsFragment extends Fragment
    {
        // The list given to the song adapter, as returned by loadSongs for this view.
        ArrayList<Song> songs;

        int longPressPosition;

        @Override
        public final View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle savedInstanceState) {
            final View rootView = layoutInflater.inflate(R.layout.fragment_list, viewGroup, false);
            final ListView listView = (ListView)rootView.findViewById(R.id.my_list);
            // Loads the songs, keeps them in songs and publishes the adapter in one expression.
            // The 2 passed here is also the code this fragment's menu passes to MediaActions for a
            // song.
            SimpleMusicPlayerScreens.songAdapter = new SelectableSongAdapter(SimpleMusicPlayerScreens.libraryActivity, this.songs = SimpleMusicPlayerScreens.library.loadSongs(), 2);
            listView.setAdapter(SimpleMusicPlayerScreens.songAdapter);
            // From KitKat on, fast scroll is enabled inside a global-layout listener that removes
            // itself on its first call, so it runs once and only after the list has been laid out.
            // Older systems enable it immediately.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public final void onGlobalLayout() {
                        listView.setFastScrollEnabled(true);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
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
            // Makes this fragment build the list's context menu. A long press first reaches the
            // long-click listener below, which fills selectedSong; because that listener returns
            // false, the press then goes on to open the menu that reads it.
            listView.setOnCreateContextMenuListener(this);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public final void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
                    // While search is expanded, the tapped row's Song is taken from the adapter
                    // and played as a one-song playlist starting at index 0. If that row has no
                    // Song, or the service is not bound yet, the tap does nothing.
                    if (SimpleMusicPlayerScreens.libraryActivity.searchExpanded) {
                        final Song playingSong = (Song)adapterView.getItemAtPosition(position);
                        if (playingSong != null && SimpleMusicPlayerScreens.playerActivity.service != null) {
                            final ArrayList<Song> list = new ArrayList<Song>();
                            list.add(playingSong);
                            SimpleMusicPlayerScreens.playerActivity.service.setPlaylistAndPlay(list, 0);
                        }
                    }
                    else if (SimpleMusicPlayerScreens.playerActivity.service != null) {
                        // Outside search, position is used as an index into the full song list:
                        // the cached MusicLibrary.songs if it has entries, otherwise a fresh
                        // loadSongs(). For example, tapping row 5 with 200 songs cached plays
                        // MusicLibrary.songs from index 5. With no service bound, nothing is
                        // played.
                        if (MusicLibrary.songs.size() > 0) {
                            SimpleMusicPlayerScreens.playerActivity.service.setPlaylistAndPlay(MusicLibrary.songs, position);
                            return;
                        }
                        SimpleMusicPlayerScreens.playerActivity.service.setPlaylistAndPlay(SimpleMusicPlayerScreens.library.loadSongs(), position);
                    }
                }
            });
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public final boolean onItemLongClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
                    // getItemAtPosition returns null for rows without data, such as the footer. In
                    // that case selectedSong and longPressPosition keep their earlier values.
                    final Song song = (Song)adapterView.getItemAtPosition(position);
                    if (song != null) {
                        SongsFragment.this.longPressPosition = position;
                        // Builds a new Song from each field, so the context menu acts on this
                        // separate object and not on the adapter's instance.
                        SimpleMusicPlayerScreens.selectedSong = new Song(song.id, song.title, song.artist, song.artistKey, song.album, song.albumKey, song.year, song.track, song.duration, song.path);
                    }
                    // Returning false leaves the long press unconsumed, so the list goes on to
                    // open the context menu.
                    return false;
                }
            });
            // From Lollipop on, nested scrolling lets the list's scrolling reach the parent
            // layout. Earlier versions move the app bar by hand in the listener below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ViewCompat.setNestedScrollingEnabled(listView, true);
            }
            else {
                // Collapses or expands the app bar as the list scrolls, at most every 100 ms
                listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    // Index of the first visible row at the previous callback. Comparing it with
                    // the current index tells the scroll direction.
                    int lastFirstVisibleItem = 0;
                    // Time of the last app-bar change, shared by both directions. Because it
                    // starts at 0, the first movement always passes the 100 ms check.
                    long lastScrollTime = 0L;

                    @Override
                    public final void onScroll(final AbsListView absListView, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
                        boolean scrolled = false;
                        // Trace of a downward scroll: the first visible row goes from 3 to 4 at
                        // 1000 ms, and the last change was at 850 ms. Since 150 > 100, the bar
                        // collapses and 1000 is stored. A move to row 5 at 1050 ms gives 50, so
                        // nothing changes.
                        if (firstVisibleItem > this.lastFirstVisibleItem) {
                            final long currentTimeMillis = System.currentTimeMillis();
                            if (currentTimeMillis - this.lastScrollTime > 100L) {
                                this.lastScrollTime = currentTimeMillis;
                                scrolled = true;
                            }
                            if (scrolled) {
                                SimpleMusicPlayerScreens.libraryActivity.appBarLayout.setExpanded(false, true);
                            }
                        }
                        else if (firstVisibleItem < this.lastFirstVisibleItem) {
                            // Scrolling back up expands the app bar, under the same 100 ms limit
                            // and the same shared timestamp.
                            final long currentTimeMillis = System.currentTimeMillis();
                            if (currentTimeMillis - this.lastScrollTime > 100L) {
                                this.lastScrollTime = currentTimeMillis;
                                scrolled = true;
                            }
                            if (scrolled) {
                                SimpleMusicPlayerScreens.libraryActivity.appBarLayout.setExpanded(true, true);
                            }
                        }
                        // Recorded on every callback, even when the time limit blocked a change,
                        // so direction is always judged against the latest position. An unchanged
                        // index only updates this value.
                        this.lastFirstVisibleItem = firstVisibleItem;
                    }

                    @Override
                    public final void onScrollStateChanged(final AbsListView absListView, final int scrollState) {
                    }
                });
            }
            // Adds a non-selectable footer inflated from a banner layout. Its row has null data,
            // which is why the long-press handler checks getItemAtPosition for null.
            listView.addFooterView(layoutInflater.inflate(R.layout.footer_banner_admob, null), null, false);
            return rootView;
        }

        @Override
        public final boolean onContextItemSelected(final MenuItem menuItem) {
            // Every handled item acts on selectedSong, the copy made at long press. Add and queue
            // pass its id as a decimal string with code 2, and the artist and album items navigate
            // by its artistKey or albumKey. These four return true; any other item goes to the
            // superclass.
            final int itemId = menuItem.getItemId();
            if (itemId == R.id.menu_list_add_to_song) {
                MediaActions.addToPlaylist(SimpleMusicPlayerScreens.libraryActivity, 2, "" + SimpleMusicPlayerScreens.selectedSong.id);
            }
            else if (itemId == R.id.menu_list_queue_song) {
                MediaActions.queueItems(SimpleMusicPlayerScreens.libraryActivity, 2, "" + SimpleMusicPlayerScreens.selectedSong.id);
            }
            else if (itemId == R.id.menu_list_artist_song) {
                MediaActions.goToArtist(SimpleMusicPlayerScreens.libraryActivity, SimpleMusicPlayerScreens.selectedSong.artistKey);
            }
            else if (itemId == R.id.menu_list_album_song) {
                MediaActions.goToAlbum(SimpleMusicPlayerScreens.libraryActivity, SimpleMusicPlayerScreens.selectedSong.albumKey);
            }
            else {
                return super.onContextItemSelected(menuItem);
            }
            return true;
        }

        @Override
        public final void onCreateContextMenu(final ContextMenu contextMenu, final View view, final ContextMenu.ContextMenuInfo contextMenuInfo) {
            // If the title is empty, the menu header uses the unknown string resource instead of a
            // blank header.
            if (SimpleMusicPlayerScreens.selectedSong.title.equals("")) {
                contextMenu.setHeaderTitle(R.string.unknown);
            }
            else {
                contextMenu.setHeaderTitle(SimpleMusicPlayerScreens.selectedSong.title);
            }
            super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
            // Items are inflated only for the view with id my_list, the list this fragment
            // registered for context menus.
            if (view.getId() == R.id.my_list) {
                SimpleMusicPlayerScreens.libraryActivity.getMenuInflater().inflate(R.menu.menu_list_song, contextMenu);
            }
        }
    }

    @SuppressLint({ "NewApi" })
    public static final class AlbumsFragment extends Fragment
    {
        // The same object as the static MusicLibrary.albums, so it reflects any later change to
        // that list.
        ArrayList<Album> albums;

        int longPressPosition;

        @Override
        public final View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle savedInstanceState) {
            final View rootView = layoutInflater.inflate(R.layout.fragment_list, viewGroup, false);
            final ListView listView = (ListView)rootView.findViewById(R.id.my_list);
            final MusicLibrary musicLibrary = SimpleMusicPlayerScreens.library;
            // Clears the shared static album list and refills it from a content query, using the
            // library's audio uri, album columns, grouping selection and order. A null cursor
            // leaves the list empty, and the cursor is closed only after all rows have been read.
            MusicLibrary.albums.clear();
            final Cursor cursor = musicLibrary.context.getContentResolver().query(musicLibrary.audioUri, musicLibrary.albumColumns, musicLibrary.albumGroupSelection, null, musicLibrary.albumOrder);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Column order matters: column 0 is read as a long and columns 1 to 5 as
                    // strings, in the order the Album constructor takes them.
                    MusicLibrary.albums.add(new Album(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5)));
                }
                cursor.close();
            }
            // The adapter receives the static list itself, so clearing or refilling
            // MusicLibrary.albums elsewhere changes this screen's data as well.
            SimpleMusicPlayerScreens.albumAdapter = new SongListAdapter(SimpleMusicPlayerScreens.libraryActivity, this.albums = MusicLibrary.albums);
            listView.setAdapter(SimpleMusicPlayerScreens.albumAdapter);
            // As in SongsFragment, fast scroll is switched on once, after the first layout, on
            // KitKat and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public final void onGlobalLayout() {
                        listView.setFastScrollEnabled(true);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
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
                public final void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
                    // A tapped album opens SongsDetailActivity with type code 1 and the album key
                    // as the object; this fragment's menu uses the same code and key. A row
                    // without an Album does nothing.
                    final Album album = (Album)adapterView.getItemAtPosition(position);
                    if (album != null) {
                        final String key = album.key;
                        final Intent intent = new Intent(SimpleMusicPlayerScreens.libraryActivity, SongsDetailActivity.class);
                        intent.putExtra("com.brilelin.apps.SimpleMusicPlayer.PARCEL_TYPE_KEY", 1);
                        intent.putExtra("com.brilelin.apps.SimpleMusicPlayer.PARCEL_OBJECT_KEY", key);
                        AlbumsFragment.this.startActivity(intent);
                    }
                }
            });
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public final boolean onItemLongClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
                    final Album album = (Album)adapterView.getItemAtPosition(position);
                    // When the item is null, selectedAlbum and longPressPosition keep their
                    // earlier values.
                    if (album != null) {
                        AlbumsFragment.this.longPressPosition = position;
                        // Copies all six fields into a new Album, which is the object the context
                        // menu reads.
                        SimpleMusicPlayerScreens.selectedAlbum = new Album(album.albumId, album.title, album.key, album.artist, album.artwork, album.artistKey);
                    }
                    // Returning false lets the context menu open after the selection has been
                    // stored.
                    return false;
                }
            });
            // Newer systems move the app bar through nested scrolling, and older ones through the
            // listener below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ViewCompat.setNestedScrollingEnabled(listView, true);
            }
            else {
                // Collapses or expands the app bar as the list scrolls, at most every 100 ms
                listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    // These fields belong to this listener instance, so each fragment's list times
                    // its own app-bar changes.
                    int lastFirstVisibleItem = 0;
                    long lastScrollTime = 0L;

                    @Override
                    public final void onScroll(final AbsListView absListView, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
                        boolean scrolled = false;
                        // A larger first visible index means the list moved down, and the bar
                        // collapses if more than 100 ms have passed since the last change.
                        if (firstVisibleItem > this.lastFirstVisibleItem) {
                            final long currentTimeMillis = System.currentTimeMillis();
                            if (currentTimeMillis - this.lastScrollTime > 100L) {
                                this.lastScrollTime = currentTimeMillis;
                                scrolled = true;
                            }
                            if (scrolled) {
                                SimpleMusicPlayerScreens.libraryActivity.appBarLayout.setExpanded(false, true);
                            }
                        }
                        else if (firstVisibleItem < this.lastFirstVisibleItem) {
                            final long currentTimeMillis = System.currentTimeMillis();
                            if (currentTimeMillis - this.lastScrollTime > 100L) {
                                this.lastScrollTime = currentTimeMillis;
                                scrolled = true;
                            }
                            if (scrolled) {
                                SimpleMusicPlayerScreens.libraryActivity.appBarLayout.setExpanded(true, true);
                            }
                        }
                        // Stored whether or not the bar moved on this callback.
                        this.lastFirstVisibleItem = firstVisibleItem;
                    }

                    @Override
                    public final void onScrollStateChanged(final AbsListView absListView, final int scrollState) {
                    }
                });
            }
            // The footer row has no data, so getItemAtPosition returns null for it and the click
            // handlers skip it.
            listView.addFooterView(layoutInflater.inflate(R.layout.footer_banner_admob, null), null, false);
            return rootView;
        }

        @Override
        public final boolean onContextItemSelected(final MenuItem menuItem) {
            // Add and queue pass selectedAlbum's key with code 1. Handled items return true, and
            // any other item goes to the superclass.
            final int itemId = menuItem.getItemId();
            if (itemId == R.id.menu_list_add_to_album) {
                MediaActions.addToPlaylist(SimpleMusicPlayerScreens.libraryActivity, 1, SimpleMusicPlayerScreens.selectedAlbum.key);
            }
            else if (itemId == R.id.menu_list_queue_album) {
                MediaActions.queueItems(SimpleMusicPlayerScreens.libraryActivity, 1, SimpleMusicPlayerScreens.selectedAlbum.key);
            }
            else if (itemId == R.id.menu_list_artist_album) {
                MediaActions.goToArtist(SimpleMusicPlayerScreens.libraryActivity, SimpleMusicPlayerScreens.selectedAlbum.artwork);
            }
            else {
                return super.onContextItemSelected(menuItem);
            }
            return true;
        }

        @Override
        public final void onCreateContextMenu(final ContextMenu contextMenu, final View view, final ContextMenu.ContextMenuInfo contextMenuInfo) {
            // The header shows the album title, or the unknown string when the title is empty.
            if (SimpleMusicPlayerScreens.selectedAlbum.title.equals("")) {
                contextMenu.setHeaderTitle(R.string.unknown);
            }
            else {
                contextMenu.setHeaderTitle(SimpleMusicPlayerScreens.selectedAlbum.title);
            }
            super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
            // The album menu items are added only when the view is the registered list.
            if (view.getId() == R.id.my_list) {
                SimpleMusicPlayerScreens.libraryActivity.getMenuInflater().inflate(R.menu.menu_list_album, contextMenu);
            }
        }
    }

    @SuppressLint({ "NewApi" })
    public static final class ArtistsFragment extends Fragment
    {
        // The same object as the static MusicLibrary.artists.
        ArrayList<Artist> artists;
        int longPressPosition;

        @Override
        public final View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle savedInstanceState) {
            final View rootView = layoutInflater.inflate(R.layout.fragment_list, viewGroup, false);
            final ListView listView = (ListView)rootView.findViewById(R.id.my_list);
            final MusicLibrary musicLibrary = SimpleMusicPlayerScreens.library;
            // Rebuilds the static artist list from a grouped query each time the view is created.
            // Old entries are dropped first, so creating the view again does not duplicate rows.
            MusicLibrary.artists.clear();
            final Cursor cursor = musicLibrary.context.getContentResolver().query(musicLibrary.audioUri, musicLibrary.artistColumns, musicLibrary.artistGroupSelection, null, musicLibrary.artistOrder);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Column 0 is read as a long id, columns 1 and 2 as strings, and column 3 as
                    // an int, matching the Artist constructor's order.
                    MusicLibrary.artists.add(new Artist(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getInt(3)));
                }
                cursor.close();
            }
            // Publishes an adapter built over the shared static list, not a copy of it.
            SimpleMusicPlayerScreens.artistAdapter = new ArtistListAdapter(SimpleMusicPlayerScreens.libraryActivity, this.artists = MusicLibrary.artists);
            listView.setAdapter(SimpleMusicPlayerScreens.artistAdapter);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public final void onGlobalLayout() {
                        listView.setFastScrollEnabled(true);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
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
                public final void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
                    // Tapping an artist opens AlbumsDetailActivity with type code 0 and the artist
                    // key. A row without an Artist does nothing.
                    final Artist artist = (Artist)adapterView.getItemAtPosition(position);
                    if (artist != null) {
                        final String key = artist.key;
                        final Intent intent = new Intent(SimpleMusicPlayerScreens.libraryActivity, AlbumsDetailActivity.class);
                        intent.putExtra("com.brilelin.apps.SimpleMusicPlayer.PARCEL_TYPE_KEY", 0);
                        intent.putExtra("com.brilelin.apps.SimpleMusicPlayer.PARCEL_OBJECT_KEY", key);
                        ArtistsFragment.this.startActivity(intent);
                    }
                }
            });
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public final boolean onItemLongClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
                    final Artist artist = (Artist)adapterView.getItemAtPosition(position);
                    if (artist != null) {
                        ArtistsFragment.this.longPressPosition = position;
                        // Builds a new Artist with all four fields for the context menu to read.
                        SimpleMusicPlayerScreens.selectedArtist = new Artist(artist.artistId, artist.name, artist.key, artist.trackCount);
                    }
                    // Not consuming the press lets the list open the context menu next.
                    return false;
                }
            });
            // As in the other lists, nested scrolling is used on Lollipop and later, and the
            // manual listener otherwise.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ViewCompat.setNestedScrollingEnabled(listView, true);
            }
            else {
                // Collapses or expands the app bar as the list scrolls, at most every 100 ms
                listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    // Starts at 0, so the first downward move away from the top row counts as
                    // scrolling down.
                    int lastFirstVisibleItem = 0;
                    long lastScrollTime = 0L;

                    @Override
                    public final void onScroll(final AbsListView absListView, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
                        boolean scrolled = false;
                        // Collapse on a downward move, at most once per 100 ms.
                        if (firstVisibleItem > this.lastFirstVisibleItem) {
                            final long currentTimeMillis = System.currentTimeMillis();
                            if (currentTimeMillis - this.lastScrollTime > 100L) {
                                this.lastScrollTime = currentTimeMillis;
                                scrolled = true;
                            }
                            if (scrolled) {
                                SimpleMusicPlayerScreens.libraryActivity.appBarLayout.setExpanded(false, true);
                            }
                        }
                        else if (firstVisibleItem < this.lastFirstVisibleItem) {
                            final long currentTimeMillis = System.currentTimeMillis();
                            if (currentTimeMillis - this.lastScrollTime > 100L) {
                                this.lastScrollTime = currentTimeMillis;
                                scrolled = true;
                            }
                            if (scrolled) {
                                SimpleMusicPlayerScreens.libraryActivity.appBarLayout.setExpanded(true, true);
                            }
                        }
                        // The new first visible index is always stored for the next comparison.
                        this.lastFirstVisibleItem = firstVisibleItem;
                    }

                    @Override
                    public final void onScrollStateChanged(final AbsListView absListView, final int scrollState) {
                    }
                });
            }
            // The non-selectable footer is added after the adapter is set.
            listView.addFooterView(layoutInflater.inflate(R.layout.footer_banner_admob, null), null, false);
            return rootView;
        }

        @Override
        public final boolean onContextItemSelected(final MenuItem menuItem) {
            // Only the artist item is handled, by navigating with selectedArtist.key. Any other
            // item is passed to the superclass.
            if (menuItem.getItemId() == R.id.menu_list_artist_artist) {
                MediaActions.goToArtist(SimpleMusicPlayerScreens.libraryActivity, SimpleMusicPlayerScreens.selectedArtist.key);
                return true;
            }
            return super.onContextItemSelected(menuItem);
        }

        @Override
        public final void onCreateContextMenu(final ContextMenu contextMenu, final View view, final ContextMenu.ContextMenuInfo contextMenuInfo) {
            // An empty artist name shows the unknown string in the header.
            if (SimpleMusicPlayerScreens.selectedArtist.name.equals("")) {
                contextMenu.setHeaderTitle(R.string.unknown);
            }
            else {
                contextMenu.setHeaderTitle(SimpleMusicPlayerScreens.selectedArtist.name);
            }
            super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
            // The artist menu is added only for the registered list.
            if (view.getId() == R.id.my_list) {
                SimpleMusicPlayerScreens.libraryActivity.getMenuInflater().inflate(R.menu.menu_list_artist, contextMenu);
            }
        }
    }

    @SuppressLint({ "NewApi" })
    public static final class PlaylistsFragment extends Fragment
    {
        @Override
        public final View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle savedInstanceState) {
            final View rootView = layoutInflater.inflate(R.layout.fragment_list, viewGroup, false);
            final ListView listView = (ListView)rootView.findViewById(R.id.my_list);
            // Playlists from loadPlaylists go straight to the adapter. No field on this fragment
            // keeps them, and no position is stored on long press.
            SimpleMusicPlayerScreens.playlistAdapter = new PlaylistAdapter(SimpleMusicPlayerScreens.libraryActivity, SimpleMusicPlayerScreens.library.loadPlaylists());
            listView.setAdapter(SimpleMusicPlayerScreens.playlistAdapter);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public final void onGlobalLayout() {
                        listView.setFastScrollEnabled(true);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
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
                public final void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
                    final Playlist playlist = (Playlist)adapterView.getItemAtPosition(position);
                    // For a non-null row, the id is turned into a decimal string before the
                    // position check; for example, id 42 gives "42".
                    if (playlist != null) {
                        final String playlistId = "" + playlist.id;
                        // The first row opens the screen for creating a new playlist
                        if (position == 0) {
                            PlaylistsFragment.this.startActivity(new Intent(SimpleMusicPlayerScreens.libraryActivity, CreatePlayListActivity.class));
                            return;
                        }
                        // Any other row opens SongsDetailActivity with type code 4 and that id
                        // string.
                        final Intent intent = new Intent(SimpleMusicPlayerScreens.libraryActivity, SongsDetailActivity.class);
                        intent.putExtra("com.brilelin.apps.SimpleMusicPlayer.PARCEL_TYPE_KEY", 4);
                        intent.putExtra("com.brilelin.apps.SimpleMusicPlayer.PARCEL_OBJECT_KEY", playlistId);
                        PlaylistsFragment.this.startActivity(intent);
                    }
                }
            });
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public final boolean onItemLongClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
                    // A null item leaves selectedPlaylist unchanged.
                    final Playlist playlist = (Playlist)adapterView.getItemAtPosition(position);
                    if (playlist != null) {
                        // Copies the id, name and source into a new Playlist for the context menu.
                        SimpleMusicPlayerScreens.selectedPlaylist = new Playlist(playlist.id, playlist.name, playlist.source);
                    }
                    return false;
                }
            });
            // Nested scrolling on Lollipop and later; older versions use the manual app-bar
            // listener.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ViewCompat.setNestedScrollingEnabled(listView, true);
            }
            else {
                // Collapses or expands the app bar as the list scrolls, at most every 100 ms
                listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    // Starts at row 0 and is updated on every scroll callback.
                    int lastFirstVisibleItem = 0;
                    // Last app-bar change time, used for the 100 ms spacing in both directions.
                    long lastScrollTime = 0L;

                    @Override
                    public final void onScroll(final AbsListView absListView, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
                        boolean scrolled = false;
                        // Downward movement collapses the bar when the spacing allows it.
                        if (firstVisibleItem > this.lastFirstVisibleItem) {
                            final long currentTimeMillis = System.currentTimeMillis();
                            if (currentTimeMillis - this.lastScrollTime > 100L) {
                                this.lastScrollTime = currentTimeMillis;
                                scrolled = true;
                            }
                            if (scrolled) {
                                SimpleMusicPlayerScreens.libraryActivity.appBarLayout.setExpanded(false, true);
                            }
                        }
                        else if (firstVisibleItem < this.lastFirstVisibleItem) {
                            final long currentTimeMillis = System.currentTimeMillis();
                            if (currentTimeMillis - this.lastScrollTime > 100L) {
                                this.lastScrollTime = currentTimeMillis;
                                scrolled = true;
                            }
                            if (scrolled) {
                                SimpleMusicPlayerScreens.libraryActivity.appBarLayout.setExpanded(true, true);
                            }
                        }
                        this.lastFirstVisibleItem = firstVisibleItem;
                    }

                    @Override
                    public final void onScrollStateChanged(final AbsListView absListView, final int scrollState) {
                    }
                });
            }
            // The footer row carries no Playlist, which is why the click and long-press handlers
            // check for null.
            listView.addFooterView(layoutInflater.inflate(R.layout.footer_banner_admob, null), null, false);
            return rootView;
        }

        @Override
        public final boolean onContextItemSelected(final MenuItem menuItem) {
            final int itemId = menuItem.getItemId();
            // Queue passes selectedPlaylist's id as a decimal string with code 4.
            if (itemId == R.id.menu_list_queue_playlist) {
                MediaActions.queueItems(SimpleMusicPlayerScreens.libraryActivity, 4, "" + SimpleMusicPlayerScreens.selectedPlaylist.id);
            }
            else if (itemId == R.id.menu_list_edit_playlist) {
                // Edit passes the same id as a long extra, not a string, so EditPlayListActivity
                // must read it as a long.
                final Activity libraryActivity = SimpleMusicPlayerScreens.libraryActivity;
                final long id = SimpleMusicPlayerScreens.selectedPlaylist.id;
                final Intent intent = new Intent(libraryActivity, EditPlayListActivity.class);
                intent.putExtra("com.brilelin.apps.SimpleMusicPlayer.PARCEL_OBJECT_KEY", id);
                libraryActivity.startActivity(intent);
            }
            else if (itemId == R.id.menu_list_rename_playlist) {
                final Activity libraryActivity = SimpleMusicPlayerScreens.libraryActivity;
                final String name = SimpleMusicPlayerScreens.selectedPlaylist.name;
                // Rename builds a PlaylistEditor and replaces the static MediaActions.library with
                // a new library on this activity before the dialog is built.
                final PlaylistEditor playlistEditor = new PlaylistEditor(libraryActivity);
                MediaActions.library = new MusicLibrary(libraryActivity);
                // The dialog title is the rename string, a space, and the current playlist name.
                final String title = libraryActivity.getString(R.string.playlist_rename) + " " + name;
                final AlertDialog.Builder builder = new AlertDialog.Builder(libraryActivity);
                builder.setTitle(title);
                // A single-line text field is the dialog's content. The OK listener gets the field
                // itself, not its text, along with the editor and the old name.
                final EditText editText = new EditText(libraryActivity);
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                builder.setView(editText);
                builder.setPositiveButton(R.string.string_ok, new MediaActions.RenamePlaylistListener(editText, playlistEditor, name));
                builder.setNegativeButton(R.string.string_cancel, new MediaActions.CancelRenameListener());
                builder.show();
            }
            else if (itemId == R.id.menu_list_delete_playlist) {
                // Delete follows the same setup without a text field. Its title ends with a
                // question mark, and the OK listener gets the editor and the playlist name.
                final Activity libraryActivity = SimpleMusicPlayerScreens.libraryActivity;
                final String name = SimpleMusicPlayerScreens.selectedPlaylist.name;
                final PlaylistEditor playlistEditor = new PlaylistEditor(libraryActivity);
                MediaActions.library = new MusicLibrary(libraryActivity);
                final String title = libraryActivity.getString(R.string.playlist_delete) + " " + name + "?";
                final AlertDialog.Builder builder = new AlertDialog.Builder(libraryActivity);
                builder.setTitle(title);
                builder.setPositiveButton(R.string.string_ok, new MediaActions.DeletePlaylistListener(playlistEditor, name));
                builder.setNegativeButton(R.string.string_cancel, new MediaActions.CancelDeleteListener());
                builder.show();
            }
            else {
                // Any other item goes to the superclass; every handled item returns true.
                return super.onContextItemSelected(menuItem);
            }
            return true;
        }

        @Override
        public final void onCreateContextMenu(final ContextMenu contextMenu, final View view, final ContextMenu.ContextMenuInfo contextMenuInfo) {
            // A playlist with id -1 gets no header and no menu items. Only other ids build the
            // menu.
            if (SimpleMusicPlayerScreens.selectedPlaylist.id != -1L) {
                // An empty name shows the unknown string in the header.
                if (SimpleMusicPlayerScreens.selectedPlaylist.name.equals("")) {
                    contextMenu.setHeaderTitle(R.string.unknown);
                }
                else {
                    contextMenu.setHeaderTitle(SimpleMusicPlayerScreens.selectedPlaylist.name);
                }
                super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
                if (view.getId() == R.id.my_list) {
                    SimpleMusicPlayerScreens.libraryActivity.getMenuInflater().inflate(R.menu.menu_list_playlist, contextMenu);
                }
            }
        }
    }

    @SuppressLint({ "NewApi" })
    public static final class FoldersFragment extends Fragment
    {
        @Override
        public final View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle savedInstanceState) {
            final View rootView = layoutInflater.inflate(R.layout.fragment_list, viewGroup, false);
            final ListView listView = (ListView)rootView.findViewById(R.id.my_list);
            // Folder rows come from loadFolders, and each row is a PathInfo.
            SimpleMusicPlayerScreens.folderAdapter = new FolderAdapter(SimpleMusicPlayerScreens.libraryActivity, SimpleMusicPlayerScreens.library.loadFolders());
            listView.setAdapter(SimpleMusicPlayerScreens.folderAdapter);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public final void onGlobalLayout() {
                        listView.setFastScrollEnabled(true);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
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
                public final void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
                    // Type code 3 is also the code this fragment's menu passes to MediaActions for
                    // folders. indexOf gives -1 when the tapped item is not in
                    // MusicLibrary.folders.
                    final Intent intent = new Intent(SimpleMusicPlayerScreens.libraryActivity, SongsDetailActivity.class);
                    intent.putExtra("com.brilelin.apps.SimpleMusicPlayer.PARCEL_TYPE_KEY", 3);
                    // Folders are passed to the detail screen as an int, not by path: the tapped
                    // folder's position in MusicLibrary.folders, the order the detail screen
                    // loads, which a search does not change.
                    intent.putExtra("com.brilelin.apps.SimpleMusicPlayer.PARCEL_OBJECT_KEY", MusicLibrary.folders.indexOf(adapterView.getItemAtPosition(position)));
                    FoldersFragment.this.startActivity(intent);
                }
            });
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public final boolean onItemLongClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
                    // When the item is null, the earlier selectedFolder stays.
                    final PathInfo selectedFolder = (PathInfo)adapterView.getItemAtPosition(position);
                    if (selectedFolder != null) {
                        // Stores the PathInfo object itself, not a copy, unlike the other lists.
                        SimpleMusicPlayerScreens.selectedFolder = selectedFolder;
                    }
                    return false;
                }
            });
            // Nested scrolling on Lollipop and later; older versions use the manual app-bar
            // listener.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ViewCompat.setNestedScrollingEnabled(listView, true);
            }
            else {
                // Collapses or expands the app bar as the list scrolls, at most every 100 ms
                listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    // Previous first visible row, used to tell the scroll direction.
                    int lastFirstVisibleItem = 0;
                    // Shared time of the last app-bar change; starting at 0 lets the first change
                    // through.
                    long lastScrollTime = 0L;

                    @Override
                    public final void onScroll(final AbsListView absListView, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
                        boolean scrolled = false;
                        // Scrolling down collapses the bar if more than 100 ms have passed since
                        // the last change.
                        if (firstVisibleItem > this.lastFirstVisibleItem) {
                            final long currentTimeMillis = System.currentTimeMillis();
                            if (currentTimeMillis - this.lastScrollTime > 100L) {
                                this.lastScrollTime = currentTimeMillis;
                                scrolled = true;
                            }
                            if (scrolled) {
                                SimpleMusicPlayerScreens.libraryActivity.appBarLayout.setExpanded(false, true);
                            }
                        }
                        else if (firstVisibleItem < this.lastFirstVisibleItem) {
                            final long currentTimeMillis = System.currentTimeMillis();
                            if (currentTimeMillis - this.lastScrollTime > 100L) {
                                this.lastScrollTime = currentTimeMillis;
                                scrolled = true;
                            }
                            if (scrolled) {
                                SimpleMusicPlayerScreens.libraryActivity.appBarLayout.setExpanded(true, true);
                            }
                        }
                        // Always stored, so the next callback compares against this position.
                        this.lastFirstVisibleItem = firstVisibleItem;
                    }

                    @Override
                    public final void onScrollStateChanged(final AbsListView absListView, final int scrollState) {
                    }
                });
            }
            // Adds the footer as a row with null data that cannot be selected.
            listView.addFooterView(layoutInflater.inflate(R.layout.footer_banner_admob, null), null, false);
            return rootView;
        }

        @Override
        public final boolean onContextItemSelected(final MenuItem menuItem) {
            final int itemId = menuItem.getItemId();
            // Add and queue pass the folder's full path with code 3. Other items go to the
            // superclass.
            if (itemId == R.id.menu_list_add_to_folder) {
                MediaActions.addToPlaylist(SimpleMusicPlayerScreens.libraryActivity, 3, SimpleMusicPlayerScreens.selectedFolder.fullPath);
            }
            else if (itemId == R.id.menu_list_queue_folder) {
                MediaActions.queueItems(SimpleMusicPlayerScreens.libraryActivity, 3, SimpleMusicPlayerScreens.selectedFolder.fullPath);
            }
            else {
                return super.onContextItemSelected(menuItem);
            }
            return true;
        }

        @Override
        public final void onCreateContextMenu(final ContextMenu contextMenu, final View view, final ContextMenu.ContextMenuInfo contextMenuInfo) {
            // The header uses the folder's file name, or the unknown string when the name is
            // empty.
            if (SimpleMusicPlayerScreens.selectedFolder.fileName.equals("")) {
                contextMenu.setHeaderTitle(R.string.unknown);
            }
            else {
                contextMenu.setHeaderTitle(SimpleMusicPlayerScreens.selectedFolder.fileName);
            }
            super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
            // The folder menu is added only for the list this fragment registered.
            if (view.getId() == R.id.my_list) {
                SimpleMusicPlayerScreens.libraryActivity.getMenuInflater().inflate(R.menu.menu_list_folder, contextMenu);
            }
        }
    }
}
