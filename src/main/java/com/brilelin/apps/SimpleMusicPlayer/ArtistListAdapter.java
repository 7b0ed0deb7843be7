/*
 * Shows Artist rows with an image, the name and a track count, and filters them by name. The
 * adapter keeps the full list in artists and the visible one in filteredArtists. getCount, getItem
 * and getView all read the filtered list, while ArtistFilter scans the full list and swaps in a
 * new filtered list when it publishes. Each bind reuses the row's holder, cancels its previous
 * loader and starts an AlbumArtLoader in "Artist" mode.
 */
package com.brilelin.apps.SimpleMusicPlayer;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

public final class ArtistListAdapter extends ArrayAdapter {

    /**
     * Both fields start as the same list; filtering never changes artists and only replaces
     * filteredArtists, so every new constraint is matched against all artists.
     */
    private ArrayList<Artist> artists = null; // original artist object
    private ArrayList<Artist> filteredArtists = null; // filtered artist object
    private ArtistFilter filter = new ArtistFilter(); // instance of the filter
    private Activity activity; // to use the activity object

    public ArtistListAdapter(Activity activity, ArrayList<Artist> objects) {
        super(activity, R.layout.customlist_twolines_image, objects);
        this.artists = objects;
        this.filteredArtists = objects;
        this.activity = activity;
    }

    @Override
    public final View getView(final int position, View view, ViewGroup parent) {
        final ArtistViewHolder viewHolder;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            view = inflater.inflate(R.layout.customlist_twolines_image, parent, false);

            viewHolder = new ArtistViewHolder();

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
            // Cancelling the old loader keeps a late image for a previously shown artist from
            // landing on this recycled row.
            viewHolder = (ArtistViewHolder) view.getTag();

            // If this is recycled view, then cancel last task
            viewHolder.loader.cancel(true);
        }

        // Positions index the filtered list, matching getCount.
        final Artist currentObject = getArtistAt(position);

        if (viewHolder.image != null) {
            viewHolder.loader = new AlbumArtLoader(viewHolder.image, activity);
            viewHolder.loader.execute(new String[]{String.valueOf(currentObject.artistId), "Artist"});
        }

        String title = currentObject.name;
        String numberString = null;
        // Only counts above 1 use the plural string, so 0 and 1 both get the single form; for
        // example, trackCount 3 gives "3 " followed by the plural string.
        if (currentObject.trackCount > 1)
            numberString = getContext().getString(R.string.customlist_artist_count_multi);
        else
            numberString = getContext().getString(R.string.customlist_artist_count_single);

        String subTitle = currentObject.trackCount + " " + numberString;

        viewHolder.title.setText(title);
        viewHolder.subtitle.setText(subTitle);

        return view;
    }

    @Override
    public final int getCount() {
        return filteredArtists.size();
    }

    @Override
    public final Object getItem(int position) {
        return getArtistAt(position);
    }

    @Override
    public final long getItemId(int pos) {
        // The id is just the position in the filtered list, so the same artist gets a different id
        // after the filter changes.
        return pos;
    }

    @Override
    public final Filter getFilter() {
        return filter;
    }

    private Artist getArtistAt(int position) {
        return filteredArtists.get(position);
    }

    private final class ArtistFilter extends Filter {

        @Override
        protected final void publishResults(CharSequence constraint, FilterResults results) {
            // Filter delivers results on the UI thread, so the list is swapped and the view
            // refreshed there, while the background scan only built a new list.
            filteredArtists = (ArrayList<Artist>) results.values;
            notifyDataSetChanged();
        }

        @Override
        protected final FilterResults performFiltering(CharSequence constraint) {
            // The constraint and the names are lowercased with the same default locale, making the
            // match a case-insensitive substring test; an empty constraint matches every artist
            // because every string contains the empty string.
            constraint = constraint.toString().toLowerCase(Locale.getDefault());
            FilterResults result = new FilterResults();

            final ArrayList<Artist> list = artists;
            int count = list.size();

            final ArrayList<Artist> nlist = new ArrayList<Artist>(count);
            String filterableString;

            for (int i = 0; i < count; i++) {
                filterableString = list.get(i).name;
                if (filterableString.toLowerCase(Locale.getDefault()).contains(constraint))
                    nlist.add(list.get(i));
            }
            result.values = nlist;
            result.count = nlist.size();

            return result;
        }
    }

    private static final class ArtistViewHolder {
        ImageView image;
        TextView title;
        TextView subtitle;
        Button rightButton;
        AlbumArtLoader loader; // to load album art
    }
}
