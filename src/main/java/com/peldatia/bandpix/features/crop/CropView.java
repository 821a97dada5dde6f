/*
 * Shows a bitmap scaled to fit the view and lets the user drag or resize a crop rectangle over it,
 * reporting the crop as fractions of the image. Layout needs both a bitmap and a view size:
 * setImage stores the bitmap and onSizeChanged records the size, and either can trigger
 * updateLayout, which computes imageRect, resets cropRect to the whole image and builds the scaled
 * bitmap. A touch-down picks a corner handle or the body, and each following move applies its
 * delta to cropRect, clamped against imageRect. getCropRatio, setCropRatio and setCropMode read
 * imageRect and cropRect, so layout must have run first.
 */
package com.peldatia.bandpix.features.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.peldatia.bandpix.R;
import com.peldatia.util.DisplayUtils;

public class CropView extends View {

    /**
     * Notified at the start of every touch, before the grabbed handle is chosen.
     */
    public interface CropTouchListener {
        void onTouchDown();
    }

    /**
     * Which part of the crop a gesture grabbed; NONE means the touch began outside the rectangle,
     * so later moves change nothing.
     */
    private enum TouchHandle {
        TOPLEFT, BOTTOMLEFT, TOPRIGHT, BOTTOMRIGHT, DRAG, NONE
    }

    public enum CropMode {
        FREE, SQUARE, WIDE, TALL, NARROW
    }

    /**
     * Stay -1 until the first onSizeChanged; setImage checks them to know whether layout can run
     * yet.
     */
    private int viewWidth = -1;
    private int viewHeight = -1;

    /**
     * Full-size input; scaledBitmap is the display-size copy that onDraw actually draws.
     */
    private Bitmap sourceBitmap;
    private Bitmap scaledBitmap;
    /**
     * Screen-space area the scaled image occupies; cropRect uses the same coordinates and is
     * clamped against it.
     */
    private RectF imageRect;
    private RectF cropRect;
    private Bitmap handleBitmap;
    private int handleSize;

    /**
     * Width-to-height ratio enforced while resizing; 0 means free aspect.
     */
    private float cropAspect;
    private TouchHandle touchHandle;
    /**
     * Pointer position of the previous event, so each move applies only the change since then.
     */
    private float lastX;
    private float lastY;
    private int padding;

    private Context mContext;

    private CropTouchListener cropTouchListener;
    private CropMode cropMode;

