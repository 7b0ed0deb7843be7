/*
 * Hosts the music library browser: a ViewPager with five tabs built by SectionsAdapter, a banner
 * ad, and a toolbar search box. Page changes record the current and previous tab in static fields,
 * collapse the search box and re-expand the app bar. Typed queries go to the Filter of the
 * SimpleMusicPlayerScreens adapter for the current tab, and collapsing the box clears the filter
 * of the tab the search ran on. Each resume reloads playlists through MusicLibrary and then
 * re-runs the playlist filter through refreshPlaylists. The static instance field lets the page
 * listener and refreshPlaylists reach the live screen.
 */
package com.brilelin.apps.SimpleMusicPlayer;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.Locale;

public class ExLibraryActivity extends AppCompatActivity {
    /**
     * The adapter that provides a fragment for each of the sections.
     */
    private SectionsAdapter sectionsAdapter;

    /**
     * The {@link ViewPager} that will host the section contents.
     */
    private ViewPager viewPager;

    /**
     * Created in onCreate with this screen; onResume uses it to reload the playlists.
     */
    private MusicLibrary libraryScanner;

    /**
     * These are static and shared by every instance, and each new instance starts them on its
     * first tab. previousSection lets the collapse handler clear the filter of the tab the search
     * was run on.
     */
    public static int currentSection = 0, previousSection = 0;

    /**
     * Set in onCreate before MusicLibrary and SimpleMusicPlayerScreens receive it; the page
     * listener and refreshPlaylists read it.
     */
    public static ExLibraryActivity instance;

    public AppBarLayout appBarLayout;

