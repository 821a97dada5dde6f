/*
 * Shows player video through a VideoRenderer, draws only on request, and sizes itself to the
 * video's aspect ratio. A video size callback stores the ratio and the rotation (the rotation also
 * goes to VideoFrameHolder) and asks for a new measure. onMeasure shrinks one side to match and
 * tells the renderer whether its surface already has that size. onLayout copies that answer into
 * the renderer's rendering flag, which gates drawing. Layout and first-frame callbacks only
 * request redraws.
 */
package com.peldatia.bandpix.features.video;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import com.peldatia.bandpix.features.video.config.VideoEglConfigChooser;
import com.peldatia.bandpix.features.video.context.VideoEglContextFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.video.VideoListener;

public class VideoGLSurfaceView extends GLSurfaceView implements View.OnLayoutChangeListener, VideoListener {
    private static final String TAG = "VideoGLSurfaceView";
    private final VideoRenderer renderer;
    ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    private SimpleExoPlayer player;
    /**
     * -1 means no video size yet; until then onMeasure leaves sizing to the superclass.
     */
    private float aspectRatio = -1;

    public VideoGLSurfaceView(Context context) {
        this(context, null);
    }

    public VideoGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                requestRender();
            }
        };

        // GLSurfaceView needs the EGL factory and config chooser set before setRenderer, and the
        // render mode set after it; with this mode, frames are drawn only on requestRender.
        setEGLContextFactory(new VideoEglContextFactory());
        setEGLConfigChooser(new VideoEglConfigChooser());

        renderer = new VideoRenderer(VideoGLSurfaceView.this);

        setRenderer(renderer);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    private boolean isRotated(int rotation) {
        return rotation == 90 || rotation == 270;
    }

    public VideoGLSurfaceView setPlayer(SimpleExoPlayer player) {
        // The previous player is released here, so the view takes ownership of any player passed
        // in.
        if (this.player != null) {
            this.player.release();
            this.player = null;
        }
        this.player = player;
        renderer.setPlayer(player);
        return this;
    }

    @Override
    public void onVideoSizeChanged(int w, int h, int rotation, float pixelWidthHeightRatio) {
        // Width and height are swapped when rotation is 0 or 180. Example: 1920x1080 at rotation 0
        // with pixel ratio 1 becomes 1080x1920, so aspectRatio = 1920 / 1080 ≈ 1.78. A zero width
        // gives 1.
        if (!isRotated(rotation)) {
            int temp = w;
            w = h;
            h = temp;
        }
        aspectRatio = w == 0 ? 1 : (h * pixelWidthHeightRatio) / w;
        VideoFrameHolder.getInstance().setRotation(rotation);
        requestRender();
        requestLayout();
    }

    public VideoRenderer getRenderer() {
        return renderer;
    }

    @Override
    protected void onLayout(boolean changed, final int left, final int top, final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Drawing is enabled only if the last measure pass found the surface already at the
        // measured size.
        boolean matched = renderer.isMatched();
        renderer.setRendering(matched);

    }

    @Override
    public void onLayoutChange(final View view, final int i, final int i1, final int i2, final int i3, final int i4, final int i5, final int i6, final int i7) {
        requestRender();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (aspectRatio > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);

            int pleft = getPaddingLeft();
            int pright = getPaddingRight();
            int ptop = getPaddingTop();
            int pbottom = getPaddingBottom();

            int wpadding = pleft + pright;
            int hpadding = ptop + pbottom;

            int wactual = width - wpadding;
            int hactual = height - hpadding;

            double viewAspectRatio = (double) wactual / hactual;
            // Example: aspectRatio 0.5625 in a 1080x1440 area gives a view ratio of 0.75 and a
            // deformation of -0.25, so the width shrinks to 1440 * 0.5625 = 810. Within 1%,
            // nothing changes.
            double aspectDeformation = aspectRatio / viewAspectRatio - 1;

            // Shrink one side so the view matches the video's aspect ratio
            if (!(Math.abs(aspectDeformation) < 0.01)) {
                if (aspectDeformation > 0) {
                    hactual = (int) (wactual / aspectRatio);
                } else {
                    wactual = (int) (hactual * aspectRatio);
                }

                // Padding is added back so that the exact specs cover the whole view.
                wactual += wpadding;
                hactual += hpadding;

                widthMeasureSpec = MeasureSpec.makeMeasureSpec(wactual, MeasureSpec.EXACTLY);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(hactual, MeasureSpec.EXACTLY);
            }

            // Rendering is allowed only once the surface size matches the measured size
            if (renderer.isMeasured() && renderer.getViewWidth() == wactual && renderer.getViewHeight() == hactual) {
                renderer.setMeasured(true);
                renderer.setMatched(true);
            } else {
                // Otherwise drawing stops until onSurfaceChanged reports the new size, sets
                // measured and requests another layout.
                renderer.setMeasured(false);
                renderer.setMatched(false);
            }
            requestLayout();
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onPause() {
        super.onPause();
        // These listeners are added back in onResume, so layout changes trigger redraws only while
        // the view is resumed.
        getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        removeOnLayoutChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        addOnLayoutChangeListener(this);
        requestRender();
    }

    @Override
    public void onRenderedFirstFrame() {
        requestRender();
    }
}
