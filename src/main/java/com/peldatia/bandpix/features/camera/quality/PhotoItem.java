/*
 * Holds one captured photo's thumbnail, file path and click handler for display, along with a
 * completion flag. The path can be replaced after construction through setPath, so a path given
 * early can later point to another file.
 */
package com.peldatia.bandpix.features.camera.quality;

import android.graphics.Bitmap;
import android.view.View;

public class PhotoItem {
    private Bitmap thumbnail;
    private String path;
    /**
     * Starts as false and changes only through setComplete.
     */
    private boolean complete;
    private View.OnClickListener clickListener;

    public PhotoItem(Bitmap thumbnail, String path, View.OnClickListener clickListener) {
        this.thumbnail = thumbnail;
        this.path = path;
        this.clickListener = clickListener;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    public View.OnClickListener getOnClickListener() {
        return clickListener;
    }

    public boolean isComplete() {
        return complete;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public String getPath() {
        return path;
    }
}
