/*
 * Fills a list with one two-line row per Album, showing the cover, the title and the album's
 * artistKey as subtitle. Rows are reused through an AlbumViewHolder kept in the view's tag. Every
 * bind starts a fresh AlbumArtLoader in "Album" mode, and the right-hand button opens the
 * activity's context menu.
 */
package com.brilelin.apps.SimpleMusicPlayer;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public final class AlbumListAdapter extends ArrayAdapter<Album> {
    private Activity activity;

    public AlbumListAdapter(Activity activity, ArrayList<Album> objects) {
        super(activity, R.layout.customlist_twolines_image, objects);
        this.activity = activity;
    }

    @Override
    public final View getView(final int position, View view, ViewGroup parent) {
        final AlbumViewHolder viewHolder;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            view = inflater.inflate(R.layout.customlist_twolines_image, parent, false);

            viewHolder = new AlbumViewHolder();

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
            // A recycled row may still have a loader running for the album it showed before;
            // cancelling it keeps that late result from reaching onPostExecute and painting the
            // wrong cover here.
            viewHolder = (AlbumViewHolder) view.getTag();

            // If this is recycled view, then cancel last task, then set
            // the bitmap==null so that the blank image will stay.
            viewHolder.loader.cancel(true);
            viewHolder.image.setImageBitmap(null);
        }

        final Album currentObject = getItem(position);
        // With the image cleared, the loader's onPostExecute finds no current drawable and sets
        // the new cover directly instead of cross-fading from the previous album's art.
        viewHolder.image.setImageBitmap(null);

        if (viewHolder.image != null) {
            viewHolder.loader = new AlbumArtLoader(viewHolder.image, activity);
            // The third parameter carries the album key so that, when the album has no artwork,
            // the loader uses the cover built from the album's first song.
            viewHolder.loader.execute(new String[]{String.valueOf(currentObject.albumId), "Album", String.valueOf(currentObject.key)});
        }

        String title = currentObject.title;
        String artistName = currentObject.artistKey;

        viewHolder.title.setText(title);
        viewHolder.subtitle.setText(artistName);

        return view;
    }

    /**
     * Caches the row's child views and its running loader, so a later bind can cancel that loader.
     */
    private static final class AlbumViewHolder {
        ImageView image;
        TextView title;
        TextView subtitle;
        Button rightButton;
        AlbumArtLoader loader; // to load album art
    }
}
