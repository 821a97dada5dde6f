/*
 * Drives EditorActivity end to end under Robolectric with real native drawing. It opens a photo,
 * runs a tool through its menu buttons and touch events, then saves and checks the JPEG that was
 * written. The helpers run in a fixed order: writeJpeg writes the photo, and openEditor registers
 * the stub media store, reports GLES 2 support, grants storage permissions, and waits for the
 * preview latch and the main menu. save then taps Save and checks for the media browser, the
 * finishing editor and exactly one media store row. Other tests cover deep links, unreadable or
 * unwritable photos, an output Uri that fails, text and sticker layers baked into the saved image,
 * and a font's digit coverage. The band sticker tests add a StubServer and a logged-in account and
 * download packs from it.
 */
package com.peldatia.bandpix.features.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import androidx.appcompat.app.AlertDialog;
import android.widget.ImageView;
import android.provider.MediaStore;

import com.peldatia.bandpix.R;
import com.peldatia.bandpix.data.model.AuthResponse;
import com.peldatia.bandpix.data.model.Media;
import com.peldatia.bandpix.data.preferences.AppPreferences;
import com.peldatia.bandpix.features.camera.capture.CameraHelper;
import com.peldatia.bandpix.features.camera.filter.FilterProcessor.FilterType;
import com.peldatia.bandpix.features.editor.EditorTypes.EditorTool;
import com.peldatia.bandpix.features.editor.font.OpenTypeParser;
import com.peldatia.bandpix.features.editor.font.UnicodeRange;
import com.peldatia.bandpix.features.editor.menu.StageController;
import com.peldatia.bandpix.features.editor.view.layer.LayoutImageView;
import com.peldatia.bandpix.features.editor.view.renderer.EditorImageFragment;
import com.peldatia.bandpix.features.mediaview.MediaBrowserActivity;
import com.peldatia.util.DisplayUtils;

import io.reactivex.plugins.RxJavaPlugins;
import jp.co.cyberagent.android.gpuimage.util.Rotation;

