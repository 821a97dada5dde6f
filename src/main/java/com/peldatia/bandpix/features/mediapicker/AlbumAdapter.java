/*
 * Supplies a list widget with one row per album, showing a Glide-loaded thumbnail from the album's
 * file path, its title and its file count, all read from the list given to the constructor.
 */
package com.peldatia.bandpix.features.mediapicker;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.peldatia.bandpix.R;

import java.io.File;
import java.util.ArrayList;

public class AlbumAdapter extends BaseAdapter {

    private ArrayList<AlbumItem> albums = new ArrayList<>();
    private Context mContext;

    public AlbumAdapter(Context context, ArrayList<AlbumItem> a) {
        mContext = context;
        albums = a;
    }

    @Override
    public int getCount() {
        return albums.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A recycled row is reused as is; only new rows are inflated, with the parent supplied for
        // layout params but not attached, since the list attaches the row itself.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.item_albumpick, viewGroup, false);
        }

        ImageView mThumb = (ImageView) view.findViewById(R.id.albumthumb);
        TextView mTitle = (TextView) view.findViewById(R.id.albumtitle);
        TextView mNum = (TextView) view.findViewById(R.id.album_num);

        AlbumItem a = albums.get(i);
        // The item's path must be non-null here, because the File constructor throws on null.
        Uri uri = Uri.fromFile(new File(a.getPath()));
        Glide.with(mContext)
                .load(uri)
                .asBitmap()
                .centerCrop()
                .into(mThumb);
        mTitle.setText(a.getTitle());
        // The count is turned into text first, because an int passed to setText is read as a
        // string resource id.
        mNum.setText(String.valueOf(a.getCount()));

        return view;
    }
}
