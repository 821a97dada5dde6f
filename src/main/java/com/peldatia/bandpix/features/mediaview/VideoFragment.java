/*
 * Video page that shows a Glide-loaded thumbnail and, once it becomes the selected page, creates
 * an ExoPlayer that renders into a GL surface view. Playback begins only when the user taps play.
 * Two callbacks feed into each other: playerListener reacts to player state, and rendererListener
 * fires when a frame has been drawn. The thumbnail hides only when the player is playing and a
 * frame is ready. onHidden blanks and pauses the surface, then releases the player. The fields
 * playState, loadFailed and scheduleTransition together decide whether the play button and edit
 * menu show.
 */
package com.peldatia.bandpix.features.mediaview;

import android.content.Context;
import android.net.Uri;
import android.opengl.GLES20;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.peldatia.bandpix.R;
import com.peldatia.bandpix.features.video.VideoGLSurfaceView;
import com.peldatia.bandpix.features.video.VideoRenderer;
import com.peldatia.bandpix.features.video.edit.util.VideoEditChecker;
import com.peldatia.util.VideoPlayers;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;

import java.util.concurrent.CountDownLatch;

import timber.log.Timber;

public class VideoFragment extends MediaViewFragment {
    private static final String TAG = "VideoFragment";

    @BindView(R.id.video_content_frame) FrameLayout mContentFrame;
    @BindView(R.id.video_content_view) VideoGLSurfaceView mVideoView;
    @BindView(R.id.video_thumbnail) ImageView mThumbnailView;
    @BindView(R.id.video_play_btn) View mPlayBtn;
    @BindView(R.id.video_pause_btn) View mPauseBtn;
    @BindView(R.id.empty_image) View mEmptyView;
    /**
     * Set in onAttach; used to create the player and show the error toast.
     */
    private Context mContext;

    enum PlayState {
        NOT_YET,// load 전
        PLAYED, // load 후
        FAILED, // load 실패
    }
    /**
     * volatile because the renderer callback writes it, and that callback posts back to the UI
     * thread, so it may run on another thread. onShown resets it to false.
     */
    private volatile boolean surfaceReady = false;
    /**
     * Once FAILED, it stays FAILED for this fragment: onShown then skips creating a player and
     * canPlay returns false.
     */
    private PlayState playState = PlayState.NOT_YET;
    /**
     * Set when the thumbnail fails to load; keeps the play button hidden.
     */
    private boolean loadFailed = false;
    /**
     * Caches a positive edit check. While false, the check is retried on each isEditable call that
     * has a player.
     */
    private boolean editableChecked = false;

    private SimpleExoPlayer player;
    /**
     * Lets onHidden wait until the GL thread has cleared the surface.
     */
    private CountDownLatch renderLatch;

    private Player.EventListener playerListener= new Player.EventListener() {
        // player states: 1 idle, 2 buffering, 3 ready, 4 ended
        private String stateName(int state) {
            switch (state) {
                case 1:
                    return "IDLE";

                case 2:
                    return "BUFFERING";

                case 3:
                    return "READY";

                case 4:
                    return "ENDED";

                default:
                    return null;
            }
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {}

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // Keeps the screen on only while the player is ready and set to play.
            mVideoView.setKeepScreenOn(playWhenReady && playbackState == 3);

            switch (playbackState) {
                case 3: // ready
                    playState = VideoFragment.PlayState.PLAYED;
                    // Ready but paused, so the user is offered play, unless a transition is still
                    // pending.
                    if (!playWhenReady) {
                        showPlayButton();
                    }

                    // If no frame has been drawn yet, rendererListener hides the thumbnail when
                    // one is.
                    if (playWhenReady && surfaceReady) {
                        hideThumbnail();
                    }
                    // Runs on each READY, so the edit menu follows isEditable, which now sees
                    // PLAYED.
                    if (isEditable()) {
                        menuView.showEditMenu();
                    } else {
                        menuView.hideEditMenu();
                    }
                    break;

                case 4: // ended
                    onPlaybackEnded();
                    break;
            }

            Timber.e("onPlayerStateChanged(%s, %s) called, pos:%d", playWhenReady, stateName(playbackState), position);
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            Timber.e(error, "PlayerError, pos: %s", position);
            // Marking FAILED before releasing means the next onShown shows the error instead of
            // retrying.
            playState = VideoFragment.PlayState.FAILED;
            releasePlayer();
            hidePlayButton();
            showPlayError();
            menuView.hideEditMenu();
        }

        @Override public void onPositionDiscontinuity(int reason) {}

        @Override
        public void onTimelineChanged(Timeline timeline, int reason) {

        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

        }
    };

