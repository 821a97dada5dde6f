/*
 * Robolectric tests of MediaPickerActivity, run against MediaStoreProvider registered under the
 * MediaStore authority. Each test first stores files through storeJpeg or MediaSaver.save and
 * builds the activity. It then waits for the RecyclerView grid to fill, drives it with taps, long
 * presses and dialog buttons, and checks the files on disk, the adapter count, the dialogs and the
 * activity result. setUp runs before every test, so each test starts with the stub provider in
 * place and storage permissions granted.
 */
package com.peldatia.bandpix.features.mediapicker;

import static com.peldatia.bandpix.features.mediapicker.GalleryFiles.storeJpeg;
import static com.peldatia.bandpix.features.mediapicker.GalleryFiles.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.peldatia.bandpix.R;
import com.peldatia.stubs.MediaStoreProvider;
import com.peldatia.util.MediaSaver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.RandomAccessFile;

@RunWith(RobolectricTestRunner.class)
public class MediaPickerActivityTest {

    /**
     * Application shared by setUp and the tests; it is reassigned before each test.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Content-resolver calls on MediaStore URIs, such as the delete in
        // aFolderEmptiedOutsideListsNothing, go to this stub provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // Both storage permissions are granted up front, so any permission check the activity
        // makes succeeds.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void listsStoredFilesAndDeletesTheSelectedOneAfterConfirming() throws Exception {
        // The folder lies under the app's files directory, so no real external storage is touched.
        File dir = new File(app.getFilesDir(), "DCIM/Camera");
        File first = storeJpeg(dir, "first.jpg");
        File second = storeJpeg(dir, "second.jpg");

        MediaPickerActivity activity = Robolectric.buildActivity(MediaPickerActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        // Both counts are needed: the adapter count shows the load finished, and the child count
        // shows the rows were laid out, so that getChildAt(0) below exists.
        waitFor(() -> grid.getAdapter().getItemCount() == 2 && grid.getChildCount() == 2);

        // A long press starts multi-select with the pressed item chosen.
        grid.getChildAt(0).performLongClick();
        // Delete opens a confirmation dialog; nothing is removed until its positive button is
        // pressed.
        activity.findViewById(R.id.btn_delete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Only the long-pressed file goes.
        waitFor(() -> !first.exists() || !second.exists());
        // The assertion adds that one file is still there, so exactly one was deleted.
        assertTrue(first.exists() || second.exists());
        assertEquals(1, grid.getAdapter().getItemCount());
        // loadMedias queries the store again, so this checks that the store agrees with the grid
        // as well as the files on disk.
        assertEquals(1, MediaSaver.loadMedias(app, null, false).size());
    }

    @Test
    public void cancellingTheDeleteKeepsTheFiles() throws Exception {
        File file = storeJpeg(new File(app.getFilesDir(), "DCIM/Camera"), "kept.jpg");

        MediaPickerActivity activity = Robolectric.buildActivity(MediaPickerActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        // One stored file gives one laid-out row once loading is done.
        waitFor(() -> grid.getChildCount() == 1);

        grid.getChildAt(0).performLongClick();
        activity.findViewById(R.id.btn_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling runs the dialog's dismissal before the assertions.
        ShadowLooper.idleMainLooper();

        assertTrue(file.exists());
        assertEquals(1, grid.getAdapter().getItemCount());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void requestModeReturnsTheTappedImage() throws Exception {
        File file = storeJpeg(new File(app.getFilesDir(), "DCIM/Camera"), "wanted.jpg");

        // In request mode a plain tap finishes with a result. The assertions below expect
        // RESULT_OK with the file's Uri under the "uri" extra.
        Intent request = MediaPickerActivity.createRequestIntent(app, true);
        MediaPickerActivity activity = Robolectric.buildActivity(MediaPickerActivity.class, request).setup().get();
        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        waitFor(() -> grid.getChildCount() == 1);

        grid.getChildAt(0).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Uri.fromFile gives a file-scheme Uri, so the expected result carries the file path
        // rather than a store Uri.
        assertEquals(Uri.fromFile(file), shadowOf(activity).getResultIntent().getParcelableExtra("uri"));
    }

    @Test
    public void uploadRefusesAGifOverTenMegabytes() throws Exception {
        File dir = new File(app.getFilesDir(), "DCIM/Camera");
        // The GIF is written directly rather than through storeJpeg, so its folder has to be
        // created here.
        dir.mkdirs();
        File gif = new File(dir, "big.gif");
        try (RandomAccessFile out = new RandomAccessFile(gif, "rw")) {
            // a one-pixel GIF, padded past the limit after its trailer
            out.write(new byte[]{'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, (byte) 0x80, 0, 0, -1, -1, -1, 0, 0, 0,
                    ',', 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 'D', 1, 0, ';'});
            // The length is 10 * 1024 * 1024 + 1 = 10,485,761 bytes, one byte over ten megabytes.
            out.setLength(10L * 1024 * 1024 + 1);
        }
        // Registering the file as a GIF puts it in the store, so the picker lists it.
        MediaSaver.save(app, gif, MediaSaver.FORMAT.GIF);

        MediaPickerActivity activity = Robolectric.buildActivity(MediaPickerActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        waitFor(() -> grid.getChildCount() == 1);

        grid.getChildAt(0).performLongClick();
        // The album button, with the GIF selected, must show the size dialog and start nothing.
        activity.findViewById(R.id.btn_album).performClick();
        ShadowLooper.idleMainLooper();

        // The dialog's message view holds the text shown to the user.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.share_duration_over_movie), message.getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aLongPressWhileSelectingChecksTheItem() throws Exception {
        File dir = new File(app.getFilesDir(), "DCIM/Camera");
        storeJpeg(dir, "first.jpg");
        storeJpeg(dir, "second.jpg");

        MediaPickerActivity activity = Robolectric.buildActivity(MediaPickerActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        waitFor(() -> grid.getChildCount() == 2);
        grid.getChildAt(0).performLongClick(); // enters selection mode with the first item
        // Idling applies the switch into selection mode before the second press.
        ShadowLooper.idleMainLooper();

        // The view is taken by adapter position, because child order need not match item order.
        View second = grid.findViewHolderForAdapterPosition(1).itemView;
        second.performLongClick();
        // A selected check icon marks the item as checked.
        assertTrue(second.findViewById(R.id.icon_check).isSelected());
    }

    @Test
    public void aFolderEmptiedOutsideListsNothing() throws Exception {
        storeJpeg(new File(app.getFilesDir(), "DCIM/Camera"), "gone.jpg");

        ActivityController<MediaPickerActivity> controller = Robolectric.buildActivity(MediaPickerActivity.class).setup();
        RecyclerView grid = controller.get().findViewById(R.id.recycler_view);
        waitFor(() -> grid.getChildCount() == 1);
        // Every row in the external images table is deleted through the stub provider.
        app.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null);
        ShadowLooper.idleMainLooper(); // the observer flags the change
        controller.pause().resume(); // and onResume reloads

        // After the reload, the grid must hold no items.
        waitFor(() -> grid.getAdapter().getItemCount() == 0);
    }
}
