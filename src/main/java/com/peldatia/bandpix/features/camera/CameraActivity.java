/*
 * Runs the camera screen, which takes photos, videos and GIF frame sequences from a GL-rendered
 * filtered preview and saves them or hands them to the editor. A single-thread background executor
 * does the file work in the order it was submitted: GIF frame saving, photo crop, filter and JPEG
 * save, and camera release. Camera adapter callbacks gate the shutter, and the capture helper
 * reports back through onImageCaptured and onShotFinished. The captureInProgress flag and the UI
 * controller's mode (GIF, VIDEO, COLLAGE, intent modes) decide which touches, back presses and
 * results are allowed. Launches from a collage request or an external capture intent end by
 * returning a result instead of staying on this screen.
 */
package com.peldatia.bandpix.features.camera;

import android.Manifest;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.load.engine.Resource;
import com.peldatia.util.DisplayUtils;
import com.peldatia.util.GestureUtil;
import com.peldatia.util.ImageUtil;
import com.peldatia.util.LogUtil;
import com.peldatia.util.MediaSaver;
import com.peldatia.util.StorageUtil;
import com.peldatia.util.image.ShadowBlurTransformation;
import com.peldatia.bandpix.R;
import com.peldatia.bandpix.util.AnimationHelper;
import com.peldatia.bandpix.util.ImageHelper;
import com.peldatia.bandpix.data.model.Media;
import com.peldatia.bandpix.data.preferences.AppPreferences;
import com.peldatia.bandpix.features.camera.base.CameraBaseActivity;
import com.peldatia.bandpix.features.camera.capture.AutoFocusHelper;
import com.peldatia.bandpix.features.camera.capture.BaseCameraShotHelper;
import com.peldatia.bandpix.features.camera.capture.CameraHandler;
import com.peldatia.bandpix.features.camera.capture.CameraHelper;
import com.peldatia.bandpix.features.camera.capture.DefaultCameraShotHelper;
import com.peldatia.bandpix.features.camera.capture.PreviewShotHelper;
import com.peldatia.bandpix.features.camera.capture.VideoRecordHelper;
import com.peldatia.bandpix.features.camera.device.CameraAdapter;
import com.peldatia.bandpix.features.camera.device.CameraDeviceHelper;
import com.peldatia.bandpix.features.camera.device.CameraHolder;
import com.peldatia.bandpix.features.camera.device.RotationHolder;
import com.peldatia.bandpix.features.camera.filter.FilterProcessor;
import com.peldatia.bandpix.features.camera.filter.LiveFilterRenderer;
import com.peldatia.bandpix.features.camera.filter2.SharpenFilterGroup;
import com.peldatia.bandpix.features.camera.callback.CaptureListener;
import com.peldatia.bandpix.features.camera.callback.CameraControl;
import com.peldatia.bandpix.features.camera.quality.CameraMode;
import com.peldatia.bandpix.features.camera.quality.ShotParams;
import com.peldatia.bandpix.features.camera.setting.SettingActivity;
import com.peldatia.bandpix.features.camera.view.CameraModeView;
import com.peldatia.bandpix.features.camera.view.CameraPreview;
import com.peldatia.bandpix.features.camera.view.FilterNameView;
import com.peldatia.bandpix.features.camera.view.FlashButton;
import com.peldatia.bandpix.features.camera.view.FocusView;
import com.peldatia.bandpix.features.camera.view.PhotoPreviewList;
import com.peldatia.bandpix.features.camera.view.RatioButton;
import com.peldatia.bandpix.features.camera.view.ShutterButton;
import com.peldatia.bandpix.features.camera.view.SwitchCameraButton;
import com.peldatia.bandpix.features.camera.view.base.RotateImageView;
import com.peldatia.bandpix.features.editor.EditorActivity;
import com.peldatia.bandpix.features.mediapicker.CollagePreviewActivity;
import com.peldatia.bandpix.features.mediapicker.MediaPickerActivity;
import com.peldatia.bandpix.features.mediaview.MediaBrowserActivity;
import com.peldatia.bandpix.features.view.ProgressCircleDialog;
import com.peldatia.bandpix.features.view.SplitThumbSeekBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Called back by the camera adapter (open/close/ready), the UI handler, the shot helpers, the
 * shutter button and the switch-camera button, so most of its state changes arrive through these
 * interface methods and not through direct calls.
 */
public class CameraActivity extends CameraBaseActivity implements CameraAdapter.StateCallback, CameraHandler.CameraReadyListener, CaptureListener, CameraControl, SwitchCameraButton.SwitchCameraListener {
    private static final String LOG_TAG = "CameraActivity";
    /**
     * Value put in the "request_code" extra by createCollageIntent; handleIntent compares it to
     * switch into COLLAGE mode.
     */
    private static final int CAMERA_ACTIVITY_FOR_COLLAGE = 1;
    /**
     * Request codes passed to requestPermissions so onPermissionsGranted can tell the media picker
     * and collage requests apart from the main camera permission request.
     */
    private static final int IMAGE_PICK_PERMISSION_REQUEST = 11;
    private static final int COLLAGE_PICK_PERMISSION_REQUEST = 12;
    /**
     * Longest video in milliseconds, 600000 ms being ten minutes; onRecordTick stops recording
     * once the chronometer reaches it.
     */
    private static final long MAX_VIDEO_DURATION = 600000L;
    /**
     * startRecording ignores a new photo shot while the preview list reports this many or more
     * files still being processed.
     */
    private static final int MAX_PROCESSING_FILES = 3;

    @BindView(R.id.activity_camera_root)    RelativeLayout mRootView;
    @BindView(R.id.camera_preview)          CameraPreview mCameraPreview;
    @BindView(R.id.foucsing_view)           FocusView mFocusView;
    @BindView(R.id.btn_ratio)               RatioButton mBtnRatio;
    @BindView(R.id.btn_image_picker)        RotateImageView mBtnImagePicker;
    @BindView(R.id.listview_photo_preview)  PhotoPreviewList mPhotoPreviewList;
    @BindView(R.id.btn_collage)             RotateImageView mBtnCollage;
    @BindView(R.id.view_filter_name)        FilterNameView mFilterNameView;
    @BindView(R.id.layout_filter_name_background)
                                            View mFilterNameBackground;
    @BindView(R.id.txtv_filter_name_stage)  TextView mTxtvFilterName;
    @BindView(R.id.camera_mode_view)        CameraModeView mCameraModeView;
    @BindView(R.id.camera_mode_layout)      LinearLayout mCameraModeLayout;
    @BindView(R.id.btn_setting)             RotateImageView mBtnSetting;
    @BindView(R.id.btn_filter)              ImageView mBtnFilter;
    @BindView(R.id.layout_top)              LinearLayout mTopButtonPanel;
    @BindView(R.id.layout_bottom)           LinearLayout mBottomButtonPanel;
    @BindView(R.id.layout_top_background)   RelativeLayout mTopBackground;
    @BindView(R.id.layout_bottom_background)    RelativeLayout mBottomBackground;
    @BindView(R.id.camera_bottom_left_layout)   LinearLayout mBottomLeftLayout;
    @BindView(R.id.camera_mode_dot)         ImageView mCameraModeDot;
    @BindView(R.id.seekbar_exposure)        SplitThumbSeekBar mExposureSeekbar;
    @BindView(R.id.btn_switchcamera)        SwitchCameraButton mBtnSwitchCamera;
    @BindView(R.id.camera_record_layout)    LinearLayout mCameraRecordLayout;
    @BindView(R.id.camera_video_time)       Chronometer mCameraRecordTimer;
    @BindView(R.id.camera_gif_time)         TextView mTxtvGifTime;
    @BindView(R.id.camera_video_time_postfix)
                                            TextView mTxtvVideoTimePostfix;
    @BindView(R.id.camera_record_mark)      ImageView mCameraRecordMark;
    @BindView(R.id.btn_shoot)               ShutterButton mBtnShutter;
    @BindView(R.id.btn_gif_confirm)         RotateImageView mBtnGifConfirm;
    @BindView(R.id.btn_gif_cancel)          RotateImageView mBtnGifCancel;
    @BindView(R.id.btn_close)               RotateImageView mBtnClose;
    @BindView(R.id.btn_flash)               FlashButton mBtnFlash;
    @BindView(R.id.setting_new)
    ImageView mSettingNew;
    @BindView(R.id.transparent_ratio)
    RelativeLayout mTransparentRatioLayout;

