package com.peldatia.bandpix.features.video.edit.util;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.util.MimeTypes;
import com.peldatia.bandpix.data.model.Media;

/**
 * Tells whether the editor can open a video: the transcoder decodes and encodes H.264, so the
 * player's video track must be H.264.
 */
public final class VideoEditChecker {

    private VideoEditChecker() {
    }

    public static boolean canEdit(Media media, Format videoFormat) {
        return media != null && media.isVideo()
                && videoFormat != null && MimeTypes.VIDEO_H264.equals(videoFormat.sampleMimeType);
    }
}
