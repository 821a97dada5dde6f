/*
 * Stand-in (stub): the extended GPUImage's audio encoder, which no registry serves. No microphone
 * or codec here: it only follows the muxer's prepare/start/stop.
 */
package jp.co.cyberagent.android.gpuimage.a;

public class MediaAudioEncoder extends MediaEncoder {
    public MediaAudioEncoder(MediaMuxerWrapper muxer, MediaEncoderListener listener) {
        super(muxer, listener);
    }
}
