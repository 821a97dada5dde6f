/*
 * Draws a horizontal strip of video frames behind the range editor. Rendering starts once both the
 * view size and a retriever are known, triggered by whichever of setRetriever and onSizeChanged
 * comes second, and any render in progress is disposed first. Frames are fetched on the io
 * scheduler, centre-cropped to squares and painted left to right into one bitmap. That bitmap is
 * posted back on the main thread and shown if the view is still attached, and detaching disposes
 * the work.
 */
package com.peldatia.bandpix.features.video.trim;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import timber.log.Timber;

import com.peldatia.bandpix.AppResources;

import java.util.concurrent.TimeUnit;

class VideoTimelinePreview extends AppCompatImageView {

    /**
     * Slot width in pixels for each frame, from the first styleable attribute, or 135 when absent.
     */
    private int frameWidth;
    private MediaMetadataRetriever retriever;
    /**
     * Read from the retriever in setRetriever and used to map a strip x position to a time.
     */
    private int durationMs;
    private int width;
    private int height;
    private boolean sizeKnown;
    private Disposable subscription;
    /**
     * Called on the main thread; the attach check keeps a late result from being set on a detached
     * view.
     */
    FrameListener listener = new FrameListener() {
        @Override
        public void onFrame(Bitmap timelinePreview) {
            if (isAttachedToWindow()) {
                setImageBitmap(timelinePreview);
            }
        }

        @Override
        public void onError(Throwable throwable) {
            Timber.d(throwable, "Fail to initTimelinePreviewAsync()");
        }
    };

    public VideoTimelinePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    /**
     * Largest centred square in the frame. Example: 1920x1080 gives a 1080 square shifted right by
     * 420, while a portrait frame is shifted down instead.
     */
    private Rect getSquareCropRect(Bitmap bitmap) {
        int frameLength = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Rect rect = new Rect(0, 0, frameLength, frameLength);
        int offset = Math.abs(bitmap.getWidth() - bitmap.getHeight()) / 2;
        if (isLandscape(bitmap)) {
            rect.offset(offset, 0);
        } else {
            rect.offset(0, offset);
        }
        return rect;
    }

    private boolean isLandscape(Bitmap bitmap) {
        return bitmap.getWidth() > bitmap.getHeight();
    }

    /**
     * Maps an x position to a time in proportion to the view width, then converts milliseconds to
     * the microseconds getFrameAtTime takes. Example: durationMs 60000, width 1080 and position
     * 540 give 30000 ms, or 30000000 microseconds.
     */
    private Bitmap getFrameAtPosition (float position) {
        long timeMs = Math.round(durationMs * position / width);
        Timber.e("getFrame time : %s, duration : %s", TimeUnit.MILLISECONDS.toMicros(timeMs), durationMs);
        return retriever.getFrameAtTime(TimeUnit.MILLISECONDS.toMicros(timeMs));
    }

    private void emitPreview(ObservableEmitter<Bitmap> emitter) throws Exception {
        Bitmap timelinePreview = generatePreview(emitter);
        emitter.onNext(timelinePreview);
        emitter.onComplete();
    }

    /**
     * A new render replaces the previous one, so repeated size or retriever changes leave a single
     * subscription. The frame work runs on io and the result arrives on the main thread.
     */
    private void initTimelinePreviewAsync(FrameListener listener) {
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
        subscription = Observable.create((ObservableOnSubscribe<Bitmap>) emitter -> emitPreview(emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(listener::onFrame, listener::onError);

    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, AppResources.Styleable.VideoTimelinePreview, 0, 0);
        try {
            frameWidth = (int) a.getDimension(0, 135.0F);
        } finally {
            a.recycle();
        }
    }

    /**
     * Steps x by frameWidth from 0 while inside the width and while the subscription is live, so
     * disposal stops the loop between frames. A missing frame repeats the last good one, and a
     * slot before any good frame stays transparent. Example: width 1080 and frameWidth 135 give
     * eight slots.
     */
    private Bitmap generatePreview(ObservableEmitter<Bitmap> emitter) {
        Bitmap resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        Bitmap lastFrame = null;
        for (float current = 0; current < width && !emitter.isDisposed(); current += frameWidth) {
            Bitmap frame = getFrameAtPosition(current);
            if (frame != null) {
                lastFrame = frame;
                RectF frameRect = getFrameRect(frameWidth, height, current);

                canvas.drawBitmap(frame, getSquareCropRect(frame), frameRect, null);
            } else if (lastFrame != null){
                RectF frameRect = getFrameRect(frameWidth, height, current);

                canvas.drawBitmap(lastFrame, getSquareCropRect(lastFrame), frameRect, null);
            }
        }
        return resultBitmap;
    }

    /**
     * Clips the last slot to the bitmap width, e.g. width 1000 and frameWidth 135 turn the slot at
     * 945 into 945 to 1000.
     */
    private RectF getFrameRect(float frameWidth, float height, float current) {
        RectF rectF = new RectF(current, 0, current + frameWidth, height);
        if (rectF.right > width) rectF.right = width;
        return rectF;
    }

    public void setRetriever(MediaMetadataRetriever retriever) {
        this.retriever = retriever;
        // The duration is parsed as an int; a missing value makes Integer.valueOf throw.
        durationMs = Integer.valueOf(this.retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        // We need to make preview image only when size is known
        if (sizeKnown) {
            initTimelinePreviewAsync(listener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Each size change records the new dimensions and, if a retriever is present, redraws at
        // that size.
        width = w;
        height = h;
        sizeKnown = true;
        // Check retriever in case retriever is attached first
        if (retriever != null) {
            initTimelinePreviewAsync(listener);
        }
    }

    interface FrameListener {
        void onFrame(Bitmap resultBitmap);
        void onError(Throwable throwable);
    }
}