    /**
     * Null until onCreateOptionsMenu runs, which is why the page listener and refreshPlaylists
     * check it before use.
     */
    public MenuItem searchMenuItem;
    /**
     * Set by the expand and collapse callbacks of the search item.
     */
    public boolean searchExpanded = false;

    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ex_library);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Initialises the Mobile Ads SDK before the banner below requests its first ad.
        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");

        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // Create the adapter that will return a fragment for each of the
        // sections of the activity.
        sectionsAdapter = new SectionsAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        currentSection = previousSection = 0;
        viewPager = (ViewPager) findViewById(R.id.container);
        viewPager.setAdapter(sectionsAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Order matters: previousSection must change before the collapse below, because
                // the collapse handler clears the filter of previousSection, the tab being left.
                previousSection = currentSection;
                currentSection = position;
                if (searchMenuItem != null) {
                    MenuItemCompat.collapseActionView(searchMenuItem);
                }
                // Re-expands the app bar so the toolbar and tabs show fully on the newly selected
                // page.
                instance.appBarLayout.setExpanded(true, true);
            }
        });

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);

        instance = this;
        libraryScanner = new MusicLibrary(instance);

        SimpleMusicPlayerScreens.setLibraryActivity(instance);

        // The PARCEL_TYPE_SECTION extra picks the starting tab, defaulting to 0 when absent;
        // moving to a different page also runs onPageSelected, updating both section fields.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            int sectionId = bundle.getInt("com.brilelin.apps.SimpleMusicPlayer.PARCEL_TYPE_SECTION", 0);
            viewPager.setCurrentItem(sectionId);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_ex_library, menu);
        // Kept in a field so the page listener can collapse the search view and refreshPlaylists
        // can read its query.
        searchMenuItem = menu.findItem(R.id.action_search);

        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);

        TextView searchEditText = (TextView) searchView.findViewById(R.id.search_src_text);
        searchEditText.setTextColor(Color.WHITE);
        SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                // Filters only the tab on screen, using the tab order of getItem (0 artists to 4
                // playlists); an adapter that is still null is skipped, and any other section
                // value does nothing.
                switch (currentSection) {
                    case 0:
                        if (SimpleMusicPlayerScreens.artistAdapter != null)
                            SimpleMusicPlayerScreens.artistAdapter.getFilter().filter(query);
                        break;
                    case 1:
                        if (SimpleMusicPlayerScreens.albumAdapter != null)
                            SimpleMusicPlayerScreens.albumAdapter.getFilter().filter(query);
                        break;
                    case 2:
                        if (SimpleMusicPlayerScreens.songAdapter != null)
                            SimpleMusicPlayerScreens.songAdapter.getFilter().filter(query);
                        break;
                    case 3:
                        if (SimpleMusicPlayerScreens.folderAdapter != null)
                            SimpleMusicPlayerScreens.folderAdapter.getFilter().filter(query);
                        break;
                    case 4:
                        if (SimpleMusicPlayerScreens.playlistAdapter != null)
                            SimpleMusicPlayerScreens.playlistAdapter.getFilter().filter(query);
                        break;
                    default:
                        break;
                }
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting only drops focus from the box; the list already reflects each
                // keystroke through onQueryTextChange.
                searchView.clearFocus();
                return true;
            }
        };

        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
        searchView.setOnQueryTextListener(queryListener);

        MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                searchExpanded = true;
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                searchExpanded = false; // search bar collapsed
                // An empty query resets the filter of the tab the search ran on, so that tab shows
                // its full list again.
                switch (previousSection) {
                    case 0:
                        if (SimpleMusicPlayerScreens.artistAdapter != null)
                            SimpleMusicPlayerScreens.artistAdapter.getFilter().filter("");
                        break;
                    case 1:
                        if (SimpleMusicPlayerScreens.albumAdapter != null)
                            SimpleMusicPlayerScreens.albumAdapter.getFilter().filter("");
                        break;
                    case 2:
                        if (SimpleMusicPlayerScreens.songAdapter != null)
                            SimpleMusicPlayerScreens.songAdapter.getFilter().filter("");
                        break;
                    case 3:
                        if (SimpleMusicPlayerScreens.folderAdapter != null)
                            SimpleMusicPlayerScreens.folderAdapter.getFilter().filter("");
                        break;
                    case 4:
                        if (SimpleMusicPlayerScreens.playlistAdapter != null)
                            SimpleMusicPlayerScreens.playlistAdapter.getFilter().filter("");
                        break;
                    default:
                        break;
                }
                // Clears the box text without submitting it; returning true lets the collapse go
                // ahead.
                searchView.setQuery("", false);
                return true;
            }
        });
        return true;
    }

    @Override
    protected void onResume() {
        // Reloads before refreshing so the filter rebuilds from the new list; this runs on every
        // return to the screen, including the first start.
        libraryScanner.loadPlaylists();
        refreshPlaylists();
        super.onResume();
    }

    /**
     * Shows the reloaded playlists on the Playlists tab: the filter rebuilds its visible list from
     * them with the search text still in the box (all of them when there is none).
     */
    public static void refreshPlaylists() {
        // Does nothing until the Playlists fragment has created its adapter.
        if (SimpleMusicPlayerScreens.playlistAdapter == null)
            return;
        CharSequence query = "";
        // The typed query is reused only while the Playlists tab is shown and the menu exists;
        // otherwise the filter runs with an empty query.
        if (instance != null && instance.searchMenuItem != null && currentSection == 4)
            query = ((SearchView) MenuItemCompat.getActionView(instance.searchMenuItem)).getQuery();
        SimpleMusicPlayerScreens.playlistAdapter.getFilter().filter(query);
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment
     * corresponding to one of the sections/tabs/pages.
     */
    public final class SectionsAdapter extends FragmentPagerAdapter {

        public SectionsAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Positions 0 to 4 match the section numbers used by both search switches; LoadingFragment
         * is returned for any other position, which getCount keeps the pager from asking for.
         */
        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            return position == 0 ? new SimpleMusicPlayerScreens.ArtistsFragment()
                    : position == 1 ? new SimpleMusicPlayerScreens.AlbumsFragment()
                    : position == 2 ? new SimpleMusicPlayerScreens.SongsFragment()
                    : position == 3 ? new SimpleMusicPlayerScreens.FoldersFragment()
                    : position == 4 ? new SimpleMusicPlayerScreens.PlaylistsFragment()
                    : new SimpleMusicPlayerScreens.LoadingFragment();
        }

        @Override
        public int getCount() {
            // Show 5 total pages.
            return 5;
        }

        /**
         * Titles are upper-cased with the default locale; any position outside 0 to 4 gives null.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            Locale mLocale = Locale.getDefault();
            switch (position) {
                case 0:
                    return getString(R.string.title_section2_artists).toUpperCase(mLocale);
                case 1:
                    return getString(R.string.title_section3_albums).toUpperCase(mLocale);
                case 2:
                    return getString(R.string.title_section4_songs).toUpperCase(mLocale);
                case 3:
                    return getString(R.string.title_section5_folders).toUpperCase(mLocale);
                case 4:
                    return getString(R.string.title_section6_playlists).toUpperCase(mLocale);
            }
            return null;
        }
    }
}
