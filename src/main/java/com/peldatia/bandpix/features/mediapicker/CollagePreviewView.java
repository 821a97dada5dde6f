/*
 * Screen contract through which a presenter delivers one decoded bitmap or a list of them.
 */
package com.peldatia.bandpix.features.mediapicker;

import android.graphics.Bitmap;

import com.peldatia.bandpix.features.base.MvpView;

import java.util.List;

public interface CollagePreviewView extends MvpView {
    void showImage(Bitmap bitmap);

    void showImages(List<Bitmap> bitmaps);
}
