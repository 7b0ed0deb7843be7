/*
 * Lets the user tick songs from the whole library, optionally narrowed by a search box, and saves
 * the ticked songs as a new named playlist. onCreate loads every song through MusicLibrary into a
 * SelectableSongAdapter. It wires row taps to flip three things together: the row's checkbox, the
 * Song's selected flag and the song's place in the static selectedSongs list. onCreateOptionsMenu
 * connects the search action view to the adapter's filter. onOptionsItemSelected sorts the
 * selection by title, asks for a name in a dialog and hands both to PlaylistEditor. The static
 * instance field points at the live screen from onCreate until onDestroy.
 */
package com.brilelin.apps.SimpleMusicPlayer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CreatePlayListActivity extends AppCompatActivity {
    /**
     * The static selection list outlives any one screen, so onCreate empties it before a new visit
     * starts.
     */
    public static ArrayList<Song> selectedSongs = new ArrayList<>();
    public static CreatePlayListActivity instance = null;
    private static ArrayList<Song> allSongs;
    MusicLibrary playlistDb;
    PlaylistEditor playlistManager;
    public MenuItem searchMenuItem;
    private SelectableSongAdapter songAdapter;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_create_play_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        instance = this;
        playlistDb = new MusicLibrary(this);
        playlistManager = new PlaylistEditor(this);
        // Without this clear, songs ticked on an earlier visit to this screen would be saved into
        // the new playlist.
        selectedSongs.clear();


        final ListView listView = (ListView) findViewById(R.id.my_list);

        // The empty list made here is replaced at once by the list loadSongs returns.
        allSongs = new ArrayList<Song>();
        allSongs = playlistDb.loadSongs();

        songAdapter =
                new SelectableSongAdapter(this, allSongs, 8);
        listView.setAdapter(songAdapter);

        // On KitKat and newer, fast scroll is switched on only after the list's first layout pass;
        // older versions switch it on straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ViewTreeObserver vto = listView.getViewTreeObserver();
            vto.addOnGlobalLayoutListener
                    (
                            new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    // The listener removes itself after running, so fast scroll is
                                    // set once and not again on every later layout.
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


                // Any tap on a row flips its checkbox, while rows whose view has no checkbox are
                // ignored.
                CheckBox c = (CheckBox) v.findViewById(R.id.list_twolines_checkbox);
                if (c != null) {
                    c.setChecked(!c.isChecked());
                    // The song is read through the adapter, so the position refers to the rows now
                    // shown, which may be a filtered subset of allSongs.
                    Song s = (Song) parent.getItemAtPosition(position);
                    s.selected = c.isChecked();
                    if (!s.selected) {
                        // Unticking removes only the first selected entry with the same id, then
                        // stops.
                        for (int i = 0; i < selectedSongs.size(); i++) {
                            if (selectedSongs.get(i).id == s.id) {
                                selectedSongs.remove(i);
                                break;
                            }
                        }
                    } else {
                        // The same Song object the adapter shows is stored, so its selected flag
                        // and its entry in the selection stay in step.
                        selectedSongs.add(s);
                    }
                }


            }
        });
    }

    public boolean onCreateOptionsMenu(Menu menu) {

        //Inflate the menu: adds items to the action bar if present
        getMenuInflater().inflate(R.menu.menu_create_play_list, menu);
        searchMenuItem = menu.findItem(R.id.action_search);
        // The search box is the action view of the search menu item, so it exists only once the
        // menu has been inflated.
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);

        SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {

            // Each change to the query refilters the list at once; the null check covers a query
            // arriving before the adapter is set.
            public boolean onQueryTextChange(String query) {
                if (songAdapter != null) {
                    songAdapter.getFilter().filter(query);
                }
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Filtering has already happened on each change, so submitting only clears focus
                // from the search box.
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

        // Expanding is always allowed. Collapsing resets the filter and the query text to empty,
        // so the full library shows again.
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

        // The search item needs no handling here because its action view does the work; ret stays
        // true, so the tap counts as handled.
        if (id == R.id.action_search) {

        } else if (id == R.id.action_save) {
            // With nothing ticked, a warning toast is shown and the screen stays open.
            if (selectedSongs.size() == 0){
                Toast.makeText(this, getString(R.string.playlist_empty_warning), Toast.LENGTH_SHORT).show();
                return ret;
            }

            // The shared selection is sorted in place by title, ignoring case, so "abba" comes
            // before "Beatles".
            Collections.sort(selectedSongs, new Comparator() {
                public int compare(Object arg0, Object arg1) {
                    return ((Song) arg0).title.compareToIgnoreCase(((Song) arg1).title);
                }
            });

            // The playlist name is typed into a one-line text field inside the dialog.
            final AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(R.string.playlist_save);
            final EditText input = new EditText(this);
            input.setInputType(InputType.TYPE_CLASS_TEXT);
            alert.setView(input);

            alert.setPositiveButton(R.string.string_ok, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int whichButton) {


                    String playlistName = input.getText().toString();

                    // If createPlaylistWithSongs returns false, the dialog closes but the screen
                    // and its selection stay as they were.
                    boolean created = playlistManager.createPlaylistWithSongs(playlistName, selectedSongs);
                    dialog.dismiss();
                    if (created) {
                        // The screen is closed first; the playlist reload and the refresh of the
                        // shared playlist adapter still run afterwards in this same call.
                        onBackPressed();
                        playlistDb.loadPlaylists();
                        SimpleMusicPlayerScreens.playlistAdapter.notifyDataSetChanged();
                    }
                }
            });

            alert.setNegativeButton(R.string.string_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                }
            });

            alert.show();
        } else {
            // Other items, including the home-as-up arrow, are left to the default handling.
            ret = super.onOptionsItemSelected(item);


        }

        return ret;
    }

    /**
     * Clears the static instance pointer before the activity is torn down.
     */
    protected void onDestroy() {
        // The static field would keep this finished screen, its views and adapter reachable.
        instance = null;
        super.onDestroy();
    }
}
