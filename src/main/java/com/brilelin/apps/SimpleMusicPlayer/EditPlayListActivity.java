/*
 * Edits a playlist whose id arrives as a long extra. It lists the playlist's songs, all ticked,
 * under a first placeholder row that opens EditPlayListAddNewSongActivity. Saving replaces the
 * stored songs with the ticked ones. playlistSongs and songAdapter are static, so the picker
 * screen can append to playlistSongs and onResume can refresh the adapter afterwards. onResume
 * also rebuilds selectedSongs from the ticked rows. Saving removes each stored song of the
 * playlist by its path, then adds the sorted selection back through PlaylistEditor.
 */
package com.brilelin.apps.SimpleMusicPlayer;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class EditPlayListActivity extends AppCompatActivity {
    /**
     * Holds the songs that saving will write. onResume rebuilds it each time the screen returns,
     * and row taps update it.
     */
    public static ArrayList<Song> selectedSongs = new ArrayList<>();
    public static EditPlayListActivity instance = null;
    /**
     * Row list shared with the picker screen: index 0 is the placeholder, and the real songs
     * follow from index 1 on.
     */
    public static ArrayList<Song> playlistSongs;
    private static SelectableSongAdapter songAdapter;
    private MusicLibrary playlistDb;
    private PlaylistEditor playlistManager;
    /**
     * Zero means no playlist id was passed, and then nothing is loaded.
     */
    private long playlistId = 0L;
    private Playlist playlist;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_play_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        instance = this;
        playlistDb = new MusicLibrary(this);
        selectedSongs.clear();
        playlistManager = new PlaylistEditor(this);

        Bundle bd = getIntent().getExtras();
        if (bd != null) {
            // The id is read under a fixed extra key; a missing key reads as 0 and skips loading.
            playlistId = bd.getLong("com.brilelin.apps.SimpleMusicPlayer.PARCEL_OBJECT_KEY", 0L);
            if (playlistId != 0L) {
                playlistSongs = new ArrayList<Song>();
                playlistSongs = playlistDb.getPlaylistSongs(playlistId);

                // Every song already in the playlist starts ticked, so saving unchanged keeps the
                // whole playlist.
                for (int i = 0; i < playlistSongs.size(); i++) {
                    playlistSongs.get(i).selected = true;
                }
                // The playlist is looked up by its id, turned into a string.
                playlist = playlistDb.getPlaylistById("" + playlistId);

                // The action bar title is the edit label followed by a space and the playlist's
                // name.
                String titleEdit = getString(R.string.edit_playlist) + " " + playlist.name;
                getSupportActionBar().setTitle(titleEdit);
            }
        }
        final ListView listView = (ListView) findViewById(R.id.my_list);
        songAdapter = new
                SelectableSongAdapter(this, playlistSongs, 10);


        // The first row is a placeholder entry that opens the song picker
        Song s = new Song();
        s.title = instance.getString(R.string.add_new_song);
        // Inserting the placeholder at index 0 shifts the real songs to 1..n. The click handler
        // and onResume both rely on that offset.
        playlistSongs.add(0, s);


        listView.setAdapter(songAdapter);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ViewTreeObserver vto = listView.getViewTreeObserver();
            vto.addOnGlobalLayoutListener
                    (
                            new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    listView.setFastScrollEnabled(true);
                                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                                        listView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    } else {
                                        listView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                    }
                                }
                            }
                    );
        } else {
            listView.setFastScrollEnabled(true);
        }

        listView.setVerticalFadingEdgeEnabled(false);
        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View v, int position, long id) {

                // Row 0 opens the picker; any songs chosen there are appended to playlistSongs and
                // appear when this screen resumes.
                if (position == 0) {
                    Intent i = new Intent(instance, EditPlayListAddNewSongActivity.class);
                    instance.startActivity(i);
                } else {
                    CheckBox c = (CheckBox) v.findViewById(R.id.list_twolines_checkbox);
                    if (c != null) {
                        c.setChecked(!c.isChecked());
                        // playlistSongs is indexed directly by the row position, which lines up
                        // because the placeholder is both row 0 and list index 0.
                        playlistSongs.get(position).selected = c.isChecked();
                        if (!playlistSongs.get(position).selected) {
                            for (int i = 0; i < selectedSongs.size(); i++) {
                                if (selectedSongs.get(i).id == playlistSongs.get(position).id) {
                                    selectedSongs.remove(i);
                                    // After removing the first selected entry with the same id,
                                    // the handler returns at once.
                                    return;
                                }
                            }
                        } else {
                            // A newly ticked row adds its own Song object to the selection.
                            selectedSongs.add(playlistSongs.get(position));
                        }

                    }
                }
            }
        });
    }

    public boolean onCreateOptionsMenu(Menu menu) {

        //Inflate the menu: adds items to the action bar if present
        getMenuInflater().inflate(R.menu.menu_edit_playlist, menu);

        return true;
    }


    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean ret = true;


        if (id == R.id.action_save) {
            // With nothing ticked, a warning toast is shown and the playlist is left as stored.
            if (selectedSongs.size() == 0) {
                Toast.makeText(this, getString(R.string.playlist_empty_warning), Toast.LENGTH_SHORT).show();

                return ret;
            }
            // The selection is sorted by title, ignoring case, before it is written.
            Collections.sort(selectedSongs, new Comparator() {
                public int compare(Object arg0, Object arg1) {
                    return ((Song) arg0).title.compareToIgnoreCase(((Song) arg1).title);
                }
            });

            // Each song currently stored for the playlist is removed first, so the playlist ends
            // up holding only the checked selection.
            ArrayList<Song> songs = new MusicLibrary(playlistManager.context).getPlaylistSongs(playlist.id);
            for (int i = 0; i < songs.size(); i++) {

                // Stored songs are removed by file path, not by id.
                playlistManager.removeFromPlaylist(songs.get(i).path, playlist.id);
            }
            // Runs only after every removal above, so the playlist ends up holding exactly the
            // sorted selection.
            playlistManager.addSongsToPlaylist(playlist.id, selectedSongs);

            // Leaves the screen once the playlist has been written.
            onBackPressed();


        } else {
            ret = super.onOptionsItemSelected(item);


        }


        return ret;
    }

    /**
     * On every return, including the one from the picker, the selection is rebuilt from the checked
     * rows after the placeholder. Songs unchecked earlier stay out of it.
     */
    protected void onResume() {
        // Refreshes the shared adapter so that rows the picker appended to playlistSongs become
        // visible.
        EditPlayListActivity.songAdapter.notifyDataSetChanged();
        EditPlayListActivity.selectedSongs.clear();

        // Rebuild the selection from the checked playlist rows, skipping the placeholder row
        for (int i = 1; i < EditPlayListActivity.playlistSongs.size(); i++) {
            Song currentSong = EditPlayListActivity.playlistSongs.get(i);
            if (!currentSong.selected)
                continue;
            // A copy is stored rather than the row's own object. Taps match selection entries by
            // id, so unticking a row still finds its copy.
            Song newSong = new Song(currentSong.id, currentSong.title, currentSong.artist, currentSong.artistKey, currentSong.album, currentSong.albumKey, currentSong.year, currentSong.track, currentSong.duration, currentSong.path);
            EditPlayListActivity.selectedSongs.add(newSong);

        }



        super.onResume();
    }
}