    private VideoRenderer.VideoReadyListener rendererListener = new VideoRenderer.VideoReadyListener() {
        @Override
        public void onFrameReady() {
            // Set first, so a READY callback arriving later sees the surface as ready.
            surfaceReady = true;
            // Same rule as the READY branch. When player.getPlayWhenReady() is false here, the state callback
            // hides the thumbnail later.
            SimpleExoPlayer current = player;
            if (current != null && current.getPlayWhenReady()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideThumbnail();
                    }
                });
            }
        }
    };

    /**
     * Detaches every listener before release so no callbacks reach this fragment afterwards.
     * Clearing the field turns the click handlers and onFrameReady into no-ops. A second call does
     * nothing.
     */
    private void releasePlayer() {
        if (player != null) {
            player.removeListener(playerListener);
            player.removeVideoListener(mVideoView);
            mVideoView.getRenderer().removeListener(rendererListener);
            VideoPlayers.release(player);
            player = null;
        }
    }

    /**
     * Returns the views to the idle look: play button shown unless playback or the thumbnail
     * failed, pause button hidden, thumbnail shown.
     */
    private void resetPlaybackViews() {
        if (hasFailed() || loadFailed) {
            hidePlayButton();
        } else {
            showPlayButton();
        }

        if (mPauseBtn.getVisibility() != View.INVISIBLE) {
            mPauseBtn.setVisibility(View.INVISIBLE);
        }
        if (mThumbnailView.getVisibility() != View.VISIBLE) {
            mThumbnailView.setVisibility(View.VISIBLE);
        }
    }

    private void loadThumbnail() {
        Glide.with(getActivity())
                .load(media.getUri())
                .listener(new RequestListener<Uri, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception exception, Uri uri, Target<GlideDrawable> target, boolean isFirstResource) {
                        Timber.w("onException, e : %s, uri : %s", exception, uri);
                        loadFailed = true;
                        startTransitionWhenReady(mThumbnailView);
                        hidePlayButton();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, Uri uri, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        Timber.e("onResourceReady, uri : %s", uri);
                        startTransitionWhenReady(mThumbnailView);
                        // Before Lollipop no transition runs, so the flagged state is finished
                        // here directly.
                        if (scheduleTransition && isPreLollipop()) {
                            onTransitionEnd();
                        }
                        return false;
                    }
                })
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .into(mThumbnailView);
    }

    private void setupClickListeners() {
        mPlayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // While the menu is visible, a tap only hides the menu.
                if (menuView.isMenuVisible()) {
                    menuView.hideMenu();
                    return;
                }

                // Ignored when there is no player or it is already playing.
                if (player == null || player.getPlayWhenReady()) return;

                if (mVideoView.getVisibility() != View.VISIBLE) {
                    mVideoView.setVisibility(View.VISIBLE);
                }

                menuView.onPlayStarted();
                hidePlayButton();
                if (mPauseBtn.getVisibility() != View.VISIBLE) {
                    mPauseBtn.setVisibility(View.VISIBLE);
                }

                VideoPlayers.play(player);
                // The video listener is attached on play and removed on pause.
                player.addVideoListener(mVideoView);
            }
        });

        mPauseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Ignored unless a player exists and is playing.
                if (player == null || !player.getPlayWhenReady()) return;

                player.removeVideoListener(mVideoView);
                menuView.onPlayPaused();
                showPlayButton();
                if (mPauseBtn.getVisibility() != View.INVISIBLE) {
                    mPauseBtn.setVisibility(View.INVISIBLE);
                }

                VideoPlayers.pause(player);
            }
        });
    }

    private void showPlayError() {
        Toast.makeText(mContext, R.string.media_browser_video_play_fail_alert, Toast.LENGTH_SHORT).show();
    }

    private void showPlayButton() {
        // Suppressed while a transition is pending; onTransitionEnd clears the flag and shows the
        // button.
        if (!scheduleTransition && mPlayBtn.getVisibility() != View.VISIBLE) {
            mPlayBtn.setVisibility(View.VISIBLE);
        }
    }

    private void hideThumbnail() {
        if (mThumbnailView.getVisibility() != View.INVISIBLE) {
            mThumbnailView.setVisibility(View.INVISIBLE);
        }
        // mEmptyView is null-checked, as the view fields read null once the bindings are cleared.
        if (mEmptyView != null && mEmptyView.getVisibility() != View.INVISIBLE) {
            mEmptyView.setVisibility(View.INVISIBLE);
        }
    }

    private boolean hasFailed() {
        return playState == VideoFragment.PlayState.FAILED;
    }

    private void hidePlayButton() {
        mPlayBtn.setVisibility(View.INVISIBLE);
    }

    /**
     * Releasing first keeps at most one player per fragment. The renderer listener and the surface
     * are set up before the state listener is added.
     */
    private void startPlayback() {
        releasePlayer();
        player = VideoPlayers.createPlayer(mContext, media.getUri(), false);
        player.seekTo(0);
        mVideoView.getRenderer().addListener(rendererListener);
        mVideoView.setPlayer(player);
        player.addListener(playerListener);
    }

    @Override
    public void stop() {

    }

    /**
     * Shows the idle views again and passes the player to VideoPlayers.reset. The field still
     * holds that player, so play can be tapped again.
     */
    public void onPlaybackEnded() {
        resetPlaybackViews();
        menuView.onPlayPaused();
        if (player != null) {
            VideoPlayers.reset(player);
        }
    }

    @Override
    public boolean isEditable() {
        // Example: the first call comes before READY and the checker passes, so editableChecked
        // becomes true, but the method returns false because playState is still NOT_YET. After
        // READY it returns true.
        if (!editableChecked && player != null) {
            editableChecked = VideoEditChecker.canEdit(media, player.getVideoFormat());
        }

        return playState == VideoFragment.PlayState.PLAYED
                && editableChecked;
    }

    @Override
    public boolean canPlay() {
        // Returns true for NOT_YET as well as PLAYED.
        return playState != PlayState.FAILED;
    }

    @Override
    public View getThumbnailView() {
        return mThumbnailView;
    }

    @Override
    public void onShown() {
        Timber.e("onScreen, pos : %s", position);
        resetPlaybackViews();
        // While a transition is pending, onTransitionEnd tells the menu instead.
        if (!scheduleTransition) {
            menuView.onPlayPaused();
        }
        // Cleared so the thumbnail stays until the new player draws a frame.
        surfaceReady = false;

        if (hasFailed()) {
            hidePlayButton();
            showPlayError();
            menuView.hideEditMenu();
        }
        else {
            if (loadFailed) {
                hidePlayButton();
            }
            startPlayback();
        }
        // The surface resumes after the player is attached, in both branches.
        mVideoView.onResume();
    }

    @Override
    public void onHidden() {
        Timber.e("offScreen() called, pos : %d", position);
        // The empty view covers the page while the surface is blanked.
        if (mEmptyView != null && mEmptyView.getVisibility() != View.VISIBLE) {
            mEmptyView.setVisibility(View.VISIBLE);
        }
        // A new latch for each call. The clear runs on the GL thread, and await blocks this thread
        // until it has run; only then are the surface paused and the player released.
        renderLatch = new CountDownLatch(1);
        mVideoView.queueEvent(new Runnable() {
            @Override
            public void run() {
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                renderLatch.countDown();
            }
        });

        try {
            renderLatch.await();
        } catch (InterruptedException e) {
            // An interruption is only logged; the surface is still paused and the player released.
            e.printStackTrace();
        }
        mVideoView.onPause();
        releasePlayer();
    }

    @Override
    public void onTransitionEnd() {
        menuView.onPlayPaused();
        // Clearing the flag first lets showPlayButton take effect.
        scheduleTransition = false;
        showPlayButton();
    }

    @Override
    public void releaseVideo() {
        // Pauses without releasing and hides the surface; the player stays for onHidden to
        // release.
        VideoPlayers.pause(player);
        mVideoView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // position was already set by the base onCreate.
        Timber.e("onCreate() called, pos : %d", position);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The name is set before loadThumbnail, whose callbacks start the postponed transition on
        // this view.
        applyTransitionName(mThumbnailView, media.getPath());

        setupClickListeners();
        loadThumbnail();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_video;
    }
}
