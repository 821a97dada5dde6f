/*
 * Takes photo and video URIs from its launching intent and starts background upload tasks to a
 * chosen band and album. On creation it injects its preferences, restores the URIs and calls
 * prepare, which routes the user to login, to the band picker, or to a slide-up dialog showing the
 * saved default band. Login and picker results come back through onActivityResult, which either
 * calls prepare again, shows the dialog, starts the upload or closes the screen. Every path that
 * uploads sets RESULT_OK and finishes the activity.
 */
package com.peldatia.bandpix.features.bandlist;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.core.view.GestureDetectorCompat;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTouch;

import javax.inject.Inject;

import com.bumptech.glide.Glide;
import com.peldatia.bandpix.R;
import com.peldatia.bandpix.data.preferences.AppPreferences;
import com.peldatia.bandpix.features.base.BaseActivity;
import com.peldatia.bandpix.features.login.LoginActivity;
import com.peldatia.bandpix.service.TaskService;
import com.peldatia.bandpix.service.upload.UploadTask;
import com.peldatia.bandpix.service.upload.VideoUploadTask;

/**
 * 0. 로그인이 되어있지 않으면, 로그인을 같이함
 * 1. 기본 밴드,엘범 정보가 없으면, 선택하게함
 * 2. 밴드,엘범 정보가 있으면 선택된 밴드를 보여줌
 */
public class BandUploadActivity extends BaseActivity {
    /**
     * Extra keys for the string arrays of photo and video URIs; also reused as keys in the saved
     * instance state.
     */
    public static String EXTRA_PHOTO_URIS = "upload_uris_photo";
    public static String EXTRA_VIDEO_URIS = "upload_uris_video";

    @BindView(R.id.root) View mRoot;
    @BindView(R.id.dialog)
    View mDialog;
    @BindView(R.id.band_fragment_band_name)
    TextView mBandName;
    @BindView(R.id.band_fragment_album_name)
    TextView mAlbumName;
    @BindView(R.id.band_fragment_cover)
    ImageView mBandCover;
    @BindView(R.id.band_popup_save) View mSaveButton;
    @BindView(R.id.band_fragment_select_album) View mSelectBandButton;
    @BindView(R.id.band_album_select_once) View mSelectOnceButton;

    private String[] photoUris;
    private String[] videoUris;

    @Inject
    AppPreferences loginSession;

    /**
     * Created lazily on the first touch of the background and kept for later touches.
     */
    GestureDetectorCompat gestureDetector;

    /**
     * Either array may be null; startUpload skips a null or empty array.
     */
    public static Intent createIntent(Context context, String[] photoUris, String[] videoUris) {
        Intent intent = new Intent(context, BandUploadActivity.class);
        intent.putExtra(EXTRA_PHOTO_URIS,photoUris);
        intent.putExtra(EXTRA_VIDEO_URIS,videoUris);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        return intent;
    }

    @Override protected int getLayoutResId() {
        return R.layout.activity_band_upload;
    }

    /**
     * All photos go to the service as a single UploadTask, while each video gets its own
     * VideoUploadTask; for example, three photos and two videos start three service intents.
     */
    private void startUpload(String bandKey,String albumKey) {
        if (photoUris!= null && photoUris.length > 0) {
            Intent serviceIntent = TaskService.createIntent(this, UploadTask.createTask(bandKey, albumKey, photoUris));
            startService(serviceIntent);
        }

        if (videoUris!= null && videoUris.length > 0) {
            for (String videoUri : videoUris) {
                Intent serviceIntent = TaskService.createIntent(this, VideoUploadTask.createTask(bandKey, albumKey, new String[]{videoUri}));
                startService(serviceIntent);
            }
        }

        setResult(RESULT_OK);
        ActivityCompat.finishAfterTransition(this);
    }

    /**
     * Request code 100 marks the login screen and 101 the band picker; onActivityResult uses these
     * to branch.
     */
    private void prepare() {
        Intent intent;
        int requestCode;

        // An empty access token means the user is not logged in, so login comes first; after a
        // successful login onActivityResult calls prepare again to reach the band checks.
        if(TextUtils.isEmpty(loginSession.getAccountPreferences().getAccessToken())) {
            intent = LoginActivity.createIntent(this,false);
            requestCode = 100;
        } else if(!TextUtils.isEmpty(loginSession.getAccountPreferences().getBandKey())) {

            // A saved band key means a default destination exists, so the confirm dialog is shown
            // and no other screen is started.
            showSelectedBand();

            return;
        } else {  // default album 이 지정되지 않았을때
            intent = BandPickActivity.createIntent(this,true);
            requestCode = 101;
        }
        startActivityForResult(intent,requestCode);
    }

