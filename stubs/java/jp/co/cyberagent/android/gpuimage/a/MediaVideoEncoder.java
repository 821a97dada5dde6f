/*
 * Stand-in (stub): the extended GPUImage's video encoder, which no registry serves. On a device
 * it feeds a MediaCodec input surface from the camera renderer; here there is no codec, so it has
 * no input surface and only reports being prepared to its listener.
 */
package jp.co.cyberagent.android.gpuimage.a;

import android.view.Surface;

public class MediaVideoEncoder extends MediaEncoder {
    private final int width;
    private final int height;
    private Surface inputSurface;

    public MediaVideoEncoder(MediaMuxerWrapper muxer, MediaEncoderListener listener, int width, int height) {
        super(muxer, listener);
        this.width = width;
        this.height = height;
    }

    @Override
    void prepare() {
        if (listener != null) {
            listener.onPrepared(this);
        }
    }

    /** The codec's input surface; null here, where no codec exists. */
    public Surface getInputSurface() {
        return inputSurface;
    }
}
