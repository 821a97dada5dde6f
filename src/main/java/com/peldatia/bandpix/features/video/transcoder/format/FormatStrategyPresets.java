package com.peldatia.bandpix.features.video.transcoder.format;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

/**
 * Output formats the editor saves with.
 */
public final class FormatStrategyPresets {
    private static final int DEFAULT_BITRATE = 8000 * 1000;
    private static final int DEFAULT_FRAME_RATE = 30;

    private FormatStrategyPresets() {
    }

    /**
     * H.264 at the source's size (rounded down to even sides), 8 Mbps, 30 fps, a key frame each
     * second, fed with flexible YUV 4:2:0 frames.
     */
    public static FormatStrategy createDefault() {
        return inputFormat -> {
            int width = inputFormat.getInteger(MediaFormat.KEY_WIDTH) & ~1;
            int height = inputFormat.getInteger(MediaFormat.KEY_HEIGHT) & ~1;
            MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
            format.setInteger(MediaFormat.KEY_BIT_RATE, DEFAULT_BITRATE);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, DEFAULT_FRAME_RATE);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
            return format;
        };
    }
}
