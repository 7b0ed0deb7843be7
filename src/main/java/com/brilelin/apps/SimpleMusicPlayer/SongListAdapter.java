/*
 * Lists Album objects as two-line rows with cover art, title and artist, and filters them by
 * title. The full list stays in songs while filteredSongs holds what is shown. getCount, getItem
 * and getView read filteredSongs, and SongFilter rebuilds it from songs and swaps it in when
 * results are published. Each bind reuses the row holder, cancels the row's previous loader, shows
 * the default cover and starts an AlbumArtLoader in "Album" mode.
 */
package com.brilelin.apps.SimpleMusicPlayer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

public final class SongListAdapter extends ArrayAdapter implements Filterable {
    /**
     * filteredSongs begins as this same list and is only ever replaced, never edited, so songs
     * keeps every item for the next filter pass.
     */
    private ArrayList<Album> songs = null; // original songs before filtering
                                              // applied
    private ArrayList<Album> filteredSongs = null; // filtered objects
    private Activity activity; // to use the activity object
    private SongFilter filter = new SongFilter(); // instance of
                                                     // SongFilter

    public SongListAdapter(Activity activity, ArrayList<Album> objects) {
        super(activity, R.layout.customlist_twolines_image, objects);
        this.songs = objects;
        this.filteredSongs = objects;
        this.activity = activity;
    }

    @Override
    public final View getView(final int position, View view, ViewGroup parent) {
        final SongViewHolder viewHolder;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            view = inflater.inflate(R.layout.customlist_twolines_image, parent, false);

            viewHolder = new SongViewHolder();

            viewHolder.image = (ImageView) view.findViewById(R.id.list_twolines_image_image);
            viewHolder.title = (TextView) view.findViewById(R.id.list_twolines_image_title);
            viewHolder.subtitle = (TextView) view.findViewById(R.id.list_twolines_image_subtitle);
            viewHolder.rightButton = (Button) view.findViewById(R.id.list_twolines_image_right_button);
            viewHolder.rightButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public final void onClick(View v) {
                    activity.openContextMenu(v);
                }
            });

            view.setTag(viewHolder);
        } else {
            // A recycled row may still have a loader running for its previous item; cancelling it
            // stops that bitmap from overwriting this row's art.
            viewHolder = (SongViewHolder) view.getTag();

            // If this is recycled view, then cancel last task
            viewHolder.loader.cancel(true);
        }

        final Album currentObject = getSongAt(position);
        final Bitmap defaultBitmap = BitmapFactory.decodeResource(activity.getResources(),
                R.drawable.default_album_art);
        // Showing the default cover first gives the ImageView a drawable, so the "Album" loader
        // cross-fades from the placeholder to the real cover over 500 ms.
        viewHolder.image.setImageBitmap(defaultBitmap);

        if (viewHolder.image != null) {
            viewHolder.loader = new AlbumArtLoader(viewHolder.image, activity);
            // The key goes as the third parameter so the loader can fall back to the cover of the
            // album's first song when the album itself has no artwork.
            viewHolder.loader.execute(new String[]{String.valueOf(currentObject.albumId), "Album", String.valueOf(currentObject.key)});
        }

        String title = currentObject.title;
        String artistName = currentObject.artist;

        viewHolder.title.setText(title);
        viewHolder.subtitle.setText(artistName);

        return view;
    }

    @Override
    public final int getCount() {
        return filteredSongs.size();
    }

    @Override
    public final Object getItem(int array) {
        return getSongAt(array);
    }

    @Override
    public final long getItemId(int pos) {
        // Ids are positions in the filtered list, so they change whenever the filter does.
        return pos;
    }

    @Override
    public final Filter getFilter() {
        return filter;
    }

    private Album getSongAt(int array) {
        return filteredSongs.get(array);
    }

    private final class SongFilter extends Filter {
        @Override
        protected final void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread after filtering, replacing the visible list and asking the
            // list view to redraw.
            filteredSongs = (ArrayList<Album>) results.values;
            notifyDataSetChanged();
        }

        @Override
        protected final FilterResults performFiltering(CharSequence constraint) {
            // Lowercasing both the constraint and the titles with the default locale makes this a
            // case-insensitive substring match; for example "ab" keeps a title "Abbey Road".
            constraint = constraint.toString().toLowerCase(Locale.getDefault());
            FilterResults result = new FilterResults();

            final ArrayList<Album> list = songs;
            int count = list.size();

            final ArrayList<Album> nlist = new ArrayList<Album>(count);
            Album filterableObject;

            for (int i = 0; i < count; i++) {
                filterableObject = list.get(i);
                if (filterableObject.title.toLowerCase(Locale.getDefault()).contains(constraint))
                    nlist.add(list.get(i));
            }
            result.values = nlist;
            result.count = nlist.size();

            return result;
        }
    }

    private static final class SongViewHolder {
        ImageView image;
        TextView title;
        TextView subtitle;
        Button rightButton;
        AlbumArtLoader loader; // to load album art
    }
}
