/*
 * Shows one Media item from the intent: an image through Glide, or a video through a player that
 * is created on each resume and released on each pause. The embedded ShareFragment calls
 * onBandAlbumRequested. That method either sends the user to login, opens the band picker, or
 * shows a bottom popup with the saved band and album. Activity results restart that flow or start
 * a one-time upload through TaskService. On a player error the player is rebuilt once, and rebuilt
 * again only after a player next reports ready.
 */
package com.peldatia.bandpix.features.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import butterknife.BindView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.Glide;
import com.peldatia.bandpix.R;
import com.peldatia.bandpix.data.model.Media;
import com.peldatia.bandpix.data.preferences.AppPreferences;
import com.peldatia.bandpix.data.remote.BandOpenApi;
import com.peldatia.bandpix.features.bandlist.BandPickActivity;
import com.peldatia.bandpix.features.bandlist.model.AlbumInfo;
import com.peldatia.bandpix.features.bandlist.model.BandInfo;
import com.peldatia.bandpix.features.base.BackNavigationToolBar;
import com.peldatia.bandpix.features.base.BaseActivity;
import com.peldatia.bandpix.features.camera.CameraActivity;
import com.peldatia.bandpix.features.login.LoginActivity;
import com.peldatia.bandpix.features.video.VideoGLSurfaceView;
import com.peldatia.bandpix.features.view.FragmentSwitcher;
import com.peldatia.bandpix.service.TaskService;
import com.peldatia.bandpix.service.upload.UploadTaskFactory;
import com.peldatia.bandpix.util.FragmentArrayPagerAdapter;
import com.peldatia.util.VideoPlayers;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class ShareActivity extends BaseActivity implements BackNavigationToolBar.BackListener, ShareFragment.ShareListener, Player.EventListener {

    private static final String TAG = ShareActivity.class.getSimpleName();
    /**
     * Video URI set in onCreate and used to build each player on resume and after errors. Being
     * static, it is shared by every instance of this activity.
     */
    private static Uri sharedUri;
    /**
     * Created on each band/album request and null before the first. Back presses, image taps,
     * uploads and onDestroy dismiss it.
     */
    private PopupWindow popupWindow;

    private Media media;
    private ShareFragment fragment;

    /**
     * Toolbar share button, enabled only while the activity is resumed.
     */
    private int shareMenuItemId;
    private ImageView shareMenuItem;

    private SimpleExoPlayer player;
    /** Set when an error rebuilt the player; cleared when a player is ready and on resume. */
    private boolean rebuiltAfterError;

    @Inject AppPreferences sessionManager;

    private File file;

    private List<BandInfo> bandList = new ArrayList<>();
    private List<AlbumInfo> albumList = new ArrayList<>();

    @Inject BandOpenApi bandOpenApi;

    @BindView(R.id.share_image) ImageView mImageView;
    @BindView(R.id.share_video) VideoGLSurfaceView mVideoView;

    @BindView(R.id.share_toolbar) BackNavigationToolBar mTool;
    @BindView(R.id.share_menu) FragmentSwitcher mMenu;

    @BindView(R.id.share_play_btn) ImageView mPlayButton;
    @BindView(R.id.share_pause_btn) ImageView mPauseButton;

    /**
     * Uses request code 101. The popup's band and album buttons pass true, and "select once"
     * passes false. onActivityResult tells the outcomes apart by result code.
     */
    private void startBandPicker(boolean isOnlyBandListRequested) {
        final Intent intent = BandPickActivity.createIntent(this, isOnlyBandListRequested);
        startActivityForResult(intent, 101);
    }

    /**
     * The media travels as the "share_item" extra, which onCreate reads back.
     */
    public static Intent createIntent(Context packageContext, Media intentMedia) {
        Intent intent = new Intent(packageContext, ShareActivity.class);
        intent.putExtra("share_item", intentMedia);

        return intent;
    }

    /**
     * Queues an upload of the current media to the given band and album in TaskService, then
     * closes the popup if it is showing.
     */
    private void uploadToBand(String bandKey, String albumKey) {
        Intent intent = TaskService.createIntent(this, UploadTaskFactory.createUploadTask(bandKey, albumKey, media));

        startService(intent);

        if(popupWindow != null && popupWindow.isShowing()) popupWindow.dismiss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // After a successful login (request 100) the flow is retried, and it now finds a token.
        if(requestCode == 100 && resultCode==RESULT_OK) {
            onBandAlbumRequested();
        } else if (resultCode == 101) {
            if(popupWindow != null) {
                if(popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
            onBandAlbumRequested();
        } else if (resultCode == 111) {
            // Result 111 carries the band and album keys chosen for a single upload; the result
            // intent must be non-null here.
            uploadToBand(intent.getStringExtra("bandkey"), intent.getStringExtra("albumkey"));
        }
    }

    @Override
    protected int getLayoutResId() { return R.layout.activity_share; }

    @Override
    public void onBack() {
        if(popupWindow != null) {
            if(popupWindow.isShowing()) {
                popupWindow.dismiss();
            } else {
                androidx.core.app.ActivityCompat.finishAfterTransition(this);
            }
        } else {
            androidx.core.app.ActivityCompat.finishAfterTransition(this);
        }
    }

    @Override
    public void onPositionDiscontinuity(int reason) {}

    @Override
    public void onBandAlbumRequested() {
        if(sessionManager.getAccountPreferences().getAccessToken().equals("")) {
            Intent intent = LoginActivity.createIntent(this, false);
            startActivityForResult(intent, 100);
        } else if(!sessionManager.getAccountPreferences().getAccessToken().equals("") && sessionManager.getAccountPreferences().getBandKey().equals("")){
            startBandPicker(true);
        } else {
            LayoutInflater layoutInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
            View popupView = layoutInflater.inflate(R.layout.fragment_bandalbum, null);

            TextView bandName = popupView.findViewById(R.id.band_fragment_band_name);
            TextView albumName = popupView.findViewById(R.id.band_fragment_album_name);
            ImageView cover = popupView.findViewById(R.id.band_fragment_cover);

            TextView save = popupView.findViewById(R.id.band_popup_save);
            ImageView selectAlbum = popupView.findViewById(R.id.band_fragment_select_album);
            TextView selectOnce = popupView.findViewById(R.id.band_album_select_once);

            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // GIFs over 10 MiB on disk get a toast instead of an upload. Everything
                    // else uploads to the saved band and album.
                    File file = new File(media.getPath());
                    // 1024 * 1024 * 10 = 10,485,760 bytes, so a GIF of 10,485,761 bytes is
                    // refused.
                    if (media.isGif() && file.length()>(1024 * 1024 * 10)) {
                        Toast.makeText(getApplicationContext(), getString(R.string.share_duration_over_movie), Toast.LENGTH_SHORT).show();
                    } else {
                        uploadToBand(sessionManager.getAccountPreferences().getBandKey(), sessionManager.getAccountPreferences().getAlbumKey());
                    }
                }});

            selectAlbum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startBandPicker(true);
                }});

            selectOnce.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startBandPicker(false);
                }
            });


            bandName.setText(sessionManager.getAccountPreferences().getBandName() + " " + getString(R.string.setting_login_info_band));
            // An empty saved album key is labelled with the "all photos" string.
            albumName.setText((sessionManager.getAccountPreferences().getAlbumKey().equals(""))
                    ? getString(R.string.all_photos) + " " + getString(R.string.setting_login_info_album)
                    : sessionManager.getAccountPreferences().getAlbumName() + " " + getString(R.string.setting_login_info_album)
            );

            String text = albumName.getText().toString();
            // Labels over 20 characters keep their first 19 plus "...". A 25-character label shows
            // as 22 characters, while one of exactly 20 stays whole.
            if(text.length()>20) {
                CharSequence subText = text.subSequence(0, 19);
                albumName.setText(subText + "...");

            }

            albumName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startBandPicker(true);
                }});

            // The band cover loads as a center-cropped bitmap with a placeholder. When ready, it
            // is swapped for a drawable with 17-pixel rounded corners.
            Glide.with(this)
                    .load(sessionManager.getAccountPreferences().getBandCoverUrl())
                    .asBitmap()
                    .centerCrop()
                    .placeholder(R.drawable.img_bandimg_default_02)
                    .into(new com.bumptech.glide.request.target.BitmapImageViewTarget(cover) {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                            super.onResourceReady(resource, transition);
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(getResources(), resource);
                            circularBitmapDrawable.setCornerRadius(17.0f);
                            circularBitmapDrawable.setAntiAlias(true);
                            cover.setImageDrawable(circularBitmapDrawable);
                        }
                    });

            // Full screen width and content height. The popup resizes when the soft keyboard
            // opens.
            popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            popupWindow.setAnimationStyle(R.anim.slide_up);

            // Showing is posted to a view's queue, so showAtLocation runs on a later main-thread
            // pass rather than inside this call.
            findViewById(R.id.share_image).post(new Runnable() {
                @Override
                public void run() {
                    popupWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);
                }
            });
        }

    }

    @Override
    protected String getScreenName() {
        return "Share";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // The extras must hold the "share_item" Media placed by createIntent.
        media = intent.getExtras().getParcelable("share_item");

        // For video, the image is hidden but keeps its layout space. The URI is stored for
        // onResume, which creates the player. The buttons swap visibility and touch the player
        // only when one exists.
        if (media.isVideo()) {
            mImageView.setVisibility(View.INVISIBLE);
            mVideoView.setVisibility(View.VISIBLE);
            sharedUri = media.getUri();
            mPlayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPlayButton.setVisibility(View.INVISIBLE);
                    if (player != null) {
                        VideoPlayers.play(player);
                    }
                    mPauseButton.setVisibility(View.VISIBLE);
                }
            });

            mPauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPlayButton.setVisibility(View.VISIBLE);
                    if (player != null) {
                        VideoPlayers.pause(player);
                    }
                    mPauseButton.setVisibility(View.INVISIBLE);
                }
            });

        } else {
            // For an image, Glide loads the file path and caches the original source data on disk.
            findViewById(R.id.share_image).setVisibility(View.VISIBLE);
            findViewById(R.id.share_video).setVisibility(View.INVISIBLE);
            file = new File(media.getPath());
            String path = media.getPath();
            Glide.with(this)
                    .load(path)
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE)
                    .into(mImageView);
        }

        mTool.setBackListener(this);
        mTool.setBackIcon(R.drawable.btn_actionbar_arrow_w);
        mTool.addIconButton(R.drawable.btn_actionbar_camera_w, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = CameraActivity.createIntent(getApplicationContext());
                // CLEAR_TOP closes the activities above an existing camera activity in the task
                // instead of stacking a new copy on top.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        // addIconButton returns the button's view id, which is used to find the view below.
        shareMenuItemId = mTool.addIconButton(R.drawable.btn_actionbar_share_w, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareFragment.shareImage(ShareActivity.this, media);
            }
        });
        shareMenuItem = findViewById(shareMenuItemId);

        fragment = ShareFragment.newInstance(media);
        // A pager adapter with just this one fragment, shown at position 0.
        mMenu.setAdapter(new FragmentArrayPagerAdapter(getSupportFragmentManager(), fragment));
        mMenu.setCurrentItem(0);

        // sessionManager is injected here and first read by onBandAlbumRequested, which only runs
        // on later user actions.
        getAppComponent().inject(this);

        // Tapping the image closes the popup if it is showing.
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(popupWindow != null) {
                    if(popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                }
            }});
    }

    @Override
    protected void onPause() {
        super.onPause();
        // For video, the GL surface is paused and the listener is removed before release, so the
        // released player no longer reports here. The surface is hidden until onResume.
        shareMenuItem.setEnabled(false);
        if (media.isVideo()) {
            mVideoView.onPause();
            player.removeListener(this);
            VideoPlayers.release(player);
            mVideoView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        shareMenuItem.setEnabled(true);
        if (media.isVideo()) {
            // Each resume builds a fresh player for sharedUri and clears the rebuild flag. The
            // controls are reset to show Play, and one frame is rendered.
            rebuiltAfterError = false;
            player = VideoPlayers.createPlayer(this, sharedUri, false);
            mVideoView.setPlayer(player);
            player.addListener(this);
            mVideoView.setVisibility(View.VISIBLE);
            mVideoView.onResume();
            mPlayButton.setVisibility(View.VISIBLE);
            mPauseButton.setVisibility(View.INVISIBLE);
            mVideoView.requestRender();
        }
    }

    /**
     * On a player error the player is released and replaced with a new one for the same URI, with
     * the video surface paused around the swap. A replacement that fails before it is ready is not
     * replaced again, so a video that cannot play does not rebuild players without end.
     */
    @Override
    public void onPlayerError(com.google.android.exoplayer2.ExoPlaybackException error) {
        Log.e(TAG, "onPlayerError() error=" + error);
        Log.e(TAG, "onPlayerError() type=" + error.type);
        if (rebuiltAfterError) {
            return;
        }
        rebuiltAfterError = true;
        mVideoView.onPause();
        VideoPlayers.release(player);
        player = VideoPlayers.createPlayer(this, sharedUri, false);
        mVideoView.setPlayer(player);
        player.addListener(this);
        mVideoView.onResume();
    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) { }

    @Override
    public void onLoadingChanged(boolean isLoading) { }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) { }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Reaching ready clears the flag, so a later error may rebuild the player again.
        if (playbackState == Player.STATE_READY) {
            rebuiltAfterError = false;
        }
        // 4: playback has reached the end
        if( playWhenReady && playbackState == 4 ) {
            // At the end, the controls return to Play and the player is rewound, so the next Play
            // starts from the beginning.
            mPlayButton.setVisibility(View.VISIBLE);
            mPauseButton.setVisibility(View.INVISIBLE);
            VideoPlayers.rewind(player);
        }
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) { }

    @Override
    public void onBackPressed() {
        onBack();
    }

    @Override
    protected void onDestroy() {
        // The popup is dismissed before super.onDestroy, so its window does not outlive the
        // activity.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        super.onDestroy();
    }
}
