/*
 * Bundles a camera activity together with a bitmap, filter type, flag, shot sound, rectangle, int
 * and string, and later hands the last seven to that activity's saveBitmap. It lets that save call
 * be queued as a Runnable, for example on another thread or handler, with its arguments fixed at
 * the moment the task was made.
 */
package com.peldatia.bandpix.features.camera;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.peldatia.bandpix.features.camera.capture.BaseCameraShotHelper;
import com.peldatia.bandpix.features.camera.filter.FilterProcessor;

/**
 * A Runnable that stores eight values when it is created. When run, it passes them in the same
 * order to CameraActivity.saveBitmap on the stored activity.
 */
public final class _$$Lambda$CameraActivity$QGuRSFwevgIV8lObhX1TLD_FuIM implements Runnable {
    private final CameraActivity f$0;
    private final Bitmap f$1;
    private final FilterProcessor.FilterType f$2;
    private final boolean f$3;
    private final BaseCameraShotHelper.ShotSound f$4;
    private final Rect f$5;
    private final int f$6;
    private final String f$7;

    /**
     * Stores the arguments as final fields without copying or checking them, so null values are
     * passed through unchanged to saveBitmap.
     */
    public _$$Lambda$CameraActivity$QGuRSFwevgIV8lObhX1TLD_FuIM(CameraActivity cameraActivity, Bitmap bitmap, FilterProcessor.FilterType filterType, boolean z, BaseCameraShotHelper.ShotSound shotSound, Rect rect, int i, String str) {
        this.f$0 = cameraActivity;
        this.f$1 = bitmap;
        this.f$2 = filterType;
        this.f$3 = z;
        this.f$4 = shotSound;
        this.f$5 = rect;
        this.f$6 = i;
        this.f$7 = str;
    }

    @Override
    public final void run() {
        // Runs saveBitmap on whatever thread executes this Runnable. Any exception from saveBitmap
        // propagates to that thread's caller.
        this.f$0.saveBitmap(this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, this.f$6, this.f$7);
    }
}
