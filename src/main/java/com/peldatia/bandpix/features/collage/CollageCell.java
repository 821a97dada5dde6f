/*
 * Holds one collage cell as four corner points in fractions of the gallery (0 to 1), ordered
 * top-left, top-right, bottom-right, bottom-left, and turns them into a rounded-rectangle Path in
 * pixels. buildPath also stores the inset pixel width and height that getPaddedWidth and
 * getPaddedHeight later read back, so those return 0 until buildPath has run. movePoint changes
 * the shared point array by putting new PointF objects into it, and getPoints hands out that same
 * array. Changes made through either one are seen by later buildPath, getOrientation and
 * indexOfPoint calls.
 */
package com.peldatia.bandpix.features.collage;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

public class CollageCell {

    /**
     * Caller-supplied identifier returned by getIndex; nothing else in the class reads it.
     */
    private int index;
    /**
     * buildPath reads indices 0 to 3 directly and sizes its offset arrays to four, so it expects
     * exactly four points.
     */
    private PointF[] points;

    /**
     * Pixel size of the cell minus four times cornerRadius, set by buildPath and truncated to int;
     * it can be zero or negative for a thin cell.
     */
    private int width;
    private int height;
    private float cornerRadius;

    public CollageCell(int index, PointF[] points) {
        this.index = index;
        this.points = points;
    }

    // 0 = both coordinates on the frame border, 1 = only x, 2 = only y, 3 = neither
    private int edgeMask(PointF pt) {
        boolean vert = false;
        // Only coordinates exactly equal to 0 or 1 count as on the border; a value such as 0.9999
        // is treated as interior.
        if (pt.x == 0 || pt.x == 1) {
            vert = true;
        }
        boolean horz = false;
        if (pt.y == 0 || pt.y == 1) {
            horz = true;
        }
        if (vert && horz) {
            return 0;
        } else if (vert) {
            return 1;
        } else if (horz) {
            return 2;
        }
        return 3;
    }

    public Path buildPath(int galleryWidth, int galleryHeight, float cornerRadius, int cornerRadiusPercent) {
        this.cornerRadius = cornerRadius;
        // Example: galleryWidth 1000, x from 0 to 0.5 and cornerRadius 5 give 500 - 20 = 480.
        width = (int)(galleryWidth * (points[1].x - points[0].x) - cornerRadius * 4);
        height = (int)(galleryHeight * (points[3].y - points[0].y) - cornerRadius * 4);
        // Integer math: with width 480, height 300 and percent 100, the radius is 300 * 100 / 200
        // = 150, half the shorter side, so 100 turns the short sides into full semicircles.
        int selectedRadius = Math.min(width, height) * cornerRadiusPercent / 200;
        // A zero or negative size would give a zero or negative radius, so the arcs collapse to
        // points and the shape becomes a plain rectangle.
        if (width <= 0 || height <= 0) {
            selectedRadius = 0;
        }
        Path path = new Path();

        // Every corner is pushed inward: xScalars are +1 for the left corners (0 and 3) and -1 for
        // the right ones, yScalars +1 for the top corners and -1 for the bottom ones. A coordinate
        // on the frame border is inset by 2 * cornerRadius and an interior one by cornerRadius, so
        // two neighbouring cells leave a 2 * cornerRadius gap, the same as the border inset.
        float[] xOffsets = new float[] { 0, 0, 0, 0 };
        float[] xScalars = new float[] { 1, -1, -1, 1 };
        float[] yOffsets = new float[] { 0, 0, 0, 0 };
        float[] yScalars = new float[] { 1, 1, -1, -1 };
        for (int i = 0; i < points.length; i++) {
            switch (edgeMask(points[i])) {
                case 0: // corner of the frame
                    xOffsets[i] = xScalars[i] * cornerRadius * 2;
                    yOffsets[i] = yScalars[i] * cornerRadius * 2;
                    break;
                case 1: // x on the frame border
                    xOffsets[i] = xScalars[i] * cornerRadius * 2;
                    yOffsets[i] = yScalars[i] * cornerRadius;
                    break;
                case 2: // y on the frame border
                    xOffsets[i] = xScalars[i] * cornerRadius;
                    yOffsets[i] = yScalars[i] * cornerRadius * 2;
                    break;
                case 3: // inside the frame
                    xOffsets[i] = xScalars[i] * cornerRadius;
                    yOffsets[i] = yScalars[i] * cornerRadius;
                    break;
            }
        }

        float selectedRadiusF = selectedRadius;
        // Each arc's bounding square is 2 * selectedRadius on a side and sits against the inset
        // corner, so the arc ends selectedRadius from the corner along both edges, where the next
        // lineTo picks up.
        int offsetForArc = selectedRadius * 2;
        float arcLeft = galleryWidth * points[1].x + xOffsets[1] - offsetForArc;
        float arcTop = galleryHeight * points[1].y + yOffsets[1];
        float arcRight = galleryWidth * points[1].x + xOffsets[1];
        float arcBottom = galleryHeight * points[1].y + yOffsets[1] + offsetForArc;
        // The outline runs clockwise from the top-right corner: angle 270 is the top of the oval,
        // and each 90-degree sweep turns onto the next edge.
        path.arcTo(new RectF(arcLeft, arcTop, arcRight, arcBottom), 270, 90);

        // From here on coordinates are cast to int, truncating to whole pixels.
        float lineLeft = (int)(galleryWidth * points[2].x + xOffsets[2]);
        float lineTop = (int)(galleryHeight * points[2].y + yOffsets[2] - selectedRadiusF);
        path.lineTo(lineLeft, lineTop);

        arcLeft = (int)(galleryWidth * points[2].x + xOffsets[2] - offsetForArc);
        arcTop = (int)(galleryHeight * points[2].y + yOffsets[2] - offsetForArc);
        arcRight = (int)(galleryWidth * points[2].x + xOffsets[2]);
        arcBottom = (int)(galleryHeight * points[2].y + yOffsets[2]);
        path.arcTo(new RectF(arcLeft, arcTop, arcRight, arcBottom), 0, 90);

        lineLeft = (int)(galleryWidth * points[3].x + xOffsets[3] + selectedRadiusF);
        lineTop = (int)(galleryHeight * points[3].y + yOffsets[3]);
        path.lineTo(lineLeft, lineTop);

        arcLeft = (int)(galleryWidth * points[3].x + xOffsets[3]);
        arcTop = (int)(galleryHeight * points[3].y + yOffsets[3] - offsetForArc);
        arcRight = (int)(galleryWidth * points[3].x + xOffsets[3] + offsetForArc);
        arcBottom = (int)(galleryHeight * points[3].y + yOffsets[3]);
        path.arcTo(new RectF(arcLeft, arcTop, arcRight, arcBottom), 90, 90);

        lineLeft = (int)(galleryWidth * points[0].x + xOffsets[0]);
        lineTop = (int)(galleryHeight * points[0].y + yOffsets[0] + selectedRadiusF);
        path.lineTo(lineLeft, lineTop);

        arcLeft = (int)(galleryWidth * points[0].x + xOffsets[0]);
        arcTop = (int)(galleryHeight * points[0].y + yOffsets[0]);
        arcRight = (int)(galleryWidth * points[0].x + xOffsets[0] + offsetForArc);
        arcBottom = (int)(galleryHeight * points[0].y + yOffsets[0] + offsetForArc);
        path.arcTo(new RectF(arcLeft, arcTop, arcRight, arcBottom), 180, 90);

        lineLeft = (int)(galleryWidth * points[1].x + xOffsets[1] - selectedRadiusF);
        lineTop = (int)(galleryHeight * points[1].y + yOffsets[1]);
        // The last line ends just left of the first arc's start; the path is not closed
        // explicitly, and filling closes it back to that start.
        path.lineTo(lineLeft, lineTop);
        path.setFillType(Path.FillType.EVEN_ODD);
        return path;
    }

