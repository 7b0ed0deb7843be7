/*
 * Binds songs to list rows whose layout and controls depend on viewMode, and lets a text filter
 * narrow which songs are shown. The list given to the constructor is kept as allItems and, until a
 * filter result is published, also as visibleItems. getCount, getItemAt and getView all index
 * visibleItems, so every position is a position in the filtered list. In modes 8 and 10 each row's
 * checkbox writes song.selected and keeps the static selectedSongs lists of other activities in
 * step: checking adds the song, unchecking removes the first entry with the same id.
 */
package com.brilelin.apps.SimpleMusicPlayer;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

//membuat tampilan untuk list lagu dengan fitur bisa ditandai (checked ada di samping nama lagu)

public final class SelectableSongAdapter extends ArrayAdapter {

    /**
     * Used to open the row context menu, to read resources and colours, and as the context given
     * to AlbumArtLoader.
     */
    private Activity activity;
    private ArrayList<Song> items = null;
    /**
     * The list the filter searches; filtering never changes it, so clearing the query brings every
     * song back.
     */
    private ArrayList<Song> allItems = new ArrayList<>();
    /**
     * The songs currently shown; publishResults replaces it with a new list instead of editing it
     * in place.
     */
    private ArrayList<Song> visibleItems = new ArrayList<>();
    private ItemFilter filter = new ItemFilter();
    /**
     * Chooses the layout and bindings in getView; the constructor always overwrites this default.
     */
    int viewMode = 2;

    /**
     * All three list fields start as the same list object that is also handed to the base
     * ArrayAdapter.
     */
    public SelectableSongAdapter(Activity a, ArrayList<Song> al, int viewMode) {
        super(a, R.layout.customlist_twolines, al);
        this.viewMode = viewMode;
        items = al;
        allItems = al;
        visibleItems = al;
        activity = a;
    }

    public final Song getItemAt(int position) {
        return visibleItems.get(position);
    }

    @Override
    public final int getCount() {
        // Counts visibleItems rather than the base adapter's list, so a filter result shrinks the
        // number of rows.
        return visibleItems.size();
    }

    //fitur filter digunakan untuk mengubah-ubah data yang ada di list
    //misalkan baru awal data ada 10 lagu, 1-10
    //ketika user mencari lagu "iron man", hanya menyisakan lagu pertama saja
    //maka fungsi filter yang mengubah data list menyisakan lagu pertama saja

    @Override
    public final Filter getFilter() {
        return filter;
    }

    @Override
    public final Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public final long getItemId(int position) {
        // The id is just the position in the filtered list, so the same song can get a different
        // id after the query changes.
        return position;
    }

    private static final class ViewHolder {

        TextView title;
        TextView subtitle;
        CheckBox checkBox;
        Button rightButton;
        ImageView rightSign;
        ImageView albumArt;
        AlbumArtLoader artLoader;

    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder vh;

