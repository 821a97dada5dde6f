/*
 * Records video and audio into a muxer on a single worker thread and keeps a Chronometer, plus an
 * optional repeating TimerTask, in step with it. startRecording sets recording at once. The worker
 * then sizes the video, builds the muxer and both encoders, and starts them, then posts the
 * chronometer start to the view's thread. stopRecording refuses recordings shorter than 1.5 s
 * unless forced, as well as recordings that have not started yet. It then stops the muxer on the
 * same worker and resets the chronometer and timer. Because the worker handles one task at a time
 * in order, a stop queued after a start runs after it.
 */
package com.peldatia.bandpix.features.camera.capture;

import android.location.Location;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Chronometer;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import jp.co.cyberagent.android.gpuimage.a.MediaAudioEncoder;
import jp.co.cyberagent.android.gpuimage.a.MediaEncoder;
import jp.co.cyberagent.android.gpuimage.a.MediaMuxerWrapper;
import jp.co.cyberagent.android.gpuimage.a.MediaVideoEncoder;

public class VideoRecordHelper {

    /**
     * Null until the start task runs, and null again once a stop task finishes.
     */
    private MediaMuxerWrapper recorder;
    /**
     * With zero core threads, a maximum of one, and an unbounded queue, tasks run one at a time in
     * submission order. The lone thread exits after 60 idle seconds.
     */
    private ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
    /**
     * True as soon as startRecording is called. False after an IOException in setup, or once
     * stopRecording accepts a stop.
     */
    private boolean recording = false;
    private Chronometer chronometer;
    private Timer timer;

    /**
     * 녹화를 시작한다.
     * <p/>
     * LG-F240S 모델에서는 너비를 640으로 맞추고 높이는 프리뷰 비율에 따라 정한다.
     */
    public void startRecording(final String directoryPath, final int previewWidth, final int previewHeight, final int previousRotation, final Location location, final MediaEncoder.MediaEncoderListener listener, Chronometer chronometer, TimerTask... timerTask) throws OutOfMemoryError {
        // Set before the worker runs, so isRecording is already true while the recorder is still
        // being built.
        recording = true;
        this.chronometer = chronometer;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean isLGE = Build.MODEL.contains("LG-F240S");
                    int width = previewWidth;
                    int height = previewHeight;
                    if (isLGE) {
                        width = 640;
                        // Integer math that multiplies first. For example, a 1280x720 preview
                        // becomes 640 wide and 720*640/1280 = 360 high.
                        height = height * width / previewWidth;
                    } else {
                        // Rounds each side up to a multiple of 16. For example, 1080 gives 1088 =
                        // 68*16 and 1316 gives 1328 = 83*16.
                        width = (previewWidth + 15) / 16 * 16;
                        height = (previewHeight + 15) / 16 * 16;
                    }
                    // Both encoders are built on the muxer before prepare() and startRecording(),
                    // and the muxer receives the rotation and location passed in.
                    recorder = new MediaMuxerWrapper(directoryPath, previousRotation, location);
                    MediaVideoEncoder videoEncoder = new MediaVideoEncoder(recorder, listener, width, height);
                    MediaAudioEncoder mAudioEncoder = new MediaAudioEncoder(recorder, listener);
                    recorder.prepare();
                    recorder.startRecording();
                    chronometer.post(new Runnable() {
                        @Override
                        public void run() {
                            // 녹화 시간 sync
                            VideoRecordHelper.this.chronometer.setBase(SystemClock.elapsedRealtime());
                            VideoRecordHelper.this.chronometer.start();
                            if (timerTask != null && timerTask.length > 0) {
                                timer = new Timer();
                                // Uses only the first task: it first runs after 500 ms and then
                                // every 500 ms. Any further tasks passed in are ignored.
                                timer.schedule(timerTask[0], 500, 500);
                            }
                        }
                    });
                } catch (IOException e) {
                    // Only IOException is caught. It clears recording and passes the given path to
                    // the listener's onError.
                    Log.e("VideoRecordHelper", "startCapture:", e);
                    recording = false;
                    listener.onError(directoryPath);
                }
            }
        });
    }

    /**
     * 녹화를 중지한다. forced가 아니면 녹화 길이가 1.5초보다 짧을 때 중지하지 않는다.
     *
     * @return 녹화 중지 여부
     */
    public boolean stopRecording(final boolean forced) {
        // Measured against the chronometer base. For example, a recording 1200 ms old returns
        // false without stopping.
        if (!forced && SystemClock.elapsedRealtime() - chronometer.getBase() < 1500) {
            return false;
        }
        // Refused while start has been requested but the recorder has not started yet, and after
        // an earlier stop.
        if (recorder == null || !recorder.isStarted()) {
            // 녹화 시작이 정해졌으나 아직 녹화가 시작되지 않은 상태.
            return false;
        }
        // Cleared before the stop task runs, so isRecording turns false immediately.
        recording = false;

        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Guards against a stop task queued earlier that has already set recorder to null.
                if (recorder != null) {
                    recorder.stopRecording(forced);
                    chronometer.post(new Runnable() {
                        @Override
                        public void run() {
                            if (timer != null) {
                                timer.cancel();
                            }
                            // Resets the displayed time before stopping, and cancels the timer
                            // that startRecording may have created.
                            chronometer.setBase(SystemClock.elapsedRealtime());
                            chronometer.stop();
                        }
                    });
                    recorder = null;
                }
            }
        });
        return true;
    }

    public boolean hasFreeStorage() {
        // Free space in whole MiB, from integer division. For example, 10.9 MiB rounds down to 10
        // and returns false.
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getFreeSpace() / 1024 / 1024 > 10L;
    }

    public boolean isRecording() {
        return recording;
    }

}
