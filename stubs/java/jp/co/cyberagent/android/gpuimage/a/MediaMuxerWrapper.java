/*
 * Stand-in (stub): the extended GPUImage's muxer wrapper, which no registry serves. It creates the
 * output .mp4 at the given path, as a MediaMuxer opens it, and drives its encoders'
 * prepare/start/stop. No codec writes into it here, so on stop the listener hears onSaved only
 * when the file holds data, onError otherwise, and onCanceled for a forced stop.
 */
package jp.co.cyberagent.android.gpuimage.a;

import android.location.Location;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MediaMuxerWrapper {
    private final String outputPath;
    private final int orientation;
    private final Location location;
    private final List<MediaEncoder> encoders = new ArrayList<>();
    private boolean started;

    public MediaMuxerWrapper(String outputPath, int orientation, Location location) throws IOException {
        File dir = new File(outputPath).getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        new File(outputPath).createNewFile();
        this.outputPath = outputPath;
        this.orientation = orientation;
        this.location = location;
    }

    void addEncoder(MediaEncoder encoder) {
        encoders.add(encoder);
    }

    public void prepare() throws IOException {
        for (MediaEncoder encoder : encoders) {
            encoder.prepare();
        }
    }

    public void startRecording() {
        for (MediaEncoder encoder : encoders) {
            encoder.startRecording();
        }
        started = true;
        for (MediaEncoder encoder : encoders) {
            if (encoder.getListener() != null) {
                encoder.getListener().onStart();
                break;
            }
        }
    }

    public boolean isStarted() {
        return started;
    }

    public void stopRecording(boolean forced) {
        MediaEncoder.MediaEncoderListener listener = null;
        for (MediaEncoder encoder : encoders) {
            encoder.stopRecording();
            if (listener == null) {
                listener = encoder.getListener();
            }
        }
        started = false;
        if (listener == null) {
            return;
        }
        if (forced) {
            listener.onCanceled();
        } else if (new File(outputPath).length() > 0) {
            listener.onSaved(outputPath);
        } else {
            listener.onError(outputPath);
        }
    }
}
