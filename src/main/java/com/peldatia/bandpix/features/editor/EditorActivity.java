/*
 * Runs the media editor for an image, a set of GIF frames or a video. It reads the media from a
 * deep link, the saved state or the intent, picks the edit mode, and shows a renderer above a
 * pager of tool menus. Each tool is a mode registered with menuManager under its EditorTool
 * ordinal. Toolbar buttons, back presses and main-menu clicks all go through menuManager, which
 * calls the matching handler's onStart, onConfirm or onCancel. Handlers share the stage view, the
 * mosaic view and the renderer, so one tool's confirm can change what another tool shows. Every
 * save ends in saveAndFinish, which stores the file, copies it to an external URI if one was
 * given, and then either returns a result or opens the browser.
 */
package com.peldatia.bandpix.features.editor;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.peldatia.bandpix.R;
import com.peldatia.bandpix.data.model.Media;
import com.peldatia.bandpix.data.preferences.AppPreferences;
import com.peldatia.bandpix.features.base.BaseActivity;
import com.peldatia.bandpix.features.base.EditorToolBar;
import com.peldatia.bandpix.features.base.EditorToolBar.Mode;
import com.peldatia.bandpix.features.base.ResultCallback;
import com.peldatia.bandpix.features.camera.capture.CameraHelper;
import com.peldatia.bandpix.features.camera.filter.FilterProcessor;
import com.peldatia.bandpix.features.camera.filter.FilterProcessor.FilterType;
import com.peldatia.bandpix.features.camera.filter2.FilterStack;
import com.peldatia.bandpix.features.camera.quality.ShotParams;
import com.peldatia.bandpix.features.crop.CropView;
import com.peldatia.bandpix.features.editor.EditorTypes.EditorTool;
import com.peldatia.bandpix.features.editor.EditorModeController.HistoryStep;
import com.peldatia.bandpix.features.editor.media.MediaType;
import com.peldatia.bandpix.features.editor.menu.DrawingTouchListener;
import com.peldatia.bandpix.features.editor.menu.EditState;
import com.peldatia.bandpix.features.editor.menu.MemeEditorMode;
import com.peldatia.bandpix.features.editor.menu.ShapeEditMode;
import com.peldatia.bandpix.features.editor.menu.StageController;
import com.peldatia.bandpix.features.editor.menu.StickerEditMode;
import com.peldatia.bandpix.features.editor.menu.TextEditMode;
import com.peldatia.bandpix.features.editor.menu.transform.TrimModeController;
import com.peldatia.bandpix.features.editor.util.LayoutUtils;
import com.peldatia.bandpix.features.editor.view.AdjustFragment;
import com.peldatia.bandpix.features.editor.view.CropFragment;
import com.peldatia.bandpix.features.editor.view.DrawMenuFragment;
import com.peldatia.bandpix.features.editor.view.FilterFragment;
import com.peldatia.bandpix.features.editor.view.MainMenuFragment;
import com.peldatia.bandpix.features.editor.view.MemeMenuFragment;
import com.peldatia.bandpix.features.editor.view.MosaicFragment;
import com.peldatia.bandpix.features.editor.view.RotateFragment;
import com.peldatia.bandpix.features.editor.view.ShapeMenuFragment;
import com.peldatia.bandpix.features.editor.view.StickerMenuFragment;
import com.peldatia.bandpix.features.editor.view.TextMenuFragment;
import com.peldatia.bandpix.features.editor.view.VideoTrimFragment;
import com.peldatia.bandpix.features.editor.view.renderer.EditorGifFragment;
import com.peldatia.bandpix.features.editor.view.renderer.EditorImageFragment;
import com.peldatia.bandpix.features.editor.view.renderer.EditorRenderer;
import com.peldatia.bandpix.features.editor.view.widget.ControlboxView;
import com.peldatia.bandpix.features.editor.view.widget.StageView;
import com.peldatia.bandpix.features.mediaview.MediaBrowserActivity;
import com.peldatia.bandpix.features.mosaic.MosaicView;
import com.peldatia.bandpix.features.video.VideoGLSurfaceView;
import com.peldatia.bandpix.features.view.FragmentSwitcher;
import com.peldatia.bandpix.features.view.ThrobberDialog;
import com.peldatia.bandpix.util.AnalyticsHelper;
import com.peldatia.bandpix.util.AnimationHelper;
import com.peldatia.bandpix.util.FragmentArrayPagerAdapter;
import com.peldatia.util.LogUtil;
import com.peldatia.util.MediaSaver;
import com.peldatia.util.MediaSaver.FORMAT;
import com.peldatia.util.ObjectUtil;
import com.peldatia.util.StorageUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import jp.co.cyberagent.android.gpuimage.util.Rotation;

public class EditorActivity extends BaseActivity implements EditorHost {
    /**
     * One fragment per tool page. onCreate passes them to the pager adapter in this order, and
     * handlers pick pages with setCurrentItem(tool.ordinal()), so the order has to match the
     * EditorTool ordinals.
     */
    private MainMenuFragment mainMenuFragment = new MainMenuFragment();
    private TextMenuFragment textMenuFragment = new TextMenuFragment();
    private MemeMenuFragment memeMenuFragment = new MemeMenuFragment();
    private StickerMenuFragment stickerMenuFragment = new StickerMenuFragment();
    private DrawMenuFragment drawMenuFragment = new DrawMenuFragment();
    private FilterFragment filterFragment = new FilterFragment();
    private AdjustFragment adjustFragment = new AdjustFragment();
    private CropFragment cropFragment = new CropFragment();
    private RotateFragment rotateFragment = new RotateFragment();
    private MosaicFragment mosaicFragment = new MosaicFragment();
    private ShapeMenuFragment shapeMenuFragment = new ShapeMenuFragment();
    private VideoTrimFragment videoTrimFragment = new VideoTrimFragment();

    /**
     * Hands every toolbar action to the current mode: leaving cancels it, while save and finish
     * both confirm it. Each method returns false, so the toolbar never leaves, saves or finishes
     * by itself; menuManager's handler decides what happens.
     */
    private class ToolbarCallback implements EditorToolBar.ModeValidator {
        @Override
        public boolean canLeaveMode(EditorToolBar.Mode mode) {
            menuManager.cancel();
            return false;
        }

        @Override
        public boolean canSave() {
            menuManager.confirm();
            return false;
        }

        @Override
        public boolean canFinish() {
            menuManager.confirm();
            return false;
        }
    }

    @BindView(R.id.editor_toolbar)
    EditorToolBar mToolbar;
    @BindView(R.id.editor_menubar)
    FragmentSwitcher mMenubar;
    /**
     * Mosaic overlay shared by the mosaic, crop, rotate, adjust and filter tools. An image save
     * passes it to the renderer along with the stage.
     */
    @BindView(R.id.editor_mosaic_view)
    MosaicView mMosaicView;
    /**
     * onCreate, onPause, onResume and the main menu's onStop keep this invisible in video mode. A
     * video save still draws it into the overlay bitmap.
     */
    @BindView(R.id.editor_stage)
    StageView mStageView;
    @BindView(R.id.empty_image)
    View mEmptyView;
    @BindView(R.id.editor_controlbox)
    ControlboxView mControlbox;
    @BindView(R.id.editor_root)
    FrameLayout mRootView;

