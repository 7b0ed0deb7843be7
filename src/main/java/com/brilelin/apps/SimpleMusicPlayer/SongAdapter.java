/*
 * Binds songs to two-line rows showing a title, the artist as subtitle, and a right button that
 * opens the activity's context menu. Rows come straight from ArrayAdapter's own list with no
 * filtering. In view mode 3 the title is replaced by the file name cut from song.path.
 */
package com.brilelin.apps.SimpleMusicPlayer;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

//membuat tampilan untuk list lagu

public final class SongAdapter extends ArrayAdapter<Song> {

    private Activity activity;
    /**
     * Only the value 3 changes what getView shows.
     */
    private int mode = -1;

    public SongAdapter(Activity a, ArrayList<Song> al, int viewMode) {
        super(a, R.layout.customlist_twolines, al);
        activity = a;
        mode = viewMode;
    }

    private static final class ViewHolder {

        TextView title;
        TextView subtitle;
        Button rightButton;

    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder vh;

        // Inflation, view lookup and the button listener happen only for new rows; a recycled row
        // keeps them and is just rebound below.
        if (convertView == null) {

            convertView = LayoutInflater.from(getContext()).inflate(R.layout.customlist_twolines, parent, false);
            vh = new ViewHolder();

            vh.title = convertView.findViewById(R.id.list_twolines_title);
            vh.subtitle = convertView.findViewById(R.id.list_twolines_subtitle);
            vh.rightButton = convertView.findViewById(R.id.list_twolines_right_button);

            vh.rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {      //untuk membuka menu yang ada di tombol sebelah kanan item di list
                    activity.openContextMenu(v);
                }
            });

            convertView.setTag(vh);
        } else
            vh = (ViewHolder) convertView.getTag();


        Song song = getItem(position);

        if (mode == 3) {    //menampilkan nama file dari path lagu

            String fileName = "";

            // Walks back from the last character, prepending each one until a '/' is met, so
            // "/music/a.mp3" yields "a.mp3"; the loop stops before index 0.
            for (int i = song.path.length() - 1; i > 0; i--) {

                if (song.path.charAt(i) == '/')
                    break;

                fileName = song.path.charAt(i) + fileName;

            }

            vh.title.setText(fileName);
        } else
            vh.title.setText(song.title);
        vh.subtitle.setText(song.artist);

        return convertView;
    }
}