    /**
     * With zero core threads, at most one worker and an unbounded queue, the pool runs at most one
     * task at a time in submission order. Later tasks can therefore rely on earlier ones being
     * finished, such as frame saves before the GIF editor opens, or a pending photo save before
     * releaseCamera runs.
     */
    private ThreadPoolExecutor backgroundExecutor = new ThreadPoolExecutor(0, 1, 60, TimeUnit.SECONDS, new LinkedBlockingQueue());
    /**
     * While true, dispatchTouchEvent swallows every touch on the screen. It is set while switching
     * cameras, while finishing a GIF and while an intent or collage shot is saved, and cleared by
     * onSwitchEnd, failure paths and onResume.
     */
    private AtomicBoolean captureInProgress = new AtomicBoolean(false);

    /**
     * True between onResume and onPause; onPermissionsGranted opens the camera at once only when
     * this is set.
     */
    private boolean resumed = false;
    private boolean permissionsGranted = false;
    /**
     * True when the screen was opened by an external capture or camera intent; finished shots then
     * go to the editor for a result instead of staying here.
     */
    private boolean fromIntent = false;
    /**
     * Stays true for a plain launch. handleIntent clears it for collage and intent launches, and
     * onImageCaptured then skips adding preview thumbnails.
     */
    private boolean firstLaunch = true;

    /**
     * Created in onCreate and destroyed on the GL thread in onPause through destroyRenderer.
     */
    private LiveFilterRenderer cameraRenderer = null;
    /**
     * Receives this activity both as context and as the ready listener; onPermissionsGranted and
     * onResume post numbered messages to it.
     */
    private CameraHandler uiHandler = new CameraHandler(this, this);
    private ProgressCircleDialog progressDialog;
    /**
     * One decimal digit for GIF seconds, for example 2340 ms becomes 2.34 and is shown as "2.3".
     */
    private DecimalFormat timeFormat = new DecimalFormat("0.0");
    /**
     * Fades the exposure seekbar after a two second delay; it is configured once in setupListeners
     * and restarted on each focus tap or slider release.
     */
    private AlphaAnimation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
    /**
     * Built in onCreate from the camera settings and the focus view; used for tap-to-focus on the
     * back camera only.
     */
    private AutoFocusHelper focusController;
    /**
     * Owns the video recording session; isReady starts it, and isBusy, onPause and onBackPressed
     * stop it.
     */
    private VideoRecordHelper videoRecorder = new VideoRecordHelper();
    /**
     * Read from the camera parameters in onOpened and passed with each GIF into ShotParams, so it
     * holds the format of the camera opened last.
     */
    private int previewFormat;
    /**
     * Drives GIF capture: onCountdown resets state, each onFrameCaptured writes one frame to a
     * temp file, and onProgress opens the editor. The file work goes through backgroundExecutor,
     * so the editor only starts after every queued frame write has finished.
     */
    private LiveFilterRenderer.CaptureCallback gifRecordListener = new LiveFilterRenderer.CaptureCallback() {
        private ArrayList<String> gifFrames;
        private boolean mirrored;
        private int cameraRotation;
        private int displayOrientation;
        private Rect cropRect;
        private Rect ratioRect;
        private FilterProcessor.FilterType filter;

        // Resets the shutter progress ring to count up to the frame limit and switches the layout
        // into GIF mode.
        private void setupGifUi(int limit) {
            mBtnShutter.setProgress(0);
            mBtnShutter.setMaxProgress(limit);
            mTxtvGifTime.setText(timeFormat.format(0));
            uiController.applyMode(CameraUIController.Mode.GIF);
        }

        // Runs on the background executor; each frame becomes its own temp file, and only frames
        // written without error are added to gifFrames, so a failed frame is dropped and the
        // capture is cancelled through the cancel button.
        private void saveFrame(byte[] frame) {
            try {
                String frameFile = CameraHelper.createTempFilePath(getApplicationContext());
                try (FileOutputStream fos = new FileOutputStream(frameFile)) {
                    fos.write(frame, 0, frame.length);
                    fos.flush();
                }

                gifFrames.add(frameFile);
            } catch (IOException e) {
                runOnUiThread(() -> showSaveError());
            }
        }

        // Runs on the background executor after all earlier frame writes, so gifFrames is complete
        // when it is passed to the editor with the crop, rotation, mirror and filter data captured
        // in prepareGifCapture.
        private void openGifEditor(long duration) {
            runOnUiThread(() -> showGifDone(duration));

            Intent intent = EditorActivity.createGifIntent(getApplicationContext(), gifFrames,
                    new ShotParams(cropRect, ratioRect, previewFormat, cameraRotation, displayOrientation, mirrored, filter), fromIntent);
            // Request code 2 is the one onActivityResult forwards back to the caller when the
            // editor returns RESULT_OK.
            if (fromIntent)
                startActivityForResult(intent, 2);
            else
                startActivity(intent);

            overridePendingTransition(0, 0);
        }

        // Runs on the UI thread; puts back the normal mode layout and shows the final length, for
        // example 3000 ms as "3.0".
        private void showGifDone(long duration) {
            progressDialog.dismiss();
            uiController.refreshMode();
            mTxtvGifTime.setText(timeFormat.format(duration / 1000.0));
        }

        // Clicking the cancel button reuses onGifRecordCancel, which stops capture and deletes the
        // temp frames already written.
        private void showSaveError() {
            Toast.makeText(CameraActivity.this, getString(R.string.camera_picture_save_failed), Toast.LENGTH_SHORT).show();
            mBtnGifCancel.performClick();
        }

        // Runs first on the executor when a countdown starts, so its fields and the emptied temp
        // directory are ready before any frame write queued after it.
        private void prepareGifCapture() {
            gifFrames = new ArrayList<>();
            // Width and height are swapped against the preview size, so a 1920x1080 preview yields
            // a 1080x1920 crop rect.
            cropRect = new Rect(0, 0, mCameraPreview.getPreviewSize().height(), mCameraPreview.getPreviewSize().width());
            ratioRect = mBtnRatio.calculateCropRect(mCameraPreview.getPreviewSize());
            mirrored = cameraSettings.isFrontFacing();
            int cameraDegree = CameraDeviceHelper.getCameraRotation(mirrored);
            // Front camera frames get 180 degrees added; for example a front camera reported at
            // 270 gives 450.
            cameraRotation = mirrored ? (cameraDegree + 180) : cameraDegree;
            displayOrientation = RotationHolder.getRotation();
            filter = mCameraPreview.getFilter();

            // Clears frames left from an earlier GIF so the temp directory only holds this
            // capture.
            StorageUtil.deleteRecursively(CameraHelper.getTempDirectory(getApplicationContext()));
        }

        // Called when a GIF capture begins with the frame limit; state reset is queued on the
        // executor while the UI reset is posted to the preview's thread.
        @Override
        public void onCountdown(int secs) {
            backgroundExecutor.execute(() -> prepareGifCapture());
            mCameraPreview.post(() -> setupGifUi(secs));
        }

        // Per frame: a 30 ms white flash at alpha 0x99, the elapsed time and count on the shutter
        // ring, then the frame write queued in order behind earlier ones.
        @Override
        public void onFrameCaptured(byte[] frame, int count, long duration) {
            animateBackgroundColor(30, 0x99);
            mTxtvGifTime.setText(timeFormat.format(duration / 1000.0));
            mBtnShutter.setProgress(count);
            backgroundExecutor.execute(() -> saveFrame(frame));
        }

        // Called when capture ends; blocks touches and shows the progress dialog at the preview
        // centre until the editor task queued behind the frame writes runs.
        @Override
        public void onProgress(int maxCount, long duration) {
            mBtnShutter.cancel();
            captureInProgress.set(true);

            Point barCenter = mBtnRatio.getPreviewCenterPoint();
            progressDialog.setPosition(barCenter.x, barCenter.y);
            progressDialog.show();

            backgroundExecutor.execute(() -> openGifEditor(duration));
        }
    };
    /**
     * Either a PreviewShotHelper or a DefaultCameraShotHelper, chosen again by switchCameraMode,
     * setupListeners and onResume from the mute setting and the camera mode.
     */
    private BaseCameraShotHelper captureController;
    /**
     * Bottom margin the exposure seekbar had in the layout, captured on the first
     * adjustBottomHeight call so later calls add the panel height to the original value and not to
     * an already shifted one.
     */
    private int bottomMarginBase = 0;
    /**
     * Holds the screen mode (GIF, VIDEO, COLLAGE, CAPTURE_INTENT, CAMERA_INTENT and others) that
     * the back key, touch and save paths branch on.
     */
    CameraUIController uiController;

