/*
 * A capture button whose release behavior depends on the camera mode. In picture mode a release
 * calls the listener's startRecording, at most once per 500 ms and only while the camera is
 * reported open. In GIF mode, holding for 500 ms starts recording and the button zooms while held.
 * In video mode a release toggles a local recording flag. Touches reach onTouch through the
 * ButterKnife binding, which routes them to handlePress and handleRelease. While a long press
 * lasts, onDraw replaces the image with a pie-shaped progress sweep over a square copy of the
 * image, built after layout.
 */
package com.peldatia.bandpix.features.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.OnTouch;

import com.peldatia.bandpix.features.camera.callback.CameraControl;
import com.peldatia.bandpix.features.camera.device.CameraAdapter;
import com.peldatia.bandpix.features.camera.quality.CameraMode;

public class ShutterButton extends ImageView implements CameraAdapter.StateCallback {
    private CameraAdapter cameraController;
    private CameraControl listener;

    private Path progressPath;
    private Paint bitmapPaint;
    private Paint clipPaint;
    private Bitmap progressBitmap;

    private float bitmapX;
    private float bitmapY;

    private CameraMode cameraMode = CameraMode.PICTURE;

    private long lastShutterTime;
    private long lastTouchTime;
    private boolean ready = true;
    private boolean longPressed = false;
    private boolean videoRecording = false;
    /**
     * Created on the constructing thread's looper and used only to post and remove the long-press
     * runnable.
     */
    private Handler handler = new Handler();
    /**
     * Runs 500 ms after a GIF-mode press unless a release or resetScale removes it first. It marks
     * the long press and asks the listener to start recording.
     */
    private Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(longPressRunnable);
            longPressed = true;
            listener.setRecording(true);
        }
    };
    /**
     * Cleared once a move leaves the bounds saved on touch-down, and not set again until the next
     * down.
     */
    private boolean pressedInside = false;
    private boolean zoomed = false;
    private Rect touchArea;
    /**
     * Divisor in setProgress, so setMaxProgress must set it before any progress is drawn.
     */
    int maxProgress;
    /**
     * -1 means no image was set through setImageResource, and then no progress bitmap is built.
     */
    int imageResId = -1;

    public ShutterButton(Context context) {
        super(context);
    }

    public ShutterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShutterButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void loadProgressBitmap() {
        getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    /**
     * Must be called before any touch arrives, because the handlers use the listener and the
     * paints. ButterKnife.bind attaches the touch binding. The software layer sends drawing
     * through a software canvas for the clipPath in onDraw. The 0x33 alpha makes bitmapPaint draw
     * the unfilled part as a faint copy.
     */
    public void init(CameraControl listener, CameraAdapter cameraController) {
        this.listener = listener;
        this.cameraController = cameraController;
        this.cameraController.addStateCallback(this);

        ButterKnife.bind(this);

        progressPath = new Path();

        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        bitmapPaint = new Paint();
        bitmapPaint.setAlpha(0x33);
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setDither(true);

        clipPaint = new Paint();
        clipPaint.setAntiAlias(true);
        clipPaint.setFilterBitmap(true);
        clipPaint.setDither(true);
    }

    /**
     * This is the only place longPressed returns to false. Each long press must end here;
     * otherwise later GIF presses stop recording instead of starting it.
     */
    public void cancel() {
        longPressed = false;
        videoRecording = false;
        setProgress(0);
        invalidate();
        resetScale();
    }

    /**
     * In GIF mode a first press schedules the long-press runnable and zooms the button if the
     * parent leaves room. A press during a long press stops recording instead. For a button 100
     * tall in a parent 120 tall, the scale is min(130, 120) / 100 = 1.2, capped at the parent
     * height.
     */
    public void handlePress(boolean longPress) {
        lastTouchTime = System.currentTimeMillis();

        if (!longPressed && cameraMode == CameraMode.GIF) {
            if ((((ViewGroup) getParent()).getHeight() > getHeight()) && longPress) {
                scaleView(this, 1f,
                        (int) Math.min(getHeight() * 1.3f, ((ViewGroup) getParent()).getHeight())
                                / (float) getHeight());

                zoomed = true;
            }

            handler.postDelayed(longPressRunnable, 500L);
        } else if (longPressed && cameraMode == CameraMode.GIF) {
            listener.setRecording(false);
        }
    }

    /**
     * Scales evenly about the view center. fillAfter keeps the end scale after the 300 ms run, so
     * only a reverse animation restores the size.
     */
    public void scaleView(View v, float startScale, float endScale) {
        Animation anim = new ScaleAnimation(startScale, endScale, startScale, endScale,
                Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        anim.setFillAfter(true);
        anim.setDuration(300);
        v.startAnimation(anim);
    }

    /**
     * Undoes the zoom only when no long press is running, so a held recording keeps the enlarged
     * button.
     */
    public void resetScale() {
        handler.removeCallbacks(longPressRunnable);

        if (!longPressed && (((ViewGroup) getParent()).getHeight() > getHeight()) && zoomed) {
            scaleView(this, (int) Math.min(getHeight() * 1.3f, ((ViewGroup) getParent())
                    .getHeight()) / (float) getHeight(), 1f);
            zoomed = false;
        }
    }

    public boolean isLongPressed() {
        return longPressed;
    }

    public boolean isReady() {
        return ready;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (cameraController != null) {
            cameraController.addStateCallback(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (cameraController != null) {
            cameraController.removeStateCallback(this);
        }
    }

    /**
     * Draws the whole image faintly, then clips to the progress wedge and draws it again at full
     * opacity, so the filled sector shows progress.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (progressBitmap != null && longPressed) {
            canvas.drawBitmap(progressBitmap, bitmapX, bitmapY, bitmapPaint);

            canvas.clipPath(progressPath);

            canvas.drawBitmap(progressBitmap, bitmapX, bitmapY, clipPaint);
        } else {
            super.onDraw(canvas);
        }
    }

    /**
     * Every layout pass registers the global-layout listener again, so the progress bitmap is
     * rebuilt at the view's current size.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        loadProgressBitmap();
    }

    /**
     * Event coordinates are relative to the view, so the view's left and top are added before
     * comparing them with the bounds saved on down, which are in parent coordinates. Returns true
     * for every event so the whole gesture keeps arriving here.
     */
    @OnTouch
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchArea = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
            pressedInside = true;
            handlePress(true);
        }

        if (event.getAction() == MotionEvent.ACTION_MOVE
                && !touchArea.contains(v.getLeft() + (int) event.getX(),
                v.getTop() + (int) event.getY())) {
            pressedInside = false;
        }

        // Handles the release if the finger stayed on the button or a long press has started;
        // otherwise it only undoes the zoom.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (pressedInside || longPressed) {
                handleRelease();
            } else {
                resetScale();
            }
        }

        if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            resetScale();
        }

        return true;
    }

    @Override
    public void onClosed() {
        setReady(false);
    }

    @Override
    public void onOpened() {
        setReady(true);
    }

    public void setCameraMode(CameraMode cameraMode) {
        this.cameraMode = cameraMode;
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        imageResId = resId;

        loadProgressBitmap();
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    /**
     * Builds a wedge from the bitmap center that starts at the top (270 degrees) and sweeps
     * clockwise. Progress 25 of max 100 gives 90 degrees, a quarter circle. progressBitmap must
     * already exist, and the layout listener creates it.
     */
    public void setProgress(float progress) {
        float angle = (progress / maxProgress) * 360;

        progressPath.reset();

        RectF rect = new RectF(bitmapX, bitmapY, bitmapX + progressBitmap.getWidth(), bitmapY + progressBitmap.getHeight());

        progressPath.moveTo(rect.centerX(), rect.centerY());
        progressPath.addArc(rect, 270, angle);
        progressPath.lineTo(rect.centerX(), rect.centerY());

        invalidate();
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    /**
     * pressTime counts from the last shot, not from the touch, so a release within 500 ms of the
     * previous shot fires nothing. Alpha drops to 0.4 for 250 ms as feedback.
     */
    public void handleRelease() {
        long pressTime = System.currentTimeMillis() - lastShutterTime;

        handler.removeCallbacks(longPressRunnable);

        if (cameraMode == CameraMode.PICTURE && ready && pressTime >= 500) {
            lastShutterTime = System.currentTimeMillis();

            listener.startRecording();

            setAlpha(0.4f);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    setAlpha(1F);
                }
            }, 250);
        }

        // A finished long press stops recording. Otherwise a GIF zoom is reversed here, because a
        // normal release does not call resetScale.
        if (longPressed) {
            listener.stopRecording();
        } else {
            if (cameraMode == CameraMode.GIF && zoomed
                    && ((ViewGroup) getParent()).getHeight() > getHeight()) {
                scaleView(this,
                        (int) Math.min(getHeight() * 1.3f, ((ViewGroup) getParent()).getHeight())
                                / (float) getHeight(), 1f);

                zoomed = false;
            }
        }

        // In video mode the flag turns on only if the listener reports ready, and off only if it
        // reports busy.
        if (!videoRecording && cameraMode == CameraMode.VIDEO) {
            if (listener.isReady()) {
                videoRecording = true;
            }
        } else if (videoRecording && cameraMode == CameraMode.VIDEO) {
            if (listener.isBusy()) {
                videoRecording = false;
            }
        }
    }

    public void press() {
        handlePress(true);
    }

    public void release() {
        handleRelease();
    }

    private OnGlobalLayoutListener onGlobalLayoutListener = new OnGlobalLayoutListener();

    // Scales the button image to the view size once layout is done, for drawing the progress.
    private class OnGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        @Override
        public void onGlobalLayout() {
            // Removes itself on the first callback, so each registration builds the bitmap once.
            // The older method name is used below Jelly Bean.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            } else {
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }

            if (imageResId == -1) {
                return;
            }

            Bitmap buttonImage = BitmapFactory.decodeResource(getContext().getResources(),
                    imageResId);

            // The square's side is the smaller dimension. It falls back to the larger one when the
            // smaller is zero, and gives up when both are zero. A 200x120 view yields a 120x120
            // bitmap.
            int minDimen = Math.min(getHeight(), getWidth());

            if (minDimen == 0) {
                minDimen = Math.max(getHeight(), getWidth());
            }

            if (minDimen == 0) {
                return;
            }

            progressBitmap = Bitmap.createScaledBitmap(buttonImage, minDimen, minDimen, false);

            // For a non-square view the square is centered on the pivot, which is the view center
            // unless changed. For a square view the offsets keep their previous values, initially
            // 0.
            if (getWidth() != getHeight()) {
                bitmapX = getPivotX() - minDimen / 2;
                bitmapY = getPivotY() - minDimen / 2;
            }
        }
    }
}
