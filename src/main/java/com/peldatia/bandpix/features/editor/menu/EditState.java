/*
 * Drives video editing on one source URI: an ExoPlayer instance feeds a GL surface view, and the
 * seek bar, play/pause buttons and time labels follow a trim window [rangeStart, rangeEnd]. Player
 * events, ticker callbacks and debounced seek bar moves all read and write the shared position and
 * range fields. Seek bar values are offsets from rangeStart, so the bar always spans the trimmed
 * length. The player is created off the main thread and discarded if a later detach has happened
 * since. For export, playback is torn down, the trim window is transcoded into a file, and a
 * player is rebuilt if the transcode fails, is canceled or the source cannot be opened.
 */
package com.peldatia.bandpix.features.editor.menu;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.peldatia.bandpix.R;
import com.peldatia.bandpix.features.camera.filter.FilterProcessor.FilterType;
import com.peldatia.bandpix.features.editor.EditorActivity;
import com.peldatia.bandpix.features.video.TickHandler;
import com.peldatia.bandpix.features.video.VideoFrameHolder;
import com.peldatia.bandpix.features.video.VideoGLSurfaceView;
import com.peldatia.bandpix.features.video.VideoRenderer;
import com.peldatia.bandpix.features.video.transcoder.VideoTranscoder;
import com.peldatia.bandpix.features.video.transcoder.engine.TimeRange;
import com.peldatia.bandpix.features.video.transcoder.format.FormatStrategyPresets;
import com.peldatia.bandpix.features.video.trim.VideoRangeEditor;
import com.peldatia.util.DisplayUtils;
import com.peldatia.util.Size;
import com.peldatia.util.TimeFormatter;
import com.peldatia.util.VideoPlayers;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class EditState implements Player.EventListener {
    private static final String TAG = EditState.class.getSimpleName();

    /**
     * rangeStart, rangeEnd and position are milliseconds on the player's own timeline, not offsets
     * into the trim window.
     */
    private long rangeStart;
    private long rangeEnd;
    private long position;
    /**
     * Snapshot taken by saveRange and put back by restoreRange.
     */
    private long savedRangeStart;
    private long savedRangeEnd;
    private long savedPosition;
    private Uri sourceUri;
    private FilterType filterType = FilterType.DEFAULT;
    /**
     * Becomes true at the first ready state, so initRange takes the player's start and duration
     * only once.
     */
    private boolean initialized = false;

    private final EditorActivity activity;
    private final VideoGLSurfaceView mVideoView;
    private final SeekBar mSeekBar;
    private final ImageView mMainPlayBtn;
    private final ImageView mMainPauseBtn;
    private final TextView positionTv;
    private final TextView durationTv;
    private View mTrimPlayBtn;
    private View mTrimPauseBtn;
    private VideoRangeEditor mVideoRangeEditor;

    private TickHandler tickHandler;
    private volatile SimpleExoPlayer player;
    /**
     * Incremented by every detachPlayer; a background load started under an older value drops its
     * player instead of installing it.
     */
    private volatile int playerGeneration;

    private io.reactivex.disposables.Disposable positionSubscription;
    /**
     * Seek requests from the seek bar and range setters pass through here so rapid changes
     * collapse into one seek.
     */
    private io.reactivex.subjects.PublishSubject<Long> positionSubject;

    public EditState(EditorActivity editorActivity, Uri uri, VideoGLSurfaceView playerView, SeekBar seekBar, ImageView mainPlayBtn, ImageView mainPauseBtn, TextView position, TextView duration) {
        activity = editorActivity;
        mVideoView = playerView;
        mSeekBar = seekBar;
        mMainPlayBtn = mainPlayBtn;
        mMainPauseBtn = mainPauseBtn;
        positionTv = position;
        durationTv = duration;
        sourceUri = uri;

        setupMainButtons();

        // Applies the default filter so VideoFrameHolder and any existing renderer get a filter
        // type from the start.
        setFilter(filterType);

        Rect nativeRect = DisplayUtils.getDisplayRect(editorActivity);
        Size maxSize = new Size(nativeRect.width(), nativeRect.height());

        // Sizes the video view to the full display rectangle reported by DisplayUtils.
        ViewGroup.LayoutParams params = mVideoView.getLayoutParams();
        params.width = maxSize.getWidth();
        params.height = maxSize.getHeight();
        mVideoView.setLayoutParams(params);
    }

    /**
     * If the source cannot be opened, a fresh player is attached at the current position, onError
     * is called and null is returned instead of a Future.
     */
    private Future<Void> startTranscode(final String mVideo, final TranscodeListener callback) {
        final File outFile = new File(mVideo);
        final ContentResolver resolver = activity.getContentResolver();

        ParcelFileDescriptor parcelFd;
        try {
            parcelFd = resolver.openFileDescriptor(sourceUri, "r");
        } catch (FileNotFoundException e) {
            Log.w("Could not open '" + sourceUri + "'", e);
            player = VideoPlayers.createPlayer(activity, sourceUri, false, position);
            player.addListener(this);
            player.addVideoListener(mVideoView);
            mVideoView.setPlayer(player);
            mVideoView.onResume();
            mVideoView.requestRender();
            callback.onError(e);
            return null;
        }

        final FileDescriptor fileDescriptor = parcelFd.getFileDescriptor();

        final long startTime = SystemClock.uptimeMillis();
        final VideoTranscoder.Listener listener = new VideoTranscoder.Listener() {
            @Override
            public void onTranscodeProgress(double progress) {
                // Scales the 0.0–1.0 fraction to the 1000 passed to onStart, e.g. 0.4567 becomes
                // Math.round(456.7) = 457.
                callback.onProgress((int) Math.round(progress * 1000));
            }

            @Override
            public void onTranscodeCompleted() {
                Log.d(TAG, "transcoding took " + (SystemClock.uptimeMillis() - startTime) + "ms");

                // The descriptor opened above is closed on each completion path: completed, failed
                // or canceled.
                closeDescriptor(parcelFd);

                callback.onSuccess(mVideo);

                // After success the renderer stays paused on the held frame, the placeholder image
                // is shown and the GL overlay is hidden; no player is recreated here.
                mVideoView.getRenderer().setPaused(true);
                mVideoView.onResume();
                View mEmptyImageView = ((EditorActivity) mVideoView.getContext()).findViewById(R.id.empty_image);
                if (mEmptyImageView != null && mEmptyImageView.getVisibility() != View.VISIBLE) {
                    mEmptyImageView.setVisibility(View.VISIBLE);
                }
                View mGLOverlayView = activity.getLayerStack().getOverlayView();
                if (mGLOverlayView != null && mGLOverlayView.getVisibility() != View.INVISIBLE) {
                    mGLOverlayView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onTranscodeFailed(Exception exception) {
                closeDescriptor(parcelFd);
                // The player was detached before transcoding began, so a new one is built at the
                // saved position to restore the preview.
                player = VideoPlayers.createPlayer(activity, sourceUri, false, position);
                player.addListener(EditState.this);
                player.addVideoListener(mVideoView);

                mVideoView.setPlayer(player);
                mVideoView.onResume();
                mVideoView.requestRender();
                callback.onError(exception);
            }

            @Override
            public void onTranscodeCanceled() {
                closeDescriptor(parcelFd);
                // A canceled transcode leaves a partial output, so the file is deleted before the
                // preview is restored.
                outFile.delete();
                player = VideoPlayers.createPlayer(activity, sourceUri, false, position);
                player.addListener(EditState.this);
                player.addVideoListener(mVideoView);

                mVideoView.setPlayer(player);
                mVideoView.onResume();
                mVideoView.requestRender();
                callback.onCancel();
            }
        };

        Log.d(TAG, "transcoding into " + outFile);

        // The transcoder takes microseconds, so a 2000–12000 ms trim becomes 2,000,000–12,000,000
        // µs.
        TimeRange range = new TimeRange(
                TimeUnit.MILLISECONDS.toMicros(rangeStart),
                TimeUnit.MILLISECONDS.toMicros(rangeEnd)
        );
        // onStart comes first: the dialog it posts is then built before any transcode callback.
        callback.onStart(1000);
        return VideoTranscoder.getInstance()
                .transcodeVideo(fileDescriptor, outFile.getAbsolutePath(), FormatStrategyPresets.createDefault(), range, listener);
    }

    /**
     * Called on the main thread by the debounced position stream; does nothing until a player has
     * been assigned.
     */
    private void seek(Long background) throws Exception {
        if (player != null) {
            player.seekTo(background);
        }
    }

    private void closeDescriptor(ParcelFileDescriptor parcelFileDescriptor) {
        try {
            parcelFileDescriptor.close();
        } catch (IOException e) {
            Log.w("Error while closing", e);
        }
    }

    /**
     * Maps a timeline position to a seek bar value, e.g. position 5500 with rangeStart 2000 gives
     * 3500.
     */
    private int toProgress(long msec) {
        return (int) (msec - rangeStart);
    }

    private void setupMainButtons() {
        mMainPlayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPlayback();
            }
        });

        mMainPauseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pausePlayback();
            }
        });
    }

    /**
     * Trim play seeks to the stored position before starting, so playback resumes where the bar or
     * range editor left it.
     */
    private void setupTrimButtons() {
        mTrimPlayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTrimPlayBtn.setVisibility(View.INVISIBLE);
                mTrimPauseBtn.setVisibility(View.VISIBLE);

                player.seekTo(position);
                VideoPlayers.play(player);

                mVideoRangeEditor.showProgress();
                startTicker();
            }
        });

        mTrimPauseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTrimPlayBtn.setVisibility(View.VISIBLE);
                mTrimPauseBtn.setVisibility(View.INVISIBLE);

                VideoPlayers.pause(player);

                stopTicker();
            }
        });
    }

    private void startPositionSubject() {
        positionSubject = io.reactivex.subjects.PublishSubject.create();

        // Emits only after 400 ms with no new value, so dragging the bar ends in a single seek to
        // the last position.
        positionSubscription = positionSubject
                .debounce(400L, TimeUnit.MILLISECONDS, io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(u -> seek(u));
    }

    private void stopPositionSubject() {
        if (positionSubscription != null && !positionSubscription.isDisposed()) {
            positionSubscription.dispose();
        }
    }

    /**
     * Also hides the activity's GL overlay view.
     */
    private void releasePlayer() {
        detachPlayer();
        stopTicker();
        activity.getLayerStack().getOverlayView().setVisibility(View.INVISIBLE);
    }

    private void stopTicker() {
        if (tickHandler != null) {
            tickHandler.stop();
            // Clears queued messages so no tick already posted runs after the stop.
            tickHandler.removeMessages(0);
        }
    }

    private void setupSeekBar() {
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Changes before a player exists are ignored, as are programmatic ones, so ticker
                // updates do not re-trigger seeks.
                if (player == null) {
                    return;
                }

                if (!fromUser) {
                    return;
                }

                // Converts the bar value back to timeline time, e.g. progress 3500 with rangeStart
                // 2000 gives 5500, and queues it as a debounced seek.
                position = progress + rangeStart;
                positionSubject.onNext(position);

                seekBar.setProgress(progress);

                positionTv.setText(TimeFormatter.formatTime(toProgress(position)));
                durationTv.setText(TimeFormatter.formatTime(getDuration()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    private void startTicker() {
        tickHandler = new TickHandler();
        tickHandler.setListener(new TickHandler.TickListener() {
            @Override
            public void onTick(long offset) {
                if (player == null) {
                    stopTicker();
                    return;
                }

                // Each tick reads the player position; reaching rangeEnd stops playback and
                // rewinds to rangeStart.
                position = player.getCurrentPosition();
                if (position >= rangeEnd) {
                    stopTicker();
                    // Outside the main menu both main buttons are hidden when the end is reached.
                    if (activity.isMainMenu()) {
                        mMainPauseBtn.setVisibility(View.INVISIBLE);
                        mMainPlayBtn.setVisibility(View.VISIBLE);
                    } else {
                        mMainPauseBtn.setVisibility(View.INVISIBLE);
                        mMainPlayBtn.setVisibility(View.INVISIBLE);
                    }

                    resetToStart();
                    return;
                }

                mSeekBar.setProgress(toProgress(position));

                // The range editor's progress marker moves only while the editor is shown.
                if (mVideoRangeEditor.getVisibility() == View.VISIBLE) {
                    mVideoRangeEditor.setProgress(position);
                }

                positionTv.setText(TimeFormatter.formatTime(toProgress(position)));
                durationTv.setText(TimeFormatter.formatTime(getDuration()));
            }
        });
        tickHandler.start();
    }

    /**
     * Synchronized with the install step in reloadPlayer so a player being loaded cannot be
     * attached after this detach.
     */
    private synchronized void detachPlayer() {
        playerGeneration++;
        if (player != null) {
            player.removeListener(this);
            player.removeVideoListener(mVideoView);
            VideoPlayers.release(player);
        }
    }

    /**
     * Queues a debounced seek to the given time and rescales the bar to the current range length.
     */
    private void setSeekRange(long range) {
        positionSubject.onNext(range);
        mSeekBar.setProgress(toProgress(range));
        mSeekBar.setMax(getDuration());
    }

    private void initRange() {
        // The trim window starts where the player stands when first ready and ends at the full
        // media duration.
        rangeStart = player.getCurrentPosition();
        position = rangeStart;
        rangeEnd = player.getDuration();
        positionTv.setText(TimeFormatter.formatTime(toProgress(position)));
        durationTv.setText(TimeFormatter.formatTime(getDuration()));
        mSeekBar.setMax(getDuration());
    }

    private void startPlayback() {
        mMainPlayBtn.setVisibility(View.INVISIBLE);
        mMainPauseBtn.setVisibility(View.VISIBLE);

        player.seekTo(position);
        VideoPlayers.play(player);

        startTicker();
    }

    /**
     * Steps run in order: playback stops, the frame is stored for the renderer, GL rendering
     * pauses and the player is released before transcoding reads the source.
     */
    public Future<Void> transcode(final String mVideo, Bitmap frame, TranscodeListener callback) {
        pausePlayback();

        VideoFrameHolder.getInstance().setBitmap(frame);

        mVideoView.onPause();

        detachPlayer();

        return startTranscode(mVideo, callback);
    }

    public void setTrimControls(View btnPlay, View btnPause, VideoRangeEditor mVideoRangeEditor) {
        mTrimPlayBtn = btnPlay;
        mTrimPauseBtn = btnPause;
        this.mVideoRangeEditor = mVideoRangeEditor;

        setupTrimButtons();
    }

    @Override
    public void onPlayerError(com.google.android.exoplayer2.ExoPlaybackException error) {
        Log.e(TAG, "onPlayerError() error=" + error);
        Log.e(TAG, "onPlayerError() type=" + error.type);
        mVideoView.onPause();
        releasePlayer();
        reloadPlayer();
        mVideoView.onResume();

        mVideoView.requestRender();
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, com.google.android.exoplayer2.trackselection.TrackSelectionArray trackSelections) {

    }

    @Override
    public void onPlaybackParametersChanged(com.google.android.exoplayer2.PlaybackParameters playbackParameters) {

    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    /**
     * Counts down the activity's preview latch, releasing whatever waits on it.
     */
    public void prepare() {
        activity.getPreviewLatch().countDown();
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // 3 is the player's ready state
        mVideoView.setKeepScreenOn(playWhenReady &&
                playbackState == 3);

        switch (playbackState) {
            case 3:
                if (!initialized) {
                    initRange();
                    initialized = true;
                }

                // The video view is made visible at each ready state.
                if (mVideoView.getVisibility() != View.VISIBLE) {
                    mVideoView.setVisibility(View.VISIBLE);
                }

                // The seek bar listener is installed at each ready state, since it needs a live
                // player.
                setupSeekBar();
                break;
            default:
                break;
        }

        mVideoView.requestRender();
    }

    /**
     * Tears down the renderer of the video view when one exists.
     */
    public void destroy() {
        VideoRenderer renderer = mVideoView.getRenderer();
        if (renderer!=null) {
            renderer.destroy();
        }
    }

    /**
     * Trim length in milliseconds, truncated to int because it is used as the seek bar maximum.
     */
    public int getDuration() {
        return (int) (rangeEnd - rangeStart);
    }

    public Uri getSourceUri() {
        return sourceUri;
    }

    /**
     * Releases the player and ends the seek stream; onResume rebuilds both.
     */
    public void onPause() {
        releasePlayer();
        stopPositionSubject();
    }

    public void onResume() {
        // The player load runs on a background thread, so a player may not exist yet when this
        // returns.
        reloadPlayer();
        startPositionSubject();
    }

    @Override
    public void onPositionDiscontinuity(int reason) { /* nothing */ }

    public void setFilter(FilterType filterType) {
        if (this.filterType !=null) {
            // A filter made from the previous type is destroyed on the GL thread through
            // queueEvent before the new type is stored.
            jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter filter = this.filterType.createFilter();
            mVideoView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    filter.destroy();
                }
            });
        }
        this.filterType = filterType;

        // VideoFrameHolder gets only a weak reference to the new type.
        VideoFrameHolder.getInstance().setFilterRef(new WeakReference<>(filterType));

        VideoRenderer renderer = mVideoView.getRenderer();
        if (renderer != null) {
            renderer.setFilter(filterType);
        }

        mVideoView.requestRender();
    }

    /**
     * Moving the start also moves the position there, so the bar shows 0 and the debounced seek
     * goes to the new start.
     */
    public void setRangeStart(long position) {
        rangeStart = position;
        this.position = rangeStart;
        setSeekRange(rangeStart);
    }

    /**
     * The position is not changed; the debounced seek goes to the new end and the bar shows its
     * maximum, since end minus start equals the duration.
     */
    public void setRangeEnd(long position) {
        rangeEnd = position;
        setSeekRange(position);
    }

    public void reloadPlayer() {
        detachPlayer();
        // The generation after this detach; the background thread installs its player only if no
        // detach has happened since.
        final int generation = playerGeneration;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Built at the current position, so a reload resumes where playback was.
                SimpleExoPlayer created = VideoPlayers.createPlayer(activity, sourceUri, false, position);
                synchronized (EditState.this) {
                    if (generation != playerGeneration) {
                        VideoPlayers.release(created);
                        return;
                    }
                    player = created;
                    mVideoView.setPlayer(player);
                    player.addListener(EditState.this);
                    player.addVideoListener(mVideoView);
                }
            }
        }).start();

        mVideoView.requestRender();
    }

    /**
     * Needs a player and range editor, since both are used without null checks; the trim buttons
     * are checked before use.
     */
    public void resetToStart() {
        player.setPlayWhenReady(false);
        position = rangeStart;
        // Rewinds to rangeStart so the next play starts at the beginning of the trim window.
        player.seekTo(position);
        positionTv.setText(TimeFormatter.formatTime(toProgress(position)));

        if (mMainPauseBtn.getVisibility() == View.VISIBLE) {
            mMainPauseBtn.setVisibility(View.INVISIBLE);
            mMainPlayBtn.setVisibility(View.VISIBLE);
        }

        if (mSeekBar.getVisibility() == View.VISIBLE) {
            mSeekBar.setProgress(0);
        }

        if (mVideoRangeEditor.getVisibility() == View.VISIBLE) {
            mVideoRangeEditor.hideProgress();
        }

        if (mTrimPauseBtn != null) {
            if (mTrimPauseBtn.getVisibility() == View.VISIBLE) {
                mTrimPauseBtn.setVisibility(View.INVISIBLE);
                mTrimPlayBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Copies the range and position so a later restoreRange can undo trim changes.
     */
    public void saveRange() {
        savedPosition = position;
        savedRangeStart = rangeStart;
        savedRangeEnd = rangeEnd;
    }

    public void restoreRange() {
        position = savedPosition;
        rangeStart = savedRangeStart;
        rangeEnd = savedRangeEnd;
        // Seeks at once rather than through the debounced stream, then rescales the bar to the
        // restored range.
        player.seekTo(position);
        mSeekBar.setProgress(toProgress(position));
        mSeekBar.setMax(getDuration());
    }

    /**
     * Does nothing unless a player exists and getPlayWhenReady() holds. mTrimPauseBtn is dereferenced, so
     * setTrimControls must have been called.
     */
    public void pausePlayback() {
        if (player != null && player.getPlayWhenReady()) {

            if (mMainPauseBtn.getVisibility() == View.VISIBLE) {
                mMainPlayBtn.setVisibility(View.VISIBLE);
                mMainPauseBtn.setVisibility(View.INVISIBLE);
            }

            if (mTrimPauseBtn.getVisibility() == View.VISIBLE) {
                mTrimPlayBtn.setVisibility(View.VISIBLE);
                mTrimPauseBtn.setVisibility(View.INVISIBLE);
            }

            VideoPlayers.pause(player);

            stopTicker();
        }
    }

    /**
     * Redraws the labels and the bar from the stored position and range without touching the
     * player.
     */
    public void refreshLabels() {
        positionTv.setText(TimeFormatter.formatTime(toProgress(position)));
        durationTv.setText(TimeFormatter.formatTime(getDuration()));
        mSeekBar.setProgress(toProgress(position));
    }

    /**
     * Receives transcode lifecycle events; onStart gets 1000 as the total and onProgress values on
     * that same 0–1000 scale.
     */
    public interface TranscodeListener {
        void onSuccess(String filePath);

        void onProgress(int millis);

        void onStart(int duration);

        void onCancel();

        void onError(Exception e);
    }
}
