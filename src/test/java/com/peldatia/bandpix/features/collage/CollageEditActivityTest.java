/*
 * Exercises the collage editor end to end on a stubbed MediaStore provider with storage
 * permissions granted. Each test writes JPEG files into the app's files directory, opens
 * CollageEditActivity on them through createCollageIntent, and waits for the loading dialog to
 * close. Saving goes through the save dialog at the medium size. saveAtMedium then takes the saved
 * path from the Media extra of the ShareActivity intent so the file itself can be decoded. The
 * cases cover output size and format, a drag that swaps two cells, a file name with a plus sign,
 * and a save that cannot write its folder.
 */
package com.peldatia.bandpix.features.collage;

import static com.peldatia.bandpix.features.mediapicker.GalleryFiles.storeJpeg;
import static com.peldatia.bandpix.features.mediapicker.GalleryFiles.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.peldatia.bandpix.R;
import com.peldatia.bandpix.data.model.Media;
import com.peldatia.bandpix.features.camera.capture.CameraHelper;
import com.peldatia.bandpix.features.mediapicker.CollageEditActivity;
import com.peldatia.bandpix.features.share.ShareActivity;
import com.peldatia.stubs.MediaStoreProvider;
import com.peldatia.util.MediaSaver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageEditActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Routes MediaStore.AUTHORITY to MediaStoreProvider for the whole test, so saved media can
        // be inserted and listed.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void savingAtMediumWritesAJpegOfTheFrameRatioThatTheMediaStoreLists() throws Exception {
        File dir = new File(app.getFilesDir(), "DCIM/Camera");
        ArrayList<Uri> uris = new ArrayList<>(Arrays.asList(
                Uri.fromFile(storeJpeg(dir, "first.jpg")), Uri.fromFile(storeJpeg(dir, "second.jpg"))));
        Intent intent = CollageEditActivity.createCollageIntent(app, uris, 1, false);
        CollageEditActivity activity = Robolectric.buildActivity(CollageEditActivity.class, intent).setup().get();
        // The pictures load behind the throbber.
        android.app.Dialog loading = ShadowDialog.getLatestDialog();
        // The dialog is captured before waiting, because later dialogs replace what
        // getLatestDialog returns.
        waitFor(() -> !loading.isShowing());

        // Frame ratio 1:1 is the slider's middle position.
        activity.findViewById(R.id.collage_border_frame).performClick();
        SeekBar frame = frameSeekBar(activity);
        frame.setProgress(50);

        String path = saveAtMedium(activity);
        assertTrue(path, path.contains("/DCIM/BANDPIX/") && path.endsWith(".jpg"));

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the bounds are decoded, which fills outWidth and outHeight without building the
        // bitmap.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        byte[] head = new byte[2];
        try (java.io.FileInputStream in = new java.io.FileInputStream(path)) {
            in.read(head);
        }
        assertTrue("JPEG start of image", head[0] == (byte) 0xFF && head[1] == (byte) 0xD8);
        // At the medium size with a 1:1 frame, the output is expected to be 1920 by 1920 pixels.
        assertEquals(1920, options.outWidth);
        assertEquals(1920, options.outHeight);
        // The saved file must appear in the list from loadMedias, matched against a Media built
        // from the same path.
        assertTrue(MediaSaver.loadMedias(app, null, false).contains(new Media(path)));
    }

    @Test
    public void aPictureDraggedOntoAnotherIsSavedInTheOtherCell() throws Exception {
        // A large picture is loaded downsampled, a small one at full size.
        CollageEditActivity activity = openRedOverBlue("red.jpg", 800);

        // A long press on the top cell picks its picture up; it is dropped on the bottom cell.
        View collage = ((ViewGroup) activity.findViewById(R.id.collage)).getChildAt(0);
        // x is the horizontal centre. With the two pictures stacked, a quarter of the height is
        // the middle of the top cell and three quarters is the middle of the bottom cell.
        float x = collage.getWidth() / 2f;
        float top = collage.getHeight() / 4f;
        collage.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, top, 0));
        // Holding still for 700 ms of looper time lets the long press fire before the move; the
        // event times 0, 700 and 800 follow that clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        collage.dispatchTouchEvent(MotionEvent.obtain(0, 700, MotionEvent.ACTION_MOVE, x, 3 * top, 0));
        collage.dispatchTouchEvent(MotionEvent.obtain(0, 800, MotionEvent.ACTION_UP, x, 3 * top, 0));

        Bitmap saved = BitmapFactory.decodeFile(saveAtMedium(activity));
        // After the drop the cells have swapped, so blue is on top and red is below; nearest
        // absorbs JPEG colour noise.
        assertEquals(Color.BLUE, nearest(saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 4)));
        assertEquals(Color.RED, nearest(saved.getPixel(saved.getWidth() / 2, saved.getHeight() * 3 / 4)));
    }

    @Test
    public void aPictureWithAPlusInItsNameIsSaved() throws Exception {
        // A plus sign in the file name must not stop the picture from loading or from being saved.
        CollageEditActivity activity = openRedOverBlue("red+1.jpg", 800);

        Bitmap saved = BitmapFactory.decodeFile(saveAtMedium(activity));
        assertEquals(Color.RED, nearest(saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 4)));
    }

    @Test
    public void aCollageThatCannotBeWrittenSaysSoAndStays() throws Exception {
        CollageEditActivity activity = openRedOverBlue("red.jpg", 8);
        // A file stands where the photo folder should be.
        File folder = new File(CameraHelper.getImageDirectory());
        // delete removes any file or empty folder at the path. createNewFile then puts an ordinary
        // file where the image directory is expected, so the save has nowhere to write.
        folder.delete();
        folder.getParentFile().mkdirs();
        assertTrue(folder.createNewFile());

        startSaveAtMedium(activity);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.camera_picture_save_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the loading throbber
        // A failed save must leave the user on the editor, with no share screen started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** Opens the editor on a red picture above a small blue one, and draws it once as the screen does. */
    private CollageEditActivity openRedOverBlue(String red, int redSize) throws Exception {
        File dir = new File(app.getFilesDir(), "DCIM/Camera");
        ArrayList<Uri> uris = new ArrayList<>(Arrays.asList(
                picture(dir, red, redSize, Color.RED), picture(dir, "blue.jpg", 8, Color.BLUE)));
        CollageEditActivity activity = Robolectric.buildActivity(CollageEditActivity.class,
                CollageEditActivity.createCollageIntent(app, uris, 1, false)).setup().get();
        android.app.Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
        View collage = ((ViewGroup) activity.findViewById(R.id.collage)).getChildAt(0);
        collage.draw(new Canvas(Bitmap.createBitmap(collage.getWidth(), collage.getHeight(), Bitmap.Config.ARGB_8888)));
        return activity;
    }

    /** Saves at the medium size and returns the saved file that the share screen is opened on. */
    private static String saveAtMedium(CollageEditActivity activity) throws Exception {
        startSaveAtMedium(activity);
        // peek leaves the intent queued, and getNextStartedActivity then takes it, so the share
        // intent is consumed exactly once.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        return ((Media) share.getParcelableExtra("share_item")).getPath();
    }

    /** Picks the medium size in the save dialog and confirms it. */
    private static void startSaveAtMedium(CollageEditActivity activity) {
        activity.findViewById(R.id.save).performClick();
        // Idling runs the work posted by the click, so the save dialog exists before it is
        // fetched.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView sizes = dialog.getListView();
        // Row 1 is the medium size, and the positive button confirms that choice.
        sizes.performItemClick(sizes.getChildAt(1), 1, 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static Uri picture(File dir, String name, int size, int color) throws Exception {
        // Makes a square of one flat colour, saved as JPEG at quality 90, so each cell has a
        // colour that is easy to tell apart.
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }

    /** The pure colour nearest to a JPEG pixel. */
    private static int nearest(int pixel) {
        // Each channel is divided by 128, which gives 0 for 0–127 and 1 for 128–255, and is then
        // scaled to 255. For example, a decoded pixel of (250, 3, 6) becomes pure red (255, 0, 0).
        return Color.rgb(Color.red(pixel) / 128 * 255, Color.green(pixel) / 128 * 255, Color.blue(pixel) / 128 * 255);
    }

    private static SeekBar frameSeekBar(CollageEditActivity activity) {
        String title = activity.getString(R.string.collage_seek_frame);
        // Among the fragments that have a view, picks the CollageProgressFragment whose title
        // matches collage_seek_frame; if none matches, the test fails.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof CollageProgressFragment && f.getView() != null
                    && title.equals(((TextView) f.getView().findViewById(R.id.seekbar_title)).getText().toString())) {
                return f.getView().findViewById(R.id.collage_seek);
            }
        }
        throw new AssertionError("no frame slider");
    }
}
