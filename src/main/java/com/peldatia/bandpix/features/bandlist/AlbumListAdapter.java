/*
 * Feeds a list view with one row per AlbumInfo, showing the album name and up to four photo
 * thumbnails. Android recycles rows, so a row layout inflated once is reused for other albums, and
 * getView resets every image slot before loading the new album's photos through Glide. The list
 * passed in is held as given, so its contents when a row is drawn decide what appears.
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
import com.peldatia.bandpix.features.bandlist.model.AlbumInfo;

import java.util.List;

public class AlbumListAdapter extends BaseAdapter {
	private Context mContext;
	private List<AlbumInfo> albums;

	public AlbumListAdapter(Context c,List<AlbumInfo> albums) {
		mContext = c;
		this.albums = albums;
	}

	@Override public int getCount() {
		return albums.size();
	}

	@Override public Object getItem(int position) {
		return null;
	}

	@Override public long getItemId(int position) {
		// The row position doubles as its id, so an album's id changes if the list is reordered.
		return position;
	}

	@Override public View getView(int position,View convertView,ViewGroup parent) {
		if (convertView == null) {  // if it's not recycled, inflate a new item view
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_bandalbum,parent,false);
		}

		TextView albumName = (TextView) convertView.findViewById(R.id.band_album_name);
		ImageView img1 = (ImageView) convertView.findViewById(R.id.band_album_img1);
		ImageView img2 = (ImageView) convertView.findViewById(R.id.band_album_img2);
		ImageView img3 = (ImageView) convertView.findViewById(R.id.band_album_img3);
		ImageView img4 = (ImageView) convertView.findViewById(R.id.band_album_img4);

		AlbumInfo ai = albums.get(position);
		albumName.setText(ai.getAlbumName());
		List<String> strings = ai.getPhotos();

		// A recycled row may still hold images or pending loads from another album; clearing each
		// slot first stops those from landing in this row.
		Glide.clear(img1);
		Glide.clear(img2);
		Glide.clear(img3);
		Glide.clear(img4);
		img1.setImageDrawable(null);
		img2.setImageDrawable(null);
		img3.setImageDrawable(null);
		img4.setImageDrawable(null);

		// Each slot loads only if the album has that many photos, so an album with two photos
		// fills img1 and img2 and leaves the other two blank; photos beyond the fourth are never
		// shown.
		if (strings.size() >= 1) {
			Glide.with(mContext).load(strings.get(0)).asBitmap().centerCrop().into(img1);
		}
		if (strings.size() >= 2) {
			Glide.with(mContext).load(strings.get(1)).asBitmap().centerCrop().into(img2);
		}
		if (strings.size() >= 3) {
			Glide.with(mContext).load(strings.get(2)).asBitmap().centerCrop().into(img3);
		}
		if (strings.size() >= 4) {
			Glide.with(mContext).load(strings.get(3)).asBitmap().centerCrop().into(img4);
		}
		return convertView;
	}
}
