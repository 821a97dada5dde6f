package com.peldatia.bandpix.features.video.transcoder.format;

import android.media.MediaFormat;

/**
 * Decides the encoder's output format for a source video track.
 */
public interface FormatStrategy {
    MediaFormat createVideoOutputFormat(MediaFormat inputFormat);
}
