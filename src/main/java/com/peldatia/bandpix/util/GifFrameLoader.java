/*
 * Loads an animation from an encoded GIF file or from a list of captured camera frames, and plays
 * it by handing bitmaps to a GifCallback. A one-thread executor runs, in submission order, frame
 * decoding, the ready notice, timer start and cancel, and each frame display. The frame timer runs
 * on a Handler: each message shows one index and schedules the next after that frame's delay. At
 * the frame count it wraps to zero. loadGif or loadFrames must come before startPreview, which
 * needs the callback and source type.
 */
package com.peldatia.bandpix.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;

import com.peldatia.bandpix.features.camera.filter.FilterProcessor;
import com.peldatia.bandpix.features.camera.quality.ShotParams;
import com.peldatia.util.ImageUtil;
import com.peldatia.util.LogUtil;
import com.peldatia.util.StorageUtil;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import pl.droidsonroids.gif.GifDecoder;
import pl.droidsonroids.gif.InputSource;

public class GifFrameLoader {

    SourceType sourceType;
    GifCallback callback;
    /**
     * Delay in ms for raw frames, 70 by default. It is atomic because the Handler thread reads it.
     */
    AtomicLong frameDelay = new AtomicLong(70);
    GifDecoder gifDrawable;
    Bitmap[] frames; // for raw frames
    Bitmap previewBitmap; // for encoded gif
    /**
     * Core 0, max 1 and an unbounded queue give at most one worker, which runs tasks one at a time
     * in FIFO order and ends after 60 s idle.
     */
    ExecutorService executor = new ThreadPoolExecutor(0,1,60, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>());
    /**
     * Stops a second startPreview from starting another timer while one runs.
     */
    private AtomicBoolean previewRunning = new AtomicBoolean(false);

    /**
     * The timer's Handler is built without a Looper argument, so it binds to the thread that
     * constructs this loader, which must have a Looper.
     */
    private FrameTimer frameTimer = new FrameTimerImpl(this);

    /**
     * Mirrors if asked, then finds the preview rectangle in image coordinates and crops it. It
     * rotates the crop upright and scales so its longer side equals the larger desired side.
     * Example: a 1000x750 crop with 500x500 desired gives scale 0.5, so 500x375 before rotation.
     */
    private static final Bitmap transformBitmap(Bitmap src, Rect previewRect, int imageRotation, int previewRotation, int desiredWidth, int desiredHeight, boolean mirror) {
        Matrix transformMatrix = new Matrix();
        if (mirror) {
            src = ImageUtil.flipBitmap(src, false, true);
        }
        // rotate the cropRect and get the bounding rectangle to absorb rotation delta


        // crop out camera preview corresponding to cropRect computed before
        Matrix rotateInverse = new Matrix();
        // Rotating about the origin can place the mapped rectangle at negative coordinates;
        // shifting by the source width or height brings it back inside the bitmap.
        rotateInverse.setRotate(-imageRotation);
        RectF cropRectF = new RectF();
        rotateInverse.mapRect(cropRectF, new RectF(previewRect));
        int x = cropRectF.left < 0 ? src.getWidth() : 0;
        int y = cropRectF.top < 0 ? src.getHeight() : 0;
        cropRectF.offset(x, y);
        Rect rotatedCropOutPutRect = new Rect((int) cropRectF.left, (int) cropRectF.top, (int) cropRectF.right, (int) cropRectF.bottom);

        // scale the cropped bitmap
        int largeInDesiredSides = Math.max(desiredWidth, desiredHeight);

        float scaleFactor = largeInDesiredSides;
        if (rotatedCropOutPutRect.width() > rotatedCropOutPutRect.height()) {
            scaleFactor = scaleFactor / rotatedCropOutPutRect.width();
        } else {
            scaleFactor = scaleFactor / rotatedCropOutPutRect.height();
        }

        // rotate the image to upright direction
        int rotateAngle = imageRotation - previewRotation;
        // Rotation is set first and scale is post-applied, so the crop is turned by imageRotation
        // - previewRotation, e.g. 90 - 0 = 90 degrees, then scaled.
        transformMatrix.setRotate(rotateAngle);

        // scale the cropped bitmap to the requested size
        transformMatrix.postScale(scaleFactor, scaleFactor);

        // The crop must lie inside src, or createBitmap throws; filter true smooths the scaling.
        return Bitmap.createBitmap(src,
                rotatedCropOutPutRect.left,
                rotatedCropOutPutRect.top,
                rotatedCropOutPutRect.width(), rotatedCropOutPutRect.height(),
                transformMatrix, true);
    }

