/*
 * Robolectric tests of ShareActivity, each built from createIntent with a Media that points at a
 * file in the app's files directory. The tests cover the picture preview with the install dialog
 * for a missing target app, a band-album upload of a small GIF that starts TaskService, and
 * showing a video again after a pause and resume.
 */
package com.peldatia.bandpix.features.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.peldatia.bandpix.R;
import com.peldatia.bandpix.data.model.AuthResponse;
import com.peldatia.bandpix.data.model.Media;
import com.peldatia.bandpix.data.preferences.AppPreferences;
import com.peldatia.bandpix.service.TaskService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;

/** The result shown with its share buttons; a missing target app gives the install dialog. */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    @After
    public void tearDown() {
        ShadowLooper.idleMainLooper(); // lets click debouncing re-enable itself before the next test
    }

    @Test
    public void showsPictureAndOffersInstallWhenInstagramIsMissing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The 8 by 8 bitmap is compressed to JPEG at quality 90 and written to this file.
        File file = new File(app.getFilesDir(), "shot.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // With checkActivities on, Robolectric's startActivity throws ActivityNotFoundException
        // for an intent no activity resolves. This is how the missing target app is simulated.
        shadowOf(app).checkActivities(true);
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class,
                ShareActivity.createIntent(app, new Media(file.getPath()))).setup().get();
        // Idling lets the activity finish loading the picture before its visibility is checked.
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.share_image).getVisibility());

        activity.findViewById(R.id.share_insta).performClick();
        // The Instagram click must have fallen back to a dialog asking the user to install the
        // app.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.share_popup_install), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void aGifOfAFewKilobytesIsUploadedToTheSavedAlbum() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File gif = new File(app.getFilesDir(), "small.gif");
        try (RandomAccessFile out = new RandomAccessFile(gif, "rw")) {
            // a one-pixel GIF, padded to 4 KB after its trailer
            out.write(new byte[]{'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, (byte) 0x80, 0, 0, -1, -1, -1, 0, 0, 0,
                    ',', 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 'D', 1, 0, ';'});
            // The padding brings the file to 4,096 bytes, far below any size limit.
            out.setLength(4096);
        }
        AppPreferences.AccountPreferences account = new AppPreferences(app).getAccountPreferences();
        // A stored access token and a saved band and album give the band-album share a target.
        account.setAuthResponse(new Gson().fromJson("{\"access_token\":\"at-1\"}", AuthResponse.class));
        account.saveBandAlbum("band-1", "Band", "album-1", "Album", "");
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class,
                ShareActivity.createIntent(app, new Media(gif.getPath()))).setup().get();

        activity.findViewById(R.id.share_band_album).performClick();
        // Idling lets the band-album click show its popup window.
        ShadowLooper.idleMainLooper();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.band_popup_save).performClick();

        // No toast, together with TaskService being started, shows the upload was accepted rather
        // than refused.
        assertNull(ShadowToast.getLatestToast());
        assertEquals(TaskService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void aVideoIsShownAgainAfterLeavingAndComingBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File clip = new File(app.getFilesDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        ActivityController<ShareActivity> controller = Robolectric.buildActivity(ShareActivity.class,
                ShareActivity.createIntent(app, new Media(clip.getPath(), "video/mp4", 1000, null))).setup();
        controller.pause().resume();
        // onPause hides the video surface; onResume must show it again.
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.share_video).getVisibility());
    }
}