    public void movePoint(int index, float deltaAmount, boolean isXCoord) {
        PointF oldPt = points[index];
        if (isXCoord) {
            // A new PointF replaces the old one instead of mutating it, so a caller still holding
            // the old object, such as one from getStartPoint, keeps the previous coordinates.
            points[index] = new PointF(oldPt.x + deltaAmount, oldPt.y);
        } else {
            points[index] = new PointF(oldPt.x, oldPt.y + deltaAmount);
        }
    }

    public int indexOfPoint(PointF pt) {
        int resultIndex = -1;
        for (int i = 0; i < points.length; i++) {
            // Exact float match; when several points match, the last index wins, and -1 means
            // none.
            if (points[i].equals(pt.x, pt.y)) {
                resultIndex = i;
            }
        }
        return resultIndex;
    }

    public int getIndex() {
        return index;
    }

    // per axis: 1 = touches only the start border, 2 = touches only the end border, 0 = otherwise
    public int[] getOrientation() {
        int[] result = new int[2];
        // Only the start (points[0]) and end (points[2]) corners are used. Example: x from 0 to
        // 0.5 gives 1, from 0.5 to 1 gives 2, and from 0 to 1 touches both borders and gives 0.
        if (points[0].x == 0 && points[2].x != 1) {
            result[0] = 0b01;
        } else if (points[0].x != 0 && points[2].x == 1) {
            result[0] = 0b10;
        }
        if (points[0].y == 0 && points[2].y != 1) {
            result[1] = 0b01;
        } else if (points[0].y != 0 && points[2].y == 1) {
            result[1] = 0b10;
        }
        return result;
    }

    public PointF getStartPoint() {
        return points[0];
    }

    public PointF getEndPoint() {
        return points[2];
    }

    public PointF[] getPoints() {
        return points;
    }

    public int getPaddedWidth() {
        // Adds back the 4 * cornerRadius inset from the last buildPath, for example 480 + 20 =
        // 500; since width was already truncated, the result can be a pixel short of the exact
        // span.
        return (int)(width + cornerRadius * 4);
    }

    public int getPaddedHeight() {
        return (int)(height + cornerRadius * 4);
    }
}
