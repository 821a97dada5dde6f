package com.peldatia.util;

/**
 * An image's pixel size.
 */
public class ImageInfo extends Size {

    public ImageInfo(int width, int height) {
        super(width, height);
    }
}