    /**
     * Plain launch intent; handleIntent finds no extra, action or data and only refreshes the
     * mode.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, CameraActivity.class);
        return intent;
    }

    /**
     * Adds the collage request code so handleIntent starts in COLLAGE mode, and finishSavingFile
     * returns the shot's URI as the result.
     */
    public static Intent createCollageIntent(Context context) {
        Intent intent = createIntent(context);
        intent.putExtra("request_code", CAMERA_ACTIVITY_FOR_COLLAGE);
        return intent;
    }

    @Override
    protected String getScreenName() {
        return "Camera";
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_camera;
    }

    /**
     * Removes a failed photo's thumbnail from the preview list and tells the user saving failed;
     * must run on the UI thread.
     */
    private void discardPhoto(String imagePath) {
        mPhotoPreviewList.delete(imagePath);
        Toast.makeText(this, getString(R.string.camera_picture_save_failed), Toast.LENGTH_SHORT).show();
    }

    /**
     * Crops the bitmap to cropRect and, unless the shot was muted, rotates the rect by
     * cameraRotation first, sharpens mirrored (front camera) shots whose filter supports
     * intensity, and then applies the chosen GPU filter. A muted shot is only cropped, with no
     * rotation of the rect and no filter pass.
     */
    private Bitmap applyFilterAndCrop(Bitmap bitmap, FilterProcessor.FilterType filter, boolean mirrored, boolean shutterMuted, Rect cropRect, int cameraRotation) {
        // It stays null for DEFAULT, so no filter pass runs.
        GPUImageFilter gpuFilter = null;
        if (filter != FilterProcessor.FilterType.DEFAULT)
            gpuFilter = filter.createFilter();

        // Muted shots keep cropRect as computed by the caller; other shots have it rotated to
        // match the bitmap's orientation.
        if (!shutterMuted)
            cropRect = ImageHelper.rotateRect(cropRect, cameraRotation, bitmap);

        Bitmap cropped = Bitmap.createBitmap(bitmap, cropRect.left, cropRect.top, cropRect.width(), cropRect.height());

        // Sharpening runs before the colour filter, so the filter is applied to the sharpened
        // image.
        if (!shutterMuted && mirrored && filter.isIntensitySupported())
            cropped = FilterProcessor.applyFilter(new SharpenFilterGroup(), cropped, true);
        if (!shutterMuted && gpuFilter != null)
            cropped = FilterProcessor.applyFilter(gpuFilter, cropped, true);

        return cropped;
    }

