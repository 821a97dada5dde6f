/*
 * Lists the three media kinds: image, GIF and video.
 */
package com.peldatia.bandpix.features.editor.media;

public enum MediaType {
    IMAGE, GIF, VIDEO
}