    private void showSelectedBand() {
        mBandName.setText(loginSession.getAccountPreferences().getBandName() + " " + getString(R.string.setting_login_info_band));

        // An empty album key is shown as the all photos label rather than a stored album name.
        String albumName = TextUtils.isEmpty(loginSession.getAccountPreferences().getAlbumKey()) ? getString(R.string.all_photos) :
                loginSession.getAccountPreferences().getAlbumName();
        mAlbumName.setText(albumName + " " + getString(R.string.setting_login_info_album));
        Glide.with(this)
                .load(loginSession.getAccountPreferences().getBandCoverUrl())
                .asBitmap()
                .centerCrop()
                .placeholder(R.drawable.img_bandimg_default_02)
                .into(new com.bumptech.glide.request.target.BitmapImageViewTarget(mBandCover){
                    // After Glide sets the plain bitmap, it is swapped for a rounded-corner
                    // drawable built from the same bitmap, so the cover is shown with a corner
                    // radius of 17.
                    @Override public void onResourceReady(Bitmap resource,com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> transtion) {
                        super.onResourceReady(resource, transtion);
                        RoundedBitmapDrawable circularBitmapDrawable =RoundedBitmapDrawableFactory.create(BandUploadActivity.this.getResources(), resource);
                        circularBitmapDrawable.setCornerRadius(17);
                        circularBitmapDrawable.setAntiAlias(true);
                        view.setImageDrawable(circularBitmapDrawable);
                    }
                });

        // The dialog only becomes visible here; onActivityResult checks this visibility to decide
        // whether a cancelled pick should close the activity.
        mDialog.setVisibility(View.VISIBLE);
        Animation bottomUp = AnimationUtils.loadAnimation(this,R.anim.slide_up);
        mDialog.startAnimation(bottomUp);
    }

    @Override protected void onActivityResult(int requestCode,int resultCode,Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        if(requestCode == 100) { // 로그인 했을때
            if(resultCode == RESULT_OK) {  // 로그인 성공
                prepare();
            } else {  // 로그인 취소
                ActivityCompat.finishAfterTransition(this);
            }
        } else if(requestCode == 101) {  // 앨범선택 했을때
            // Result 101 returns to the confirm dialog, while result 111 uploads at once using the
            // band and album keys the picker put in the result intent.
            if(resultCode == 101) { // 밴드선택만하고 다시 돌아올경우
                showSelectedBand();
            } else if(resultCode == 111){ // 밴드, 앨범선택하고 돌아올경우
                startUpload(data.getStringExtra("bandkey"),data.getStringExtra("albumkey"));
            } else { // 밴드 선택을 취소했을 경우
                // If the picker was opened straight from prepare, no dialog is showing and
                // cancelling closes the activity; if it was opened from the dialog, the dialog
                // stays.
                if(mDialog.getVisibility() != View.VISIBLE) {
                    finish();
                }
            }
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getAppComponent().inject(this);
        // After recreation the URIs come from the saved state written in onSaveInstanceState
        // rather than from the launch intent; prepare still runs again in either case.
        Bundle intent = (savedInstanceState == null) ? getIntent().getExtras() : savedInstanceState;
        photoUris = intent.getStringArray(EXTRA_PHOTO_URIS);
        videoUris = intent.getStringArray(EXTRA_VIDEO_URIS);
        prepare();
    }

    /**
     * Uploads to the band and album stored in preferences, which may include an empty album key.
     */
    @OnClick(R.id.band_popup_save) public void onSave(View v) {
        startUpload(loginSession.getAccountPreferences().getBandKey(),
                loginSession.getAccountPreferences().getAlbumKey());
    }

    @Override protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArray(EXTRA_PHOTO_URIS, photoUris);
        outState.putStringArray(EXTRA_VIDEO_URIS, videoUris);
    }

    /**
     * Both the select button and the album name open the picker with true, while onSelectOnce
     * passes false; results come back through the same 101 branch either way.
     */
    @OnClick({R.id.band_fragment_select_album,R.id.band_fragment_album_name}) public void onSelectBand(View v) {
        startActivityForResult(BandPickActivity.createIntent(this,true), 101);
    }

    @OnClick({R.id.band_album_select_once}) public void onSelectOnce(View v) {
        startActivityForResult(BandPickActivity.createIntent(this,false), 101);
    }

    @OnTouch(R.id.root) public boolean onTabBackground(View v, MotionEvent event) {
        if(gestureDetector == null) {
            gestureDetector = new GestureDetectorCompat(this,
                new GestureDetector.SimpleOnGestureListener(){
                    // Returning true from onDown makes the touch listener consume ACTION_DOWN, so
                    // the later ACTION_UP still reaches the detector and can fire onSingleTapUp.
                    @Override public boolean onDown(MotionEvent e) {
                        return true;
                    }

                    // A single tap on the background closes the screen without uploading.
                    @Override public boolean onSingleTapUp(MotionEvent e) {
                        ActivityCompat.finishAfterTransition(BandUploadActivity.this);
                        return true;
                    }
            });
        }
        return gestureDetector.onTouchEvent(event);
    }
}