    @BindView(R.id.seekbar_container)
    FrameLayout mSeekBarContainer;
    @BindView(R.id.main_play_btn)
    ImageView mMainPlayBtn;
    @BindView(R.id.main_pause_btn)
    ImageView mMainPauseBtn;
    @BindView(R.id.edit_video_current_position)
    TextView mMainVideoCurPosTv;
    @BindView(R.id.edit_video_duration)
    TextView mMainVideoDurationTv;
    @BindView(R.id.edit_video_time_divider)
    ImageView mMainVideoTimeDivider;

    /**
     * GL surface the video plays in. Its width and height set the size of the overlay bitmap built
     * for a video save.
     */
    @BindView(R.id.video_content_view)
    VideoGLSurfaceView mVideoView;
    
    @BindView(R.id.edit_video_seek_bar)
    SeekBar mVideoSeekBar;

    /**
     * Set by menuListener when any mode confirms and cleared at the end of saveAndFinish. The main
     * menu's onCancel reads it to decide whether to ask before leaving.
     */
    private boolean unsavedChanges;

    // Activity Controllers
    private StageController stageController;
    /**
     * Created only for VIDEO mode in initControllers, so it is null for images and GIFs. That
     * includes the copy TrimModeController receives in setupMenuHandlers.
     */
    private EditState videoController;
    private DrawingTouchListener drawController;
    /**
     * Handle to the running video transcode. The transcode progress dialog keeps it so that
     * cancelling the dialog can interrupt the work.
     */
    private Future<Void> saveFuture;

    // Editor modes
    private ToolbarCallback toolbarCallback = new ToolbarCallback();
    private EditorModeController menuManager = new EditorModeController();
    /**
     * Every confirmed mode counts as an edit, the main menu's save included; saveAndFinish clears
     * the flag again afterwards.
     */
    private EditorModeController.ModeListener menuListener = new EditorModeController.ModeListenerAdapter() {
        @Override
        public void onConfirm(int modeId) {
            unsavedChanges = true;
        }
    };

