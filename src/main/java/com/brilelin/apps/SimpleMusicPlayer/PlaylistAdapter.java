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
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

//membuat tampilan untuk list playlist

public final class PlaylistAdapter extends ArrayAdapter {

    /**
     * Position 0 of the playlist list is the new-playlist entry, which this adapter treats
     * differently from real playlists.
     */
    private Activity activity;      //untuk memanggil openContextMenu
    private ArrayList<Playlist> allItems = null;    //semua playlist yang ada
    private ArrayList<Playlist> visibleItems = null;    //playlist yang tampil di list, playlist bisa berkurang ketika pengguna sedang melakukan pencarian
    private ItemFilter filter = new ItemFilter();   //filter digunakan untuk mendeteksi ketika ada playlist yang difilter (untuk pencarian)

    public PlaylistAdapter(Activity a, ArrayList<Playlist> al) {
        super(a, R.layout.customlist_oneline_image, al);
        // Both allItems and visibleItems start as the same list. The filter only replaces
        // visibleItems, so allItems always keeps every playlist.
        allItems = al;
        visibleItems = al;
        activity = a;
    }

    private Playlist getItemAt(int index) {
        return visibleItems.get(index);
    }   //mengembalikan playlist di lokasi tertentu (index)

    @Override
    public final int getCount() {
        return visibleItems.size();
    } //mengembalikan total playlist yang tampil di list (bukan semua playlist yang ada)

    @Override
    public final Filter getFilter() {
        return filter;
    }   //mengembalikan filter untuk list agar list dapat di filter kondisinya

    @Override
    public final Object getItem(int index) {
        return getItemAt(index);
    }    //mengembalikan playlist di lokasi tertentu (index)

    @Override
    public final long getItemId(int index) {
        // The id is just the position, so it shifts after filtering.
        return index;
    }    //mengembalikan id dari playlist yang ada di lokasi tertentu (index)

    private static final class ViewHolder {

        ImageView albumArt;
        TextView title;
        Button rightButton;
        ImageView rightSign;
        AlbumArtLoader artLoader;

    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder vh;

        if (convertView == null) {

            convertView = LayoutInflater.from(getContext()).inflate(R.layout.customlist_oneline_image, parent, false);
            vh = new ViewHolder();

            vh.albumArt = convertView.findViewById(R.id.list_oneline_image_image);
            vh.title = convertView.findViewById(R.id.list_oneline_image_title);
            vh.rightButton = convertView.findViewById(R.id.list_oneline_image_right_button);
            vh.rightSign = convertView.findViewById(R.id.list_oneline_image_right_sign);

            vh.rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {      //untuk membuka menu yang ada di tombol sebelah kanan item di list
                    activity.openContextMenu(v);
                }
            });

            convertView.setTag(vh);
        } else {

            vh = (ViewHolder) convertView.getTag();
            // The loader is cancelled on recycle, so art for the row's previous playlist cannot
            // overwrite this one.
            vh.artLoader.cancel(true);      //karena terjadi recycle, maka pengambilan gambar untuk item ini dihentikan

        }


        Playlist p = getItemAt(position);

        // The default album art is shown until the loader delivers the real image.
        Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.default_album_art);
        vh.albumArt.setImageBitmap(bitmap);

        //mengambil gambar untuk item ini
        if (vh.albumArt != null) {
            vh.artLoader = new AlbumArtLoader(vh.albumArt, activity);
            // Row 0 asks for the "AddPlayList" image and the other rows ask for "PlayList" with
            // their playlist id.
            if (position == 0)
                vh.artLoader.execute(new String[]{"" + p.id, "AddPlayList"});
            else
                vh.artLoader.execute(new String[]{"" + p.id, "PlayList"});
        }

        // Visibility is set in both branches because a recycled row may come from position 0,
        // where the button and sign were hidden.
        if (position == 0) {    //buat menu new playlist
            vh.rightButton.setVisibility(View.GONE);
            vh.rightSign.setVisibility(View.GONE);
        } else {
            vh.rightButton.setVisibility(View.VISIBLE);
            vh.rightSign.setVisibility(View.VISIBLE);
        }

        vh.title.setText(p.name);


        return convertView;
    }

    private final class ItemFilter extends Filter {

        @Override
        @SuppressWarnings("unchecked")
        protected final FilterResults performFiltering(CharSequence constraint) {   //untuk memilih playlist mana yang cocok dengan query

            final String filterString = constraint.toString().toLowerCase(Locale.getDefault());
            FilterResults results = new FilterResults();

            final ArrayList<Playlist> list = allItems;

            int count = list.size();
            final ArrayList<Playlist> nList = new ArrayList<>(count);

            //mengamankan playlist new playlist dengan selalu menambahkannya di awal list visibleItems
            nList.add(list.get(0));

            // The loop starts at 1 because index 0 was already added above.
            for (int i = 1; i < count; i++) {

                final Playlist p = list.get(i);
                final String fileName = p.name.toLowerCase(Locale.getDefault());

                // Matching is a case-insensitive substring test on the playlist name. An empty
                // query keeps all playlists.
                if (fileName.contains(filterString))         //jika sebuah playlist cocok dengan query maka
                    nList.add(list.get(i));                     //maka playlist ditambahkan ke list untuk dimunculkan di layar

            }

            results.values = nList;
            results.count = nList.size();

            return results;
        }

        @Override
        protected final void publishResults(CharSequence constraint, FilterResults results) {
            // Replacing visibleItems and notifying redraws the list with only the matching
            // playlists.
            visibleItems = (ArrayList<Playlist>) results.values;
            notifyDataSetChanged();
        }
    }
}
