/*
 * Shows one band's cover, band name and album name, taken from the fragment arguments "bandcover",
 * "bandname" and "albumname". onCreateView copies the arguments into fields, and onResume fills
 * the bound views from them. Glide loads the cover as a bitmap, crops it to the view's bounds and
 * draws it with rounded corners.
 */
package com.peldatia.bandpix.features.bandlist;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.peldatia.bandpix.R;
import com.peldatia.bandpix.features.base.BaseFragment;

public class BandAlbumFragment extends BaseFragment {
    @BindView(R.id.band_fragment_cover) ImageView mBandCover;
    @BindView(R.id.band_fragment_band_name) TextView mBandNameView;
    @BindView(R.id.band_fragment_album_name) TextView mAlbumNameView;

    private String bandCover;
    private String bandName;
    private String albumName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e("@@@","oncreat");
        // Without arguments the three fields stay null, and the text views later show empty text.
        if (getArguments() != null){
            bandCover = getArguments().getString("bandcover");
            bandName = getArguments().getString("bandname");
            albumName = getArguments().getString("albumname");
   Log.e("@@@",String.valueOf(bandCover));
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_bandalbum;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The views are filled here rather than once at creation, so the text is set again and the
        // cover reloaded every time the fragment resumes.
        mBandNameView.setText(bandName);
        mAlbumNameView.setText(albumName);
        Glide.with(getActivity())
                .load(bandCover)
                .asBitmap()
                .centerCrop()
                .into(new BitmapImageViewTarget(mBandCover) {
                    // Glide calls this with the decoded, centre-cropped bitmap. super first sets
                    // it as it is, and the lines below replace it with a rounded drawable.
                    @Override
                    public void onResourceReady(android.graphics.Bitmap bitmap, GlideAnimation<? super Bitmap> transition) {
                        super.onResourceReady(bitmap, transition);
                        // show the cover with rounded corners
                        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
                        // The radius is in pixels, so the rounding looks different on screens of
                        // different density.
                        drawable.setCornerRadius(17f);
                        drawable.setAntiAlias(true);
                        // view is the ImageView held by this target, here mBandCover.
                        view.setImageDrawable(drawable);
                    }
                });
    }
}
