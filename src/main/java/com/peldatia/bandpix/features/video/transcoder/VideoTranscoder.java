/*
 * Runs a video edit on one background thread. transcodeVideo queues a job that reads the source's
 * video track and decodes each sample. Each frame is turned into an ARGB bitmap, gets the filter
 * and overlay read from VideoFrameHolder, and is written back into the encoder's YUV input; the
 * encoded output is muxed. The audio samples of the range are then copied into the same file. One
 * polling loop drives the decoder, encoder and muxer until the encoder signals end of stream.
 * Results and progress are posted through a Handler, and the job's exception is also rethrown so
 * the Future reports it.
 */
package com.peldatia.bandpix.features.video.transcoder;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.peldatia.bandpix.features.camera.filter.FilterProcessor;
import com.peldatia.bandpix.features.camera.filter.FilterProcessor.FilterType;
import com.peldatia.bandpix.features.video.VideoFrameHolder;
import com.peldatia.bandpix.features.video.transcoder.engine.TimeRange;
import com.peldatia.bandpix.features.video.transcoder.format.FormatStrategy;

import java.io.FileDescriptor;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Cuts a time range of a video into a new MP4. Each decoded frame in the range gets the current
 * filter and the editor's overlay (VideoFrameHolder) before it is encoded again; the audio track
 * of the range is copied as it is. One transcode runs at a time; the returned Future cancels it.
 * The listener is called on the thread that started the transcode (or the main thread).
 */
public class VideoTranscoder {
    private static final String TAG = "VideoTranscoder";
    /**
     * Wait in microseconds for each dequeue in the polling loop; 10 ms keeps the loop turning, so
     * an interrupt is noticed soon even when a codec has nothing ready.
     */
    private static final long TIMEOUT_US = 10000;
    /**
     * Created lazily by getInstance; the executor is per instance, so sharing the instance is what
     * keeps jobs on one thread.
     */
    private static VideoTranscoder instance;

    /**
     * One worker thread, so queued transcodes run in submission order, one after another.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public interface Listener {
        void onTranscodeProgress(double progress);

        void onTranscodeCompleted();

        void onTranscodeCanceled();

        void onTranscodeFailed(Exception exception);
    }

    /**
     * Synchronized so that two first callers can't create two instances, each with its own worker
     * thread.
     */
    public static synchronized VideoTranscoder getInstance() {
        if (instance == null) {
            instance = new VideoTranscoder();
        }
        return instance;
    }

    public Future<Void> transcodeVideo(final FileDescriptor inFileDescriptor, final String outPath,
                                       final FormatStrategy formatStrategy, final TimeRange range,
                                       final Listener listener) {
        // Callbacks go to the caller's looper when it has one, else to the main thread, so a
        // background caller without a looper still gets them.
        Looper looper = Looper.myLooper();
        final Handler handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        // The job needs its own Future to tell a cancel from a failure, but the Future exists only
        // once submit returns, so it is handed in through this reference, which is set just after
        // submit.
        final AtomicReference<Future<Void>> futureRef = new AtomicReference<>();
        Log.d(TAG, "transcodeVideo " + range + " into " + outPath);
        Future<Void> future = executor.submit(() -> {
            Exception failure = null;
            try {
                transcode(inFileDescriptor, outPath, formatStrategy, range,
                        progress -> handler.post(() -> listener.onTranscodeProgress(progress)));
            } catch (Exception e) {
                failure = e;
            }
            final Exception result = failure;
            // futureRef may still be null if the job ends before submit returns; the null check
            // then treats the exception as a failure unless it is an interrupt.
            handler.post(() -> {
                if (result == null) {
                    listener.onTranscodeCompleted();
                } else if (result instanceof InterruptedException
                        || (futureRef.get() != null && futureRef.get().isCancelled())) {
                    listener.onTranscodeCanceled();
                } else {
                    Log.w(TAG, "transcode failed", result);
                    listener.onTranscodeFailed(result);
                }
            });
            if (result != null) {
                // Rethrown after posting so that Future.get() throws an ExecutionException with
                // this cause, in addition to the listener call.
                throw result;
            }
            return null;
        });
        futureRef.set(future);
        return future;
    }

    private interface ProgressCallback {
        void onProgress(double progress);
    }