    /**
     * A file that cannot be opened counts as not animated; the decoder is recycled whether or not
     * isAnimated succeeds.
     */
    public static boolean isAnimatedGif(String path) {
        try {
            GifDecoder decoder = new GifDecoder(new InputSource.FileSource(path));
            try {
                return decoder.isAnimated();
            } finally {
                decoder.recycle();
            }
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Runs on the calling thread. It decodes frame 0 into a new bitmap for onFirstFrame, then
     * calls onFramesReady at once because later GIF frames decode on demand. If opening the file
     * fails, neither callback runs.
     */
    public void loadGif(String srcDir, final GifCallback callback) {
        this.sourceType = SourceType.ENCODED_GIF;
        this.callback = callback;
        try {
            gifDrawable = new GifDecoder(new InputSource.FileSource(srcDir));
            Bitmap bitmap = Bitmap.createBitmap(gifDrawable.getWidth(), gifDrawable.getHeight(), Bitmap.Config.ARGB_8888);

            gifDrawable.seekToFrame(0, bitmap);
            this.callback.onFirstFrame(bitmap);
            this.callback.onFramesReady();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns at once and the callbacks run on the executor thread. The frames array is sized
     * first so every slot exists. onFramesReady is queued behind decodeFrames, so it runs only
     * after all files are processed.
     */
    public void loadFrames(final List<String> src, final ShotParams shotParams, final GifCallback callback) {
        sourceType = SourceType.RAW_FILES;
        this.callback = callback;
        frames = new Bitmap[src.size()];
        executor.execute(() -> decodeFrames(src, shotParams, callback));
        executor.execute(() -> notifyReady());
    }

    private void decodeFrames(List<String> src, ShotParams shotParams, GifCallback callback) {
        for (int i = 0; i < src.size(); i++) {
            try {
                byte[] buffer = StorageUtil.readFileBytes(src.get(i));
                Bitmap bitmap;
                // JPEG data decodes directly; any other format is treated as raw YUV with the crop
                // rectangle's width and height.
                if (shotParams.getFormat() == ImageFormat.JPEG) {
                    bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
                } else {
                    int w = shotParams.getCropRect().width();
                    int h = shotParams.getCropRect().height();
                    bitmap = ImageUtil.yuvToBitmap(buffer, w, h, shotParams.getFormat());
                }

                // With 500x500 desired, the longer side of each frame comes out at 500.
                Bitmap transformedBitmap = transformBitmap(bitmap, shotParams.getPreviewRect(), shotParams.getRotation(), shotParams.getDisplayOrientation(), 500, 500, shotParams.isMirrored());
                Bitmap filteredBitmap = FilterProcessor.applyFilter(shotParams.getFilter().createFilter(), transformedBitmap, false);
                // onFirstFrame fires only if file 0 decodes; if it fails, no first frame is
                // reported.
                if (i == 0) {
                    callback.onFirstFrame(filteredBitmap);
                }
                frames[i] = filteredBitmap;
            } catch (IOException e) {
                LogUtil.reportError("AniGifHelper", e.getMessage());
            }
        }
    }

    /**
     * Returns the live array, which decodeFrames may still be filling.
     */
    public Bitmap[] getFrames() {
        return frames;
    }

    private void cancelTimer() {
        if (frameTimer != null) {
            frameTimer.cancel();
        }
    }

    /**
     * max is the decoded slot count or the GIF's frame count; advance then posts the first Handler
     * message.
     */
    private void startFrameTimer() {
        int max = 0;
        switch (sourceType) {
            case RAW_FILES:
                max = frames.length;
                break;
            case ENCODED_GIF:
                max = gifDrawable.getNumberOfFrames();
                break;
        }
        frameTimer.setMaxFrames(max);
        frameTimer.advance();
    }

    private void notifyReady() {
        callback.onFramesReady();
    }

    /**
     * Ignored while a preview runs or before anything was loaded. A GIF gets a fresh preview
     * bitmap on each start. The start is queued on the executor, so after loadFrames it waits
     * until decoding finishes.
     */
    public synchronized void startPreview() {
        if (previewRunning.get() || callback == null) return;
        previewRunning.set(true);
        if (sourceType == SourceType.ENCODED_GIF) {
            previewBitmap = Bitmap.createBitmap(gifDrawable.getWidth(), gifDrawable.getHeight(), Bitmap.Config.ARGB_8888);
        }
        executor.execute(() -> startFrameTimer());
    }

    /**
     * The flag clears at once, but the cancel is queued, so frames already on the executor may
     * still be shown.
     */
    public synchronized void stopPreview() {
        previewRunning.set(false);
        executor.execute(() -> cancelTimer());
    }

    enum SourceType {
        RAW_FILES, ENCODED_GIF
    }

    public interface GifCallback {
        void setImage(Bitmap current);

        void onFirstFrame(Bitmap current);

        void onFramesReady();
    }

    /**
     * progress and max are guarded by this timer's monitor and shared between advance and the
     * Handler; every message uses what = 1.
     */
    abstract class FrameTimer {
        private int progress;
        private int max;

        /**
         * At the end it resets and calls onFinish; otherwise it posts an immediate message that
         * starts the ticking.
         */
        public synchronized FrameTimer advance() {
            if (progress >= max) {
                progress = 0;
                onFinish();
            } else {
                handler.sendMessage(handler.obtainMessage(1));
            }
            return this;

        }

        public synchronized void cancel() {
            // Removes only pending ticks; progress keeps its value.
            handler.removeMessages(1);
        }

        public synchronized void setMaxFrames(int maxFrames) {
            max = maxFrames;
        }

        public abstract long getFrameDelay(int index);

        public abstract void onProgress(int index);

        public abstract void onFinish();


        /**
         * Example with max 3: messages show 0, 1, 2, and the fourth finds progress 3, resets to 0
         * and calls onFinish.
         */
        private Handler handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                synchronized (FrameTimer.this) {
                    if (progress >= max) {
                        progress = 0;
                        onFinish();
                    } else {
                        onProgress(progress);
                        // The delay is read before the increment, so each wait is the shown
                        // frame's own duration.
                        sendMessageDelayed(obtainMessage(1), getFrameDelay(progress));
                        progress++;
                    }
                }
            }
        };

    }

}
