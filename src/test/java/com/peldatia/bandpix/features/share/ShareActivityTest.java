package com.peldatia.bandpix.features.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.peldatia.bandpix.R;
import com.peldatia.bandpix.data.model.Media;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/** J14: the result shown with its share buttons; a missing target app gives the install dialog. */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    @After
    public void tearDown() {
        ShadowLooper.idleMainLooper(); // lets click debouncing re-enable itself before the next test
    }

    @Test
    public void showsPictureAndOffersInstallWhenInstagramIsMissing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = new File(app.getFilesDir(), "shot.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(app).checkActivities(true);
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class,
                ShareActivity.createIntent(app, new Media(file.getPath()))).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.share_image).getVisibility());

        activity.findViewById(R.id.share_insta).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.share_popup_install), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
