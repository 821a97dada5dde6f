/*
 * Lazily created single shared holder for one frame bitmap, the current filter type and the video
 * rotation, so that video classes can hand these values to each other. The setters and getters
 * only store and return them.
 */
package com.peldatia.bandpix.features.video;

import android.graphics.Bitmap;

import com.peldatia.bandpix.features.camera.filter.FilterProcessor.FilterType;

import java.lang.ref.WeakReference;

public class VideoFrameHolder {
    private static final String TAG = "VideoFrameHolder";
    private static VideoFrameHolder instance;
    private Bitmap bitmap;
    /**
     * Held weakly, so getFilter returns null if no filter was set or once the filter type is no
     * longer strongly referenced elsewhere.
     */
    private WeakReference<FilterType> filterRef;
    private int rotation;

    private VideoFrameHolder() {

    }

    public static VideoFrameHolder getInstance() {
        if (instance == null) {
            instance = new VideoFrameHolder();
        }
        return instance;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setFilterRef(WeakReference<FilterType> ref) {
        this.filterRef = ref;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public FilterType getFilter() {
        if (filterRef != null) {
            return filterRef.get();
        }
        return null;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getRotation() {
        return rotation;
    }
}