    /**
     * Receives the callbacks from videoController.transcode. onStart builds the progress dialog
     * through mainHandler so it runs on the main thread. The dialog is kept in a field of this
     * listener so the later callbacks can update or dismiss it.
     */
    private EditState.TranscodeListener transcodeListener = new EditState.TranscodeListener() {

        private ProgressDialog progressDialog;

        @Override
        public void onStart(final int max) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    stageController.clearSelection();
                    progressDialog = new ProgressDialog(EditorActivity.this);
                    progressDialog.setCancelable(true);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.setMax(max);
                    progressDialog.show();
                    // Backing out of the dialog cancels the transcode with interruption. This
                    // happens only while saveFuture exists and has neither finished nor been
                    // cancelled.
                    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            if (saveFuture != null && !saveFuture.isCancelled() && !saveFuture.isDone()) {
                                saveFuture.cancel(true);
                            }
                        }
                    });
                }
            });

        }

        @Override
        public void onProgress(int progress) {
            progressDialog.setProgress(progress);
        }

        @Override
        public void onCancel() {
            showSaveCancelToast();
        }

        @Override
        public void onError(Exception e) {
            // startTranscode reports an unreadable source before onStart has built the dialog.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            showSaveFailToast();
            LogUtil.logError(e, "TRANSCODE", "FAIL TO TRANSCODE");
        }

        // Closes the progress dialog and passes the finished MP4 path on to saveAndFinish.
        @Override
        public void onSuccess(String path) {
            progressDialog.dismiss();
            saveAndFinish(path, FORMAT.MP4);
        }
    };

    /**
     * Created in onCreate on the main looper. The toasts and the transcode dialog post through it,
     * so they run on the main thread whichever thread calls them.
     */
    private Handler mainHandler;
    /**
     * Created on the first showLoading and reused after that.
     */
    ThrobberDialog loadingDialog;

    AppPreferences preferences;

    /**
     * Starts as IMAGE. resolveEditMode overwrites it from the intent data, and keeps the current
     * value when the media type matches no case.
     */
    private MediaType editMode = MediaType.IMAGE;
    /**
     * True for deep links and for external-save intents. saveAndFinish then sets a result for the
     * caller instead of opening the browser.
     */
    private boolean requestForExternal = false;
    /**
     * First path segment of a deep link. After loading, showInitialMenu uses it to open the tool
     * that EditorTool.fromName finds for it.
     */
    private String pathSegment = null;
    /**
     * Destination the saved file is copied into. It stays null when the intent gave no target.
     */
    private Uri externalSaveUri = null;
    private ArrayList<String> gifPathList = null;
    private ShotParams gifRawDataInfo = null;
    /**
     * Has a count of one. The load task in loadEditorFragment waits on it before showing any menu,
     * and onResume refreshes the controls only once it has reached zero. Others reach it through
     * getPreviewLatch, and onDestroy counts it down.
     */
    private CountDownLatch previewLatch = new CountDownLatch(1);
    private Media media = null;

    /**
     * The extra keys used here and in the two factories below must match those read by
     * readIntentData and written by onSaveInstanceState.
     */
    public static Intent createIntent(Context context, Media media) {
        Intent intent = new Intent(context, EditorActivity.class);
        intent.putExtra("media", media);
        return intent;
    }

    /**
     * Marks the request as external so the result goes back to the caller. The target URI is added
     * only when non-null; otherwise readIntentData reads null for it.
     */
    public static Intent createExternalSaveIntent(Context context, Media media, Uri targetUri) {
        Intent intent = new Intent(context, EditorActivity.class);
        intent.putExtra("media", media);
        intent.putExtra("request_for_external", true);
        if (targetUri != null) {
            intent.putExtra("external_save_uri", targetUri);
        }

        return intent;
    }

    /**
     * resolveEditMode chooses GIF mode whenever both the path list and the shot parameters are
     * present, whatever the media extra holds.
     */
    public static Intent createGifIntent(Context context, ArrayList<String> pathList, ShotParams rawDataInfo, boolean requestForExternal) {
        Intent intent = new Intent(context, EditorActivity.class);
        intent.putExtra("gif_raw_data_info", rawDataInfo);
        intent.putStringArrayListExtra("gif_path_list", pathList);
        intent.putExtra("request_for_external", requestForExternal);

        return intent;
    }

    /**
     * Draws the stage view into the bitmap, treating the origWidth by origHeight area as centred
     * in the stage. The only caller passes a bitmap of exactly that size, so scale is 1. Example:
     * for a 1080x1920 stage over a 1080x1500 video, the translate is (0, -(420/2)) = (0, -210).
     * That puts the top of the video area at the top of the bitmap. Integer division drops half
     * pixels.
     */
    private void drawStageToBitmap(Bitmap canvasBitmap, int origWidth, int origHeight) {
        Canvas canvas = new Canvas(canvasBitmap);

        // video stageView 실제 draw되는 Width/Height 확인을 위해 구하는 scale
        float scale = Math.min((float) canvasBitmap.getWidth() / origWidth,
                (float) canvasBitmap.getHeight() / origHeight);
        // 실제 drawing될 stageView의 크기
        canvas.scale(scale, scale);
        canvas.translate(-((mStageView.getWidth() - origWidth) / 2),
                -((mStageView.getHeight() - origHeight) / 2));
        mStageView.draw(canvas);
    }

    /**
     * Gives the mosaic view a new base bitmap and places it on the bounds of the renderer's image
     * frame so the strokes line up with the picture. It also makes the view visible again, since
     * the adjust and filter tools set it to GONE.
     */
    private void applyMosaicBitmap(EditorImageFragment imageFragment, Bitmap bitmap) throws Exception {
        View body = imageFragment.getView();
        mMosaicView.setDrawRect(LayoutUtils.getBounds(body.findViewById(R.id.editor_image_frame)));
        mMosaicView.setImage(bitmap);
        mMosaicView.setVisibility(View.VISIBLE);
    }

    /**
     * The last step of the image, GIF and video save paths. The file goes to MediaSaver.save
     * first. The result code starts as RESULT_OK and drops to RESULT_CANCELED only if copying into
     * externalSaveUri fails.
     */
    private void saveAndFinish(String saveFilePath, FORMAT format) {
        MediaSaver.save(getApplicationContext(), new File(saveFilePath), format);
        int resultCode = Activity.RESULT_OK;
        if (externalSaveUri != null) {
            final File saveFile = new File(saveFilePath);
            // Streams the saved file into the caller's URI in 256-byte chunks. try-with-resources
            // closes both streams on every path, including an IOException midway.
            try (OutputStream os = getContentResolver().openOutputStream(externalSaveUri);
                 InputStream is = getContext().getContentResolver().openInputStream(Uri.fromFile(saveFile))) {
                // A null stream skips the copy and answers RESULT_CANCELED.
                if (os == null || is == null) {
                    LogUtil.reportError("SAVE", "input/ouput stream is null");
                    resultCode = Activity.RESULT_CANCELED;
                } else {
                    byte[] buffer = new byte[256];
                    int bytesRead;
                    while ((bytesRead = is.read(buffer)) != -1) {
                        os.write(buffer, 0, bytesRead);
                    }
                }
            } catch (IOException e) {
                // unable to save file at the specified URI, bad path or disk is full?
                LogUtil.logError(e, "SAVE", "SAVE COPY FAIL");
                resultCode = Activity.RESULT_CANCELED;
            }
            // From here on the reported path is the URI's path, not the local file. This applies
            // to both the "save_path" extra and the browser intent.
            saveFilePath = externalSaveUri.getPath();
        }

        // External requests return RESULT_OK, or RESULT_CANCELED when the copy failed. EXTRA_OUTPUT
        // carries externalSaveUri, which may be null.
        if (requestForExternal) {
            Intent data = new Intent();
            data.putExtra(MediaStore.EXTRA_OUTPUT, externalSaveUri);
            data.putExtra("save_path", saveFilePath);
            setResult(resultCode, data);
            finish();
            overridePendingTransition(0, 0);
        } else {
            // Without an external request, the browser opens on the saved file.
            // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing browser instance in
            // the task.
            Intent i = MediaBrowserActivity.createIntent(this, false, new Media(saveFilePath), false);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        }
        unsavedChanges = false;
    }

    /**
     * A deep-link URI is checked before any extras. Otherwise the saved state, when present,
     * supplies the flags, the external URI and the GIF data. media itself is always read from the
     * intent extras. Either way resolveEditMode runs last and throws if neither media nor complete
     * GIF data was found.
     */
    private void readIntentData(Bundle savedInstanceState) {
        Bundle bundle = ObjectUtil.firstNonNull(savedInstanceState, getIntent().getExtras());
        Uri data = getIntent().getData();
        if (data != null) {
            // Handle DeepLinks
            String imagePath = data.getQueryParameter("image_path");
            // A missing image_path, or one that resolves into the app's own data directory, leaves
            // media null, and resolveEditMode then throws.
            if (imagePath != null && !isInAppDataDir(imagePath)) {
                media = new Media(imagePath);
                requestForExternal = true;
                if (!data.getPathSegments().isEmpty()) {
                    pathSegment = data.getPathSegments().get(0);
                }
            }
        } else if (bundle != null) {
            media = getIntent().getParcelableExtra("media");
            requestForExternal = bundle.getBoolean("request_for_external");
            externalSaveUri = bundle.getParcelable("external_save_uri");
            // for gif
            gifPathList = bundle.getStringArrayList("gif_path_list");
            gifRawDataInfo = bundle.getParcelable("gif_raw_data_info");
        }
        resolveEditMode();
    }

    /**
     * Compares canonical paths, so ".." parts and symlinks are resolved before the check. The
     * separator in the prefix test stops a sibling such as /data/data/pkg2/x from matching
     * /data/data/pkg. If a path cannot be resolved, it counts as inside, and the deep link is
     * ignored.
     */
    private boolean isInAppDataDir(String path) {
        try {
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    /**
     * Mode ids are EditorTool ordinals, which getCurrentMenu maps back to tools. initControllers
     * must run first, because the trim mode captures videoController and stageController as they
     * are at registration.
     */
    private void setupMenuHandlers() {
        menuManager.registerMode(EditorTool.MAIN.ordinal(), new MainMenuHandler());
        menuManager.registerMode(EditorTool.TEXT.ordinal(), new TextEditMode(this, textMenuFragment));
        menuManager.registerMode(EditorTool.MEME.ordinal(), new MemeEditorMode(this, memeMenuFragment));
        menuManager.registerMode(EditorTool.STICKER.ordinal(), new StickerEditMode(this, stickerMenuFragment));
        menuManager.registerMode(EditorTool.DRAW.ordinal(), new DrawMenuHandler());
        menuManager.registerMode(EditorTool.FILTER.ordinal(), new FilterMenuHandler());
        menuManager.registerMode(EditorTool.ADJUST.ordinal(), new AdjustMenuHandler());
        menuManager.registerMode(EditorTool.CROP.ordinal(), new CropMenuHandler());
        menuManager.registerMode(EditorTool.ROTATE.ordinal(), new RotateMenuHandler());
        menuManager.registerMode(EditorTool.MOSAIC.ordinal(), new MosaicMenuHandler());
        menuManager.registerMode(EditorTool.SHAPE.ordinal(), new ShapeEditMode(this, shapeMenuFragment));
        menuManager.registerMode(EditorTool.TRIM.ordinal(), new TrimModeController(mToolbar, mMenubar, videoController, videoTrimFragment, stageController));

        menuManager.setListener(menuListener);
    }

    private void resolveEditMode() {
        MediaType tmpMode;

        // Complete GIF frame data takes priority over any media object.
        if (!(gifPathList == null || gifRawDataInfo == null)) {
            tmpMode = MediaType.GIF;
        } else if (media != null) {
            switch (media.getType()) {
                case IMAGE:
                    tmpMode = MediaType.IMAGE;
                    break;
                case GIF:
                    tmpMode = MediaType.GIF;
                    break;
                case VIDEO:
                    tmpMode = MediaType.VIDEO;
                    break;
                // An unmatched media type returns without changing editMode.
                default:
                    return;
            }
        } else {
            // Reached when there is no complete GIF data and no media, for example when a deep
            // link's path was rejected.
            throw new IllegalArgumentException("Invalid status");
        }

        editMode = tmpMode;
    }

    private void selectTrimMenuIfVideo() {
        if (editMode == MediaType.VIDEO) {
            mMenubar.addPage(EditorTool.TRIM.ordinal());
        }
    }

    /**
     * Both toast helpers post through mainHandler, so transcode callbacks and dialog listeners can
     * call them from any thread.
     */
    private void showSaveCancelToast() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(EditorActivity.this, getString(R.string.editor_save_cancel_confirm), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showSaveFailToast() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(EditorActivity.this, getString(R.string.editor_save_fail_alert), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Rebuilds the mosaic base image after an adjustment or filter is confirmed. The renderer
     * prepares the bitmap on an io thread, and applyMosaicBitmap runs on the main thread. It casts
     * to EditorImageFragment; its two callers reach it only with an image renderer. Errors are
     * only logged, and the previous mosaic image stays in place.
     */
    private void refreshImagePreview() {
        final EditorImageFragment imageFragment = (EditorImageFragment) getCurrentEditorFragment();
        imageFragment.prepareBitmap(true, true, true)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext((Bitmap bitmap) -> {
                    applyMosaicBitmap(imageFragment, bitmap);
                })
                .subscribe(bitmap -> { }, error -> LogUtil.logError(error, "MOSAIC", "FAIL_TO_REFRESH_PREVIEW"));
    }

    /**
     * Runs after permissions are granted. Images and GIFs get a renderer fragment in
     * editor_viewer, while video is prepared inside videoController instead. The AsyncTask then
     * blocks a background thread on previewLatch until it is counted down, and only after that
     * shows the controls and the main menu.
     */
    private void loadEditorFragment() {
        switch (editMode) {
            case IMAGE:
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.editor_viewer, EditorImageFragment.newInstance(media))
                        .commit();
                break;
            case GIF:
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.editor_viewer, EditorGifFragment.newInstance(gifPathList, gifRawDataInfo))
                        .commit();
                break;
            case VIDEO:
                videoController.prepare();
                break;
            default:
                break;
        }
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                // The loading dialog appears only while the latch is still open. If it has already
                // been counted down, the task completes without showing it.
                if (previewLatch.getCount() > 0) {
                    showLoading();
                }
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    previewLatch.await();
                } catch (InterruptedException e) {
                    LogUtil.logInfo(e, "EDIT", "FAILT TO WAIT PREVIEW COMPLETE");
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // onDestroy also releases the latch, so the UI is left untouched once the activity
                // is going away.
                if (isDestroyed() || isFinishing()) {
                    return;
                }
                getWindow().getDecorView().setBackgroundColor(Color.BLACK);
                hideLoading();
                refreshEditor();
                showMenu(EditorTool.MAIN);
                // Posted so the deep-link tool opens after the main menu has started, just as if
                // it had been picked from there.
                mRootView.post(this::showInitialMenu);
            }

            private void showInitialMenu() {
                if (pathSegment != null) {
                    // An unknown segment gives null, and the main menu stays.
                    EditorTool tool = EditorTool.fromName(pathSegment);
                    if (tool != null) {
                        showMenu(tool);
                    }
                }
            }
        }.execute();
    }

    /**
     * Video mode gets a player controller bound to the video views, seek bar, play and pause
     * buttons and time labels. Every mode gets the stage and drawing controllers.
     */
    private void initControllers() {
        if (editMode == MediaType.VIDEO) {
            videoController = new EditState(this, media.getUri(), mVideoView, mVideoSeekBar, mMainPlayBtn, mMainPauseBtn, mMainVideoCurPosTv, mMainVideoDurationTv);
        }
        stageController = new StageController(this, mStageView, mControlbox);
        drawController = new DrawingTouchListener(this);
    }

    public void showMenu(EditorTool menu) {
        switchMenu(menu, null);
    }

    /**
     * From the main menu, the tool is set as the current mode; from any other tool, it replaces
     * that tool through replaceMode. state is passed on to menuManager unchanged.
     */
    public void switchMenu(EditorTool menu, Object state) {
        if (menuManager.getCurrentMode() == EditorTool.MAIN.ordinal()) {
            menuManager.set(menu.ordinal(), state);
        } else {
            menuManager.replaceMode(menu.ordinal(), state);
        }
    }

    /**
     * If storage permissions are denied, the editor closes.
     */
    @Override
    protected void onPermissionsDenied(int requestCode, ArrayList<String> perms) {
        androidx.core.app.ActivityCompat.finishAfterTransition(this);
    }

    @Override
    protected void onPermissionsGranted(int requestCode) {
        // Posting runs the load on a later pass of the main looper instead of inside the
        // permission callback.
        timber.log.Timber.e("onPermission Granted!!!!!!!!!!");
        // Create editor fragment after permissions
        new Handler(getMainLooper()).post(this::loadEditorFragment);
    }

    /**
     * Changes only the views whose visibility differs. The pause button is left out; callers set
     * it separately.
     */
    public void setVideoControlsVisibility(int visibility) {
        if (mVideoSeekBar.getVisibility() != visibility)
            mVideoSeekBar.setVisibility(visibility);

        if (mMainPlayBtn.getVisibility() != visibility)
            mMainPlayBtn.setVisibility(visibility);

        if (mMainVideoCurPosTv.getVisibility() != visibility)
            mMainVideoCurPosTv.setVisibility(visibility);

        if (mMainVideoDurationTv.getVisibility() != visibility)
            mMainVideoDurationTv.setVisibility(visibility);

        if (mMainVideoTimeDivider.getVisibility() != visibility)
            mMainVideoTimeDivider.setVisibility(visibility);
    }

    /**
     * Every finish in GIF mode deletes the camera temp directory, including finishes after a
     * successful save or a cancel.
     */
    @Override
    public void finish() {
        if (editMode == MediaType.GIF) {
            //  delete gif dir every time when finish from editor
            StorageUtil.deleteRecursively(CameraHelper.getTempDirectory(getContext()));
        }
        super.finish();
    }

    public Context getContext() {
        return this;
    }

    /**
     * Back goes through menuManager.cancel, the same path as the toolbar's cancel.
     */
    @Override
    public void onBackPressed() {
        menuManager.cancel();
    }

    /**
     * The order matters. readIntentData must set editMode before the controllers, handlers and
     * pager are built, and the controllers must exist before the handlers that capture them. The
     * renderer is not created here; onPermissionsGranted creates it later.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getAppComponent().inject(this);
        readIntentData(savedInstanceState);

        if (editMode == MediaType.VIDEO) {
            mStageView.setVisibility(View.INVISIBLE);
        }
        mainHandler = new Handler(getMainLooper());

        initControllers();
        setupMenuHandlers();
        applyTransitions(mToolbar);
        mToolbar.setValidator(toolbarCallback);
        mToolbar.setMode(Mode.EDIT_MAIN_MENU);
        mMenubar.setAdapter(new FragmentArrayPagerAdapter(
                getSupportFragmentManager(),
                mainMenuFragment, textMenuFragment, memeMenuFragment, stickerMenuFragment, drawMenuFragment,
                filterFragment, adjustFragment, cropFragment, rotateFragment, mosaicFragment, shapeMenuFragment, videoTrimFragment
                ));
        selectTrimMenuIfVideo();

        // The main menu learns the edit mode from its "menu_mode" argument, which is set only when
        // the fragment has no arguments yet.
        if (mainMenuFragment.getArguments() == null) {
            Bundle arguments = new Bundle();
            arguments.putSerializable("menu_mode", editMode);
            mainMenuFragment.setArguments(arguments);
        }

        if (editMode != MediaType.VIDEO) {
            if (mEmptyView.getVisibility() != View.INVISIBLE) {
                mEmptyView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Ends a load task still waiting on the latch, so it does not hold AsyncTask's serial
        // executor; its onPostExecute touches no UI once the activity is destroyed.
        previewLatch.countDown();
        super.onDestroy();
    }

    /**
     * In video mode, every pause stops playback and destroys the controller; onResume calls
     * videoController.onResume to bring it back. Controls are hidden in every mode.
     */
    @Override
    protected void onPause() {
        if (editMode == MediaType.VIDEO) {
            videoController.onPause();
            videoController.destroy();
            mVideoView.onPause();
            if (mStageView.getVisibility() != View.INVISIBLE) {
                mStageView.setVisibility(View.INVISIBLE);
            }
        }
        hideControls();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (editMode == MediaType.VIDEO) {
            videoController.onResume();
            mVideoView.onResume();
            mVideoView.requestRender();

            if (mEmptyView.getVisibility() != View.VISIBLE) {
                mEmptyView.setVisibility(View.VISIBLE);
            }

            hideLoading();
            if (isMainMenu()) {
                setVideoControlsVisibility(View.VISIBLE);
                if (mMainPauseBtn.getVisibility() != View.INVISIBLE) {
                    mMainPauseBtn.setVisibility(View.INVISIBLE);
                }
            }

            mStageView.setVisibility(View.INVISIBLE);
        }
        // Before the first preview, the load task shows the controls itself, so only later resumes
        // refresh them here.
        if (previewLatch.getCount() == 0) {
            refreshEditor();
        }
    }

    /**
     * The keys match readIntentData, which reads this bundle instead of the intent extras when the
     * activity is recreated.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("request_for_external", requestForExternal);
        outState.putParcelable("external_save_uri", externalSaveUri);
        outState.putParcelable("media", media);
        // gif
        outState.putStringArrayList("gif_path_list", gifPathList);
        outState.putParcelable("gif_raw_data_info", gifRawDataInfo);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_editor;
    }

    /**
     * Both storage permissions must be granted before loading. Denial finishes the editor through
     * onPermissionsDenied.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected String[] getPermissions() {
        List<String> mustRequestPermissions = new ArrayList<>();
        mustRequestPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        mustRequestPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return mustRequestPermissions.toArray(new String[0]);
    }

    @Override
    protected String getScreenName() {
        return "Edit";
    }

    @Override
    public EditorToolBar getToolBar() {
        return mToolbar;
    }

    @Override
    public FragmentSwitcher getFragmentSwitcher() {
        return mMenubar;
    }

    /**
     * Returns whatever fragment sits in editor_viewer, cast unchecked to the type the caller asks
     * for. It is null until a renderer has been added, and this class adds none in VIDEO mode.
     */
    @SuppressWarnings("unchecked")
    public <T extends androidx.fragment.app.Fragment & EditorRenderer> T getCurrentEditorFragment() {
        return (T) getSupportFragmentManager().findFragmentById(R.id.editor_viewer);
    }

    /**
     * Null outside VIDEO mode.
     */
    @Override
    public EditState getEditState() {
        return videoController;
    }

    @Override
    public StageController getLayerStack() {
        return stageController;
    }

    public MosaicView getMosaicView() {
        return mMosaicView;
    }

    /**
     * Does nothing while a tool is open.
     */
    public void toggleControlsIfMain() {
        if (isMainMenu()) {
            toggleControls();
        }
    }

    public MediaType getEditMode() {
        return editMode;
    }

    /**
     * The toolbar's visibility stands for the state of all the controls.
     */
    public void toggleControls() {
        if (mToolbar.getVisibility() == View.VISIBLE) {
            hideControls();
        } else {
            refreshEditor();
        }
    }

    /**
     * Fades in the toolbar and menu bar, plus the seek bar container in video mode.
     */
    @Override
    public void refreshEditor() {
        AnimationHelper.fadeView(mToolbar, View.VISIBLE);
        AnimationHelper.fadeView(mMenubar, View.VISIBLE);
        if (editMode == MediaType.VIDEO) {
            AnimationHelper.fadeView(mSeekBarContainer, View.VISIBLE);
        }
    }

    /**
     * The seek bar container fades out only while the main menu is current.
     */
    public void hideControls() {
        AnimationHelper.fadeView(mToolbar, View.INVISIBLE);
        AnimationHelper.fadeView(mMenubar, View.INVISIBLE);
        if (editMode == MediaType.VIDEO && isMainMenu()) {
            AnimationHelper.fadeView(mSeekBarContainer, View.INVISIBLE);
        }
    }

    public EditorTool getCurrentMenu() {
        // Mode ids are ordinals, so the id registered in setupMenuHandlers maps straight back to
        // its EditorTool.
        return EditorTool.values()[menuManager.getCurrentMode()];
    }

    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new ThrobberDialog(getContext());
        }
        loadingDialog.show();
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public boolean isMainMenu() {
        return menuManager.getCurrentMode() == EditorTool.MAIN.ordinal();
    }

    public CountDownLatch getPreviewLatch() {
        return previewLatch;
    }

    /**
     * Mode for the main menu: its onCancel leaves the editor and its onConfirm saves. Its click
     * callbacks open tools only while MAIN is current.
     */
    private class MainMenuHandler extends EditorModeController.AbstractEditorMode implements MainMenuFragment.MainMenuListener {
        /**
         * Blocks a second save while one is running. The IMAGE path resets it in doFinally, GIF on
         * completion, error or dialog cancel, and VIDEO right after the transcode is started.
         */
        boolean saving;

        @Override
        public void onStart() {
            mToolbar.setMode(Mode.EDIT_MAIN_MENU);
            mainMenuFragment.setListener(this);
            mMenubar.setCurrentItem(EditorTool.MAIN.ordinal());
            if (editMode == MediaType.VIDEO) {
                setVideoControlsVisibility(View.VISIBLE);
                mMainPauseBtn.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onMemeMenuClicked() {
            // Each click is ignored unless the main menu is the current mode, so a tap that lands
            // while a tool is open does not switch tools.
            if (getCurrentMenu() != EditorTool.MAIN) {
                return;
            }

            // Clears any selected stage item before the meme tool opens; the text tool does the
            // same.
            stageController.clearSelection();
            showMenu(EditorTool.MEME);
        }

        @Override
        public void onAdjustMenuClicked() {
            if (getCurrentMenu() != EditorTool.MAIN) {
                return;
            }

            showMenu(EditorTool.ADJUST);
        }

        @Override
        public void onTextMenuClicked() {
            if (getCurrentMenu() != EditorTool.MAIN) {
                return;
            }

            stageController.clearSelection();
            showMenu(EditorTool.TEXT);
        }

        @Override
        public void onStickerMenuClicked() {
            // The sticker new-mark is refreshed on every click, even when the main-menu check then
            // returns.
            mainMenuFragment.refreshStickerNewMark();
            if (getCurrentMenu() != EditorTool.MAIN) {
                return;
            }

            showMenu(EditorTool.STICKER);
        }

        @Override
        public void onDrawMenuClicked() {
            if (getCurrentMenu() != EditorTool.MAIN) {
                return;
            }

            showMenu(EditorTool.DRAW);
        }

        @Override
        public void onFilterMenuClicked() {
            if (getCurrentMenu() != EditorTool.MAIN) {
                return;
            }

            showMenu(EditorTool.FILTER);
        }

        @Override
        public void onRotateMenuClicked() {
            if (getCurrentMenu() != EditorTool.MAIN) {
                return;
            }

            showMenu(EditorTool.ROTATE);
        }

        @Override
        public void onCropMenuClicked() {
            if (getCurrentMenu() != EditorTool.MAIN) {
                return;
            }

            showMenu(EditorTool.CROP);
        }

        @Override
        public void onMosaicMenuClicked() {
            if (getCurrentMenu() != EditorTool.MAIN) {
                return;
            }

            showMenu(EditorTool.MOSAIC);
        }

        @Override
        public void onTrimMenuClicked() {
            if (getCurrentMenu() != EditorTool.MAIN) {
                return;
            }

            showMenu(EditorTool.TRIM);
        }

        @Override
        public void onStop() {
            // Moving to a tool hides the video controls and the pause button; onStart shows the
            // controls again on return.
            super.onStop();
            if (editMode == MediaType.VIDEO) {
                setVideoControlsVisibility(View.INVISIBLE);
                mMainPauseBtn.setVisibility(View.INVISIBLE);
                if (mStageView.getVisibility() != View.INVISIBLE) {
                    mStageView.setVisibility(View.INVISIBLE);
                }
            }
        }

        @Override
        public void onCancel(HistoryStep step) {
            // If any earlier confirm set unsavedChanges, cancel asks first, and "no" keeps the
            // editor open. Otherwise it finishes right away, with no transition animation.
            if (unsavedChanges) {
                new androidx.appcompat.app.AlertDialog.Builder(getContext())
                        .setMessage(R.string.editor_alert_unsaved)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                AnalyticsHelper.sendEditActionWithLabel("CANCEL", "UNSAVED");
                                finish();
                                overridePendingTransition(0, 0);
                            }
                        })
                        .setNegativeButton(android.R.string.no, null)
                        .show();
            } else {
                AnalyticsHelper.sendEditAction("CANCEL");
                finish();
                overridePendingTransition(0, 0);
            }
        }

        @Override
        public void onConfirm(HistoryStep step) {
            // A save already in progress turns further confirms into no-ops.
            if (saving) {
                return;
            }
            saving = true;

            AnalyticsHelper.sendEditAction("SAVE");
            stageController.clearSelection();
            switch (editMode) {
                case IMAGE:
                    // The image is saved through the renderer together with the mosaic and stage
                    // layers. The loading dialog opens at subscription, and only a written file
                    // goes on to saveAndFinish as JPEG.
                    String imageSavePath = CameraHelper.createJpegFilePath();
                    ((EditorRenderer) getCurrentEditorFragment()).saveImage(imageSavePath, mMosaicView, mStageView)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnSubscribe(this::onSaveStarted)
                            .doOnNext(saved -> saveAsJpeg(imageSavePath))
                            .doFinally(this::onSaveCancelled)
                            .subscribe(saved -> { }, this::onImageError);
                    break;
                case GIF:
                    String gifSavePath = CameraHelper.createGifFilePath();
                    final ProgressDialog dialog = new ProgressDialog(EditorActivity.this);
                    // The dialog is created before subscribing so the progress callbacks can reach
                    // it. It is set up and shown only afterwards because its cancel listener needs
                    // saveDisposable.
                    Disposable saveDisposable = ((EditorRenderer) getCurrentEditorFragment())
                            .saveImage(gifSavePath, mStageView)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe((Float progress) -> updateProgress(dialog, progress),
                                    error -> onGifError(dialog, error),
                                    () -> onGifSaved(dialog, gifSavePath));
                    dialog.setCancelable(true);
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            // Disposing stops delivery of the GIF save's events, so neither the
                            // error nor the completion callback resets saving; this listener
                            // resets it instead.
                            saveDisposable.dispose();
                            saving = false;
                            showSaveCancelToast();
                        }
                    });
                    dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    dialog.setMax(100);
                    dialog.show();
                    break;
                case VIDEO:
                    String videoSavePath = CameraHelper.createMp4FilePath();
                    // The overlay bitmap matches the video view's size, so drawStageToBitmap draws
                    // at scale 1 before the bitmap is handed to transcode.
                    int canvasWidth = mVideoView.getWidth();
                    int canvasHeight = mVideoView.getHeight();
                    Bitmap bitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
                    drawStageToBitmap(bitmap, mVideoView.getWidth(), mVideoView.getHeight());
                    saveFuture = videoController.transcode(videoSavePath, bitmap, transcodeListener);
                    // Cleared at once, since the transcode continues behind saveFuture and reports
                    // through transcodeListener, whose dialog can cancel it.
                    saving = false;

                    break;
                default:
                    throw new RuntimeException("unknown editMode");
            }
        }

        private void onSaveStarted(Disposable disposable1) throws Exception {
            showLoading();
        }

        /**
         * Runs through doFinally, so the loading dialog is hidden and saving reset after success,
         * error or disposal alike.
         */
        private void onSaveCancelled() throws Exception {
            hideLoading();
            saving = false;
        }

        private void saveAsJpeg(String path) throws Exception {
            saveAndFinish(path, FORMAT.JPEG);
        }

        private void onGifSaved(ProgressDialog dialog, String path) throws Exception {
            dialog.dismiss();
            saving = false;
            saveAndFinish(path, FORMAT.GIF);
        }

        /**
         * saving is reset by doFinally, not here.
         */
        private void onImageError(Throwable throwable) throws Exception {
            showSaveFailToast();
            LogUtil.logError(throwable, "SAVE", "FAIL TO SAVE IMAGE");
        }

        private void onGifError(ProgressDialog dialog, Throwable throwable) throws Exception {
            dialog.dismiss();
            saving = false;
            showSaveFailToast();
            LogUtil.logError(throwable, "TRANSCODE", "FAIL TO TRANSCODE");
        }

        private void updateProgress(ProgressDialog dialog, Float progress) throws Exception {
            // Progress arrives as a fraction: 0.42 becomes 42 out of the dialog's max of 100.
            dialog.setProgress((int) (progress * 100));
        }
    }

    /**
     * Crop tool, for image renderers only; any other renderer is reported and the mode cancelled.
     * Done stays disabled until the crop view reports a touch. The stage is hidden while cropping
     * and shown again on stop.
     */
    private class CropMenuHandler extends EditorModeController.AbstractEditorMode implements CropView.CropTouchListener {
        private EditorImageFragment imageFragment;

        @Override
        public void onStart() {
            androidx.fragment.app.Fragment fragment = getCurrentEditorFragment();
            if (!(fragment instanceof EditorImageFragment)) {
                LogUtil.reportError("CROP", "INVALID_EDITOR_MODE:" + editMode);
                getController().cancel();
                return;
            }

            mToolbar.setMode(Mode.EDIT_SUB_MENU);
            mMenubar.setCurrentItem(EditorTool.CROP.ordinal());
            mToolbar.setDoneEnable(false);
            cropFragment.attachTouchListener(this);
            stageController.hideStage();
            imageFragment = (EditorImageFragment) fragment;
            // The bitmap is prepared on an io thread and handed to the crop view on the main
            // thread; failures are only logged.
            imageFragment.prepareBitmap(false, true, true)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::showCropBitmap, this::logCropError);
        }

        private void showCropBitmap(Bitmap bitmap) throws Exception {
            cropFragment.setImage(bitmap);
            // A null ratio means no crop has been applied yet, so the unit rect (0, 0, 1, 1)
            // selects the whole image.
            RectF cropRatio = imageFragment.getCropRatio();
            if (cropRatio != null) {
                cropFragment.setCropRatio(cropRatio);
            } else {
                cropFragment.setCropRatio(new RectF(0, 0, 1, 1));
            }
        }

        private void logCropError(Throwable throwable) throws Exception {
            LogUtil.logError(throwable, "CROP", "FAIL_TO_SET_CROP_PREVIEW");
        }

        @Override
        public void onTouchDown() {
            mToolbar.setDoneEnable(true);
        }
        
        @Override
        public void onConfirm(final HistoryStep step) {
            // When mMosaicView.getStroke() is nonzero, the crop goes ahead only after the dialog
            // is confirmed, and confirming first clears all mosaic content. Cancelling the dialog
            // applies nothing and leaves the tool open.
            if (mMosaicView.getStroke() != 0) {
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(EditorActivity.this);
                builder.setCancelable(true).setMessage(getString(R.string.crop_cancel_mosaic))
                        .setNegativeButton(getString(R.string.photo_browser_alert_dialog_cancel), null)
                        .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface di, int i) {
                                mMosaicView.clearAll();
                                applyCrop(step);
                            }
                        }).show();
            } else {
                applyCrop(step);
            }
        }

        /**
         * Writes the crop view's ratio into the renderer, then lets the history step proceed.
         */
        private void applyCrop(HistoryStep step) {
            AnalyticsHelper.sendEditAction(EditorTool.CROP.name());
            imageFragment.setCropRatio(cropFragment.getCropRatio());
            step.proceed();
        }

        @Override
        public void onStop() {
            stageController.showStage();
        }
    }

    /**
     * Rotate tool, for image renderers only. It snapshots the renderer's rotation and flips on
     * start so cancel can restore them. Each button press applies its new orientation directly to
     * the renderer.
     */
    private class RotateMenuHandler extends EditorModeController.AbstractEditorMode implements RotateFragment.RotateListener {
        private EditorImageFragment imageFragment;
        private boolean flipHorizontal;
        private boolean flipVertical;
        private Rotation rotation;

        @Override
        public void onStart() {
            androidx.fragment.app.Fragment fragment = getCurrentEditorFragment();
            if (!(fragment instanceof EditorImageFragment)) {
                LogUtil.reportError("ROTATE", "INVALID_EDITOR_MODE:" + editMode);
                getController().cancel();
                return;
            }
            mToolbar.setMode(Mode.EDIT_SUB_MENU);
            mToolbar.setDoneEnable(false);
            stageController.clearSelection();
            rotateFragment.setListener(this);
            mMenubar.setCurrentItem(EditorTool.ROTATE.ordinal());
            imageFragment = (EditorImageFragment) fragment;
            rotation = imageFragment.getRotation();
            flipHorizontal = imageFragment.isFlipHorizontal();
            flipVertical = imageFragment.isFlipVertical();
        }

        @Override
        public void onRotate(final TextView v) {
            // The same mosaic check as crop: with a nonzero stroke, the rotation waits for
            // confirmation, and confirming first clears the mosaic.
            if (mMosaicView.getStroke() != 0) {
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(EditorActivity.this);
                builder.setCancelable(true).setMessage(getString(R.string.crop_cancel_mosaic))
                        .setNegativeButton(getString(R.string.photo_browser_alert_dialog_cancel), null)
                        .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface di, int i) {
                                mMosaicView.clearAll();
                                applyRotation(v.getId());
                            }
                        }).show();
            } else {
                applyRotation(v.getId());
            }
        }

        /**
         * Starts from the renderer's current orientation, not the snapshot, so repeated presses
         * build on each other. The first press also enables Done.
         */
        private void applyRotation(int id) {
            mToolbar.setDoneEnable(true);
            Rotation applyingRotation = imageFragment.getRotation();
            boolean applyingFlipHorizontal = imageFragment.isFlipHorizontal();
            boolean applyingFlipVertical = imageFragment.isFlipVertical();

            switch (id) {
                case R.id.edit_rotate_left:
                    // Turning left from 0 gives -90, which becomes 270. From 90 it gives 0, which
                    // the <= 0 test turns into 360 before Rotation.fromInt.
                    int tmpRotation = (applyingRotation.asInt() - 90) % 360;
                    if (tmpRotation <= 0) {
                        tmpRotation += 360;
                    }
                    applyingRotation = Rotation.fromInt(tmpRotation);
                    break;
                case R.id.edit_rotate_right:
                    // Turning right from 270 gives 360, which the modulo wraps to 0.
                    tmpRotation = (applyingRotation.asInt() + 90) % 360;
                    if (tmpRotation >= 360) {
                        tmpRotation -= 360;
                    }
                    applyingRotation = Rotation.fromInt(tmpRotation);
                    break;
                case R.id.edit_rotate_flip:
                    // At 90 or 270 degrees the image is turned sideways, so the flip toggles the
                    // horizontal flag instead of the vertical one; the mirror case swaps the flags
                    // the same way.
                    if (applyingRotation == Rotation.ROTATION_90 || applyingRotation == Rotation.ROTATION_270) {
                        applyingFlipHorizontal = jp.co.cyberagent.android.gpuimage.b.FlipUtil.toggle(applyingFlipHorizontal);
                    } else {
                        applyingFlipVertical = jp.co.cyberagent.android.gpuimage.b.FlipUtil.toggle(applyingFlipVertical);
                    }
                    break;
                case R.id.edit_rotate_mirror:
                    if (applyingRotation == Rotation.ROTATION_90 || applyingRotation == Rotation.ROTATION_270) {
                        applyingFlipVertical = jp.co.cyberagent.android.gpuimage.b.FlipUtil.toggle(applyingFlipVertical);
                    } else {
                        applyingFlipHorizontal = jp.co.cyberagent.android.gpuimage.b.FlipUtil.toggle(applyingFlipHorizontal);
                    }
                    break;
                default:
                    break;
            }

            imageFragment.setOrientation(applyingRotation, applyingFlipHorizontal, applyingFlipVertical);
        }

        @Override
        public void onCancel(HistoryStep step) {
            // onStart cancels before imageFragment is set when the renderer is not an image.
            if (imageFragment != null) {
                imageFragment.setOrientation(rotation, flipHorizontal, flipVertical);
            }
            super.onCancel(step);
        }

        @Override
        public void onConfirm(HistoryStep step) {
            AnalyticsHelper.sendEditAction(EditorTool.ROTATE.name());
            super.onConfirm(step);
        }
    }

    /**
     * Mosaic tool, for image renderers only. It installs a touch listener on the mosaic view,
     * hides the stage, turns on touch drawing and loads the renderer's current bitmap as the
     * mosaic base.
     */
    private class MosaicMenuHandler extends EditorModeController.AbstractEditorMode implements MosaicFragment.MosaicListener {

        private EditorImageFragment imageFragment;

        @Override
        public void onStart() {
            androidx.fragment.app.Fragment fragment = getCurrentEditorFragment();
            if (!(fragment instanceof EditorImageFragment)) {
                LogUtil.reportError("ADJUST", "INVALID_EDITOR_MODE:" + editMode);
                getController().cancel();
                return;
            }
            imageFragment = (EditorImageFragment) fragment;
            mMosaicView.setMosaicTouch(new MosaicView.TouchListener() {
                @Override
                public void onStrokeCountChanged(int count) {
                    // A change in the stroke count brings back the controls hidden when the stroke
                    // started, and undo stays enabled while any strokes remain.
                    refreshEditor();
                    mosaicFragment.setUndoEnabled(count != 0);
                }

                @Override
                public void onStrokeStarted() {
                    hideControls();
                    mToolbar.setDoneEnable(true);
                }

                @Override
                public void onStrokesEmptied() {
                    mosaicFragment.setUndoEnabled(false);
                }
            });
            mToolbar.setMode(Mode.EDIT_SUB_MENU);
            mToolbar.setDoneEnable(false);
            stageController.hideStage();
            mMenubar.setCurrentItem(EditorTool.MOSAIC.ordinal());
            mosaicFragment.setListener(this);
            mMosaicView.setTouchMode(true);
            imageFragment.prepareBitmap(true, true, true)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((Bitmap bitmap1) -> {
                        showMosaicBitmap(bitmap1);
                    }, error -> LogUtil.logError(error, "MOSAIC", "FAIL_TO_SET_MOSAIC_PREVIEW"));
        }

        @Override
        public void onUndoRequested() {
            mMosaicView.undo();
            // Done stays enabled only while strokes remain after the undo.
            mToolbar.setDoneEnable((mMosaicView.getCount() != 0));
        }

        @Override
        public void onBrushSizeChanged(int size) {
            mMosaicView.setStroke(size);
            // The label shows size + 2, so a value of 8 reads "10".
            mosaicFragment.setProgressText(String.valueOf(size + 2));
        }

        /**
         * Performs the same steps as applyMosaicBitmap.
         */
        private void showMosaicBitmap(Bitmap bitmap) throws Exception {
            Log.e("TEST", "setMosaicBitmap");
            View body = this.imageFragment.getView();
            EditorActivity.this.mMosaicView.setDrawRect(LayoutUtils.getBounds(body.findViewById(R.id.editor_image_frame)));
            EditorActivity.this.mMosaicView.setImage(bitmap);
            EditorActivity.this.mMosaicView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onConfirm(HistoryStep step) {
            AnalyticsHelper.sendEditAction(EditorTool.MOSAIC.name());
            stageController.showStage();
            mMosaicView.setTouchMode(false);
            // The stroke count is reset on confirm, so these strokes no longer enable undo.
            // onCancel clears them instead.
            mMosaicView.resetCount();
            mosaicFragment.setUndoEnabled(false);
            super.onConfirm(step);
        }

        @Override
        public void onCancel(HistoryStep step) {
            stageController.showStage();
            mMosaicView.clear();
            mMosaicView.setTouchMode(false);
            mosaicFragment.setUndoEnabled(false);
            super.onCancel(step);
        }
    }

    /**
     * Adjust tool, for image renderers only. The adjust fragment edits the renderer's filter stack
     * through getFilterSet, and every change re-renders and enables Done. The mosaic view is set
     * to GONE while adjusting and shown again by cancel, or by the preview rebuild after a
     * confirm.
     */
    private class AdjustMenuHandler extends EditorModeController.AbstractEditorMode implements AdjustFragment.Callback {
        private EditorImageFragment imageFragment;

        @Override
        public void onStart() {
            androidx.fragment.app.Fragment fragment = getCurrentEditorFragment();
            if (!(fragment instanceof EditorImageFragment)) {
                LogUtil.reportError("ADJUST", "INVALID_EDITOR_MODE:" + editMode);
                getController().cancel();
                return;
            }
            imageFragment = (EditorImageFragment) fragment;
            mToolbar.setMode(Mode.EDIT_SUB_MENU);
            mToolbar.setDoneEnable(false);
            stageController.clearSelection();
            mMosaicView.setVisibility(View.GONE);
            adjustFragment.setCallback(this);
            mMenubar.setCurrentItem(EditorTool.ADJUST.ordinal());
        }

        @Override
        public void onAdjustmentChanged() {
            imageFragment.requestRender();
            mToolbar.setDoneEnable(true);
        }

        @Override
        public FilterStack getFilterSet() {
            return imageFragment.getCameraFilter();
        }

        @Override
        public float getAspectRatio() {
            View target = imageFragment.getView().findViewById(R.id.editor_image_frame);
            // The image frame's height over its width; for example 1500 / 1080 gives about 1.39.
            return (float) target.getHeight() / (float) target.getWidth();
        }

        @Override
        public void onConfirm(HistoryStep step) {
            AnalyticsHelper.sendEditAction(EditorTool.ADJUST.name());
            adjustFragment.commitAdjustments();
            // Rebuilds the mosaic base from the adjusted image. applyMosaicBitmap also makes the
            // mosaic visible again.
            refreshImagePreview();
            super.onConfirm(step);
        }

        @Override
        public void onCancel(HistoryStep step) {
            adjustFragment.onCancel();
            mMosaicView.setVisibility(View.VISIBLE);
            super.onCancel(step);
        }
    }

    /**
     * filterType holds the last confirmed filter, starting at DEFAULT. Cancel hands it back to the
     * filter fragment.
     */
    private class FilterMenuHandler extends EditorModeController.AbstractEditorMode implements FilterFragment.FilterSelectListener {
        private FilterType filterType = FilterProcessor.FilterType.DEFAULT;

        @Override
        public void onStart() {
            mToolbar.setMode(Mode.EDIT_SUB_MENU);
            mToolbar.setDoneEnable(false);
            stageController.clearSelection();
            filterFragment.setFilterListener(this);
            mMenubar.setCurrentItem(EditorTool.FILTER.ordinal());
            mMosaicView.setVisibility(View.GONE);
        }

        @Override
        public void onFilterSelected(FilterType filter) {
            // A null selection is ignored and leaves Done unchanged.
            if (filter == null) {
                return;
            }

            // Video filters go to the player controller; images and GIFs get theirs through the
            // renderer.
            if (editMode == MediaType.VIDEO) {
                videoController.setFilter(filter);
            } else {
                EditorRenderer fragment = getCurrentEditorFragment();
                fragment.setFilter(filter);
            }
            mToolbar.setDoneEnable(true);
        }

        @Override
        public void onConfirm(HistoryStep historyStep) {
            this.filterType = filterFragment.getSelectedFilter();
            AnalyticsHelper.sendEditActionWithLabel(EditorTool.FILTER.name(), this.filterType.name());

            // Only image mode rebuilds the mosaic base. In other modes this handler leaves the
            // mosaic view GONE after a confirm.
            if (editMode == MediaType.IMAGE) {
                refreshImagePreview();
            }

            super.onConfirm(historyStep);
        }

        @Override
        public void onCancel(HistoryStep historyStep) {
            filterFragment.setFilter(filterType);
            mMosaicView.setVisibility(View.VISIBLE);
            super.onCancel(historyStep);
        }
    }

    /**
     * Draw tool: drawController collects strokes while the mode is active. Confirm commits the
     * drawing and cancel discards it. Undo and Done start disabled.
     */
    private class DrawMenuHandler extends EditorModeController.AbstractEditorMode implements DrawMenuFragment.MenuCallback {
        @Override
        public void onStart() {
            mToolbar.setMode(Mode.EDIT_SUB_MENU);
            mToolbar.setDoneEnable(false);
            drawMenuFragment.setUndoEnabled(false);
            drawMenuFragment.setListener(this);
            mMenubar.setCurrentItem(EditorTool.DRAW.ordinal());
            stageController.clearSelection();

            drawController.start();
            drawController.setChangeListener(new ResultCallback() {
                @Override
                public void onResult(Object result) {
                    // The result must be an Integer count of drawn actions; zero disables both
                    // undo and Done, and any other value enables them.
                    updateUndoState((Integer) result);
                }

                public void updateUndoState(Integer numActions) {
                    boolean enabled = numActions != 0;
                    drawMenuFragment.setUndoEnabled(enabled);
                    mToolbar.setDoneEnable(enabled);
                }
            });
        }

        @Override
        public void onUndoRequested() {
            drawController.undo();
        }

        @Override
        public void onSizeChanged(int size) {
            drawController.setBrushWidth(size);
        }

        @Override
        public void onColorChanged(int color) {
            drawController.setBrushColor(color);
        }

        @Override
        public void onConfirm(HistoryStep step) {
            AnalyticsHelper.sendEditAction(EditorTool.DRAW.name());
            drawController.commitDrawing();
            super.onConfirm(step);
        }

        @Override
        public void onCancel(HistoryStep step) {
            drawController.discardDrawing();
            super.onCancel(step);
        }
    }
}