    public CropView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public CropView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    private void scaleBitmap(float scale) {
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        // filter false means the scaled copy is sampled without bilinear smoothing.
        scaledBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix, false);
    }

    private void init() {
        handleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.crop_handle);
        // Half this width centres the handle bitmap on each corner in both directions, and
        // resizeCrop also uses it as the smallest allowed gap between opposite edges.
        handleSize = handleBitmap.getWidth();
        padding = DisplayUtils.dpToPx(mContext, 12);
        cropMode = CropMode.FREE;
    }

    private void drawGrid(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2f);
        paint.setStyle(Paint.Style.STROKE);

        Paint gridPaint = new Paint();
        gridPaint.setColor(Color.WHITE);
        gridPaint.setStrokeWidth(2f);
        gridPaint.setAlpha(80);

        // Spacing for a rule-of-thirds grid: two lines each way, at one and two thirds.
        float horizontalGridDistance = this.cropRect.width() / 3;
        float verticalGridDistance = this.cropRect.height() / 3;

        canvas.drawRect(this.cropRect, paint);
        for(int i=1;i<=2;i++) {
            canvas.drawLine(cropRect.left , cropRect.top + verticalGridDistance*i, cropRect.right, cropRect.top + verticalGridDistance*i, gridPaint);
            canvas.drawLine(cropRect.left + horizontalGridDistance*i, cropRect.top, cropRect.left + horizontalGridDistance*i, cropRect.bottom, gridPaint);
        }
    }

    private void drawHandles(Canvas canvas) {
        int offset = handleSize / 2;
        canvas.drawBitmap(handleBitmap, cropRect.left - offset, cropRect.top - offset, null);
        canvas.drawBitmap(handleBitmap, cropRect.right - offset, cropRect.top - offset, null);
        canvas.drawBitmap(handleBitmap, cropRect.left - offset, cropRect.bottom - offset, null);
        canvas.drawBitmap(handleBitmap, cropRect.right - offset, cropRect.bottom - offset, null);
    }

    private TouchHandle hitTestHandle(MotionEvent event) {
        // Corners are tested before the body, each within 40 pixels on both axes, in the order
        // top-left, top-right, bottom-left, bottom-right; on a crop under 80 pixels wide or tall
        // the zones overlap and the earlier test wins. Example: a touch at (left + 10, top + 30)
        // picks TOPLEFT.
        if(Math.abs(event.getY() - cropRect.top) < 40 && Math.abs(event.getX() - cropRect.left) < 40)
            return TouchHandle.TOPLEFT;

        if(Math.abs(event.getY() - cropRect.top) < 40 && Math.abs(cropRect.right - event.getX()) < 40)
            return TouchHandle.TOPRIGHT;

        if(Math.abs(cropRect.bottom - event.getY()) < 40 && Math.abs(event.getX() - cropRect.left) < 40)
            return TouchHandle.BOTTOMLEFT;

        if(Math.abs(cropRect.bottom - event.getY()) < 40 && Math.abs(cropRect.right - event.getX()) < 40)
            return TouchHandle.BOTTOMRIGHT;

        if(cropRect.contains(event.getX(), event.getY()))
            return TouchHandle.DRAG;
        else
            return TouchHandle.NONE;
    }

    private void drawShade(Canvas canvas) {
        if (imageRect == null) {
            return;
        }
        Paint paint = new Paint();
        // A default Paint is opaque black, so alpha 100 gives a translucent dark shade.
        paint.setAlpha(100);
        // The top and bottom bands span the full image width, while the side bands cover only the
        // crop's height, so no area is darkened twice.
        canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, cropRect.top, paint);
        canvas.drawRect(imageRect.left, cropRect.bottom, imageRect.right, imageRect.bottom, paint);
        canvas.drawRect(imageRect.left, cropRect.top, cropRect.left, cropRect.bottom, paint);
        canvas.drawRect(cropRect.right, cropRect.top, imageRect.right, cropRect.bottom, paint);
    }

    private void resizeCrop(float dx, float dy) {
        // Integer half of the handle width, used as the minimum distance between the moving edge
        // and the fixed opposite edge.
        float minWidth = handleSize / 2;

        switch(this.touchHandle)
        {
            case BOTTOMLEFT:
                // With a fixed aspect only the horizontal movement drives the resize and dy is
                // derived from it; the minus sign moves the bottom down as the left edge moves
                // left, so the box grows on both axes. Example: aspect 2 and dx = -20 give dy =
                // 10.
                if(cropAspect != 0)
                    dy = - dx / cropAspect;

                // Each following clamp keeps the moving corner inside imageRect and at least
                // minWidth from the opposite edges; when one axis is clamped, the other is
                // recomputed from it so the ratio holds.
                if (cropRect.left + dx < imageRect.left) {
                    dx = imageRect.left - cropRect.left;
                    if(cropAspect != 0)
                        dy = - dx / cropAspect;
                }

                if (cropRect.bottom + dy > imageRect.bottom) {
                    dy = imageRect.bottom - cropRect.bottom;
                    if(cropAspect != 0)
                        dx = - dy * cropAspect;
                }

                if (cropRect.left + dx > cropRect.right - minWidth) {
                    dx = cropRect.right - minWidth - cropRect.left;
                    if(cropAspect != 0)
                        dy = - dx / cropAspect;
                }

                if (cropRect.bottom + dy < cropRect.top + minWidth) {
                    dy = cropRect.top + minWidth - cropRect.bottom;
                    if(cropAspect != 0)
                        dx = - dy * cropAspect;
                }

                // When the box is already under 100 pixels on an axis and this move would shrink
                // it further, the whole move is dropped, both axes included.
                if (cropRect.right - cropRect.left < 100 && dx > 0)
                    return;

                if (cropRect.bottom - cropRect.top < 100 && dy < 0)
                    return;

                cropRect.left += dx;
                cropRect.bottom += dy;

                break;

            case BOTTOMRIGHT:

                // Here both edges grow outward together, so dy has the same sign as dx. Example:
                // aspect 1 and dx = 20 give dy = 20; if the bottom is only 10 pixels from the
                // image bottom, dy becomes 10 and dx is reset to 10.
                if(cropAspect != 0)
                    dy = dx / cropAspect;

                if (cropRect.right + dx > imageRect.right) {
                    dx = imageRect.right - cropRect.right;
                    if(cropAspect != 0)
                        dy = dx / cropAspect;
                }

                if (cropRect.bottom + dy > imageRect.bottom) {
                    dy = imageRect.bottom - cropRect.bottom;
                    if(cropAspect != 0)
                        dx = dy * cropAspect;
                }

                if (cropRect.right + dx < cropRect.left + minWidth) {
                    dx = cropRect.left + minWidth - cropRect.right;
                    if(cropAspect != 0)
                        dy = dx / cropAspect;
                }

                if (cropRect.bottom + dy < cropRect.top + minWidth) {
                    dy = cropRect.top + minWidth - cropRect.bottom;
                    if(cropAspect != 0)
                        dx = dy * cropAspect;
                }

                if (cropRect.right - cropRect.left < 100 && dx < 0)
                    return;

                if (cropRect.bottom - cropRect.top < 100 && dy < 0)
                    return;

                cropRect.right += dx;
                cropRect.bottom += dy;

                break;

            case TOPLEFT:

                // Moving the top-left corner left and up grows the box, so dx and dy share a sign.
                if(cropAspect != 0)
                    dy = dx / cropAspect;

                if (cropRect.left + dx < imageRect.left) {
                    dx = imageRect.left - cropRect.left;
                    if(cropAspect != 0)
                        dy = dx / cropAspect;
                }

                if (cropRect.top + dy < imageRect.top) {
                    dy = imageRect.top - cropRect.top;
                    if(cropAspect != 0)
                        dx = dy * cropAspect;
                }

                if (cropRect.left + dx > cropRect.right - minWidth) {
                    dx = cropRect.right - minWidth - cropRect.left;
                    if(cropAspect != 0)
                        dy = dx / cropAspect;
                }

                if (cropRect.top + dy > cropRect.bottom - minWidth) {
                    dy = cropRect.bottom - minWidth - cropRect.top;
                    if(cropAspect != 0)
                        dx = dy * cropAspect;
                }

                if (cropRect.right - cropRect.left < 100 && dx > 0)
                    return;

                if (cropRect.bottom - cropRect.top < 100 && dy > 0)
                    return;

                cropRect.left += dx;
                cropRect.top += dy;

                break;

            case TOPRIGHT:

                // Moving right grows the box while moving up grows it too, so dy takes the
                // opposite sign of dx.
                if(cropAspect != 0)
                    dy = - dx / cropAspect;

                if (cropRect.right + dx > imageRect.right) {
                    dx = imageRect.right - cropRect.right;
                    if(cropAspect != 0)
                        dy = - dx / cropAspect;
                }

                if (cropRect.top + dy < imageRect.top) {
                    dy = imageRect.top - cropRect.top;
                    if(cropAspect != 0)
                        dx = - dy * cropAspect;
                }

                if (cropRect.right + dx < cropRect.left + minWidth) {
                    dx = cropRect.left + minWidth - cropRect.right;
                    if(cropAspect != 0)
                        dy = - dx / cropAspect;
                }

                if (cropRect.top + dy > cropRect.bottom - minWidth) {
                    dy = cropRect.bottom - minWidth - cropRect.top;
                    if(cropAspect != 0)
                        dx = - dy * cropAspect;
                }

                if (cropRect.right - cropRect.left < 100 && dx < 0)
                    return;

                if (cropRect.bottom - cropRect.top < 100 && dy > 0)
                    return;

                cropRect.right += dx;
                cropRect.top += dy;
                break;
            default:
                break;
        }
    }

    public RectF getCropRatio() {

        // Shifts the crop to the image's origin and divides by the image size, giving fractions
        // from 0 to 1. Example: imageRect from x 100 to 500 and a crop left at 200 give (200 -
        // 100) / 400 = 0.25.
        RectF relativeRect = new RectF(cropRect);
        relativeRect.offset(-imageRect.left, -imageRect.top);
        relativeRect.left  /= imageRect.width();
        relativeRect.top   /= imageRect.height();
        relativeRect.right  /= imageRect.width();
        relativeRect.bottom  /= imageRect.height();

        return relativeRect;
    }

    public void setCropRatio(RectF rect) {

        float imageWidth  = imageRect.width();
        float imageHeight = imageRect.height();
        float offsetX = imageRect.left;
        float offsetY = imageRect.top;

        // Inverse of getCropRatio; the fractions are applied as given, with no clamping to the
        // image and no check against the current aspect.
        cropRect.left = offsetX + imageWidth * rect.left;
        cropRect.top = offsetY + imageHeight * rect.top;
        cropRect.right = offsetX + imageWidth * rect.right;
        cropRect.bottom = offsetY + imageHeight * rect.bottom;

        invalidate();
    }

    private void moveCrop(float dx, float dy) {
        // Only the offset is clamped, never the size; the left test runs before the right one,
        // which can override it, and likewise top before bottom.
        if (cropRect.left + dx < imageRect.left) {
            dx = imageRect.left - cropRect.left;
        }

        if (cropRect.right + dx > imageRect.right) {
            dx = imageRect.right - cropRect.right;
        }

        if (cropRect.top + dy < imageRect.top) {
            dy = imageRect.top - cropRect.top;
        }

        if (cropRect.bottom + dy > imageRect.bottom) {
            dy = imageRect.bottom - cropRect.bottom;
        }

        cropRect.left += dx;
        cropRect.right += dx;
        cropRect.top += dy;
        cropRect.bottom += dy;
    }

    private void updateLayout() {
        if (sourceBitmap == null) {
            return;
        }

        // Example: a 1080 by 1920 view with padding 36 and offsetHeight 135 leaves 1008 by 1848,
        // and a 4000 by 3000 bitmap gets scale min(1008 / 4000, 1713 / 3000) = 0.252, so it is
        // drawn 1008 by 756.
        int width = viewWidth - padding * 2;
        int height = viewHeight - padding * 2;
        // A band this tall at the top, above the padding, is kept free of the image.
        int offsetHeight = DisplayUtils.dpToPx(mContext, 45);

        int sourceWidth = sourceBitmap.getWidth();
        int sourceHeight = sourceBitmap.getHeight();

        float scale = Math.min((float)width / sourceWidth, (float)(height - offsetHeight) / sourceHeight);
        float imageWidth = scale * sourceWidth;
        float imageHeight = scale * sourceHeight;
        // Centres the image in the space left; in the example x is 36 + 0 = 36 and y is 135 + 36 +
        // round(957 * 0.5) = 650.
        float pictureOffsetX = padding + Math.round((width - imageWidth) * 0.5f);
        float pictureOffsetY = offsetHeight + padding + Math.round((height - offsetHeight - imageHeight) * 0.5f);
        imageRect = new RectF(pictureOffsetX, pictureOffsetY, pictureOffsetX + imageWidth, pictureOffsetY + imageHeight);
        // Every layout resets the crop to the whole image, so any earlier crop is lost.
        cropRect = new RectF(imageRect);
        scaleBitmap(scale);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (scaledBitmap == null) {
            return;
        }

        // Drawn back to front: background, image, shade outside the crop, corner handles, then the
        // border and grid on top.
        canvas.drawColor(Color.parseColor("#000000"));
        canvas.drawBitmap(scaledBitmap, imageRect.left, imageRect.top, null);
        drawShade(canvas);
        drawHandles(canvas);
        drawGrid(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        updateLayout();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getActionMasked()) {

            case MotionEvent.ACTION_DOWN:

                // Called without a null check, so setCropTouchListener must run before the first
                // touch.
                cropTouchListener.onTouchDown();

                this.lastX = event.getX();
                this.lastY = event.getY();
                this.touchHandle = hitTestHandle(event);
                break;

            case MotionEvent.ACTION_MOVE:

                // Deltas come from raw finger positions, and lastX and lastY move with the finger
                // even when a clamp shortens the change, so the box can fall behind the finger.
                float dx = event.getX() - this.lastX;
                float dy = event.getY() - this.lastY;

                // A corner handle resizes, DRAG moves the whole box, and NONE changes nothing but
                // still redraws.
                if(this.touchHandle != TouchHandle.DRAG && this.touchHandle != TouchHandle.NONE)
                    resizeCrop(dx, dy);
                else if(this.touchHandle == TouchHandle.DRAG)
                    moveCrop(dx, dy);

                this.lastX = event.getX();
                this.lastY = event.getY();
                invalidate();
                break;
        }

        // Returning true for every event keeps later move events coming here; up and other actions
        // change no state, and the chosen handle stays until the next touch-down.
        return true;
    }

    public void setCropMode(CropMode newCropMode) {
        cropMode = newCropMode;

        // cropAspect is width over height: WIDE is 2, TALL 0.75 and NARROW 0.5625.
        switch(cropMode) {
            case FREE:
                cropAspect = 0;
                break;
            case SQUARE:
                cropAspect = 1;
                break;
            case WIDE:
                cropAspect = (float)2.0 / 1;
                break;
            case TALL:
                cropAspect = (float)3.0 / 4;
                break;
            case NARROW:
                cropAspect = (float)9.0 / 16;
                break;
        }

        // FREE keeps the current rectangle and returns without a redraw.
        if(cropAspect == 0)
            return;

        // The top-left corner stays put: the width is kept and the height set to width / aspect
        // when that still fits above the image bottom; otherwise the bottom goes to the image
        // bottom and the width is derived from the new height. Example: a 400 by 300 crop with top
        // 100, image bottom 600 and SQUARE becomes 400 by 400, ending at 500.
        if(cropRect.top + cropRect.width() / cropAspect <= imageRect.bottom) {
            cropRect.bottom = cropRect.top + cropRect.width() / cropAspect;
        } else {
            cropRect.bottom = imageRect.bottom;
            cropRect.right = cropRect.left + cropRect.height() * cropAspect;
        }

        invalidate();
    }

    public void setCropTouchListener(CropTouchListener listener) {
        cropTouchListener = listener;
    }

    public void setImage(Bitmap image) {
        // Before the first size change only the bitmap is stored and onSizeChanged does the
        // layout; afterwards the old scaled copy is recycled and layout runs at once.
        if (viewWidth < 0 && viewHeight < 0) {
            sourceBitmap = image;
        } else {
            if (scaledBitmap != null) {
                scaledBitmap.recycle();
            }
            sourceBitmap = image;
            updateLayout();
        }
    }
}