        // Modes 9 and 10 inflate a new row on every call, because row 0 uses the one-line image
        // layout and the other rows a two-line layout, so a recycled view could carry the wrong
        // layout for its position.
        if (convertView == null || viewMode == 9 || viewMode == 10) {

            // Example: mode 10 gives position 0 customlist_oneline_image and position 3
            // customlist_twolines_selectable; mode 7 gets the draggable layout and any mode not
            // named here gets customlist_twolines.
            if (viewMode == 7) convertView = LayoutInflater.from(getContext()).inflate(R.layout.customlist_twolines_draggable, parent, false);
            else if (viewMode == 8) convertView = LayoutInflater.from(getContext()).inflate(R.layout.customlist_twolines_selectable, parent, false);
            else if (viewMode == 9 && position == 0) convertView = LayoutInflater.from(getContext()).inflate(R.layout.customlist_oneline_image, parent, false);
            else if (viewMode == 10) {
                if (position == 0) convertView = LayoutInflater.from(getContext()).inflate(R.layout.customlist_oneline_image, parent, false);
                else convertView = LayoutInflater.from(getContext()).inflate(R.layout.customlist_twolines_selectable, parent, false);
            }
            else convertView = LayoutInflater.from(getContext()).inflate(R.layout.customlist_twolines, parent, false);

            vh = new ViewHolder();

            // These ids belong to the two-line layouts; for row 0 of modes 9 and 10 the title is
            // looked up again below with the one-line image ids.
            vh.title = convertView.findViewById(R.id.list_twolines_title);
            vh.subtitle = convertView.findViewById(R.id.list_twolines_subtitle);

            if (viewMode == 8) {

                vh.checkBox = convertView.findViewById(R.id.list_twolines_checkbox);

                final CheckBox checkBox = vh.checkBox;

                // Unchecking removes only the first entry with a matching id from each list and
                // stops; checking appends the song to both lists.
                vh.checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {

                        // The row's current position, set on every bind: the row may be recycled.
                        Song song = getItemAt((Integer) checkBox.getTag());
                        song.selected = checkBox.isChecked();

                        if (!song.selected) {

                            for (int i = 0; i < CreatePlayListActivity.selectedSongs.size(); i++) {
                                if (CreatePlayListActivity.selectedSongs.get(i).id == song.id) {
                                    CreatePlayListActivity.selectedSongs.remove(i);
                                    break;
                                }
                            }

                            for (int i = 0; i < EditPlayListAddNewSongActivity.selectedSongs.size(); i++) {
                                if (EditPlayListAddNewSongActivity.selectedSongs.get(i).id == song.id) {
                                    EditPlayListAddNewSongActivity.selectedSongs.remove(i);
                                    break;
                                }
                            }

                        } else {
                            CreatePlayListActivity.selectedSongs.add(song);
                            EditPlayListAddNewSongActivity.selectedSongs.add(song);
                        }

                    }
                });

            } else if (viewMode == 10) {

                if (position == 0) {
                    vh.albumArt = convertView.findViewById(R.id.list_oneline_image_image);
                    vh.title = convertView.findViewById(R.id.list_oneline_image_title);
                    vh.rightButton = convertView.findViewById(R.id.list_oneline_image_right_button);
                    vh.rightSign = convertView.findViewById(R.id.list_oneline_image_right_sign);
                } else {

                    vh.checkBox = convertView.findViewById(R.id.list_twolines_checkbox);

                    final CheckBox checkBox = vh.checkBox;

                    // Reading the captured position works here because mode 10 never reuses a row,
                    // so this listener always belongs to the row built for that position. It keeps
                    // only EditPlayListActivity.selectedSongs in step, removing the first matching
                    // id on uncheck.
                    vh.checkBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View v) {

                            Song song = getItemAt(position);
                            song.selected = checkBox.isChecked();

                            if (!song.selected) {

                                for (int i = 0; i < EditPlayListActivity.selectedSongs.size(); i++) {
                                    if (EditPlayListActivity.selectedSongs.get(i).id == song.id) {
                                        EditPlayListActivity.selectedSongs.remove(i);
                                        break;
                                    }
                                }

                            } else {
                                EditPlayListActivity.selectedSongs.add(song);
                            }

                        }
                    });


                }

            } else if (viewMode == 9 && position == 0) {
                vh.albumArt = convertView.findViewById(R.id.list_oneline_image_image);
                vh.title = convertView.findViewById(R.id.list_oneline_image_title);
                vh.rightButton = convertView.findViewById(R.id.list_oneline_image_right_button);
                vh.rightSign = convertView.findViewById(R.id.list_oneline_image_right_sign);
            } else {
                // Every remaining row gets the right-hand button, which opens the activity's
                // context menu for that button.
                vh.rightButton = convertView.findViewById(R.id.list_twolines_right_button);

                vh.rightButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        activity.openContextMenu(v);
                    }
                });

            }

            convertView.setTag(vh);

        } else {
            // Only modes other than 9 and 10 reach this branch, since those two always inflate a
            // new row above.
            vh = (ViewHolder) convertView.getTag();

            if (viewMode == 9 && position == 0) {
                vh.artLoader.cancel(true);
                vh.albumArt.setImageBitmap(null);
            } else if (viewMode == 10 && position == 0) {
                vh.artLoader.cancel(true);
                vh.albumArt.setImageBitmap(null);
            }
        }

        Song song = getItemAt(position);

        vh.title.setText(song.title);

        if (viewMode == 7) {

            // Style and colour are reset on each bind so a recycled row that last showed the
            // playing song loses its bold accent look.
            vh.title.setTypeface(null, Typeface.NORMAL);
            vh.subtitle.setTypeface(null, Typeface.NORMAL);
            vh.title.setTextColor(Color.WHITE);
            vh.subtitle.setTextColor(Color.WHITE);
            vh.subtitle.setText(song.artist);

            if (PlayerService.instance != null) {               //untuk memberi ciri bahwa lagu sedang diputar
                // position here is in the filtered list and is compared directly with the
                // service's currentIndex; a match gets a ▷ prefix, bold text and the accent
                // colour.
                if (position == PlayerService.instance.currentIndex) {
                    vh.title.setText("▷ " + song.title);
                    vh.subtitle.setText("" + song.artist);
                    vh.title.setTypeface(null, Typeface.BOLD);
                    vh.subtitle.setTypeface(null, Typeface.BOLD);
                    vh.title.setTextColor(activity.getResources().getColor(R.color.colorAccent));
                    vh.subtitle.setTextColor(activity.getResources().getColor(R.color.colorAccent));
                }
            }

        } else if (viewMode == 2 || viewMode == 8)
            vh.subtitle.setText(song.artist);

        else if (viewMode == 10 && position == 0) {

            if (position == 0) {

                vh.albumArt.setImageBitmap(null);
                //mengambil gambar untuk item ini
                if (vh.albumArt != null) {
                    // The image is cleared first, then a new AlbumArtLoader fills it using the
                    // song id and the AddNewSong tag.
                    vh.artLoader = new AlbumArtLoader(vh.albumArt, activity);
                    vh.artLoader.execute(new String[]{"" + song.id, "AddNewSong"});
                }

                vh.title.setText(song.title);
                // Row 0 is an action entry, so its menu button and arrow are hidden; since this
                // mode always inflates fresh rows, the hidden state never carries over to another
                // position.
                vh.rightButton.setVisibility(View.GONE);
                vh.rightSign.setVisibility(View.GONE);

            } else vh.subtitle.setText(song.artist);

        } else if (viewMode == 9 && position == 0) {

            vh.albumArt.setImageBitmap(null);
            //mengambil gambar untuk item ini
            if (vh.albumArt != null) {
                vh.artLoader = new AlbumArtLoader(vh.albumArt, activity);
                // Same pattern as mode 10's row 0, but the loader is given the ShuffleAllSong tag.
                vh.artLoader.execute(new String[]{"" + song.id, "ShuffleAllSong"});
            }

            vh.title.setText(song.title);
            vh.rightButton.setVisibility(View.GONE);
            vh.rightSign.setVisibility(View.GONE);

        } else vh.subtitle.setText(song.album);

        // The checkbox is set from song.selected and tagged with the position on every bind, so a
        // recycled row shows and changes the state of the song it now holds.
        if (viewMode == 8 || viewMode == 10 && position != 0) {
            // && binds tighter than ||, so this runs for every mode 8 row and for mode 10 rows
            // other than 0, the only rows that have a checkbox.
            vh.checkBox.setChecked(song.selected);
            vh.checkBox.setTag(position);
        }

        return convertView;
    }

    private final class ItemFilter extends Filter {

        @Override
        protected final FilterResults performFiltering(CharSequence constraint) {

            // Both the query and each title are lowercased with the default locale, so this is a
            // case-insensitive substring test on the title only; for example, the query "Man"
            // keeps "Iron Man" and drops "Thunder", and an empty query keeps every song.
            String filterString = constraint.toString().toLowerCase(Locale.getDefault());
            FilterResults results = new FilterResults();

            // Each query starts from allItems, not visibleItems, so widening a query after
            // narrowing it finds the dropped songs again.
            final ArrayList<Song> list = allItems;

            final int count = list.size();
            final ArrayList<Song> nList = new ArrayList<>(count);

            for (int i = 0; i < count; i++) {

                final Song s = list.get(i);
                final String title = s.title.toLowerCase(Locale.getDefault());

                if (title.contains(filterString))
                    nList.add(list.get(i));

            }

            results.values = nList;
            results.count = nList.size();

            return results;

        }

        @SuppressWarnings("unchecked")
        @Override
        protected final void publishResults(CharSequence constraint, FilterResults results) {
            // Filter runs performFiltering off the UI thread and this method on it, so
            // visibleItems is only swapped here, followed by a redraw.
            visibleItems = (ArrayList<Song>) results.values;
            notifyDataSetChanged();
        }

    }

}
