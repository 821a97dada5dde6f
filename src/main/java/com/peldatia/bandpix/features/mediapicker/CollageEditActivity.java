/*
 * Runs the collage editing screen. It reads the cell image URIs and the layout type from the
 * intent, puts a CollageView in the container, and once layout is done decodes downsampled
 * thumbnails on a background task. A sub-menu pager holds a color picker and three slider
 * fragments. The selected menu option decides whether a slider change sets stroke width, corner
 * radius or frame aspect ratio. Saving asks for a quality, passes this activity to CollageView's
 * export as its render listener, and onRendered writes a JPEG, adds it to the gallery, then either
 * returns its path or opens sharing.
 */
package com.peldatia.bandpix.features.mediapicker;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.transition.ChangeBounds;
import android.transition.TransitionSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import butterknife.BindView;

import com.peldatia.bandpix.R;
import com.peldatia.bandpix.data.model.Media;
import com.peldatia.bandpix.features.base.BaseActivity;
import com.peldatia.bandpix.features.base.EditorToolBar;
import com.peldatia.bandpix.features.camera.capture.CameraHelper;
import com.peldatia.bandpix.features.collage.CollageLayoutFactory;
import com.peldatia.bandpix.features.collage.CollageMainMenuFragment;
import com.peldatia.bandpix.features.collage.CollageProgressFragment;
import com.peldatia.bandpix.features.collage.CollageView;
import com.peldatia.bandpix.features.collage.ColorPickerFragment;
import com.peldatia.bandpix.features.share.ShareActivity;
import com.peldatia.bandpix.features.view.FragmentSwitcher;
import com.peldatia.bandpix.features.view.ThrobberDialog;
import com.peldatia.bandpix.util.FragmentArrayPagerAdapter;
import com.peldatia.util.ImageUtil;
import com.peldatia.util.LogUtil;
import com.peldatia.util.MediaSaver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class CollageEditActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener, EditorToolBar.ModeValidator, CollageMainMenuFragment.MenuListener, ColorPickerFragment.ColorListener, CollageView.OnRenderListener {

    /**
     * Both request codes are handled the same way in onActivityResult: the returned "uri" extra
     * replaces an image in the collage.
     */
    private static final int REQ_CODE_CAPTURE = 1;
    private static final int REQ_CODE_ALBUM = 2;

    @BindView(R.id.collage)
    LinearLayout mCollage;

    @BindView(R.id.collagetool)
    EditorToolBar mTool;

    @BindView(R.id.collage_sub_menu)
    FragmentSwitcher mPager;

    /**
     * Replaced in onCreate by the "COLLAGE_CELL" extra, which is null when the screen was started
     * through createTypeIntent; thumbnail loading is then skipped.
     */
    ArrayList<Uri> imageUris = new ArrayList<>();

    /**
     * Filled by ThumbnailTask in the same order as imageUris, one entry per image that decoded,
     * then handed to the collage view.
     */
    private ArrayList<Bitmap> thumbnails = new ArrayList<>();
    private CollageMainMenuFragment.MenuOption currentMenuItem = CollageMainMenuFragment.MenuOption.COLOR;
    /**
     * Last slider positions by index: 0 thickness, 1 corner radius, 2 frame; they are restored
     * when a menu option is chosen again, and 75 is the 3:4 frame position.
     */
    private int[] sliderValues = {17, 0, 75};
    private ThrobberDialog loadingDialog;

    private CollageView collageView;
    private CollageProgressFragment thicknessProgressFragment;
    private CollageProgressFragment roundProgressFragment;
    private CollageProgressFragment frameProgressFragment;
    private ColorPickerFragment colorPickerFragment;

    /**
     * Frame base size, taken once from the layout params on the first frame slider change (see
     * sizeCaptured) so later ratios start from the same size and do not compound.
     */
    private int baseWidth;
    private int baseHeight;
    private boolean sizeCaptured = false;
    /**
     * Height divided by width of the current frame, rounded to two decimals, for example 1333/1000
     * gives 1.33.
     */
    private float frameRatio;
    /**
     * One decode sample ratio per image, written by ThumbnailTask alongside thumbnails.
     */
    private float[] samplingArray;
    /**
     * Set from the "request_for_external" extra; when true, a saved image's path is returned to
     * the caller instead of opening sharing.
     */
    private boolean returnResult = false;

    @TargetApi(21)
    private void applyTransitionName(View image, int collageType) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        image.setTransitionName(String.format("collage_%d", collageType));
    }

    /**
     * The list is cast to ArrayList so it can be stored as a Serializable extra, so callers must
     * pass an ArrayList or the cast throws ClassCastException.
     */
    public static Intent createCollageIntent(Context context, List<Uri> imageUris, int collageType, boolean returnResult) {
        Intent intent = new Intent(context, CollageEditActivity.class);
        intent.putExtra("COLLAGE_CELL", (ArrayList) imageUris);
        intent.putExtra("request_for_external", returnResult);
        intent.putExtra("COLLAGE_TYPE", collageType);
        return intent;
    }

    /**
     * Starts the editor with a layout but no cell images, so onCreate creates no sampling array
     * and starts no ThumbnailTask.
     */
    public static Intent createTypeIntent(Context context, int collageType, boolean returnResult) {
        Intent intent = new Intent(context, CollageEditActivity.class);
        intent.putExtra("COLLAGE_TYPE", collageType);
        intent.putExtra("request_for_external", returnResult);
        return intent;
    }

    @Override
    public boolean canLeaveMode(EditorToolBar.Mode lastMode) {

        finish();

        return false;
    }

    @Override
    public void onMenuOptionSelected(CollageMainMenuFragment.MenuOption option) {

        currentMenuItem = option;

        mPager.setCurrentItem(option.ordinal());

        switch (option) {
            case COLOR:
                collageView.setTouchMode(false);
                collageView.dismissMenu();
                break;
            case FRAME:
                collageView.setTouchMode(true);
                frameProgressFragment.setTitle(getString(R.string.collage_seek_frame));
                frameProgressFragment.setProgress(sliderValues[2]);
                frameProgressFragment.setContentText("3:4");
                break;
            case ROUND:
                collageView.setTouchMode(false);
                collageView.dismissMenu();
                roundProgressFragment.setTitle(getString(R.string.collage_seek_round));
                roundProgressFragment.setProgress(sliderValues[1]);
                roundProgressFragment.setContentText(String.valueOf(sliderValues[1]));
                break;
            case THICK:
                collageView.setTouchMode(false);
                collageView.dismissMenu();
                thicknessProgressFragment.setTitle(getString(R.string.collage_seek_thick));
                thicknessProgressFragment.setProgress(sliderValues[0]);
                thicknessProgressFragment.setContentText(String.valueOf(sliderValues[0]));
                break;
        }

        mPager.setCurrentItem(option.ordinal());
    }

    @Override
    public void onColorPicked(int color) {
        collageView.setBorderColor(color);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case REQ_CODE_CAPTURE:
            case REQ_CODE_ALBUM:
                Uri imageUrl = (Uri) data.getExtras().getParcelable("uri");
                collageView.replaceImage(imageUrl);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageUris = (ArrayList<Uri>) getIntent().getSerializableExtra("COLLAGE_CELL");
        int collageType = getIntent().getIntExtra("COLLAGE_TYPE", 0);
        returnResult = getIntent().getBooleanExtra("request_for_external", false);

        mTool.setValidator(this);
        mTool.setMode(EditorToolBar.Mode.EDIT_MAIN_MENU);

        thicknessProgressFragment = new CollageProgressFragment();
        roundProgressFragment = new CollageProgressFragment();
        frameProgressFragment = new CollageProgressFragment();
        colorPickerFragment = ColorPickerFragment.newInstance();

        // Page order here fixes which MenuOption ordinal shows which fragment.
        mPager.setAdapter(new FragmentArrayPagerAdapter(getSupportFragmentManager(), colorPickerFragment, thicknessProgressFragment, roundProgressFragment, frameProgressFragment));

        loadingDialog = new ThrobberDialog(this);

        collageView = new CollageView(this);
        collageView.setImageSource(imageUris);
        collageView.setPreview(false);
        applyTransitionName(collageView, collageType);
        collageView.setCollageCell(CollageLayoutFactory.getCollageCells(collageType));
        collageView.setCollageType(collageType);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        collageView.setLayoutParams(params);
        mCollage.addView(collageView);
        // Any touch on the container closes the collage menu and is consumed.
        mCollage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                collageView.dismissMenu();
                return true;
            }
        });
        // 이미지 로딩
        if (imageUris != null) {
            loadingDialog.show();
            // Sized to the image count; ThumbnailTask fills one slot per decoded image.
            samplingArray = new float[imageUris.size()];
            // Posting delays the task until the view has been laid out, so getWidth and getHeight
            // give its real size, which sets each image's pixel budget.
            collageView.post(new Runnable() {
                @Override
                public void run() {
                    new ThumbnailTask(collageView.getWidth(), collageView.getHeight()).execute();
                }
            });
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_collage_edit;
    }

    @Override
    @TargetApi(21)
    protected TransitionOptions getTransitionOptions() {
        // No transition below API 21; otherwise ChangeBounds animates the shared element on both
        // enter and exit.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return null;
        }
        TransitionSet transitionSet = new TransitionSet();
        transitionSet.addTransition(new ChangeBounds());
        return new TransitionOptions().setSharedElementExitTransition(transitionSet).setSharedElementEnterTransition(transitionSet);
    }

    @Override
    protected String getScreenName() {
        return "Collage_Edit";
    }

    @Override
    public boolean canSave() {

        final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        CharSequence[] sequences = {getString(R.string.photo_quality_original), getString(R.string.photo_quality_medium)};
        final boolean[] originalSelected = {true};

        builder.setTitle(getString(R.string.setting_photo_quality));
        builder.setSingleChoiceItems(sequences, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    originalSelected[0] = true;
                } else {
                    originalSelected[0] = false;

                }
            }
        });
        builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                loadingDialog.show();

                collageView.exportImage(CollageEditActivity.this, originalSelected[0]);
            }
        });

        builder.show();

        return false;
    }

    @Override
    public boolean canFinish() {

        return false;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (currentMenuItem) {
            case THICK:
                collageView.setStrokeWidth(progress);
                sliderValues[0] = progress;
                thicknessProgressFragment.setContentText(String.valueOf(progress));

                break;
            case ROUND:
                collageView.setRoundRadius(progress);
                sliderValues[1] = progress;
                roundProgressFragment.setContentText(String.valueOf(progress));

                break;
            case FRAME:

                collageView.setResize(true);
                // The previous frame value lets resizeLayout run only when the position really
                // changed.
                int oldValue = sliderValues[2];
                sliderValues[2] = progress;

                ViewGroup.LayoutParams params = collageView.getLayoutParams();

                // The base size is read once, so later changes scale from the first size rather
                // than from the last resized one.
                if (!sizeCaptured) {
                    baseWidth = params.width;
                    baseHeight = params.height;

                    sizeCaptured = true;
                }

                // Example with baseWidth 1000: progress 0 gives height 500 (2:1), 50 gives 1000
                // (1:1) and 75 gives 1333 (3:4). Multiplying before dividing keeps 1:1 square: with
                // 1080, progress 50 gives 540 + 540 = 1080.
                if (progress <= 50) {
                    params.height = baseWidth / 2 + (baseWidth * progress / 100);
                    params.width = baseWidth;
                } else if (progress > 50 && progress <= 75) {
                    // Grows from about 1:1 to 3:4 with width fixed. With baseWidth 1000, progress
                    // 51 gives 1333 - 1000*24/75 = 1333 - 320 = 1013, and 75 gives 1333.
                    params.height = baseWidth * 4 / 3 - (baseWidth * (75 - progress) / 75);
                    params.width = baseWidth;
                } else {
                    // Above 75 the height stays at baseHeight and the width shrinks. With
                    // baseHeight 1600, progress 76 gives 1200 - 16 = 1184 wide, and 100 gives 1200
                    // - 400 = 800, which is 1:2.
                    params.width = baseHeight * 3 / 4 - ((progress - 75) * baseHeight / 100);
                    params.height = baseHeight;
                }

                frameRatio = (float) params.height / (float) params.width;
                frameRatio = Math.round(frameRatio * 100) / 100f;

                String frameName;

                // Named labels appear only at these exact positions. Elsewhere the label is "1:"
                // plus frameRatio; for example, with baseWidth 1000, progress 60 gives height
                // 1133, ratio 1.13 and the label "1:1.13".
                switch (progress) {
                    case 0:
                        frameName = "2:1";
                        break;
                    case 6:
                        frameName = "16:9";
                        break;
                    case 25:
                        frameName = "4:3";
                        break;
                    case 50:
                        frameName = "1:1";
                        break;
                    case 75:
                        frameName = "3:4";
                        break;
                    case 93:
                        frameName = "9:16";
                        break;
                    case 100:
                        frameName = "1:2";
                        break;
                    default:
                        frameName = "1:" + String.valueOf(frameRatio);
                        break;
                }
                frameProgressFragment.setContentText(frameName);
                collageView.setLayoutParams(params);
                // Avoids relaying out the cells when the same progress value is reported again.
                if (oldValue != sliderValues[2]) {
                    collageView.resizeLayout(params.width, params.height);
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the collage menu and the loading dialog so neither stays up while the screen is
        // in the background.
        collageView.dismissMenu();
        loadingDialog.dismiss();
    }

    @Override
    public void onRendered(final Bitmap bitmap) {

        collageView.refreshPaths();

        String filePath = CameraHelper.createJpegFilePath();
        try {

            String directoryPath = CameraHelper.getImageDirectory();
            File file = new File(directoryPath);

            // mkdir creates only the last folder of the path, not missing parents.
            if (!file.isDirectory()) {

                file.mkdir();
            }

            FileOutputStream fos = new FileOutputStream(filePath);
            // compress returns false when encoding fails; the stream is closed before that result
            // is checked.
            boolean result = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();

            if (!result) {

                new File(directoryPath).delete();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        Toast.makeText(CollageEditActivity.this, getString(R.string.camera_picture_save_failed), Toast.LENGTH_SHORT).show();

                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }

                    }
                });

            } else {

                collageView.setDrawingCacheEnabled(false);

                File saveFile = new File(filePath);

                MediaSaver.addToGallery(this, saveFile, MediaSaver.ImageFormat.JPEG);

                // Callers that asked for a result get the file path as "save_path" with RESULT_OK,
                // and the screen closes; otherwise the share screen opens for the new file.
                if (returnResult) {
                    Intent data = new Intent();
                    data.putExtra("save_path", filePath);
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    startActivity(ShareActivity.createIntent(this, new Media(filePath)));
                }

            }

        } catch (IOException e) {
            // Opening, writing or closing the file failed: the error is logged and the user gets
            // the same save-failed toast as on a compress failure.
            LogUtil.logError(e, "CollageEdit", "SAVE FAIL");
            runOnUiThread(() -> {
                Toast.makeText(this, getString(R.string.camera_picture_save_failed), Toast.LENGTH_SHORT).show();
                loadingDialog.dismiss();
            });
        }

    }

    /**
     * Decodes each cell image at a sample ratio chosen from the collage view's size, measured when
     * the task was posted.
     */
    private class ThumbnailTask extends AsyncTask<Void, Void, Void> {
        int width;
        int height;

        ThumbnailTask(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Cleared first so thumbnails from an earlier run do not pile up.
            thumbnails.clear();
            int i = 0;


            for (Uri uri : imageUris) {
                String String = uri.getEncodedPath();
                try {


                    // Literal plus signs are escaped first, so URLDecoder does not turn them into
                    // spaces and the file path stays correct.
                    String = URLDecoder.decode(String.replace("+", "%2B"), "UTF-8");

                    BitmapFactory.Options option = new BitmapFactory.Options();
                    // Reads only the image dimensions into outWidth and outHeight, without
                    // allocating pixels.
                    option.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(String, option);
                    int initRatio = 1;

                    // Compares image pixels with each image's share of the view. For example,
                    // 4000x3000 is 12,000,000 pixels; a 1080x1440 view with two images allows
                    // 777,600, and 12,000,000/777,600 = 15 > 4, so the ratio is 4. A quotient of 3
                    // or 4 gives 2, and 2 or less keeps 1.
                    int byteCounts = option.outHeight * option.outWidth;
                    int allow = width * height / imageUris.size();

                    if (byteCounts / allow > 4) {

                        initRatio = 4;
                    } else {

                        if (byteCounts / allow > 2) {

                            initRatio = 2;
                        }
                    }

                    Bitmap bitmap = ImageUtil.decodeBitmapWithExif(String, initRatio);
                    thumbnails.add(bitmap);
                    // i advances only after a successful decode, so samplingArray entries stay
                    // aligned with thumbnails.
                    samplingArray[i++] = initRatio;

                } catch (UnsupportedEncodingException ex) {
                    LogUtil.reportError("TEST", "This is for test", "Test Location");


                }


            }


            return null;
        }

        /**
         * Runs on the UI thread through onPostExecute and gives the view the sample ratios before
         * the thumbnails, then hides the loading dialog.
         */
        protected void onLoadComplete(Void result) {
            super.onPostExecute(result);
            collageView.setSamplingArray(samplingArray);
            collageView.setThumbNail(thumbnails);
            loadingDialog.dismiss();
        }

        @Override
        protected void onPostExecute(Void result) {
            onLoadComplete(result);
        }
    }
}
