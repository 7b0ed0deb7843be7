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

//membuat tampilan untuk list folder

public final class FolderAdapter extends ArrayAdapter {

    private Activity activity;      //untuk memanggil openContextMenu
    private ArrayList<PathInfo> allItems = null;    //semua folder yang ada
    private ArrayList<PathInfo> visibleItems = null;    //folder yang tampil di list, folder bisa berkurang ketika pengguna sedang melakukan pencarian
    private ItemFilter filter = new ItemFilter();   //filter digunakan untuk mendeteksi ketika ada folder yang difilter (untuk pencarian)

    /**
     * Both allItems and visibleItems start as the same list. Filtering only replaces visibleItems,
     * so allItems always keeps every folder and an empty query brings them all back.
     */
    public FolderAdapter(Activity a, ArrayList<PathInfo> al) {
        super(a, R.layout.customlist_twolines_image, al);
        allItems = al;
        visibleItems = al;
        activity = a;
    }

    private PathInfo getItemAt(int index) {
        return visibleItems.get(index);
    }   //mengembalikan folder di lokasi tertentu (index)

    /**
     * The count, item and id methods all read visibleItems rather than the list given to the
     * superclass, so the list shows only the folders that passed the filter.
     */
    @Override
    public final int getCount() {
        return visibleItems.size();
    }  //mengembalikan total folder yang tampil di list (bukan semua folder yang ada)

    @Override
    public final Filter getFilter() {
        return filter;
    }   //mengembalikan filter untuk list agar list dapat di filter kondisinya

    @Override
    public final Object getItem(int index) {
        return getItemAt(index);
    }  //mengembalikan folder di lokasi tertentu (index)

    /**
     * The id is just the position, so the same folder can get a different id after filtering.
     */
    @Override
    public final long getItemId(int index) {
        return index;
    }   //mengembalikan id dari folder yang ada di lokasi tertentu (index)

    private static final class ViewHolder {

        ImageView albumArt;
        TextView title;
        TextView subtitle;
        Button rightButton;
        AlbumArtLoader artLoader;

    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder vh;

        if (convertView == null) {

            convertView = LayoutInflater.from(getContext()).inflate(R.layout.customlist_twolines_image, parent, false);
            vh = new ViewHolder();

            vh.albumArt = convertView.findViewById(R.id.list_twolines_image_image);
            vh.title = convertView.findViewById(R.id.list_twolines_image_title);
            vh.subtitle = convertView.findViewById(R.id.list_twolines_image_subtitle);
            vh.rightButton = convertView.findViewById(R.id.list_twolines_image_right_button);

            vh.rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {     //untuk membuka menu yang ada di tombol sebelah kanan item di list
                    activity.openContextMenu(v);
                }
            });

            convertView.setTag(vh);
        } else {

            vh = (ViewHolder) convertView.getTag();
            // The recycled row may still be loading art for the folder it showed before.
            // Cancelling the loader stops that image from landing on the row now showing another
            // folder.
            vh.artLoader.cancel(true);      //karena terjadi recycle, maka pengambilan gambar untuk item ini dihentikan

        }

        PathInfo pathInfo = getItemAt(position);

        // The default folder image is set first, so a recycled row never shows the previous item's
        // art while the new loader runs.
        Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.folder_art);
        vh.albumArt.setImageBitmap(bitmap);

        //mengambil gambar untuk item ini
        if (vh.albumArt != null) {
            vh.artLoader = new AlbumArtLoader(vh.albumArt, activity);
            // Folders are loaded with an empty id and the "Folder" type.
            vh.artLoader.execute(new String[]{"", "Folder"});
        }

        vh.title.setText(pathInfo.fileName);
        vh.subtitle.setText(pathInfo.folderPath);


        return convertView;
    }

    private final class ItemFilter extends Filter {

        @Override
        protected final FilterResults performFiltering(CharSequence constraint) {    //untuk memilih folder mana yang cocok dengan query

            // Matching is a case-insensitive substring test using the default locale. An empty
            // query matches every folder.
            String filterString = constraint.toString().toLowerCase(Locale.getDefault());
            FilterResults results = new FilterResults();

            // Filtering always starts from allItems, so a new query is not limited by the results
            // of the one before.
            final ArrayList<PathInfo> list = allItems;

            final int count = list.size();
            final ArrayList<PathInfo> nList = new ArrayList<>(count);

            for (int i = 0; i < count; i++) {

                final PathInfo p = list.get(i);
                final String fileName = p.fileName.toLowerCase(Locale.getDefault());

                if (fileName.contains(filterString)) {      //jika sebuah folder cocok dengan query maka
                    nList.add(list.get(i));     //maka folder ditambahkan ke list untuk dimunculkan di layar
                }

            }

            results.values = nList;
            results.count = nList.size();

            return results;

        }

        @SuppressWarnings("unchecked")
        @Override
        protected final void publishResults(CharSequence constraint, FilterResults results) {

            // The filtered list replaces visibleItems, and notifyDataSetChanged makes the list
            // redraw with it.
            visibleItems = (ArrayList<PathInfo>) results.values;
            notifyDataSetChanged();

        }

    }
}
