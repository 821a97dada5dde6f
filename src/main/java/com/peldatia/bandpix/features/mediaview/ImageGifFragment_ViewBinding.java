/*
 * Binds the fragment's thumbnail ImageView and scale view from its layout, and sets both back to
 * null on unbind.
 */
package com.peldatia.bandpix.features.mediaview;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.peldatia.bandpix.R;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

public class ImageGifFragment_ViewBinding implements Unbinder {
    private ImageGifFragment target;

    public ImageGifFragment_ViewBinding(ImageGifFragment target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing or the view has a different type, and the
        // message names the field.
        target.mGifOrThumbView = Utils.findRequiredViewAsType(source, R.id.photo_imageview, "field 'mGifOrThumbView'", ImageView.class);
        target.mScaleImageView = Utils.findRequiredViewAsType(source, R.id.photo_scaleview, "field 'mScaleImageView'", SubsamplingScaleImageView.class);
    }

    @Override
    public void unbind() {
        ImageGifFragment target = this.target;
        // Nulling target first makes a second unbind throw instead of clearing the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mGifOrThumbView = null;
        target.mScaleImageView = null;
    }
}
