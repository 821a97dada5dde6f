/*
 * Lets the user paint strokes with a finger and fills only the painted area with a coarse,
 * pixelated copy of an image. setImage shrinks the image to a tiny bitmap. onDraw paints every
 * stroke, plus the one in progress, into an offscreen layer as a mask. It then stretches the tiny
 * bitmap into drawRect with SRC_IN and no filtering, so it shows only under strokes and as large
 * blocks. strokes holds every stroke, while count tracks only the recent tail that clear and undo
 * may remove.
 */
package com.peldatia.bandpix.features.mosaic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.peldatia.util.DisplayUtils;

import java.util.ArrayList;

public class MosaicView extends View {
    /**
     * Fired on each touch down, after each touch up with the total number of stored strokes, and
     * when undo removes the last stroke.
     */
    public interface TouchListener {
        void onStrokeStarted();
        void onStrokeCountChanged(int count);
        void onStrokesEmptied();
    }

    /**
     * Pixel width for new strokes: 50 after init, or a dp size converted by setStroke. Each
     * finished Stroke keeps its own copy, so changing this later never alters earlier strokes.
     */
    private int strokeWidth;
    /**
     * True between a touch down and up, so that onDraw also paints the stroke still in progress.
     */
    private boolean drawing;

    private Path currentPath;
    private ArrayList<Stroke> strokes;
    private TouchListener touchListener;
    private boolean touchMode;

    private Rect drawRect;

    private Context mContext;

    private Bitmap mosaicImage;

    /**
     * Number of strokes at the end of the list added since the last clear, clearAll or resetCount.
     * clear and undo remove only these, so strokes from before a resetCount stay.
     */
    private int count;

    public MosaicView(Context context) {
        super(context);
        currentPath = new Path();
        strokes = new ArrayList<Stroke>();
    }

    public MosaicView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        currentPath = new Path();
        strokes = new ArrayList<Stroke>();
        init(context);
    }

    public MosaicView(Context context, AttributeSet attributeSet, int defaultid) {
        super(context, attributeSet, defaultid);
        currentPath = new Path();
        strokes = new ArrayList<Stroke>();
    }

    /**
     * Sets the software layer and the default stroke width of 50.
     */
    private void init(Context context) {
        mContext = context;
        // setLayerType exists from API 11, so older versions skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        strokeWidth = 50;
    }

    /**
     * Removes the last count strokes and keeps the earlier ones. Example: with 5 strokes and count
     * 2, indexes 4 and then 3 go, leaving 3. An empty list returns early and leaves count
     * untouched.
     */
    public void clear() {
        int size = strokes.size();
        if (size == 0) {
            return;
        }
        for (int i = 1; i <= count; i++) {
            strokes.remove(size - i);
        }
        count = 0;
        invalidate();
    }

    /**
     * Drops every stroke, including those kept by resetCount.
     */
    public void clearAll() {
        strokes.clear();
        count = 0;
        invalidate();
    }

    public int getCount() {
        return count;
    }

    public Bitmap getMosaicImage() {
        return mosaicImage;
    }

    /**
     * Total stored strokes, not just the recent ones that count tracks.
     */
    public int getStroke() {
        return strokes.size();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mosaicImage == null) {
            return;
        }

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);

        // Strokes go into this offscreen layer first, so the SRC_IN bitmap below combines only
        // with stroke pixels and not with whatever the canvas already holds. restoreToCount then
        // composites the masked result onto the view.
        int checkPoint = canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG);

        // The stroke still being drawn uses the current strokeWidth.
        if (drawing) {
            canvas.drawPath(currentPath, paint);
        }

        if(strokes.size() > 0) {
            for (int i = 0; i < strokes.size(); i++) {
                Path drawPath = strokes.get(i).getPath();
                // Each stored stroke is drawn with the width it was made with.
                paint.setStrokeWidth(strokes.get(i).getStrokeWidth());
                canvas.drawPath(drawPath, paint);
            }
        }

        // SRC_IN keeps bitmap pixels only where the layer already has stroke alpha.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // A new Paint filters bitmaps from Android 10 on.
        paint.setFilterBitmap(false);
        // The whole tiny bitmap is scaled up to drawRect, which turns each source pixel into a
        // block. With no drawRect set, only the invisible mask is drawn.
        Rect r = new Rect(0, 0, mosaicImage.getWidth(), mosaicImage.getHeight());
        if(drawRect != null) {
            canvas.drawBitmap(mosaicImage, r, drawRect, paint);
        }

        canvas.restoreToCount(checkPoint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With touch mode off, events are still consumed but nothing is drawn.
        if (!touchMode) { return true; }

        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                drawing = true;
                // A new Path for each stroke is needed because every finished Stroke keeps a
                // reference to the previous Path. Returning here skips the invalidate, since a
                // single point draws nothing.
                currentPath = new Path();
                currentPath.moveTo(x, y);
                touchListener.onStrokeStarted();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Each move sample adds a straight segment from the last point.
                currentPath.lineTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
                drawing = false;
                // The stroke is stored with the width in force at lift-off. The listener receives
                // the total list size, not count.
                strokes.add(new Stroke(currentPath, strokeWidth));
                touchListener.onStrokeCountChanged(strokes.size());
                ++count;
                break;
        }

        invalidate();
        return true;
    }

    public void setDrawRect(Rect r) {
        drawRect = r;
    }

    /**
     * Ignores null and recycles the previous tiny bitmap. The target width is 1/22 of the source;
     * outside 5..50 it becomes 50, with the height scaled to match. Example: 880x660 gives 40x30.
     * For 2200x1650, 100 is over 50, so the result is 50 x 82500/2200 = 37.
     */
    public void setImage(Bitmap image) {
        if (image == null) {
            return;
        }

        if (mosaicImage != null) {
            mosaicImage.recycle();
        }

        int width = image.getWidth() / 22;
        int height = image.getHeight() / 22;

        if(width > 50 || width < 5) {
            width = 50;
            height = image.getHeight() * 50 / image.getWidth();
        }

        // With filtering off, the result is sampled by nearest pixel and stays hard-edged.
        mosaicImage = Bitmap.createScaledBitmap(image, width, height, false);

        invalidate();
    }

    public void setMosaicTouch(TouchListener listener) {
        touchListener = listener;
    }

    /**
     * size is in dp and is converted to pixels; it affects only later strokes.
     */
    public void setStroke(int size) {
        strokeWidth = DisplayUtils.dpToPx(getContext(), size);
    }

    public void setTouchMode(boolean flag) {
        touchMode = flag;
    }

    /**
     * Removes the last stroke only if it is among the recent count, so strokes kept by resetCount
     * cannot be undone. The emptied callback fires only when this removal empties the list.
     */
    public void undo() {
        if (strokes.size() == 0) {
            return;
        }
        if (count > 0) {
            strokes.remove(strokes.size() - 1);
            --count;
        }

        if (strokes.size() == 0) {
            touchListener.onStrokesEmptied();
        }

        invalidate();
    }

    /**
     * Commits the current strokes so that clear and undo leave them alone.
     */
    public void resetCount() {
        count = 0;
    }
}
