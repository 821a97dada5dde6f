package com.peldatia.bandpix.features.collage;

import static com.peldatia.bandpix.features.mediapicker.GalleryFiles.storeJpeg;
import static com.peldatia.bandpix.features.mediapicker.GalleryFiles.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.peldatia.bandpix.R;
import com.peldatia.bandpix.data.model.Media;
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
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CollageEditActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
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
        waitFor(() -> !loading.isShowing());

        // Frame ratio 2:1 is the slider's first position.
        activity.findViewById(R.id.collage_border_frame).performClick();
        SeekBar frame = frameSeekBar(activity);
        frame.setProgress(0);

        activity.findViewById(R.id.save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView sizes = dialog.getListView();
        sizes.performItemClick(sizes.getChildAt(1), 1, 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        String path = ((Media) share.getParcelableExtra("share_item")).getPath();
        assertTrue(path, path.contains("/DCIM/BANDPIX/") && path.endsWith(".jpg"));

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        byte[] head = new byte[2];
        try (java.io.FileInputStream in = new java.io.FileInputStream(path)) {
            in.read(head);
        }
        assertTrue("JPEG start of image", head[0] == (byte) 0xFF && head[1] == (byte) 0xD8);
        assertEquals(1920, options.outWidth);
        assertEquals(2f, options.outWidth / (float) options.outHeight, 0.02f);
        assertTrue(MediaSaver.loadMedias(app, null, false).contains(new Media(path)));
    }

    private static SeekBar frameSeekBar(CollageEditActivity activity) {
        String title = activity.getString(R.string.collage_seek_frame);
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof CollageProgressFragment && f.getView() != null
                    && title.equals(((TextView) f.getView().findViewById(R.id.seekbar_title)).getText().toString())) {
                return f.getView().findViewById(R.id.collage_seek);
            }
        }
        throw new AssertionError("no frame slider");
    }
}
