/*
 * Drawable that paints one or more lines of text with an optional outline. Its intrinsic size is
 * measured once in the constructor from the widest line and the line count, plus 1dp, plus the
 * stroke width when an outline color is set. Draws on the main thread go through an ARGB_8888
 * bitmap rendered at up to 2.5 times that size and stretched to the bounds; draws on other threads
 * paint straight onto the canvas. Both paths share drawContent, and the color and stroke setters
 * drop the bitmap so it is rebuilt.
 */
package com.peldatia.bandpix.features.editor.view.text;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Looper;

import androidx.annotation.ColorInt;

import com.peldatia.util.DisplayUtils;
import com.peldatia.util.SystemPropertyAccess;
import com.peldatia.bandpix.BandPixApplication;
import com.peldatia.bandpix.util.TypefaceCache;
import com.peldatia.bandpix.features.editor.media.TextModel;

public class TextDrawable extends Drawable {

    /**
     * Read once at class load from the hwui text cache properties, with 512 as the fallback.
     */
    private static final int maxCacheSize = readCacheLimit();

    public static final int onePx = DisplayUtils.dpToPx(BandPixApplication.getContext(), 1.0f);

    /**
     * Used when the fill color is 0, so the fill erases pixels and cuts the glyph interior out of
     * the outline drawn before it.
     */
    private static final Xfermode clearXfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);

    public TextDrawable(TextModel textModel) {
        this(
                textModel.getTextLines(),
                TypefaceCache.getTypeface(textModel.getTypefaceName()),
                textModel.getColor(),
                textModel.getStrokeColor(),
                textModel.getSize(),
                TypefaceCache.toPaintAlign(textModel.getAlign())
        );
    }

    public TextDrawable(String[] lineText, Typeface typeface, int textColor, int strokeColor, float textSize, Paint.Align align) {
        lines = lineText;
        textScale = (float) (maxCacheSize / (textSize * 1.25));

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(typeface);
        paint.setTextSize(textSize);
        paint.setTextAlign(align);
        // The default outline width is 5% of the text size, so 3 for a size of 60.
        paint.setStrokeWidth(textSize * 0.05f);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);

        this.textColor = textColor;
        this.strokeColor = strokeColor;

        // Line width is the sum of per-character advances, cut to int per line: two advances of
        // 10.4 give 20.
        int maxWidth = 0;
        for (String line : lines) {
            float[] widths = new float[line.length()];
            paint.getTextWidths(line, widths);
            float lineWidth = 0;
            for (float width : widths) {
                lineWidth += width;
            }
            maxWidth = Math.max(maxWidth, (int)lineWidth);
        }
        textWidth = maxWidth;
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // With ascent -45, descent 12 and leading 0, baseline is 45, lineHeight is 57, and two
        // lines give textHeight 114.
        baseline = -fontMetrics.ascent + fontMetrics.leading;
        lineHeight = baseline + fontMetrics.descent;
        textHeight = (int)(lineHeight * lines.length);
    }

    private final float textScale;
    private final String[] lines;
    private final Paint paint;
    private int textColor;
    private int strokeColor;
    private int textWidth;
    private int textHeight;
    private float baseline;
    private float lineHeight;

    private Bitmap cachedBitmap;
    private boolean dirty;
    private final Paint bitmapPaint = new Paint();

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // On the main thread the text is drawn from a cached bitmap.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // The cached bitmap is scaled to the bounds and drawn with bitmapPaint, which carries
            // the alpha from setAlpha.
            Bitmap cache = obtainBitmap(bounds.width(), bounds.height(), 2.5f);
            canvas.drawBitmap(cache, new Rect(0, 0, cache.getWidth(), cache.getHeight()), bounds, bitmapPaint);
        }
        else {
            // Alpha below 255 needs an alpha layer so the stroke and fill fade as one; the
            // translate lets drawContent work from 0,0.
            int saveCount = bitmapPaint.getAlpha() < 255
                    ? canvas.saveLayerAlpha(bounds.left, bounds.top, bounds.right, bounds.bottom, bitmapPaint.getAlpha(), Canvas.ALL_SAVE_FLAG)
                    : canvas.save();
            canvas.translate(bounds.left, bounds.top);
            drawContent(canvas, bounds.width(), bounds.height());
            canvas.restoreToCount(saveCount);
        }
    }

    @Override
    public int getIntrinsicHeight() {
        // The stroke counts only when strokeColor is non-zero: textHeight 114, onePx 3 and stroke
        // 3 give 120, or 117 without an outline.
        return strokeColor == 0 ? textHeight + onePx : (int)(textHeight + onePx + paint.getStrokeWidth());
    }

    @Override
    public int getIntrinsicWidth() {
        return strokeColor == 0 ? textWidth + onePx : (int)(textWidth + onePx + paint.getStrokeWidth());
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        invalidateBitmap();
        paint.setColorFilter(colorFilter);
    }

    /**
     * Each setter returns early on an unchanged value, so the bitmap is kept; a new stroke width
     * also changes the intrinsic size when an outline is drawn.
     */
    public void setStrokeColor(@ColorInt int color) {
        if (color == strokeColor)
            return;
        invalidateBitmap();
        strokeColor = color;
    }

    public void setStrokeWidth(float width) {
        if (width == paint.getStrokeWidth())
            return;
        invalidateBitmap();
        paint.setStrokeWidth(width);
    }

    public void setTextColor(@ColorInt int color) {
        if (color == textColor)
            return;
        invalidateBitmap();
        textColor = color;
    }

    @ColorInt
    public int getStrokeColor() {
        return strokeColor;
    }

    public float getStrokeWidth() {
        return paint.getStrokeWidth();
    }

    @ColorInt
    public int getTextColor() {
        return textColor;
    }

    @Override
    public void setAlpha(int alpha) {
        bitmapPaint.setAlpha(alpha);
    }

    /**
     * Grows the scale by 0.5 until the scaled intrinsic size covers the request or maxScale is
     * reached: intrinsic 200x100 with a request of 450x150 goes 1.5 (300x150), 2 (400x200), 2.5
     * (500x250). Requests no larger than the intrinsic size keep scale 1 and are scaled down when
     * drawn.
     */
    private Bitmap obtainBitmap(int width, int height, float maxScale) {
        float scale = 1;
        int w = getIntrinsicWidth();
        int h = getIntrinsicHeight();
        while ((width > w || height > h) && scale < maxScale) {
            scale = Math.min(maxScale, scale + 0.5f);
            w = (int)(getIntrinsicWidth() * scale);
            h = (int)(getIntrinsicHeight() * scale);
        }
        // Rebuilt when dirty, missing or sized differently; an existing allocation of at least
        // w*h*4 bytes is reconfigured in place on API 19 and up, otherwise it is recycled and
        // replaced.
        if (dirty || cachedBitmap == null || cachedBitmap.getWidth() != w || cachedBitmap.getHeight() != h) {
            if (cachedBitmap != null) {
                if (cachedBitmap.getWidth() != w || cachedBitmap.getHeight() != h) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && cachedBitmap.getAllocationByteCount() >= w * h * 4) {
                        cachedBitmap.reconfigure(w, h, Bitmap.Config.ARGB_8888);
                        cachedBitmap.eraseColor(Color.TRANSPARENT);
                    }
                    else {
                        cachedBitmap.recycle();
                        cachedBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                    }
                }
                else {
                    cachedBitmap.eraseColor(Color.TRANSPARENT);
                }
            }
            else {
                cachedBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(cachedBitmap);
            // No density is set, so drawing uses raw bitmap pixels.
            canvas.setDensity(Bitmap.DENSITY_NONE);
            drawContent(canvas, w, h);
            dirty = false;
        }
        return cachedBitmap;
    }

    /**
     * Recycles at once; the next main-thread draw creates a new bitmap.
     */
    private void invalidateBitmap() {
        dirty = true;

        if (cachedBitmap != null) {
            cachedBitmap.recycle();
            cachedBitmap = null;
        }
    }

    private void drawContent(Canvas canvas, int width, int height) {
        int saveCount = 0;
        // A size other than the intrinsic one is reached by scaling the canvas inside a layer, so
        // the layout below always uses intrinsic coordinates: 500x250 over 200x100 scales by 2.5
        // on both axes.
        if (width != getIntrinsicWidth() || height != getIntrinsicHeight()) {
            Matrix matrix = new Matrix();
            matrix.setScale((float)width / getIntrinsicWidth(), (float)height / getIntrinsicHeight());
            saveCount = canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG);
            canvas.concat(matrix);
        }

        // Half the extra intrinsic width over the text, used for both the horizontal inset and the
        // top inset: intrinsic 206 over text 200 gives 3. CENTER uses integer half width, 206 / 2
        // = 103.
        float offset = (getIntrinsicWidth() - textWidth) / 2.0f;
        float x;
        switch (paint.getTextAlign()) {
            case CENTER:
                x = getIntrinsicWidth() / 2;
                break;
            case RIGHT:
                x = getIntrinsicWidth() - offset;
                break;
            default:
                x = offset;
                break;
        }

        float y = baseline + offset;
        for (String line : lines) {
            // Below API 21, lines are drawn as text paths; both helpers stroke first, then fill
            // over the inner half of the stroke.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                drawTextPathLine(canvas, line, x, y);
            else
                drawTextLine(canvas, line, x, y);
            y += lineHeight;
        }

        if (saveCount != 0) {
            canvas.restoreToCount(saveCount);
        }
    }

    private void drawTextLine(Canvas canvas, String line, float x, float y) {
        // The paint is shared, so the transfer mode is reset before each line.
        paint.setXfermode(null);
        if (strokeColor != 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(strokeColor);
            canvas.drawText(line, x, y, paint);
        }

        paint.setColor(textColor);
        paint.setStyle(Paint.Style.FILL);
        if (textColor == 0) {
            paint.setXfermode(clearXfermode);
        }
        canvas.drawText(line, x, y, paint);
    }

    private void drawTextPathLine(Canvas canvas, String line, float x, float y) {
        Path path = new Path();
        paint.getTextPath(line, 0, line.length(), x, y, path);
        paint.setXfermode(null);
        if (strokeColor != 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(strokeColor);
            canvas.drawPath(path, paint);
        }

        paint.setColor(textColor);
        paint.setStyle(Paint.Style.FILL);
        if (textColor == 0) {
            paint.setXfermode(clearXfermode);
        }
        canvas.drawPath(path, paint);
    }

    /**
     * Takes the smaller of the two small cache sides and half the smaller large cache side:
     * 1024x512 and 2048x1024 give min(512, 512) = 512. Missing or unparsable values throw and,
     * like a non-positive result, fall back to 512.
     */
    private static int readCacheLimit() {
        try {
            String smallCacheWidth = SystemPropertyAccess.get("ro.hwui.text_small_cache_width");
            String smallCacheHeight = SystemPropertyAccess.get("ro.hwui.text_small_cache_height");
            String largeCacheWidth = SystemPropertyAccess.get("ro.hwui.text_large_cache_width");
            String largeCacheHeight = SystemPropertyAccess.get("ro.hwui.text_large_cache_height");
            int value = Math.min(Math.min(Integer.parseInt(smallCacheWidth), Integer.parseInt(smallCacheHeight)),
                    Math.min(Integer.parseInt(largeCacheWidth), Integer.parseInt(largeCacheHeight)) / 2);
            if (value > 0) {
                return value;
            }
        }
        catch (Throwable ignore) {
        }
        return 512;
    }
}
