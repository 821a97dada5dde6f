/*
 * Holds one finished mosaic stroke: its path and the pixel width it was drawn with.
 */
package com.peldatia.bandpix.features.mosaic;

import android.graphics.Path;

public class Stroke {
    private Path path;
    private int strokeWidth;

    public Stroke(Path p, int width) {
        path = p;
        strokeWidth = width;
    }

    public Path getPath() {
        return path;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }
}
