/*
 * Shows one-line rows for PlaylistEntry items, each with an image and the playlist name. The first
 * row's loader is told "AddPlayList", so it shows the add-playlist icon, while every other row's
 * loader builds playlist art from the albums in that playlist. The right-hand button and sign are
 * hidden on every row.
 */
package com.brilelin.apps.SimpleMusicPlayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public final class PlaylistListAdapter extends ArrayAdapter<PlaylistEntry> {
    private Context context;

    public PlaylistListAdapter(Context context, ArrayList<PlaylistEntry> objects) {
        super(context, R.layout.customlist_oneline_image, objects);
        this.context = context;
    }

    @Override
    public final View getView(final int position, View view, ViewGroup parent) {
        final PlaylistViewHolder viewHolder;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            view = inflater.inflate(R.layout.customlist_oneline_image, parent, false);

            viewHolder = new PlaylistViewHolder();

            viewHolder.image = (ImageView) view.findViewById(R.id.list_oneline_image_image);
            viewHolder.title = (TextView) view.findViewById(R.id.list_oneline_image_title);
            viewHolder.rightButton = (Button) view.findViewById(R.id.list_oneline_image_right_button);
            viewHolder.rightSign = (ImageView) view.findViewById(R.id.list_oneline_image_right_sign);

            view.setTag(viewHolder);
        } else {
            // Cancelling the recycled row's old loader stops an earlier playlist's art from
            // reaching this row.
            viewHolder = (PlaylistViewHolder) view.getTag();

            // If this is recycled view, then cancel last task
            viewHolder.loader.cancel(true);
        }

        final PlaylistEntry currentObject = getItem(position);
        final Bitmap defaultBitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.default_album_art);
        // The default cover is shown right away, so the ImageView already has a drawable and the
        // "PlayList" loader cross-fades from it to the new art over 500 ms.
        viewHolder.image.setImageBitmap(defaultBitmap);

        if (viewHolder.image != null) {
            viewHolder.loader = new AlbumArtLoader(viewHolder.image, context);

            // Position 0 is treated as the add-playlist entry whatever its id; the id is still
            // passed, but the "AddPlayList" branch does not read it.
            if (position == 0)
                viewHolder.loader.execute(new String[]{String.valueOf(currentObject.id), "AddPlayList"});
            else
                viewHolder.loader.execute(new String[]{String.valueOf(currentObject.id), "PlayList"});
        }

        String title = currentObject.name;

        viewHolder.title.setText(title);

        // Hidden on every bind rather than only on inflate, so recycled rows stay hidden too.
        viewHolder.rightButton.setVisibility(View.GONE);
        viewHolder.rightSign.setVisibility(View.GONE);

        return view;
    }

    private static final class PlaylistViewHolder {
        ImageView image;
        TextView title;
        Button rightButton;
        ImageView rightSign;
        AlbumArtLoader loader; // to load album art
    }
}
