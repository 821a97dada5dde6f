/*
 * Feeds a list view with one row per BandInfo, showing the band name and its cover image. Rows are
 * inflated only when Android has none to recycle. Each row's cover is loaded through Glide as a
 * bitmap, passed through ProfileImageTransform, and shows a default band image until the load
 * finishes. The band list is held as given, so later changes to it show up on the next redraw.
 */
package com.peldatia.bandpix.features.bandlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.peldatia.bandpix.R;
import com.peldatia.bandpix.features.bandlist.model.BandInfo;
import com.peldatia.util.image.ProfileImageTransform;

import java.util.List;

public class BandListAdapter extends BaseAdapter {
    private Context mContext;
    private List<BandInfo> bands;

    public BandListAdapter(Context c, List<BandInfo> bands) {
        mContext = c;
        this.bands = bands;
    }

    @Override public int getCount() {
        return bands.size();
    }

    @Override public Object getItem(int position) {
        return null;
    }

    @Override public long getItemId(int position) {
        return 0;
    }

    @Override public View getView(int position,View convertView,ViewGroup parent) {

        // Recycled rows keep their layout; only the cover and name are rebound below.
        if (convertView == null) {  // if it's not recycled, inflate a new item view
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_band,parent,false);
        }

        ImageView bandCover = (ImageView) convertView.findViewById(R.id.img_band_cover);
        TextView bandName = (TextView) convertView.findViewById(R.id.band_name);

        BandInfo bi = bands.get(position);
        String url = bi.getCoverUrl();
        // Starting a new Glide load into the same ImageView replaces any earlier request for that
        // view, so a recycled row does not end up showing the previous band's cover; the
        // placeholder covers the gap until the bitmap arrives.
        Glide.with(mContext).load(url).asBitmap()
                .transform(new ProfileImageTransform(mContext))
                .placeholder(R.drawable.img_bandimg_default_03)
                .into(bandCover);
        bandName.setText(bi.getBandName());
        return convertView;
    }


}
