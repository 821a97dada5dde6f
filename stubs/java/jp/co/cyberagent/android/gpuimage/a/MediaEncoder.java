/*
 * Stand-in (stub): the extended GPUImage's media encoder base, which no registry serves.
 * It stands for the encoder that a MediaMuxerWrapper owns (video or audio) and the listener the
 * camera hears recording events through. No MediaCodec runs here: an encoder only keeps its
 * prepared/started state and tells the listener.
 */
package jp.co.cyberagent.android.gpuimage.a;

public abstract class MediaEncoder {
    public interface MediaEncoderListener {
        void onStart();

        void onPrepared(MediaVideoEncoder encoder);

        void onStopped(MediaEncoder encoder);

        void onSaved(String videoPath);

        void onCanceled();

        void onError(String videoPath);
    }

    protected final MediaMuxerWrapper muxer;
    protected final MediaEncoderListener listener;
    protected boolean capturing;

    protected MediaEncoder(MediaMuxerWrapper muxer, MediaEncoderListener listener) {
        this.muxer = muxer;
        this.listener = listener;
        muxer.addEncoder(this);
    }

    void prepare() {
    }

    void startRecording() {
        capturing = true;
    }

    void stopRecording() {
        capturing = false;
        if (listener != null) {
            listener.onStopped(this);
        }
    }

    MediaEncoderListener getListener() {
        return listener;
    }
}
