/*
 * Shows frame i through the loader's callback on the loader's executor. An encoded GIF is decoded
 * into the shared preview bitmap, and that bitmap is handed over. Raw frames pass the already
 * decoded bitmap from the frames array.
 */
package com.peldatia.bandpix.util;

import android.graphics.Bitmap;

class FrameRunnable implements Runnable {

    private final int i;
    final FrameTimerImpl timer;

    FrameRunnable(FrameTimerImpl timerImpl, int i) {
        this.timer = timerImpl;
        this.i = i;
    }

    @Override
    public void run() {
        switch (timer.loader.sourceType) {
            case ENCODED_GIF:
                // The same previewBitmap is reused for every frame, so the callback always
                // receives the same object with new pixels.
                timer.loader.gifDrawable.seekToFrame(i, timer.loader.previewBitmap);
                if (timer.loader.callback != null) {
                    timer.loader.callback.setImage(timer.loader.previewBitmap);
                }
                break;
            case RAW_FILES:
                if (timer.loader.callback != null) {
                    // The slot is null when that file failed to decode.
                    Bitmap frame = timer.loader.frames[i];
                    timer.loader.callback.setImage(frame);
                }
                break;
        }
    }
}
