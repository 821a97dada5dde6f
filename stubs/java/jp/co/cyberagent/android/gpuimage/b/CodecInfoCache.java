/*
 * Stand-in (stub): a singleton of the extended GPUImage that no registry serves; the camera calls
 * it four times at start to look up, ahead of recording, the codecs the recorder uses. Here each
 * call finds the first matching codec in MediaCodecList and keeps it.
 */
package jp.co.cyberagent.android.gpuimage.b;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

public class CodecInfoCache {
    private static final String VIDEO_MIME = "video/avc";
    private static final String AUDIO_MIME = "audio/mp4a-latm";
    private static CodecInfoCache instance;

    private MediaCodecInfo videoEncoder;
    private MediaCodecInfo audioEncoder;
    private MediaCodecInfo videoDecoder;
    private MediaCodecInfo audioDecoder;

    public static synchronized CodecInfoCache getInstance() {
        if (instance == null) {
            instance = new CodecInfoCache();
        }
        return instance;
    }

    public void findVideoEncoder() {
        videoEncoder = find(VIDEO_MIME, true);
    }

    public void findAudioEncoder() {
        audioEncoder = find(AUDIO_MIME, true);
    }

    public void findVideoDecoder() {
        videoDecoder = find(VIDEO_MIME, false);
    }

    public void findAudioDecoder() {
        audioDecoder = find(AUDIO_MIME, false);
    }

    private static MediaCodecInfo find(String mime, boolean encoder) {
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (info.isEncoder() != encoder) continue;
            for (String type : info.getSupportedTypes()) {
                if (type.equalsIgnoreCase(mime)) return info;
            }
        }
        return null;
    }
}