    /**
     * Thread.interrupted() also clears the flag; Future.cancel(true) interrupts the worker, and
     * this turns that into an InterruptedException at the next loop turn.
     */
    private static void checkInterrupted() throws InterruptedException {
        if (Thread.interrupted()) {
            throw new InterruptedException("transcode canceled");
        }
    }

    /**
     * Index of the first track whose MIME type starts with the prefix, e.g. "video/avc" for
     * "video/", or -1 when none does; tracks without a MIME string are skipped.
     */
    private static int findTrack(MediaExtractor extractor, String mimePrefix) {
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith(mimePrefix)) {
                return i;
            }
        }
        return -1;
    }

    private void transcode(FileDescriptor in, String outPath, FormatStrategy formatStrategy, TimeRange range,
                           ProgressCallback progress) throws Exception {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        MediaCodec decoder = null;
        MediaCodec encoder = null;
        try {
            extractor.setDataSource(in);
            int videoTrack = findTrack(extractor, "video/");
            if (videoTrack < 0) {
                throw new IOException("no video track");
            }
            int audioTrack = findTrack(extractor, "audio/");
            MediaFormat inputFormat = extractor.getTrackFormat(videoTrack);
            MediaFormat outputFormat = formatStrategy.createVideoOutputFormat(inputFormat);

            decoder = MediaCodec.createDecoderByType(inputFormat.getString(MediaFormat.KEY_MIME));
            // The decoder is asked for flexible YUV 4:2:0 so that getOutputImage returns planes
            // that toBitmap can read whatever the device's layout.
            inputFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
            decoder.configure(inputFormat, null, null, 0);
            encoder = MediaCodec.createEncoderByType(outputFormat.getString(MediaFormat.KEY_MIME));
            encoder.configure(outputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            decoder.start();
            encoder.start();

            muxer = new MediaMuxer(outPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // Rotation goes into the file as an orientation hint rather than into the pixels, so
            // players turn the output like the source; decorate relies on the frames staying
            // unturned.
            int rotation = VideoFrameHolder.getInstance().getRotation();
            muxer.setOrientationHint(rotation);
            Bitmap overlay = VideoFrameHolder.getInstance().getBitmap();
            FilterType filterType = VideoFrameHolder.getInstance().getFilter();

            extractor.selectTrack(videoTrack);
            // Decoding must begin at a key frame, so the seek goes to the sync sample at or before
            // startUs; frames decoded before startUs are dropped by the range check below.
            extractor.seekTo(range.startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);

            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int muxVideoTrack = -1;
            int muxAudioTrack = -1;
            boolean inputDone = false;
            boolean decodeDone = false;
            boolean encodeDone = false;
            // Clamped to 1 so the progress division never divides by zero when the range is empty
            // or inverted.
            long spanUs = Math.max(1, range.endUs - range.startUs);
            while (!encodeDone) {
                checkInterrupted();
                if (!inputDone) {
                    int index = decoder.dequeueInputBuffer(TIMEOUT_US);
                    if (index >= 0) {
                        long sampleTimeUs = extractor.getSampleTime();
                        // Input ends at the source's end (negative sample time) or at the first
                        // sample past endUs; either way the decoder gets an empty end-of-stream
                        // buffer so it flushes its remaining frames.
                        int size = sampleTimeUs < 0 || sampleTimeUs > range.endUs ? -1
                                : extractor.readSampleData(decoder.getInputBuffer(index), 0);
                        if (size < 0) {
                            decoder.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            decoder.queueInputBuffer(index, 0, size, sampleTimeUs, extractor.getSampleFlags());
                            extractor.advance();
                        }
                    }
                }
                if (!decodeDone) {
                    int index = decoder.dequeueOutputBuffer(info, TIMEOUT_US);
                    if (index >= 0) {
                        boolean endOfStream = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                        long frameTimeUs = info.presentationTimeUs;
                        // Empty buffers and frames outside the range are released without
                        // encoding. Example: for a range of 2 s to 7 s, a frame at 4.5 s is
                        // encoded at 2.5 s and reports progress (4.5 − 2) / 5 = 0.5.
                        if (info.size > 0 && range.contains(frameTimeUs)) {
                            Bitmap frame = decorate(toBitmap(decoder.getOutputImage(index)), filterType, overlay, rotation);
                            int encoderIndex = encoder.dequeueInputBuffer(-1);
                            Image input = encoder.getInputImage(encoderIndex);
                            fromBitmap(frame, input);
                            // The size is a full 4:2:0 frame, width × height luma bytes plus half
                            // that again for chroma; times are shifted so the output starts at
                            // zero.
                            encoder.queueInputBuffer(encoderIndex, 0, input.getWidth() * input.getHeight() * 3 / 2,
                                    frameTimeUs - range.startUs, 0);
                            frame.recycle();
                            progress.onProgress(Math.min(1.0, (double) (frameTimeUs - range.startUs) / spanUs));
                        }
                        decoder.releaseOutputBuffer(index, false);
                        if (endOfStream) {
                            // The decoder's end of stream is passed on as an empty end-of-stream
                            // buffer, which makes the encoder finish and later set the flag that
                            // ends the loop.
                            encoder.queueInputBuffer(encoder.dequeueInputBuffer(-1), 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            decodeDone = true;
                        }
                    }
                }
                int index = encoder.dequeueOutputBuffer(info, TIMEOUT_US);
                // The encoder is drained on every turn, so encoded buffers are written while
                // frames keep coming.
                if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // The muxer starts once the encoder has told its format; the audio track is
                    // added with it, since tracks can't be added later.
                    muxVideoTrack = muxer.addTrack(encoder.getOutputFormat());
                    if (audioTrack >= 0) {
                        muxAudioTrack = muxer.addTrack(extractor.getTrackFormat(audioTrack));
                    }
                    muxer.start();
                } else if (index >= 0) {
                    // Codec-config buffers are skipped because the muxer already gets that data
                    // from the format given to addTrack.
                    if (info.size > 0 && (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                        muxer.writeSampleData(muxVideoTrack, encoder.getOutputBuffer(index), info);
                    }
                    encoder.releaseOutputBuffer(index, false);
                    encodeDone = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                }
            }
            // muxAudioTrack stays -1 when the source has no audio track or the encoder never
            // reported its format.
            if (muxAudioTrack >= 0) {
                copyAudio(extractor, videoTrack, audioTrack, muxer, muxAudioTrack, range);
            }
            muxer.stop();
            progress.onProgress(1.0);
        } finally {
            // Runs on success, failure and cancel alike; each codec and the muxer are released
            // only if they were created before the error.
            extractor.release();
            if (decoder != null) {
                decoder.release();
            }
            if (encoder != null) {
                encoder.release();
            }
            if (muxer != null) {
                muxer.release();
            }
        }
    }

    /**
     * Copies compressed audio samples without decoding them. Timestamps are shifted by startUs
     * like the video, and samples before startUs are skipped because the seek can land earlier.
     */
    private static void copyAudio(MediaExtractor extractor, int videoTrack, int audioTrack, MediaMuxer muxer,
                                  int muxAudioTrack, TimeRange range) throws InterruptedException {
        // The extractor still has the video track selected from transcode; switching tracks makes
        // getSampleTime and readSampleData return audio only.
        extractor.unselectTrack(videoTrack);
        extractor.selectTrack(audioTrack);
        extractor.seekTo(range.startUs, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
        MediaFormat format = extractor.getTrackFormat(audioTrack);
        // The buffer must hold the largest sample, so the track's declared maximum is used when
        // given, else 256 KiB.
        int capacity = format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE) ? format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) : 256 * 1024;
        ByteBuffer buffer = ByteBuffer.allocateDirect(capacity);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        while (true) {
            checkInterrupted();
            long sampleTimeUs = extractor.getSampleTime();
            int size = extractor.readSampleData(buffer, 0);
            if (size < 0 || sampleTimeUs > range.endUs) {
                return;
            }
            if (sampleTimeUs >= range.startUs) {
                info.set(0, size, sampleTimeUs - range.startUs, extractor.getSampleFlags());
                muxer.writeSampleData(muxAudioTrack, buffer, info);
            }
            extractor.advance();
        }
    }

    /**
     * The frame with the filter and, on top, the overlay. The decoder's frames are not turned by
     * the video's rotation while the overlay was drawn upright, so the overlay is turned back.
     */
    private static Bitmap decorate(Bitmap frame, FilterType filterType, Bitmap overlay, int rotation) {
        // DEFAULT means no filter, so the frame passes through untouched.
        if (filterType != null && filterType != FilterType.DEFAULT) {
            // The filtered bitmap replaces the original, which is recycled at once; a Canvas can
            // only draw into a mutable bitmap, hence the copy when the filter returns an immutable
            // one.
            Bitmap filtered = FilterProcessor.applyFilter(filterType.createFilter(), frame, false);
            frame.recycle();
            frame = filtered.isMutable() ? filtered : filtered.copy(Bitmap.Config.ARGB_8888, true);
        }
        if (overlay != null) {
            // The upright size swaps the frame's sides for quarter turns. Example: a 1920×1080
            // frame with rotation 90 gives 1080×1920; the overlay is scaled to that, centred on
            // the origin, turned by -90 into 1920×1080 and moved to the frame centre (960, 540).
            boolean sideways = rotation == 90 || rotation == 270;
            float uprightWidth = sideways ? frame.getHeight() : frame.getWidth();
            float uprightHeight = sideways ? frame.getWidth() : frame.getHeight();
            Matrix matrix = new Matrix();
            matrix.postScale(uprightWidth / overlay.getWidth(), uprightHeight / overlay.getHeight());
            matrix.postTranslate(-uprightWidth / 2, -uprightHeight / 2);
            matrix.postRotate(-rotation);
            matrix.postTranslate(frame.getWidth() / 2f, frame.getHeight() / 2f);
            new Canvas(frame).drawBitmap(overlay, matrix, null);
        }
        return frame;
    }

    /** YUV 4:2:0 (any plane layout) to a mutable ARGB bitmap. */
    private static Bitmap toBitmap(Image image) {
        int width = image.getWidth();
        int height = image.getHeight();
        Image.Plane[] planes = image.getPlanes();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int luma = planeValue(planes[0], x, y);
                // Chroma has one sample per 2×2 block, hence x/2 and y/2; the strides in
                // planeValue let the same code read planar and interleaved layouts.
                int u = planeValue(planes[1], x / 2, y / 2) - 128;
                int v = planeValue(planes[2], x / 2, y / 2) - 128;
                // Integer video-range YUV to RGB, with factors scaled by 256 and +128 for
                // rounding. Example: Y 235 with U and V at 128 gives c = 219 × 298 = 65262, and
                // each channel is (65262 + 128) >> 8 = 255, white; Y 16 gives 0, black.
                int c = Math.max(0, luma - 16) * 298;
                pixels[y * width + x] = Color.rgb(clamp((c + 409 * v + 128) >> 8),
                        clamp((c - 100 * u - 208 * v + 128) >> 8), clamp((c + 516 * u + 128) >> 8));
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        // The image is closed once its pixels are copied; the bitmap no longer refers to it.
        image.close();
        return bitmap;
    }

    /** An ARGB bitmap into the encoder's YUV 4:2:0 input image. */
    private static void fromBitmap(Bitmap bitmap, Image image) {
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = new int[width * height];
        // Scaled when the encoder's image size differs from the frame, for instance after the
        // output format rounds odd sides down to even.
        Bitmap scaled = bitmap.getWidth() == width && bitmap.getHeight() == height ? bitmap
                : Bitmap.createScaledBitmap(bitmap, width, height, true);
        scaled.getPixels(pixels, 0, width, 0, 0, width, height);
        if (scaled != bitmap) {
            scaled.recycle();
        }
        Image.Plane[] planes = image.getPlanes();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int p = pixels[y * width + x];
                int r = Color.red(p);
                int g = Color.green(p);
                int b = Color.blue(p);
                // Inverse of the conversion in toBitmap. Example: white (255, 255, 255) gives Y =
                // ((220 × 255 + 128) >> 8) + 16 = 235, and U = V = 128.
                putPlaneValue(planes[0], x, y, ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                // Chroma is written once per 2×2 block, taken from its top-left pixel only.
                if ((x & 1) == 0 && (y & 1) == 0) {
                    putPlaneValue(planes[1], x / 2, y / 2, ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                    putPlaneValue(planes[2], x / 2, y / 2, ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                }
            }
        }
    }

    private static int planeValue(Image.Plane plane, int x, int y) {
        // An absolute get leaves the buffer position alone; & 0xff reads the byte as unsigned, 0
        // to 255.
        return plane.getBuffer().get(y * plane.getRowStride() + x * plane.getPixelStride()) & 0xff;
    }

    private static void putPlaneValue(Image.Plane plane, int x, int y, int value) {
        // Values are clamped to 0–255 before the cast, so an out-of-range result saturates instead
        // of wrapping.
        plane.getBuffer().put(y * plane.getRowStride() + x * plane.getPixelStride(), (byte) clamp(value));
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : (value > 255 ? 255 : value);
    }
}
