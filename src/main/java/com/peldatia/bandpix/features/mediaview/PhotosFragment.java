/*
 * Page for media of UNKNOWN type. It is never editable or playable and has no thumbnail view.
 * Every lifecycle hook from the base class does nothing, so only the layout it supplies is shown.
 * The hooks still run, because onResume and onPause call them.
 */
package com.peldatia.bandpix.features.mediaview;

import android.view.View;

import com.peldatia.bandpix.R;

public class PhotosFragment extends MediaViewFragment {

    @Override
    public boolean isEditable() {
        return false;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_photos;
    }

    @Override
    public void stop() {
    }

    @Override
    public boolean canPlay() {
        return false;
    }

    @Override
    public View getThumbnailView() {
        return null;
    }

    @Override
    public void onShown() {

    }

    @Override
    public void onHidden() {

    }

    @Override
    public void onTransitionEnd() {

    }

    @Override
    public void releaseVideo() {
        return;
    }
}