    /**
     * Flashes the preview background from transparent to white at the given alpha and back to
     * transparent; photo shots use 500 ms at 0xFF, GIF frames 30 ms at 0x99.
     */
    private void animateBackgroundColor(long duration, int alpha) {
        // The three key values are transparent, white with the requested alpha and transparent
        // again, so the animation rises and falls within the duration.
        ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), 0, ColorUtils.setAlphaComponent(0xFFFFFFFF, alpha), 0);
        animator.setDuration(duration);
        animator.addUpdateListener(a -> onBackgroundColorUpdate(a));
        animator.start();
    }

    private void onBackgroundColorUpdate(ValueAnimator animator) {
        mCameraPreview.setBackgroundColor((int) animator.getAnimatedValue());
    }

    /**
     * Runs on the background executor; crops and filters the full-size capture, writes it as a
     * JPEG at quality 80 and announces it to the media store, or deletes the partial file and
     * drops its thumbnail on failure.
     */
    void saveBitmap(Bitmap bitmap, FilterProcessor.FilterType filter, boolean mirrored, BaseCameraShotHelper.ShotSound shutterSound, Rect cropRect, int cameraRotation, String imagePath) {
        Bitmap cropped = applyFilterAndCrop(bitmap, filter, mirrored, shutterSound == BaseCameraShotHelper.ShotSound.MUTE, cropRect, cameraRotation);
        boolean b = ImageUtil.saveJpeg(imagePath, cropped, 80, true);

        if (b)
            MediaSaver.notifyMediaChanged(getApplicationContext(), new File(imagePath), MediaSaver.MediaType.JPEG);
        else {
            // Removes whatever the failed write left behind before the thumbnail is dropped on the
            // UI thread.
            new File(imagePath).delete();
            runOnUiThread(() -> discardPhoto(imagePath));
        }
    }

    /**
     * Called on each chronometer tick while video records; stops the recording through isBusy when
     * storage runs out (with a warning) or when ten minutes have elapsed since the chronometer
     * base.
     */
    private void onRecordTick(Chronometer cr_recording_time) {
        long elapsedTime = SystemClock.elapsedRealtime() - cr_recording_time.getBase();
        if (!videoRecorder.hasFreeStorage()) {
            mBtnShutter.cancel();
            isBusy();
            Toast.makeText(CameraActivity.this, getString(R.string.camera_video_momory_insufficient), Toast.LENGTH_SHORT).show();
        } else if (elapsedTime >= MAX_VIDEO_DURATION) {
            // Reaching the time limit stops recording the same way but without a message.
            mBtnShutter.cancel();
            isBusy();
        }
    }

    /**
     * Applies the filter to the live preview; only when updated is false is it also stored as the
     * saved filter, so a restore of the saved filter is not written back.
     */
    private void applyFilter(FilterProcessor.FilterType type, boolean updated) {
        mCameraPreview.setFilter(type);
        if (updated)
            return;
        dataStore.getCameraPreferences().saveFilter(type);
    }

    /**
     * Updates the shutter and layout for the new mode and picks the shot helper. Mute setting,
     * VIDEO and GIF take frames from the preview with the mute flash set, and other modes use the
     * camera's own shot path with the default flash set.
     */
    private void switchCameraMode(CameraMode cameraMode) {
        mBtnShutter.setCameraMode(cameraMode);
        uiController.onCameraModeChanged(cameraMode);

        if (dataStore.getCameraPreferences().isMuteCamera() || cameraMode == CameraMode.VIDEO || cameraMode == CameraMode.GIF) {
            mBtnFlash.setFlashModeType(FlashButton.FlashMode.FlashModeSet.MUTE);
            captureController = new PreviewShotHelper(mCameraPreview, this);
        } else {
            mBtnFlash.setFlashModeType(FlashButton.FlashMode.FlashModeSet.DEFAULT);
            captureController = new DefaultCameraShotHelper(this);
        }
    }

    /**
     * Runs on the background executor after a successful shot. It writes EXIF orientation and GPS
     * data, then marks the thumbnail done. Collage mode returns the path as a URI and finishes,
     * intent launches open the editor for a result, and plain launches stay on the camera.
     */
    private void finishSavingFile(String imagePath, int cameraRotation, Location loc) {
        LogUtil.logDebug(LOG_TAG, "onAfterSaveFile current orientation : " + RotationHolder.getRotation());

        // A missing file ends the shot here, releasing the touch block and the dialog so the
        // screen does not stay locked.
        if (!new File(imagePath).exists()) {
            LogUtil.reportError(LOG_TAG, "onAfterSaveFile file not found : " + imagePath);

            progressDialog.dismiss();
            captureInProgress.set(false);
            return;
        }

        // Orientation and location are written into the saved JPEG only after the file is known to
        // exist.
        ImageHelper.writeOrientation(imagePath, cameraRotation);
        ImageHelper.writeGpsLocation(imagePath, loc);

        mPhotoPreviewList.markComplete(imagePath);
        // Collage mode returns the file path parsed as a URI under the "uri" extra.
        if (uiController.getMode() == CameraUIController.Mode.COLLAGE) {
            Intent intent = new Intent();

            Uri uri = Uri.parse(imagePath);
            intent.putExtra("uri", uri);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else if (fromIntent) {
            // The dialog is dismissed on the UI thread because this method runs on the executor.
            runOnUiThread(() -> dismissProgressDialog());

            Uri output = null;
            // EXTRA_OUTPUT is the destination the calling app asked for; it stays null when the
            // launch intent has no extras.
            if (getIntent().getExtras() != null)
                output = getIntent().getExtras().getParcelable(MediaStore.EXTRA_OUTPUT);

            // The editor gets the saved media and the caller's output URI, and its result comes
            // back through onActivityResult with code 2.
            Intent intent = EditorActivity.createExternalSaveIntent(getApplicationContext(), new Media(imagePath), output);

            if (getBaseContext() != null)
                startActivityForResult(intent, 2);
        }
    }

    /**
     * Opens the filter list scrolled to the current filter, fading the bottom buttons out and the
     * list in.
     */
    private void onFilterNameClick(View v) {
        mFilterNameView.scrollToSelected();
        AnimationHelper.fadeView(mBottomButtonPanel, View.INVISIBLE);
        AnimationHelper.fadeView(mFilterNameView, View.VISIBLE);
    }

    /**
     * Records that the setting button was seen, which hides its badge on the next
     * updateSettingNewBadge, then opens the settings screen.
     */
    private void onSettingClick(View view) {
        dataStore.getAccountPreferences().markSettingSeen(mBtnSetting, getLayoutResId());
        startActivity(new Intent(getApplicationContext(), SettingActivity.class));
    }

    /**
     * All four are needed to start the camera; denial of any ends the activity in
     * onPermissionsDenied.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected String[] getPermissions() {
        return new String[]{Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO};
    }

    @Override
    protected void onPermissionsDenied(int requestCode, ArrayList<String> deniedPermissions) {
        Toast.makeText(this, getString(R.string.camera_essential_permissions_denied), Toast.LENGTH_LONG).show();
        androidx.core.app.ActivityCompat.finishAfterTransition(this);
    }

    /**
     * The picker and collage requests open their screens; any other code is the main camera
     * request, which marks permissions granted, opens the camera if already resumed and posts
     * message 1 to the UI handler.
     */
    @Override
    protected void onPermissionsGranted(int requestCode) {
        Intent intent = null;
        switch (requestCode) {
            case IMAGE_PICK_PERMISSION_REQUEST: {
                intent = MediaPickerActivity.createIntent(getApplicationContext());
                break;
            }
            case COLLAGE_PICK_PERMISSION_REQUEST: {
                intent = CollagePreviewActivity.createIntent(getApplicationContext());
                break;
            }
            default:
                permissionsGranted = true;
                // When not yet resumed, the camera is left for a later start.
                if (resumed)
                    startCamera();

                uiHandler.sendMessage(uiHandler.obtainMessage(1, null));
                return;
        }

        startActivity(intent);
    }

    /**
     * Collage and picker only need storage access, so they ask for just the two storage
     * permissions under their own request codes.
     */
    private void onCollageClick(View view) {
        requestPermissions(COLLAGE_PICK_PERMISSION_REQUEST, new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE});
    }

    private void onImagePickerClick(View view) {
        requestPermissions(IMAGE_PICK_PERMISSION_REQUEST, new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE});
    }

    private void onCloseClick(View view) {
        onBackPressed();
    }

    /**
     * While the UI controller consumes a touch for its guide overlay, or while captureInProgress
     * is set, every touch is swallowed before any view sees it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (uiController.handleGuideTouch(ev))
            return true;
        if (captureInProgress.get())
            return true;

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Only request code 2, the editor launched for an intent or GIF, is handled: its OK result is
     * passed on to this activity's caller and the camera closes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == 2) {
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    /**
     * Back steps out in order: closes the filter list, cancels a GIF in progress, stops a running
     * video and restores the layout, and only then leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (mFilterNameView.isVisible()) {
            AnimationHelper.fadeView(mBottomButtonPanel, View.VISIBLE);
            AnimationHelper.fadeView(mFilterNameView, View.INVISIBLE);
        } else if (uiController.getMode() == CameraUIController.Mode.GIF)
            onGifRecordCancel();
        else if (uiController.getMode() == CameraUIController.Mode.VIDEO && videoRecorder.isRecording()) {
            // The recording is stopped with true here, the same argument onPause uses for short
            // takes, and the shutter and ratio layout are reset.
            videoRecorder.stopRecording(true);
            mBtnShutter.cancel();
            uiController.refreshMode();
            uiController.onRatioChanged(mBtnRatio.getRatio());
        } else {
            // An external capture request gets RESULT_CANCELED so the calling app sees no photo.
            if (uiController.getMode() == CameraUIController.Mode.CAPTURE_INTENT)
                setResult(RESULT_CANCELED);

            super.onBackPressed();
        }
    }

    /**
     * Returns true so touches on the bottom background are consumed and do not reach the preview
     * behind it.
     */
    private static boolean consumeTouch(View view, MotionEvent event) {
        return true;
    }

    /**
     * Chooses the mode from the launch intent: the collage request code wins, then the
     * IMAGE_CAPTURE action, then any data URI with a scheme; anything else keeps the default mode
     * and leaves firstLaunch true.
     */
    private void handleIntent(Intent intent) {
        if (intent.getIntExtra("request_code", -1) == CAMERA_ACTIVITY_FOR_COLLAGE) {
            uiController.setMode(CameraUIController.Mode.COLLAGE);
            fromIntent = false;
        } else if ("android.media.action.IMAGE_CAPTURE".equals(intent.getAction())) {
            uiController.setMode(CameraUIController.Mode.CAPTURE_INTENT);
            fromIntent = true;
        } else if (intent.getData() != null && intent.getData().getScheme() != null) {
            uiController.setMode(CameraUIController.Mode.CAMERA_INTENT);
            fromIntent = true;
        } else {
            uiController.refreshMode();
            return;
        }

        // Every matched launch reaches this line, so thumbnails are skipped for collage and intent
        // launches.
        firstLaunch = false;
    }

    /**
     * Builds the ratio crop for a frame of the given size, swapping width and height when the
     * rotation is an odd multiple of 90. For example a 4000x3000 bitmap at rotation 90 is measured
     * as 3000x4000.
     */
    private Rect computeRatioRect(int width, int height, int cameraRotation) {
        Rect ratioRect;
        if ((cameraRotation % 180) != 0)
            ratioRect = mBtnRatio.calculateCropRect(new Rect(0, 0, height, width));
        else
            ratioRect = mBtnRatio.calculateCropRect(new Rect(0, 0, width, height));
        return ratioRect;
    }

    /**
     * Wraps the bitmap in a Glide Resource so ShadowBlurTransformation can be used directly,
     * scaled to the image-picker button's current size; recycle() on the wrapper recycles the
     * source bitmap itself.
     */
    private Bitmap addShadow(Bitmap bitmap) {
        // shadow bitmap for preview
        ShadowBlurTransformation shadowTransform = new ShadowBlurTransformation(getApplicationContext(), 20, ContextCompat.getColor(getApplicationContext(), R.color.camera_main_shadow_color), 1);
        Resource<Bitmap> bitmapResource = shadowTransform.transform(new Resource<Bitmap>() {
            @Override
            public Bitmap get() {
                return bitmap;
            }

            @Override
            public int getSize() {
                return bitmap.getByteCount();
            }

            @Override
            public void recycle() {
                bitmap.recycle();
            }
        }, mBtnImagePicker.getWidth(), mBtnImagePicker.getHeight());
        return bitmapResource.get();
    }

    /**
     * Only posts to the UI thread when a change is needed; runOnUiThread lets camera callbacks
     * call it from any thread.
     */
    private void disableShutterIfEnabled() {
        if (!mBtnShutter.isEnabled())
            return;

        runOnUiThread(() -> disableShutter());
    }

    /**
     * In these modes a shot leaves this screen, so a shot shows a blocking progress dialog instead
     * of just marking the shutter busy.
     */
    private boolean isIntentOrCollage() {
        return uiController.getMode() == CameraUIController.Mode.COLLAGE || fromIntent;
    }

    /**
     * Wires the views once from onCreate, after handleIntent has set fromIntent and the mode. It
     * also builds the first shot helper and the progress dialog and configures the exposure fade,
     * so callbacks that use them rely on this having run.
     */
    private void setupListeners() {
        mCameraModeView.setCameraModeChangeListener(CameraMode -> switchCameraMode(CameraMode));

        // Non-cancellable, so a back press cannot dismiss it while a GIF or intent shot is still
        // being processed.
        progressDialog = new ProgressCircleDialog.ProgressCircleDialogBuilder(this).setCancelable(false).build();

        mFilterNameView.setOnFilterNameChangeListener(new FilterNameView.FilterNameChangeListener() {
            @Override
            public void onFilterSelected(FilterProcessor.FilterType filter, boolean updated) {
                applyFilter(filter, updated);
            }
        });

        // Horizontal drags on the mode strip change mode by one step per gesture; a drag over 10
        // dp right moves to the previous mode, over 10 dp left to the next.
        View.OnTouchListener cameraModeTouchListener = new View.OnTouchListener() {
            float downX;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downX = event.getX();
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // downX is cleared to 0 after a switch, so further moves in the same drag do
                    // nothing; a press exactly at x = 0 is treated the same way.
                    if (downX != 0) {
                        int dtXPx = (int) (event.getX() - downX);
                        int dtXDp = DisplayUtils.toDp(dtXPx);
                        // For example a 25 dp drag right moves to the previous mode, while a 6 dp
                        // drag returns without clearing downX and keeps waiting.
                        if (dtXDp > 10) {
                            mCameraModeView.moveToPrevious();
                        } else if (dtXDp < -10) {
                            mCameraModeView.moveToNext();
                        } else {
                            return true;
                        }
                        downX = 0;
                    }
                }
                return true;
            }
        };
        mCameraModeView.setOnTouchListener(cameraModeTouchListener);
        mCameraModeLayout.setOnTouchListener(cameraModeTouchListener);

        // Swipes on the preview step through filters, except in GIF and VIDEO modes where the
        // filter stays fixed.
        mCameraPreview.setOnSwipeListener(new GestureUtil().new SwipeListener(getApplicationContext()) {

            @Override
            public void onSwipeLeft() {
                if (uiController.getMode() == CameraUIController.Mode.GIF || uiController.getMode() == CameraUIController.Mode.VIDEO)
                    return;

                mFilterNameView.moveToNext();
            }

            @Override
            public void onSwipeRight() {
                if (uiController.getMode() == CameraUIController.Mode.GIF || uiController.getMode() == CameraUIController.Mode.VIDEO)
                    return;

                mFilterNameView.moveToPrevious();
            }
        });

        // Same helper choice as switchCameraMode, made here for the mode the mode view starts in.
        if (dataStore.getCameraPreferences().isMuteCamera() || mCameraModeView.getCameraMode() == CameraMode.VIDEO || mCameraModeView.getCameraMode() == CameraMode.GIF) {
            mBtnFlash.setFlashModeType(FlashButton.FlashMode.FlashModeSet.MUTE);
            captureController = new PreviewShotHelper(mCameraPreview, this);
        } else {
            mBtnFlash.setFlashModeType(FlashButton.FlashMode.FlashModeSet.DEFAULT);
            captureController = new DefaultCameraShotHelper(this);
        }

        mBtnSwitchCamera.setCamerPreview(mCameraPreview);
        mBtnSwitchCamera.setSwithCameraListener(this);
        mBtnShutter.init(this, cameraSettings);
        // The ratio button gets both background panels, the window size and the UI controller,
        // then restores the saved aspect ratio.
        mBtnRatio.setup(mTopBackground, mBottomBackground, mCameraPreview.getWindowSize(), uiController);
        mBtnRatio.setRatio(dataStore.getCameraPreferences().getSavedRatio());

        // Posted so it runs after the first layout pass, when view heights are known.
        layoutBottomPanels();

        // Guides appear at most once and never for intent launches, because the flag is cleared
        // right after posting them.
        if (dataStore.getAccountPreferences().shouldShowUiHints() && !fromIntent) {
            mRootView.post(() -> showUiHints());
            dataStore.getAccountPreferences().setUiHintsShown(false);
        }

        // The top background swallows touches so they do not fall through to the preview behind
        // it.
        mTopBackground.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        mBottomBackground.setOnTouchListener((v, event) -> consumeTouch(v, event));

        // Handles taps, drags and pinches on the preview. The front camera treats a tap as a
        // shutter press and release, the back camera treats a tap as focus plus exposure, and two
        // fingers zoom.
        mCameraPreview.setOnTouchListener(new View.OnTouchListener() {
            private float downX, downY;
            // Finger distance at the last applied zoom step; 0 means no pinch baseline yet, and it
            // is reset on ACTION_UP.
            double pinchDst = 0.;

            // A move counts as a tap when both axes change by less than 30 px.
            private boolean isSmallMove(float downX, float downY, float upX, float upY) {
                return Math.abs(upX - downX) < 30 && Math.abs(upY - downY) < 30;
            }

            // Centres the focus ring on the touch; for example a touch at (500, 800) with a
            // 100x100 ring gives margins of 450 and 750.
            private void moveFocusView(MotionEvent event) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mFocusView.getLayoutParams();
                int leftMargin = (int) (event.getX() - mFocusView.getWidth() / 2);
                int topMargin = (int) (event.getY() - mFocusView.getHeight() / 2);
                layoutParams.leftMargin = leftMargin;
                layoutParams.topMargin = topMargin;
                mFocusView.setLayoutParams(layoutParams);
            }

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int pointerCount = event.getPointerCount();

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        downY = event.getY();

                        // With the front camera the preview itself works as a shutter, pressed
                        // here and released in ACTION_UP.
                        if (cameraSettings.isFrontFacing() && !mFilterNameView.isVisible()) {
                            mBtnShutter.handlePress(false);
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        // Clearing the baseline means the next pinch measures from its own
                        // starting distance.
                        pinchDst = 0.0;

                        if (isSmallMove(downX, downY, event.getX(), event.getY())) { // ignore zoom, swipe events
                            if (mFilterNameView.isVisible()) {
                                mFilterNameView.scrollToSelected();
                                AnimationHelper.fadeView(mBottomButtonPanel, View.VISIBLE);
                                AnimationHelper.fadeView(mFilterNameView, View.INVISIBLE);
                            } else if (cameraSettings.isBackFacing()) {
                                // The focus ring is moved before the focus request, and the
                                // exposure slider appears and then fades after the delay set on
                                // fadeOutAnimation.
                                moveFocusView(event);
                                focusController.onTouchFocus(mCameraPreview, event);
                                mExposureSeekbar.setVisibility(View.VISIBLE);
                                // Cancelling and clearing first restarts the fade from its full
                                // delay on each tap.
                                fadeOutAnimation.cancel();
                                mExposureSeekbar.clearAnimation();
                                mExposureSeekbar.startAnimation(fadeOutAnimation);
                            } else if (cameraSettings.isFrontFacing()) {
                                mBtnShutter.handleRelease();
                            }
                        } else if (cameraSettings.isFrontFacing() && mBtnShutter.isLongPressed()) {
                            // A long press that ended as a drag still releases the shutter.
                            mBtnShutter.handleRelease();
                        }
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // Dragging away from the press point on the front camera undoes the
                        // shutter's pressed scale.
                        if (cameraSettings.isFrontFacing() && !isSmallMove(downX, downY, event.getX(), event.getY())) {
                            mBtnShutter.resetScale();
                        }

                        // The first two-finger move only records the baseline distance.
                        if (pointerCount > 1 && pinchDst == 0.0)
                            pinchDst = Math.sqrt(Math.pow(event.getX(0) - event.getX(1), 2) + Math.pow(event.getY(0) - event.getY(1), 2));

                        if (pointerCount > 1 && pinchDst != 0.0) {
                            double newDst = Math.sqrt(Math.pow(event.getX(0) - event.getX(1), 2) + Math.pow(event.getY(0) - event.getY(1), 2));
                            // The zoom step is the change in dp divided by 5; for example growing
                            // from 200 to 240 dp gives 40 / 5 = 8 and zoomIn(8).
                            int factor = DisplayUtils.toDp((int) Math.abs(pinchDst - newDst)) / 5;

                            // Changes under 5 dp return without moving the baseline, so slow
                            // pinches add up until they cross the threshold.
                            if (DisplayUtils.toDp((int) (newDst - pinchDst)) >= 5)
                                cameraSettings.zoomIn(factor);
                            else if (DisplayUtils.toDp((int) (pinchDst - newDst)) >= 5)
                                cameraSettings.zoomOut(factor);
                            else
                                return true;

                            pinchDst = newDst;
                        }
                        break;
                }

                return true;
            }
        });

        // Fade starts 2 s after the seekbar is shown, lasts 0.5 s and keeps the faded state.
        fadeOutAnimation.setStartOffset(2000);
        fadeOutAnimation.setDuration(500);
        fadeOutAnimation.setFillAfter(true);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            private long startTime;

            @Override
            public void onAnimationStart(Animation animation) {
                startTime = System.currentTimeMillis();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hides the seekbar with GONE only if the fade is still attached and really ended,
                // so it no longer takes touches after fading.
                if (mExposureSeekbar.getAnimation() != null && animation.hasEnded()) {
                    mExposureSeekbar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // The range 0 to 100 has its middle at 50, which stands for no exposure change; onOpened
        // resets it to 50 for each camera.
        mExposureSeekbar.setMax(100);
        mExposureSeekbar.setProgress(50);
        mExposureSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int middleValue = mExposureSeekbar.getMax() / 2;

                // Values within 2 of the middle snap to it. For example 48 becomes 50 and returns,
                // and the setProgress call fires this listener again with 50, which is then
                // applied.
                if (progress > middleValue - 3 && progress < middleValue + 3 && progress != middleValue) {
                    mExposureSeekbar.setProgress(middleValue);
                    return;
                }

                cameraSettings.setExposureCompensationPercent(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // While dragging, the slider stays fully visible with no pending fade.
                fadeOutAnimation.cancel();
                mExposureSeekbar.clearAnimation();
                mExposureSeekbar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release the fade restarts so the slider hides 2.5 s later.
                fadeOutAnimation.cancel();
                mExposureSeekbar.clearAnimation();
                mExposureSeekbar.startAnimation(fadeOutAnimation);
            }
        });

        mBtnClose.setOnClickListener(v -> onCloseClick(v));

        mBtnImagePicker.setOnClickListener(v -> onImagePickerClick(v));

        mBtnCollage.setOnClickListener(v -> onCollageClick(v));

        mBtnSetting.setOnClickListener(v -> onSettingClick(v));

        mBtnFilter.setOnClickListener(v -> onFilterNameClick(v));

        // Posted so the saved filter is selected after the filter view has laid out; true makes
        // applyFilter skip saving it again.
        mFilterNameView.post(() -> applyFilterName());
    }

    /**
     * Opens the saved camera id, or the current camera when none is saved (-1), applies the saved
     * photo quality and mute mode, and prunes preview entries whose files are gone. If location
     * tagging is on, it warns when both GPS and network providers are off.
     */
    private void startCamera() {
        LogUtil.logDebug(LOG_TAG, "doJobsWithPermissions");
        checkAppVersion();

        int cameraId = dataStore.getCameraPreferences().getCameraId();
        if (cameraId == -1)
            cameraSettings.openCurrentCamera(this);
        else
            cameraSettings.openCameraById(this, cameraId);
        mCameraPreview.setSizeMode(dataStore.getCameraPreferences().getPhotoQuality(), dataStore.getCameraPreferences().isMuteCamera());

        mPhotoPreviewList.removeMissingFiles();
        if (dataStore.getCameraPreferences().isLocationInfo()) {
            LocationManager manager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);

            boolean gpsEnabled = false;
            // A provider check that throws is treated as disabled.
            try {
                gpsEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch (Exception e) {
            }

            boolean networkEnabled = false;
            try {
                networkEnabled = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            } catch (Exception e) {
            }

            if (!gpsEnabled && !networkEnabled)
                Toast.makeText(getApplicationContext(), getString(R.string.location_setting_is_off), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The badge is hidden once the setting was seen, and shown only when the setting button itself
     * is visible.
     */
    private void updateSettingNewBadge() {
        if (dataStore.getAccountPreferences().isSettingSeen(mBtnSetting, getLayoutResId())) {
            mSettingNew.setVisibility(View.GONE);
        } else if (mBtnSetting.getVisibility() == View.VISIBLE) {
            mSettingNew.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The three posted tasks run after layout and in this order.
     */
    private void layoutBottomPanels() {
        mRootView.post(() -> adjustTransparentRatioLayout());
        mRootView.post(() -> adjustBottomHeight());
        mRootView.post(() -> setBottomPanelMargins());
    }

    /**
     * Margins are percentages of the 3:4 ratio's top offset; for example an offset of 300 gives a
     * top margin of 24 and a bottom margin of 20 (20.7 truncated).
     */
    private void setBottomPanelMargins() {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mBottomButtonPanel.getLayoutParams();
        layoutParams.topMargin = (int) (RatioButton.AspectRatio.RATIO_3_4.getTopOffset() * 8.f / 100.f);
        layoutParams.bottomMargin = (int) (RatioButton.AspectRatio.RATIO_3_4.getTopOffset() * 6.9f / 100.f);
        mBottomButtonPanel.setLayoutParams(layoutParams);
    }

    /**
     * Caps the bottom panel at a dimension resource, then lifts the exposure seekbar above the
     * panel and makes the filter list as tall as the panel.
     */
    private void adjustBottomHeight() {
        int maxHeight = (int) getResources().getDimension(R.dimen.camera_bottom_layout_max_height);
        boolean heightLimited = false;

        if (mBottomButtonPanel.getHeight() > maxHeight) {
            heightLimited = true;
            ViewGroup.LayoutParams layoutParams = mBottomButtonPanel.getLayoutParams();
            layoutParams.height = maxHeight;
            mBottomButtonPanel.setLayoutParams(layoutParams);
        }

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mExposureSeekbar.getLayoutParams();
        // After a cap, getHeight() still reports the old height until the next layout, so the
        // capped value is read from the layout params.
        int sumHeight = heightLimited ? mBottomButtonPanel.getLayoutParams().height : mBottomButtonPanel.getHeight();

        if (bottomMarginBase == 0) {
            bottomMarginBase = layoutParams.bottomMargin;
        }

        // For example a base margin of 16 and a 400 px panel give a seekbar bottom margin of 416.
        layoutParams.bottomMargin = bottomMarginBase + sumHeight;
        mExposureSeekbar.setLayoutParams(layoutParams);

        mBtnRatio.setChildViews(sumHeight, mExposureSeekbar);

        ViewGroup.LayoutParams layoutParams1 = mFilterNameView.getLayoutParams();
        layoutParams1.height = sumHeight;
        mFilterNameView.setLayoutParams(layoutParams1);
    }

    /**
     * Only when the 3:4 top offset is under the minimum bottom height is the transparent layout
     * resized, to the preview height minus the larger of the 1:1 offset and that minimum. For
     * example a 2000 px preview, minimum 300 and 1:1 offset 250 give 1700.
     */
    private void adjustTransparentRatioLayout() {
        float bottomLayoutMinHeight = getResources().getDimension(R.dimen.camera_bottom_layout_min_height);
        if (RatioButton.AspectRatio.RATIO_3_4.getTopOffset() < bottomLayoutMinHeight) {
            ViewGroup.LayoutParams layoutParams = mTransparentRatioLayout.getLayoutParams();
            if (RatioButton.AspectRatio.RATIO_1_1.getTopOffset() < bottomLayoutMinHeight)
                layoutParams.height = mCameraPreview.getHeight() - (int) bottomLayoutMinHeight;
            else
                layoutParams.height = mCameraPreview.getHeight() - RatioButton.AspectRatio.RATIO_1_1.getTopOffset();
            mTransparentRatioLayout.setLayoutParams(layoutParams);
        }
    }

    /**
     * Queued to the GL thread in onPause so the renderer is destroyed on the thread that owns its
     * GL state.
     */
    private void destroyRenderer() {
        cameraRenderer.destroy();
    }

    /**
     * Runs on the background executor, so it comes after any file work queued before the pause.
     */
    private void releaseCamera() {
        mCameraPreview.stopCapturing(false);
        cameraSettings.close();
    }

    /**
     * Restores the stored filter with updated set to true, so it is applied to the preview without
     * being stored again.
     */
    private void applyFilterName() {
        mFilterNameView.selectFilter(dataStore.getCameraPreferences().getSavedFilter(), true);
    }

    private void showUiHints() {
        uiController.showGuides();
    }

    /**
     * Runs on the background executor after a GIF cancel, removing frames already written.
     */
    private void deleteTempFile() {
        StorageUtil.deleteRecursively(CameraHelper.getTempDirectory(getApplicationContext()));
    }

    /**
     * Centres the dialog on the preview area given by the ratio button.
     */
    private void showProgressDialog() {
        Point barCenter = mBtnRatio.getPreviewCenterPoint();
        progressDialog.setPosition(barCenter.x, barCenter.y);

        progressDialog.show();
    }

    /**
     * Called on the UI thread when a recording errors before it started, putting the shutter and
     * layout back to their pre-recording state.
     */
    private void onVideoStartFailed() {
        mBtnShutter.cancel();
        uiController.refreshMode();
        uiController.onRatioChanged(mBtnRatio.getRatio());
    }

    private void dismissProgressDialog() {
        progressDialog.dismiss();
    }

    private void enableShutterIfDisabled() {
        if (mBtnShutter.isEnabled())
            return;

        runOnUiThread(() -> enableShutter());
    }

    /**
     * Shutter state follows the camera: it is disabled in onCreate and onClosed and enabled in
     * onOpened.
     */
    private void disableShutter() {
        mBtnShutter.setEnabled(false);
    }

    private void enableShutter() {
        mBtnShutter.setEnabled(true);
    }

    /**
     * Receives the full-size capture. It takes the filter, ratio crop and mirror state at this
     * moment, builds a filtered and shadowed thumbnail for plain launches, and queues the full
     * save on the background executor.
     */
    @Override
    public void onImageCaptured(BaseCameraShotHelper.ShotSound shutterSound, String imagePath, Bitmap bitmap, int phoneRotation, int cameraRotation) {
        LogUtil.logDebug(LOG_TAG, "onSaveFile");

        FilterProcessor.FilterType filter = mCameraPreview.getFilter();
        // The crop is computed from phoneRotation, which is also the rotation saveBitmap uses to
        // turn the rect.
        Rect cropRect = computeRatioRect(bitmap.getWidth(), bitmap.getHeight(), phoneRotation);
        boolean mirrored = cameraSettings.isFrontFacing();

        if (firstLaunch) {
            // Thumbnail for the preview list
            Bitmap preview = ImageUtil.scaleBitmap(bitmap, mBtnImagePicker.getWidth() * 2, mBtnImagePicker.getHeight() * 2, false);
            // The thumbnail is scaled to twice the picker button's size and gets its own crop,
            // since the ratio rect depends on the bitmap size.
            Rect previewCropRect = computeRatioRect(preview.getWidth(), preview.getHeight(), phoneRotation);

            Bitmap shadow = applyFilterAndCrop(preview, filter, mirrored, shutterSound == BaseCameraShotHelper.ShotSound.MUTE, previewCropRect, phoneRotation);
            // Only the thumbnail is turned by cameraRotation here; the saved JPEG gets that
            // rotation as EXIF orientation in finishSavingFile.
            shadow = ImageUtil.rotateBitmap(shadow, cameraRotation);
            shadow = addShadow(shadow);

            // Added before the file is saved, so the list can show it as in progress until
            // finishSavingFile marks it complete or a failure deletes it.
            mPhotoPreviewList.addPhoto(shadow, imagePath, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = MediaBrowserActivity.createIntent(getApplicationContext(), new Media(imagePath));
                    startActivityWithTransition(intent, new View[]{view.findViewById(R.id.btn_image_picker)});
                }
            });
        }

        // Queued on the serial executor, so a finishSavingFile submitted later for this shot runs
        // after the save.
        backgroundExecutor.execute(() -> saveBitmap(bitmap, filter, mirrored, shutterSound, cropRect, phoneRotation, imagePath));
    }

    /**
     * On failure it releases the touch block and dialog for intent or collage shots and drops the
     * thumbnail; on success the post-save work is queued behind the pending save. Both paths make
     * the shutter ready again.
     */
    @Override
    public void onShotFinished(CaptureListener.ShotResult result, String imagePath, String shutterPath, String shutterMutedPath, int cameraRotation, Location loc, long duration) {
        LogUtil.logDebug(LOG_TAG, "onAfterSaveFile");

        if (result == CaptureListener.ShotResult.SHOT_FAIL) {
            if (isIntentOrCollage()) {
                captureInProgress.set(false);
                runOnUiThread(() -> dismissProgressDialog());
            }

            mPhotoPreviewList.delete(imagePath);
            mBtnShutter.setReady(true);
        } else {
            backgroundExecutor.execute(() -> finishSavingFile(imagePath, cameraRotation, loc));
            mBtnShutter.setReady(true);
        }
    }

    /**
     * Starting a GIF enters GIF mode at 0.0 s; both start and stop hide the confirm and cancel
     * buttons.
     */
    @Override
    public void setRecording(boolean recording) {
        if (recording) {
            mTxtvGifTime.setText(timeFormat.format(0));
            uiController.applyMode(CameraUIController.Mode.GIF);
        }

        mCameraPreview.startCapturing(recording);
        mBtnGifConfirm.setVisibility(View.GONE);
        mBtnGifCancel.setVisibility(View.GONE);
    }

    /**
     * Injection must come before the UI controller and handleIntent, and handleIntent before
     * setupListeners, which reads fromIntent and the mode. The GL renderer is attached after the
     * listeners are set.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getAppComponent().inject(this);

        uiController = new CameraUIController(this);
        handleIntent(getIntent());

        jp.co.cyberagent.android.gpuimage.b.CodecInfoCache.getInstance().findAudioEncoder();
        jp.co.cyberagent.android.gpuimage.b.CodecInfoCache.getInstance().findVideoDecoder();
        jp.co.cyberagent.android.gpuimage.b.CodecInfoCache.getInstance().findVideoEncoder();
        jp.co.cyberagent.android.gpuimage.b.CodecInfoCache.getInstance().findAudioDecoder();

        setupListeners();

        cameraRenderer = new LiveFilterRenderer(mCameraPreview, uiHandler);
        mCameraPreview.setEGLContextClientVersion(2);
        // Requests an OpenGL ES 2 surface with 8-bit RGBA, a 16-bit depth buffer and no stencil.
        mCameraPreview.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        mCameraPreview.setRenderer(cameraRenderer);
        // Frames are drawn only when the renderer asks for a redraw, not continuously.
        mCameraPreview.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        focusController = new AutoFocusHelper(cameraSettings, mFocusView);
        mCameraPreview.setGifRecordListener(gifRecordListener);
        // The shutter stays off until onOpened reports an open camera; registering the state
        // callback makes that happen.
        mBtnShutter.setEnabled(false);
        cameraSettings.addStateCallback(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.logDebug(LOG_TAG, "onDestroy");

        // Releases the held camera before the preview view is destroyed.
        CameraHolder.release();
        mCameraPreview.destroy();
    }

    /**
     * Bound to the cancel button and also called by the back key and by a frame save error; stops
     * capture and deletes the temp frames on the executor.
     */
    @OnClick(R.id.btn_gif_cancel)
    public void onGifRecordCancel() {
        mBtnShutter.cancel();
        uiController.refreshMode();
        mCameraPreview.stopCapturing(false);
        backgroundExecutor.execute(() -> deleteTempFile());
    }

    /**
     * Unlike cancel, this keeps the frames and stops capture with true.
     */
    @OnClick(R.id.btn_gif_confirm)
    public void onGifRecordComplete() {
        mBtnShutter.cancel();
        uiController.refreshMode();
        mCameraPreview.stopCapturing(true);
    }

    /**
     * Volume keys act as the shutter and are consumed, so the volume does not change while on this
     * screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            mBtnShutter.press();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            mBtnShutter.release();
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * Order matters: a running video is stopped first, then location and callbacks are removed.
     * Camera release goes to the executor behind pending saves, and the renderer is destroyed on
     * the GL thread before the surface pauses.
     */
    @Override
    public void onPause() {
        super.onPause();

        // A running video is stopped: isBusy() saves a take of 1.5 s or more; a shorter one is
        // forced to stop and not saved.
        if (videoRecorder.isRecording()) {
            mBtnShutter.cancel();
            if (!isBusy()) {
                videoRecorder.stopRecording(true);
                uiController.refreshMode();
                uiController.onRatioChanged(mBtnRatio.getRatio());
            }
        }

        // Cleared before the camera is released, so a late permission grant does not reopen the
        // camera while paused.
        resumed = false;

        // The state callback is removed so open and close events during release do not touch the
        // shutter; onResume adds it back.
        cameraSettings.stopLocationUpdates(getApplicationContext());
        cameraSettings.removeStateCallback(this);

        backgroundExecutor.execute(() -> releaseCamera());
        mCameraPreview.queueEvent(() -> destroyRenderer());
        mCameraPreview.onPause();
    }

    /**
     * Clears a touch block left from before the pause, dismisses a stale dialog, and starts or
     * stops location updates to match the setting. It rebuilds the shot helper for the current
     * mode and posts message 2 to the UI handler.
     */
    @Override
    public void onResume() {
        super.onResume();
        cameraSettings.addStateCallback(this);
        captureInProgress.set(false);
        mFocusView.setVisibility(View.INVISIBLE);
        mCameraPreview.onResume();

        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();

        if (dataStore.getCameraPreferences().isLocationInfo()) {
            cameraSettings.startLocationUpdates(getApplicationContext());
        } else {
            cameraSettings.stopLocationUpdates(getApplicationContext());
        }

        if (dataStore.getCameraPreferences().isMuteCamera() || mCameraModeView.getCameraMode() == CameraMode.VIDEO || mCameraModeView.getCameraMode() == CameraMode.GIF) {
            mBtnFlash.setFlashModeType(FlashButton.FlashMode.FlashModeSet.MUTE);
            captureController = new PreviewShotHelper(mCameraPreview, this);
        } else {
            mBtnFlash.setFlashModeType(FlashButton.FlashMode.FlashModeSet.DEFAULT);
            captureController = new DefaultCameraShotHelper(this);
        }

        // The fresh helper is cancelled so it starts without a shot in flight.
        captureController.cancel();

        uiHandler.sendMessage(uiHandler.obtainMessage(2, null));

        updateSettingNewBadge();

        // Set last, after all resume work has run.
        resumed = true;
    }

    /**
     * Ignored while a shot is still being processed; touches are blocked until the switch button
     * reports onSwitchEnd.
     */
    @OnClick(R.id.btn_switchcamera)
    public void onSwitchCamera() {
        if (!mBtnShutter.isReady())
            return;

        captureInProgress.set(true);
        mBtnSwitchCamera.switchCamera();
    }

    @Override
    public void onSwitchStart() {

    }

    /**
     * Hides the previous camera's focus ring and lets touches through again.
     */
    @Override
    public void onSwitchEnd() {
        mFocusView.setVisibility(View.INVISIBLE);
        captureInProgress.set(false);
    }

    /**
     * Takes a photo. Synchronized because both the shutter and the volume keys can trigger it, and
     * it returns early while three files are processing or a shot is already running.
     */
    @Override
    public synchronized void startRecording() {
        if (mPhotoPreviewList.getActiveCount() >= MAX_PROCESSING_FILES || captureController.isShooting())
            return;

        // Intent and collage shots block all touches behind a dialog, while plain shots only mark
        // the shutter busy until onShotFinished.
        if (isIntentOrCollage()) {
            captureInProgress.set(true);
            runOnUiThread(() -> showProgressDialog());
        } else {
            mBtnShutter.setReady(false);
        }

        animateBackgroundColor(500, 0xFF);
        // A new JPEG path is created per shot and passed through to onImageCaptured and
        // onShotFinished.
        captureController.startShot(cameraSettings, CameraHelper.createJpegFilePath());
    }

    /**
     * Starts a video recording and returns whether it started: false only when storage is short,
     * otherwise true after the recorder is started and the layout is switched to VIDEO mode.
     */
    @Override
    public boolean isReady() {
        String videoPath = CameraHelper.createMp4FilePath();
        if (!videoRecorder.hasFreeStorage()) {
            Toast.makeText(CameraActivity.this, getString(R.string.camera_video_momory_insufficient), Toast.LENGTH_SHORT).show();
            return false;
        }

        int mCurrentWidth = mCameraPreview.getWidth();
        int mCurrentHeight = mCameraPreview.getHeight();
        // The crop uses the preview view's size with rotation 0, so width and height are never
        // swapped here.
        Rect cropRect = computeRatioRect(mCurrentWidth, mCurrentHeight, 0);

        // The crop is normalised to 0..1; for example a 1080x1920 view with crop (0, 240, 1080,
        // 1680) gives (0, 0.125, 1, 0.875).
        RectF cropNorm = new RectF(cropRect.left / (float) mCurrentWidth, cropRect.top / (float) mCurrentHeight,
                cropRect.right / (float) mCurrentWidth, cropRect.bottom / (float) mCurrentHeight);

        // 90 and 270 are swapped for the video orientation, while 0 and 180 pass through
        // unchanged.
        int videoOrientation = displayRotation == 90 || displayRotation == 270 ? (displayRotation + 180) % 360 : displayRotation;

        // Each tick checks storage and the ten minute limit through onRecordTick.
        mCameraRecordTimer.setOnChronometerTickListener(cr_recording_time -> onRecordTick(cr_recording_time));
        videoRecorder.startRecording(videoPath, cropRect.width(), cropRect.height(), videoOrientation,
                cameraSettings.getLastLocation(), new jp.co.cyberagent.android.gpuimage.a.MediaEncoder.MediaEncoderListener() {
                    @Override
                    public void onSaved(String videoPath) {
                        // Builds a micro thumbnail from the finished file with a shadow and adds
                        // it to the preview list before the media scan.
                        Bitmap preview = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MICRO_KIND);
                        preview = addShadow(preview);
                        mPhotoPreviewList.addPhoto(preview, videoPath, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = MediaBrowserActivity.createIntent(getApplicationContext(), new Media(videoPath));
                                startActivityWithTransition(intent, new View[]{view.findViewById(R.id.btn_image_picker)});
                            }
                        });

                        // The thumbnail is marked complete and the media change announced only
                        // after the media scanner has indexed the file.
                        MediaScannerConnection.scanFile(CameraActivity.this, new String[]{videoPath}, null,
                                new MediaScannerConnection.MediaScannerConnectionClient() {
                                    @Override
                                    public void onMediaScannerConnected() {

                                    }

                                    @Override
                                    public void onScanCompleted(String s, Uri uri) {
                                        mPhotoPreviewList.markComplete(videoPath);
                                        MediaSaver.notifyMediaChanged(getApplicationContext(), new File(videoPath), MediaSaver.MediaType.MP4);
                                    }
                                });
                    }

                    @Override
                    public void onCanceled() {

                    }

                    @Override
                    public void onError(String videoPath) {
                        // The failed file is deleted and announced as removed only if the delete
                        // succeeded.
                        File failedFile = new File(videoPath);
                        if (failedFile.delete())
                            MediaSaver.notifyMediaDeleted(getBaseContext(), failedFile);
                        // A take that never started leaves the recording layout here.
                        if (!videoRecorder.isRecording())
                            runOnUiThread(() -> onVideoStartFailed());
                    }

                    // Only a stopping video encoder detaches the preview's encoder; other encoders
                    // leave it attached.
                    @Override
                    public void onStopped(jp.co.cyberagent.android.gpuimage.a.MediaEncoder encoder) {
                        if (encoder instanceof jp.co.cyberagent.android.gpuimage.a.MediaVideoEncoder) {
                            mCameraPreview.setVideoEncoder(null, null);
                        }
                    }

                    // The preview gets the prepared video encoder together with the normalised
                    // crop.
                    @Override
                    public void onPrepared(jp.co.cyberagent.android.gpuimage.a.MediaVideoEncoder encoder) {
                        mCameraPreview.setVideoEncoder(encoder, cropNorm);
                    }


                    @Override
                    public void onStart() {

                    }
                }, mCameraRecordTimer,
                new TimerTask() {
                    // Runs on the timer's thread and posts to the UI thread, where each run flips
                    // the red record mark so it blinks.
                    private void toggleRecordMark() {
                        mCameraRecordMark.setVisibility(mCameraRecordMark.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
                    }

                    @Override
                    public void run() {
                        runOnUiThread(() -> toggleRecordMark());
                    }
                });

        // The VIDEO layout is applied after the recorder start call, then the ratio layout is
        // refreshed for it.
        uiController.applyMode(CameraUIController.Mode.VIDEO);
        uiController.onRatioChanged(mBtnRatio.getRatio());

        return true;
    }

    /**
     * Returns the result of stopRecording(false) and restores the mode and ratio layout only when
     * that call reports a stop.
     */
    @Override
    public boolean isBusy() {
        boolean stopped = videoRecorder.stopRecording(false);
        if (stopped) {
            uiController.refreshMode();
            uiController.onRatioChanged(mBtnRatio.getRatio());
        }

        return stopped;
    }

    /**
     * Ends GIF capture and shows the confirm and cancel buttons.
     */
    @Override
    public void stopRecording() {
        mCameraPreview.stopCapturing(false);
        mBtnGifConfirm.setVisibility(View.VISIBLE);
        mBtnGifCancel.setVisibility(View.VISIBLE);
    }

    /**
     * Disables the shutter while the camera is closed.
     */
    @Override
    public void onClosed() {
        disableShutterIfEnabled();
    }

    /**
     * startCamera is called for each ready signal from the UI handler.
     */
    @Override
    public void onReady() {
        startCamera();
    }

    public boolean isVideoRecording() {
        return videoRecorder.isRecording();
    }

    /**
     * Hands out the injected preferences store.
     */
    public AppPreferences getAppPreferences() {
        return dataStore;
    }

    /**
     * Keeps the preview format for GIF ShotParams, enables the shutter and re-centres the exposure
     * slider for the newly opened camera.
     */
    @Override
    public void onOpened() {
        previewFormat = cameraSettings.getCamera().getParameters().getPreviewFormat();

        enableShutterIfDisabled();
        mExposureSeekbar.setProgress(50);
    }

    /**
     * Latest display rotation in degrees, used for the video orientation in isReady.
     */
    private int displayRotation = 0;

    /**
     * Skips unchanged orientations, otherwise records it and turns the six top and bottom buttons
     * to match.
     */
    @Override
    protected void setDirection(int orientation) {
        if (displayRotation == orientation)
            return;

        displayRotation = orientation;

        mBtnSwitchCamera.setRotation(orientation);
        mBtnFlash.setRotation(orientation);
        mBtnRatio.setRotation(orientation);
        mBtnImagePicker.setRotation(orientation);
        mBtnCollage.setRotation(orientation);
        mBtnSetting.setRotation(orientation);
    }
}