import com.peldatia.stubs.MediaStoreProvider;
import com.peldatia.stubs.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorActivityTest {

    /**
     * Every pixel gets the same blue, (30, 90, 200), which later tests use as the background
     * colour that near() compares against.
     */
    private static File writeJpeg(int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(30, 90, 200));
        return writeJpeg(bitmap);
    }

    /**
     * The name is always photo.jpg in the external files directory, so each call replaces the file
     * from the last call. Quality 95 keeps colours close enough for near().
     */
    private static File writeJpeg(Bitmap bitmap) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = new File(app.getExternalFilesDir(null), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /**
     * Runs at most 200 rounds, each idling 20 ms of looper time and sleeping 25 ms of real time so
     * background threads can move on; that is about five seconds before the final check.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(25);
        }
        ShadowLooper.idleMainLooper();
        // When the condition still fails, the captured log lines are printed first so the failed
        // assertion shows why.
        if (!condition.getAsBoolean()) for (org.robolectric.shadows.ShadowLog.LogItem l : org.robolectric.shadows.ShadowLog.getLogs()) System.out.println("LOG " + l.tag + " " + l.msg + " " + l.throwable);
        assertTrue(condition.getAsBoolean());
    }

    /** Lets the background loads started by the last step arrive. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
    }

    private static EditorActivity openEditor(File jpeg) throws InterruptedException {
        EditorActivity activity = openEditor(EditorActivity.createIntent(RuntimeEnvironment.getApplication(), new Media(jpeg.getPath())));
        // The main menu comes up after the preview, on the main thread.
        waitFor(activity::isMainMenu);
        return activity;
    }

    /**
     * Everything the activity reads in onCreate must be set before buildActivity().setup() runs:
     * the stub media store, the GLES version and the permissions.
     */
    private static EditorActivity openEditor(Intent intent) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        ConfigurationInfo gles2 = new ConfigurationInfo();
        // reqGlEsVersion keeps the major version in the high 16 bits and the minor version in the
        // low 16 bits, so 0x20000 reports OpenGL ES 2.0.
        gles2.reqGlEsVersion = 0x20000;
        Shadows.shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EditorActivity activity = Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
        waitFor(() -> activity.getPreviewLatch().getCount() == 0);
        return activity;
    }

    /** Saves and returns the saved JPEG, which has its media row and the media browser is opened on. */
    private static Bitmap save(EditorActivity activity) throws InterruptedException {
        activity.findViewById(R.id.save).performClick();
        // Saving runs in the background, so this waits until some activity has been started, then
        // checks that it is the media browser.
        waitFor(() -> Shadows.shadowOf(activity).peekNextStartedActivity() != null);
        Intent browser = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaBrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        Media saved = browser.getParcelableExtra("media");
        // The query selects rows whose DATA column equals the saved path, so the count shows the
        // save added exactly one row for the file.
        try (Cursor c = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Images.Media.DATA + "=?", new String[]{saved.getPath()}, null)) {
            assertEquals(1, c.getCount());
        }
        return BitmapFactory.decodeFile(saved.getPath());
    }

    @Test
    public void deepLinkOpensTheToolItNames() throws Exception {
        File jpeg = writeJpeg(400, 300);
        // The tool name is the path of the link, and the photo comes from its image_path
        // parameter.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("bandpix://edit/mosaic?image_path=" + jpeg.getPath()));
        // setClass makes the link intent explicit, so Robolectric builds the editor without
        // resolving the link.
        EditorActivity activity = openEditor(link.setClass(RuntimeEnvironment.getApplication(), EditorActivity.class));

        // No menu is current (getCurrentMenu throws) until the preview has come up.
        waitFor(() -> {
            try {
                return activity.getCurrentMenu() == EditorTool.MOSAIC;
            } catch (ArrayIndexOutOfBoundsException notYet) {
                return false;
            }
        });
    }

    @Test
    public void cropSquareAndSaveGivesSquareJpeg() throws Exception {
        EditorActivity activity = openEditor(writeJpeg(400, 300));

        activity.findViewById(R.id.editor_menu_main_crop).performClick();
        waitFor(() -> activity.getCurrentMenu() == EditorTool.CROP);
        // Lets the crop tool's background loads arrive before the stage's visibility is checked.
        settle();
        // The layer stage steps aside while the crop runs, and comes back with its layers after.
        assertFalse(activity.findViewById(R.id.editor_stage).isShown());
        activity.findViewById(R.id.crop_square).performClick();
        activity.findViewById(R.id.done).performClick();
        waitFor(activity::isMainMenu);
        assertTrue(activity.findViewById(R.id.editor_stage).isShown());

        Bitmap saved = save(activity);
        // A width above 100 rules out an empty or tiny crop; equal sides show the square ratio was
        // applied.
        assertTrue(saved.getWidth() > 100);
        assertEquals(saved.getWidth(), saved.getHeight());
    }

    @Test
    public void aQuickInwardDragOnASquareCropStaysSquare() throws Exception {
        EditorActivity activity = openEditor(writeJpeg(400, 300));

        activity.findViewById(R.id.editor_menu_main_crop).performClick();
        waitFor(() -> activity.getCurrentMenu() == EditorTool.CROP);
        settle();
        activity.findViewById(R.id.crop_square).performClick();
        // The square crop keeps the picture's left and bottom edges; its bottom-left handle is
        // found as CropView lays the picture out: 12dp padding and a 45dp band above it.
        View crop = activity.findViewById(R.id.editor_crop_view);
        // Worked through for a crop view of 1000 by 1200 px at density 1: pad 12 and band 45 give
        // w 976 and h 1176. Scale is min(2.44, 3.77), so 2.44. Left is 12 + round(0) = 12, and
        // bottom is 45 + 12 + round(199.5) + 732 = 989.
        int pad = DisplayUtils.dpToPx(activity, 12);
        int band = DisplayUtils.dpToPx(activity, 45);
        int w = crop.getWidth() - 2 * pad;
        int h = crop.getHeight() - 2 * pad;
        float scale = Math.min(w / 400f, (h - band) / 300f);
        float left = pad + Math.round((w - 400 * scale) * 0.5f);
        float bottom = band + pad + Math.round((h - band - 300 * scale) * 0.5f) + 300 * scale;
        // One step drags the handle far past the opposite corner.
        crop.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, left, bottom, 0));
        // The handle is moved 1000 px right and 1000 px up in a single move, far past the opposite
        // corner of the crop.
        crop.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, left + 1000, bottom - 1000, 0));
        crop.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, left + 1000, bottom - 1000, 0));
        activity.findViewById(R.id.done).performClick();
        waitFor(activity::isMainMenu);

        Bitmap saved = save(activity);
        // The message shows the saved size, and the delta of 1 allows one pixel of rounding
        // between the sides.
        assertEquals(saved.getWidth() + "x" + saved.getHeight(), saved.getWidth(), saved.getHeight(), 1);
    }

    @Test
    public void aPhotoThatCannotBeReadShowsTheErrorAndTheNextEditorStillOpens() throws Exception {
        List<Throwable> uncaught = new CopyOnWriteArrayList<>();
        // Errors that RxJava cannot deliver to a subscriber are collected here, so the test can
        // assert that none escaped.
        RxJavaPlugins.setErrorHandler(uncaught::add);
        try {
            File gone = writeJpeg(400, 300);
            // The path stays in the intent but the file is gone, so loading the photo must fail.
            assertTrue(gone.delete());
            // openEditor's host set-up, without its wait for a preview that never comes.
            Application app = RuntimeEnvironment.getApplication();
            ConfigurationInfo gles2 = new ConfigurationInfo();
            gles2.reqGlEsVersion = 0x20000;
            Shadows.shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
            Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            ActivityController<EditorActivity> broken = Robolectric.buildActivity(EditorActivity.class,
                    EditorActivity.createIntent(app, new Media(gone.getPath()))).setup();
            // The failure is shown as an AlertDialog; the wait checks that it is actually showing.
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
            settle();
            assertTrue(uncaught.toString(), uncaught.isEmpty());
            // The broken editor is torn down fully before another one opens, so that its failure
            // cannot leave state that blocks the next editor.
            broken.pause().stop().destroy();

            EditorActivity next = openEditor(writeJpeg(400, 300));
            waitFor(next::isMainMenu);
        } finally {
            // Reset in finally, so the collecting handler never carries over into other tests.
            RxJavaPlugins.reset();
        }
    }

    @Test
    public void aMosaicStrokeDrawnByFingerIsSaved() throws Exception {
        // Squares of 10 pixels: a mosaic block, of one colour, spans squares of both colours.
        Bitmap checker = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 400; x++) {
                // A square's colour follows (x / 10 + y / 10) % 2: pixels 0 to 9 in both axes are
                // blue, and the square to their right, x from 10 to 19, is yellow.
                checker.setPixel(x, y, (x / 10 + y / 10) % 2 == 0 ? Color.rgb(30, 90, 200) : Color.rgb(230, 200, 40));
            }
        }
        EditorActivity activity = openEditor(writeJpeg(checker));

        activity.findViewById(R.id.editor_menu_main_mosaic).performClick();
        waitFor(() -> activity.getCurrentMenu() == EditorTool.MOSAIC);
        settle();
        // A finger across the middle of the picture, from a quarter to three quarters of its width.
        View frame = activity.findViewById(R.id.editor_image_frame);
        int[] at = new int[2];
        // Touches go to the decor view, so the stroke is placed in window coordinates taken from
        // the image frame.
        frame.getLocationInWindow(at);
        float y = at[1] + frame.getHeight() / 2f;
        View window = activity.getWindow().getDecorView();
        // The stroke runs from a quarter to three quarters of the frame's width, along its middle
        // height.
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + frame.getWidth() / 4f, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, at[0] + frame.getWidth() * 3 / 4f, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, at[0] + frame.getWidth() * 3 / 4f, y, 0));
        activity.findViewById(R.id.done).performClick();
        waitFor(activity::isMainMenu);
        assertTrue(activity.findViewById(R.id.editor_stage).isShown());

        // Square by square along the middle row, where the stroke crosses 20 squares, and the top row.
        Bitmap saved = save(activity);
        int middle = 0;
        int top = 0;
        int blurred = 0;
        // Sampling at x = 5, 15, …, 395 reads the centre of each of the 40 squares in a row.
        for (int x = 5; x < 400; x += 10) {
            if (!near(checker.getPixel(x, 155), saved.getPixel(x, 155))) middle++;
            if (!near(checker.getPixel(x, 5), saved.getPixel(x, 5))) top++;
            // Under the stroke rows 142 and 158 lie in one row of mosaic blocks, each of one colour.
            if (x > 100 && x < 300 && !near(saved.getPixel(x, 142), saved.getPixel(x, 158))) blurred++;
        }
        // At least 10 of the 20 squares crossed by the stroke must have changed colour; the top
        // row must be untouched.
        assertTrue(middle >= 10);
        assertEquals(0, top);
        assertEquals(0, blurred);
    }

    @Test
    public void filterAndSaveGivesTheJpeg() throws Exception {
        EditorActivity activity = openEditor(writeJpeg(400, 300));

        activity.findViewById(R.id.editor_menu_main_filter).performClick();
        waitFor(() -> activity.getCurrentMenu() == EditorTool.FILTER);
        // Filter thumbnails carry their FilterType as the view tag, so the test can find the SHINE
        // one without knowing its place in the list.
        activity.findViewById(R.id.filter_container).findViewWithTag(FilterType.SHINE).performClick();
        activity.findViewById(R.id.done).performClick();
        waitFor(activity::isMainMenu);

        Bitmap saved = save(activity);
        // A filter does not change the picture's size.
        assertEquals(400, saved.getWidth());
        assertEquals(300, saved.getHeight());
    }

    @Test
    public void cancelOnRotateLeavesTheImageAsItWas() throws Exception {
        EditorActivity activity = openEditor(writeJpeg(400, 300));

        activity.findViewById(R.id.editor_menu_main_rotate).performClick();
        waitFor(() -> activity.getCurrentMenu() == EditorTool.ROTATE);
        activity.findViewById(R.id.edit_rotate_left).performClick();
        EditorImageFragment image = activity.getCurrentEditorFragment();
        // One turn to the left is held as ROTATION_270.
        assertEquals(Rotation.ROTATION_270, image.getRotation());
        // Back cancels the rotate tool and puts the rotation back to NORMAL.
        activity.onBackPressed();
        waitFor(activity::isMainMenu);
        assertEquals(Rotation.NORMAL, image.getRotation());

        Bitmap saved = save(activity);
        // A landscape save shows the cancelled turn was not applied.
        assertTrue(saved.getWidth() > saved.getHeight());
    }

    @Test
    public void aPhotoThatCannotBeWrittenKeepsTheEditorOpen() throws Exception {
        EditorActivity activity = openEditor(writeJpeg(400, 300));
        // A file stands where the photo folder should be, so the JPEG can't be written.
        File folder = new File(CameraHelper.getImageDirectory());
        // Both steps must succeed: File.delete fails on a directory that is missing or not empty,
        // and createNewFile then puts a plain file at the folder's path.
        assertTrue(folder.delete() && folder.createNewFile());

        activity.findViewById(R.id.save).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.camera_picture_save_failed), ShadowToast.getTextOfLatestToast());
        settle();
        // No browser is started and the editor does not finish, so the edits stay open for another
        // try.
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aPhotoGoneBeforeSavingSaysSoAndKeepsTheEditorOpen() throws Exception {
        List<Throwable> uncaught = new CopyOnWriteArrayList<>();
        RxJavaPlugins.setErrorHandler(uncaught::add);
        try {
            File photo = writeJpeg(400, 300);
            EditorActivity activity = openEditor(photo);
            // Deleted after the editor has loaded the photo, so only the save finds it gone.
            assertTrue(photo.delete());

            activity.findViewById(R.id.save).performClick();
            waitFor(() -> ShadowToast.getLatestToast() != null);
            assertEquals(activity.getString(R.string.editor_save_fail_alert), ShadowToast.getTextOfLatestToast());
            assertTrue(uncaught.toString(), uncaught.isEmpty());
            assertFalse(activity.isFinishing());
        } finally {
            RxJavaPlugins.reset();
        }
    }

    @Test
    public void anOutputThatCannotBeWrittenAnswersTheCallerCancelled() throws Exception {
        Media photo = new Media(writeJpeg(400, 300).getPath());
        // No provider is set up for this authority in the test, so the editor's output cannot be
        // written.
        EditorActivity activity = openEditor(EditorActivity.createExternalSaveIntent(RuntimeEnvironment.getApplication(),
                photo, Uri.parse("content://nowhere/out.jpg")));

        activity.findViewById(R.id.save).performClick();
        waitFor(activity::isFinishing);
        // The caller of an external save gets RESULT_CANCELED when the write fails.
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(activity).getResultCode());
    }

    /** How many pixels of the saved image, where the stage layer stands, differ from the colour. */
    private static int changedPixelsUnder(EditorActivity activity, View layer, Bitmap saved, int colour) {
        View stage = activity.findViewById(R.id.editor_stage);
        View viewport = activity.findViewById(R.id.editor_image_frame);
        float scale = (float) saved.getWidth() / viewport.getWidth();
        float dx = (stage.getWidth() - viewport.getWidth()) / 2f;
        float dy = (stage.getHeight() - viewport.getHeight()) / 2f;
        Rect bounds = new Rect();
        layer.getHitRect(bounds);
        int changed = 0;
        for (int y = (int) ((bounds.top - dy) * scale); y < (int) ((bounds.bottom - dy) * scale); y++) {
            for (int x = (int) ((bounds.left - dx) * scale); x < (int) ((bounds.right - dx) * scale); x++) {
                // Pixels outside the saved image are skipped, so a layer that hangs over the edge
                // is counted only where it overlaps.
                if (x >= 0 && y >= 0 && x < saved.getWidth() && y < saved.getHeight() && !near(colour, saved.getPixel(x, y))) {
                    changed++;
                }
            }
        }
        return changed;
    }

    /**
     * Sums the absolute red, green and blue differences and ignores alpha. For example, (30, 90,
     * 200) against (40, 95, 210) sums to 25, which counts as near; 30 or more does not.
     */
    private static boolean near(int colour, int other) {
        return Math.abs(Color.red(colour) - Color.red(other)) + Math.abs(Color.green(colour) - Color.green(other))
                + Math.abs(Color.blue(colour) - Color.blue(other)) < 30;
    }

    /** Adds a text layer through the Text tool and returns it. */
    private static View addText(EditorActivity activity) throws InterruptedException {
        activity.findViewById(R.id.editor_menu_main_text).performClick();
        waitFor(() -> activity.getCurrentMenu() == EditorTool.TEXT);
        ((EditText) activity.findViewById(R.id.editor_text_edittext)).setText("WWWWWW");
        activity.findViewById(R.id.done).performClick();
        waitFor(activity::isMainMenu);
        // The new text layer is on top of the stack.
        return activity.getLayerStack().getLayerAt(activity.getLayerStack().getTopIndex());
    }

    @Test
    public void aCancelledPressOnALayerLeavesItUnpressed() throws Exception {
        EditorActivity activity = openEditor(writeJpeg(400, 300));
        View text = addText(activity);
        int[] at = new int[2];
        text.getLocationInWindow(at);
        float x = at[0] + text.getWidth() / 2f;
        float y = at[1] + text.getHeight() / 2f;
        View window = activity.getWindow().getDecorView();

        // Pressed at the layer's centre in window coordinates, which makes it pressed; a cancel
        // that follows must clear that state.
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        assertTrue(text.isPressed());
        window.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_CANCEL, x, y, 0));
        assertFalse(text.isPressed());
    }

    @Test
    public void textLayerAndAssetStickerAreBakedIntoTheSavedImage() throws Exception {
        EditorActivity activity = openEditor(writeJpeg(400, 300));
        int background = Color.rgb(30, 90, 200);

        View text = addText(activity);

        activity.findViewById(R.id.editor_menu_main_sticker).performClick();
        // The asset row holds the letters, then one pack per folder of assets/stickers: "basic"
        // (three stickers), then "shapes" (two).
        ViewGroup packs = activity.findViewById(R.id.editor_sticker_asset_icons);
        // Three icons: the letters, then the "basic" and "shapes" packs.
        waitFor(() -> packs.getChildCount() == 3);
        ViewGroup grid = activity.findViewById(R.id.sticker_viewpager);
        // Switching to "shapes" and then back to "basic" shows the grid follows the chosen pack
        // each time.
        packs.getChildAt(2).performClick();
        waitFor(() -> stickersShown(grid) == 2);
        packs.getChildAt(1).performClick();
        waitFor(() -> stickersShown(grid) == 3);
        settle();
        firstLeaf(grid).performClick();
        // An image sticker is added and confirmed at once.
        waitFor(() -> activity.getLayerStack().getTopIndex() == 1 && activity.isMainMenu());
        StageController stage = activity.getLayerStack();
        // Stack order after the sticker is added is not fixed here, so the sticker is taken as
        // whichever layer is not the text.
        View sticker = stage.getLayerAt(0) == text ? stage.getLayerAt(1) : stage.getLayerAt(0);
        settle();

        Bitmap saved = save(activity);
        // The corner stays the background colour, so the layers are drawn on top of the photo and
        // do not replace it.
        assertTrue(near(background, saved.getPixel(2, 2)));
        assertTrue(changedPixelsUnder(activity, sticker, saved, background) > 20);
        assertTrue(changedPixelsUnder(activity, text, saved, background) > 20);
    }

    @Test
    public void aTextLayerStaysCentredInThePictureAfterRotate() throws Exception {
        EditorActivity activity = openEditor(writeJpeg(400, 300));
        int background = Color.rgb(30, 90, 200);
        addText(activity);

        activity.findViewById(R.id.editor_menu_main_rotate).performClick();
        waitFor(() -> activity.getCurrentMenu() == EditorTool.ROTATE);
        activity.findViewById(R.id.edit_rotate_left).performClick();
        // Done takes the first tap of each second.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        activity.findViewById(R.id.done).performClick();
        waitFor(activity::isMainMenu);

        Bitmap saved = save(activity);
        // A left turn swaps the sides: 400 by 300 becomes 300 by 400.
        assertEquals(300, saved.getWidth());
        assertEquals(400, saved.getHeight());
        // The text, centred on screen, lands in the middle of the upright picture.
        long sumX = 0;
        long sumY = 0;
        int count = 0;
        // Every pixel that differs from the background counts toward the mean position of the
        // text.
        for (int y = 0; y < 400; y++) {
            for (int x = 0; x < 300; x++) {
                if (!near(background, saved.getPixel(x, y))) {
                    sumX += x;
                    sumY += y;
                    count++;
                }
            }
        }
        assertTrue(count > 20);
        // The mean must land within 15 px of the centre (150, 200) of the upright picture.
        assertEquals(150, sumX / count, 15);
        assertEquals(200, sumY / count, 15);
    }

    @Test
    public void bandPackOfTheLoggedInAccountIsDownloadedInNumberOrderAndItsStickerAdded() throws Exception {
        StubServer server = StubServer.start(0);
        // Ten stickers named 1 to 10 sort differently as text, where 10 comes before 2, than as
        // numbers.
        server.packs.get(0).stickerCount = 10;
        // The app takes its server address from this property; it is cleared in finally so later
        // tests do not reach the stub.
        System.setProperty("bandpix.server", server.baseUrl());
        try {
            // The issued tokens are converted to AuthResponse through JSON and stored, so the
            // editor sees a logged-in account.
            AuthResponse tokens = StubServer.GSON.fromJson(StubServer.GSON.toJson(server.issueTokens("user-1")), AuthResponse.class);
            new AppPreferences(RuntimeEnvironment.getApplication()).getAccountPreferences().setAuthResponse(tokens);
            EditorActivity activity = openEditor(writeJpeg(400, 300));

            activity.findViewById(R.id.editor_menu_main_sticker).performClick();
            activity.findViewById(R.id.editor_sticker_band_button).performClick();
            ViewGroup packs = activity.findViewById(R.id.editor_sticker_band_icons);
            waitFor(() -> packs.getChildCount() == 1);
            // The account's one pack is not on the device yet: its download is offered first.
            View download = activity.findViewById(R.id.editor_sticker_download_button);
            waitFor(download::isShown);
            download.performClick();
            ViewGroup grid = activity.findViewById(R.id.sticker_viewpager);
            // Thumbnails are LayoutImageView children once the download has finished.
            waitFor(() -> firstLeaf(grid) instanceof LayoutImageView);
            // The second thumbnail shows 2.png, not 10.png.
            ImageView second = (ImageView) ((ViewGroup) firstLeaf(grid).getParent()).getChildAt(1);
            waitFor(() -> second.getDrawable() != null);
            Bitmap shown = Bitmap.createBitmap(second.getWidth(), second.getHeight(), Bitmap.Config.ARGB_8888);
            second.draw(new Canvas(shown));
            // The downloaded pack is kept in the cache under band_stickers/101/pack.zip. The
            // centre of the thumbnail is compared with the top-left pixel of 2.png from that zip.
            try (ZipFile pack = new ZipFile(new File(activity.getCacheDir(), "band_stickers/101/pack.zip"))) {
                Bitmap two = BitmapFactory.decodeStream(pack.getInputStream(pack.getEntry("2.png")));
                assertTrue(near(two.getPixel(0, 0), shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2)));
            }
            settle();
            firstLeaf(grid).performClick();

            // A top index of 0 means the sticker is the only layer.
            waitFor(() -> activity.getLayerStack().getTopIndex() == 0 && activity.isMainMenu());
            assertTrue(activity.getLayerStack().getLayerAt(0) instanceof LayoutImageView);
            assertTrue(server.requests.stream().anyMatch(r -> r.contains("/band/sticker/v2/101/shop/pack")));
        } finally {
            System.clearProperty("bandpix.server");
            server.stop();
        }
    }

    @Test
    public void anAccountWithNoBandPacksIsOfferedRetry() throws Exception {
        StubServer server = StubServer.start(0);
        // With no packs on the server, the band list comes back empty.
        server.packs.clear();
        System.setProperty("bandpix.server", server.baseUrl());
        try {
            AuthResponse tokens = StubServer.GSON.fromJson(StubServer.GSON.toJson(server.issueTokens("user-1")), AuthResponse.class);
            new AppPreferences(RuntimeEnvironment.getApplication()).getAccountPreferences().setAuthResponse(tokens);
            EditorActivity activity = openEditor(writeJpeg(400, 300));

            activity.findViewById(R.id.editor_menu_main_sticker).performClick();
            activity.findViewById(R.id.editor_sticker_band_button).performClick();
            // The Retry mode replaces the loading spinner.
            View retry = activity.findViewById(R.id.editor_sticker_retry_button);
            waitFor(retry::isShown);
            assertFalse(activity.findViewById(R.id.editor_sticker_loading_layout).isShown());
        } finally {
            System.clearProperty("bandpix.server");
            server.stop();
        }
    }

    @Test
    public void aBrokenBandPackOnDiskShowsNoStickersInsteadOfCrashing() throws Exception {
        List<Throwable> uncaught = new CopyOnWriteArrayList<>();
        RxJavaPlugins.setErrorHandler(uncaught::add);
        StubServer server = StubServer.start(0);
        System.setProperty("bandpix.server", server.baseUrl());
        try {
            AuthResponse tokens = StubServer.GSON.fromJson(StubServer.GSON.toJson(server.issueTokens("user-1")), AuthResponse.class);
            new AppPreferences(RuntimeEnvironment.getApplication()).getAccountPreferences().setAuthResponse(tokens);
            // The account's pack counts as downloaded, but its zip is not a zip.
            File pack = new File(RuntimeEnvironment.getApplication().getCacheDir(), "band_stickers/101/pack.zip");
            assertTrue(pack.getParentFile().mkdirs());
            Files.write(pack.toPath(), new byte[]{'n', 'o', 't', 'z', 'i', 'p'});
            EditorActivity activity = openEditor(writeJpeg(400, 300));

            activity.findViewById(R.id.editor_menu_main_sticker).performClick();
            activity.findViewById(R.id.editor_sticker_band_button).performClick();
            ViewGroup packs = activity.findViewById(R.id.editor_sticker_band_icons);
            waitFor(() -> packs.getChildCount() == 1);
            settle();
            assertTrue(uncaught.toString(), uncaught.isEmpty());
            // The broken pack gives an empty grid, and no error reaches RxJava's handler.
            assertEquals(0, stickersShown(activity.findViewById(R.id.sticker_viewpager)));
        } finally {
            RxJavaPlugins.reset();
            System.clearProperty("bandpix.server");
            server.stop();
        }
    }

    private static int stickersShown(ViewGroup grid) {
        View first = firstLeaf(grid);
        // Counts the siblings of the first leaf when that leaf is a sticker thumbnail; any other
        // leaf means no stickers are shown.
        return first instanceof LayoutImageView ? ((ViewGroup) first.getParent()).getChildCount() : 0;
    }

    @Test
    public void aFontWithEveryDigitCoversTheDigitsOnce() throws Exception {
        File font = new File(RuntimeEnvironment.getApplication().getCacheDir(), "Anton.ttf");
        // The asset is copied to a file in the cache first, because the parser reads from a File.
        Files.copy(RuntimeEnvironment.getApplication().getAssets().open("fonts/Anton.ttf"), font.toPath());
        // A coverage of exactly 1 means the font has every character in the DIGITS range.
        assertEquals(1f, UnicodeRange.DIGITS.getCoverage(OpenTypeParser.parse(font)), 0f);
    }

    private static View firstLeaf(View view) {
        // Follows the first child down until it reaches a view that is not a group, or a group
        // with no children, and returns that view.
        while (view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0) {
            view = ((ViewGroup) view).getChildAt(0);
        }
        return view;
    }
}
