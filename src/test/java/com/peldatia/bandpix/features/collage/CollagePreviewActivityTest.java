package com.peldatia.bandpix.features.collage;

import static com.peldatia.bandpix.features.mediapicker.GalleryFiles.storeJpeg;
import static com.peldatia.bandpix.features.mediapicker.GalleryFiles.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.peldatia.bandpix.R;
import com.peldatia.bandpix.features.mediapicker.CollageEditActivity;
import com.peldatia.bandpix.features.mediapicker.CollagePreviewActivity;
import com.peldatia.stubs.MediaStoreProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollagePreviewActivityTest {

    /**
     * Set in setUp for each test; used to place the pictures under the app's own files directory.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The stub answers every query to the media store authority, and it must be registered
        // before buildActivity().setup() runs onCreate, which starts loading the gallery.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // Granted up front so the activity loads the gallery instead of asking for access.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void twoPicturesGiveTheTwoCellLayoutsAndTheFirstOpensTheEditor() throws Exception {
        // Both pictures go into the same folder; the grid is expected to list exactly these two.
        File dir = new File(app.getFilesDir(), "DCIM/Camera");
        storeJpeg(dir, "first.jpg");
        storeJpeg(dir, "second.jpg");

        CollagePreviewActivity activity = Robolectric.buildActivity(CollagePreviewActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        // Loading is asynchronous, so this waits until both items are bound; until then getChildAt
        // would return null and the click would throw.
        waitFor(() -> grid.getChildCount() == 2);
        // Taps select in order, first then second, which decides which picture fills which cell.
        grid.getChildAt(0).performClick();
        grid.getChildAt(1).performClick();

        LinearLayout strip = activity.findViewById(R.id.collage_preview);
        // Two pictures give two layouts: the strip's second layout is type 2, and the first is
        // expected to be type 1, as the editor's COLLAGE_TYPE extra confirms below.
        waitFor(() -> strip.getChildCount() == 2 && ((CollageView) strip.getChildAt(1)).collageType == 2);
        // The top and bottom layout shows the second (black) picture low in its bottom cell, not
        // the grey of an empty cell.
        waitFor(() -> Color.red(pixelAt(strip.getChildAt(0), 0.5f, 0.9f)) < 64);
        strip.getChildAt(0).performClick();

        // getNextStartedActivity removes the intent from the queue, so a second call would not see
        // it again.
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(CollageEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(1, edit.getIntExtra("COLLAGE_TYPE", -1));
        // The cells travel as a serializable List of Uri, one per selected picture.
        List<Uri> cells = (List<Uri>) edit.getSerializableExtra("COLLAGE_CELL");
        assertEquals(2, cells.size());
        // The counter shows the number of selected pictures as plain text.
        assertEquals("2", ((android.widget.TextView) activity.findViewById(R.id.collage_sel_num)).getText().toString());
    }

    private static int pixelAt(View view, float x, float y) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The view must already be laid out, because createBitmap throws for a zero width or
        // height. For a 300 by 200 view, (0.5, 0.9) reads pixel (150, 180).
        return bitmap.getPixel((int) (x * view.getWidth()), (int) (y * view.getHeight()));
    }

    @Test
    public void theImagePathLinkPreselectsAndHandsTheEditorsResultBack() throws Exception {
        File dir = new File(app.getFilesDir(), "DCIM/Camera");
        File first = storeJpeg(dir, "first.jpg");
        File second = storeJpeg(dir, "second.jpg");
        // The same parameter name is appended twice; Uri.Builder keeps both values in order, first
        // then second.
        Uri link = new Uri.Builder().scheme("bandpix").authority("collage")
                .appendQueryParameter("image_path", first.getPath())
                .appendQueryParameter("image_path", second.getPath()).build();

        CollagePreviewActivity activity = Robolectric.buildActivity(CollagePreviewActivity.class,
                new Intent(app, CollagePreviewActivity.class).setData(link)).setup().get();
        LinearLayout strip = activity.findViewById(R.id.collage_preview);
        // No grid taps: the link alone selects both pictures, so the strip fills by itself.
        waitFor(() -> strip.getChildCount() == 2);
        strip.getChildAt(0).performClick();

        // The editor is expected to be started for a result, so that its answer can come back to
        // this activity.
        ShadowActivity.IntentForResult edit = shadowOf(activity).getNextStartedActivityForResult();
        // The first cell holds the first path of the link as a file Uri, which shows the link kept
        // its order.
        assertEquals(Uri.fromFile(first), ((List<Uri>) edit.intent.getSerializableExtra("COLLAGE_CELL")).get(0));
        Intent saved = new Intent().putExtra("save_path", "/saved.jpg");
        // receiveResult matches the intent to its request code and delivers RESULT_OK with the
        // save path, as the editor would.
        shadowOf(activity).receiveResult(edit.intent, Activity.RESULT_OK, saved);

        // The preview closes once the editor has saved and passes the same save_path on to its own
        // caller.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("/saved.jpg", shadowOf(activity).getResultIntent().getStringExtra("save_path"));
    }

    @Test
    public void aSeventhPictureIsNotTaken() throws Exception {
        File dir = new File(app.getFilesDir(), "DCIM/Camera");
        // Seven pictures are one more than the two largest layouts hold.
        for (int i = 0; i < 7; i++) {
            storeJpeg(dir, "picture" + i + ".jpg");
        }

        CollagePreviewActivity activity = Robolectric.buildActivity(CollagePreviewActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        waitFor(() -> grid.getChildCount() == 7);
        for (int i = 0; i < 7; i++) {
            grid.getChildAt(i).performClick();
        }

        // Six pictures fit the two six-cell layouts.
        LinearLayout strip = activity.findViewById(R.id.collage_preview);
        // The seventh tap is ignored, so the strip shows the six-cell layouts and the first one
        // has type 26.
        waitFor(() -> strip.getChildCount() == 2 && ((CollageView) strip.getChildAt(0)).collageType == 26);
        assertEquals("6", ((android.widget.TextView) activity.findViewById(R.id.collage_sel_num)).getText().toString());
    }

    @Test
    public void aLinkWithSevenPicturesTakesSix() throws Exception {
        File dir = new File(app.getFilesDir(), "DCIM/Camera");
        Uri.Builder link = new Uri.Builder().scheme("bandpix").authority("collage");
        for (int i = 0; i < 7; i++) {
            link.appendQueryParameter("image_path", storeJpeg(dir, "picture" + i + ".jpg").getPath());
        }

        // A link naming seven paths is cut down to the first six, the same as taps in the grid.
        CollagePreviewActivity activity = Robolectric.buildActivity(CollagePreviewActivity.class,
                new Intent(app, CollagePreviewActivity.class).setData(link.build())).setup().get();
        LinearLayout strip = activity.findViewById(R.id.collage_preview);
        waitFor(() -> strip.getChildCount() == 2 && ((CollageView) strip.getChildAt(0)).collageType == 26);
        assertEquals("6", ((android.widget.TextView) activity.findViewById(R.id.collage_sel_num)).getText().toString());
    }
}
