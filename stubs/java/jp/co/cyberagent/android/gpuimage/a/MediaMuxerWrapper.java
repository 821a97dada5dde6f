/*
 * Stand-in (stub): the extended GPUImage's muxer wrapper, which no registry serves. It names the
 * output .mp4 in the given directory and drives its encoders' prepare/start/stop. No MediaMuxer
 * runs here, so on stop the listener hears onSaved only when the file holds data, onError
 * otherwise, and onCanceled for a forced stop.
 */
package jp.co.cyberagent.android.gpuimage.a;

import android.location.Location;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MediaMuxerWrapper {
    private final String outputPath;
    private final int orientation;
    private final Location location;
    private final List<MediaEncoder> encoders = new ArrayList<>();
    private boolean started;

    public MediaMuxerWrapper(String directoryPath, int orientation, Location location) throws IOException {
        File dir = new File(directoryPath);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + directoryPath);
        }
        String name = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".mp4";
        this.outputPath = new File(dir, name).getAbsolutePath();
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
