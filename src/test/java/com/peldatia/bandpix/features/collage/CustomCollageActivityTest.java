/*
 * Checks the custom collage path from a fixed template to a filled cell. The template grid offers
 * 28 layouts, and tapping one starts CollageEditActivity with that layout's number as
 * COLLAGE_TYPE. The test then builds the editor from that same intent and draws its CollageView
 * once so the cells get their bounds. It taps each cell through real touch events and reads the
 * popup menu that opens. Finally it feeds a picked picture back as the MediaPickerActivity result
 * and sees the menu of that cell change. The stub media store provider and storage permissions are
 * set up before each test.
 */
package com.peldatia.bandpix.features.collage;

import static com.peldatia.bandpix.features.mediapicker.GalleryFiles.storeJpeg;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.peldatia.bandpix.R;
import com.peldatia.bandpix.features.mediapicker.CollageEditActivity;
import com.peldatia.bandpix.features.mediapicker.MediaPickerActivity;
import com.peldatia.stubs.MediaStoreProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CustomCollageActivityTest {

    /**
     * Set in setUp; tap() also reads its shadow to find the latest popup window.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void aTemplateOpensTheEditorWithItsEmptyCells() throws Exception {
        CustomCollageActivity templates = Robolectric.buildActivity(CustomCollageActivity.class).setup().get();
        GridView grid = templates.findViewById(R.id.custom_collage_grid);
        // The grid adapter holds one entry per template, 28 in all.
        assertEquals(28, grid.getAdapter().getCount());

        // The tenth template is the two-by-two grid.
        grid.performItemClick(grid.getChildAt(9), 9, 0);
        Intent intent = shadowOf(templates).getNextStartedActivity();
        assertEquals(9, intent.getIntExtra("COLLAGE_TYPE", -1));

        // Built from the very intent the template grid started, so the editor sees the same
        // COLLAGE_TYPE of 9.
        CollageEditActivity editor = Robolectric.buildActivity(CollageEditActivity.class, intent).setup().get();
        CollageView collage = (CollageView) ((ViewGroup) editor.findViewById(R.id.collage)).getChildAt(0);
        // The host draws nothing by itself: one drawing pass lays the cells out.
        collage.draw(new Canvas(Bitmap.createBitmap(collage.getWidth(), collage.getHeight(), Bitmap.Config.ARGB_8888)));
        // The layout factory is asked directly: type 9 has four cells.
        assertEquals(4, CollageLayoutFactory.getCollageCells(collage.collageType).size());

        // Each quarter is an empty cell: its menu offers the camera and a replacement only.
        int w = collage.getLayoutParams().width;
        int h = collage.getLayoutParams().height;
        float[][] centres = {{w / 4f, h / 4f}, {w * 3 / 4f, h / 4f}, {w / 4f, h * 3 / 4f}, {w * 3 / 4f, h * 3 / 4f}};
        for (float[] c : centres) {
            // An empty cell hides rotation and shows only the camera and replacement entries.
            View menu = tap(collage, c[0], c[1]);
            assertEquals(View.VISIBLE, menu.findViewById(R.id.collage_popup_replace).getVisibility());
            assertEquals(View.GONE, menu.findViewById(R.id.collage_popup_rotation).getVisibility());
        }

        // Replacing the last tapped cell through the picker fills it.
        View menu = tap(collage, centres[3][0], centres[3][1]);
        menu.findViewById(R.id.collage_popup_replace).performClick();
        // Replace opens the media picker; the cell it fills is the one tapped last, the
        // bottom-right quarter.
        Intent pick = shadowOf(editor).getNextStartedActivity();
        assertEquals(MediaPickerActivity.class.getName(), pick.getComponent().getClassName());
        // The picture is stored only now, just before the picker's result is delivered, so only
        // the result can bring it into the cell.
        File picture = storeJpeg(new File(app.getFilesDir(), "DCIM/Camera"), "picked.jpg");
        // The picker answers with the picture's file Uri under the "uri" extra.
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("uri", Uri.fromFile(picture)));

        menu = tap(collage, centres[3][0], centres[3][1]);
        // A filled cell now offers rotation as well, which shows the picture landed in the tapped
        // cell.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.collage_popup_rotation).getVisibility());
    }

    /** Taps the view and returns the content of the menu that opens. */
    private View tap(View view, float x, float y) {
        // Down and up share one timestamp and one point, so the view sees a tap and not a drag or
        // a long press.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        // The popup is shown through the main looper, so the queue is drained before the popup is
        // looked up.
        ShadowLooper.idleMainLooper();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertEquals(true, popup.isShowing());
        View content = popup.getContentView();
        // Dismissing it means the next tap opens a fresh popup; the returned content view can
        // still be read after dismissal.
        popup.dismiss();
        return content;
    }
}
