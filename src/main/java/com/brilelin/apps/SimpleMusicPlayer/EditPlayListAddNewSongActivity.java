/*
 * Song picker opened from the playlist edit screen. It lists every library song with checkboxes
 * and a search filter, and on save appends the ticked songs to EditPlayListActivity.playlistSongs
 * before closing. Ticking and searching work as on the create screen. Nothing is written to
 * storage here: the edit screen's onResume shows the appended rows and rebuilds its selection, and
 * its own save writes them.
 */
package com.brilelin.apps.SimpleMusicPlayer;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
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

public class EditPlayListAddNewSongActivity extends AppCompatActivity {
    /**
     * Songs ticked on this screen; cleared in onCreate so each visit to the picker starts with
     * nothing ticked.
     */
    public static ArrayList<Song> selectedSongs = new ArrayList<>();
    public static EditPlayListAddNewSongActivity instance = null;
    private static ArrayList<Song> allSongs;
    public MenuItem searchMenuItem;
    private MusicLibrary playlistDb;
    private SelectableSongAdapter songAdapter;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_play_list_add_new_song);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        instance = this;
        playlistDb = new MusicLibrary(this);
        selectedSongs.clear();


        final ListView listView = (ListView) findViewById(R.id.my_list);

        allSongs = new ArrayList<Song>();
        // The empty list made above is replaced at once by the full library that loadSongs
        // returns.
        allSongs = playlistDb.loadSongs();

        songAdapter =
                new SelectableSongAdapter(this, allSongs, 8);
        listView.setAdapter(songAdapter);

        // On KitKat and newer, fast scroll waits for the first layout pass and the listener then
        // removes itself; older versions switch it on directly.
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


                // A tap on a row flips its checkbox; views without a checkbox are ignored.
                CheckBox c = (CheckBox) v.findViewById(R.id.list_twolines_checkbox);
                if (c != null) {
                    c.setChecked(!c.isChecked());
                    // The song is read through the adapter, so the position matches the rows
                    // currently shown, filtered or not.
                    Song s = (Song) parent.getItemAtPosition(position);
                    s.selected = c.isChecked();
                    // Unticking drops only the first selected entry with a matching id.
                    if (!s.selected) {
                        for (int i = 0; i < selectedSongs.size(); i++) {
                            if (selectedSongs.get(i).id == s.id) {
                                selectedSongs.remove(i);
                                break;
                            }
                        }
                    } else {
                        // The adapter's own Song object is stored, so its selected flag stays in
                        // step with the list.
                        selectedSongs.add(s);
                    }
                }


            }
        });
    }

    public boolean onCreateOptionsMenu(Menu menu) {

        //Inflate the menu: adds items to the action bar if present
        getMenuInflater().inflate(R.menu.menu_edit_playlist_add_new_song, menu);
        searchMenuItem = menu.findItem(R.id.action_search);
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);

        SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {

            // Every change to the query refilters the library list straight away.
            public boolean onQueryTextChange(String query) {
                if (songAdapter != null) {
                    songAdapter.getFilter().filter(query);
                }
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting only clears focus, because filtering already follows each change to
                // the query.
                searchView.clearFocus();
                return true;
            }

        };

        searchView
                .setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View arg0, boolean arg1) {


                    }
                });
        searchView.setOnQueryTextListener(queryListener);

        // Collapsing the search item clears the filter and the query, so the whole library is
        // listed again.
        MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                if (songAdapter != null) {
                    songAdapter.getFilter().filter("");
                }
                searchView.setQuery("", false);
                return true;
            }
        });
        return true;
    }


    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean ret = true;

        // The search item is handled by its action view, so here it is only reported as handled.
        if (id == R.id.action_search) {

        } else if (id == R.id.action_save) {
            // With nothing ticked, a warning toast is shown and the picker stays open.
            if (selectedSongs.size() == 0) {
                Toast.makeText(this, getString(R.string.playlist_empty_warning), Toast.LENGTH_SHORT).show();
                return ret;
            }

            // Chosen songs are sorted by title, ignoring case, before they are appended.
            Collections.sort(selectedSongs, new Comparator() {
                public int compare(Object arg0, Object arg1) {
                    return ((Song) arg0).title.compareToIgnoreCase(((Song) arg1).title);
                }
            });

            // Each chosen song's flag is set to ticked, since the edit screen's onResume keeps
            // only rows whose selected flag is true.
            for (int i = 0; i < selectedSongs.size(); i++) {
                selectedSongs.get(i).selected = true;
            }
            // The chosen songs go after the rows already in the shared list, so the placeholder
            // stays at index 0.
            EditPlayListActivity.playlistSongs.addAll(selectedSongs);

            // Returning to the edit screen triggers its onResume, which shows the new rows and
            // adds them to its selection.
            onBackPressed();


        } else {
            ret = super.onOptionsItemSelected(item);


        }

        return ret;
    }

}
