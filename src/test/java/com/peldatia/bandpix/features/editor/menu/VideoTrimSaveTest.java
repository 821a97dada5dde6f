/*
 * Drives the editor activity under Robolectric on a ten-second video to test trimming, saving and
 * opening by link. Each test goes through openVideoEditor, which writes the clip, registers its
 * duration with the metadata retriever shadow, reports GL ES 2 and grants storage permissions
 * before building the activity and polling for its main menu. The trim tests drag the handles with
 * touch, then read the handles' positions back from the frame border's layout margins. Each UI
 * step is followed by idling the main looper so that posted work runs before the next assertion.
 */
package com.peldatia.bandpix.features.editor.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.peldatia.bandpix.R;
import com.peldatia.bandpix.data.model.Media;
import com.peldatia.bandpix.features.editor.EditorActivity;
import com.peldatia.bandpix.features.video.trim.VideoRangeEditor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class VideoTrimSaveTest {

    @Test
    public void trimmedRangeReachesTheTranscoderOnSave() throws Exception {
        EditorActivity activity = openVideoEditor(new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip.mp4"));

        activity.findViewById(R.id.editor_menu_video_trim).performClick();
        ShadowLooper.idleMainLooper();
        VideoRangeEditor rangeEditor = activity.findViewById(R.id.video_range_editor);
        assertTrue(rangeEditor.isShown());

        // Drag the start handle to a quarter of the timeline and the end handle to three quarters.
        View startBar = rangeEditor.findViewById(R.id.start_bar);
        // The handles can travel the editor's width minus both handle widths: a 500 px editor with
        // 20 px handles gives 460.
        int timeline = rangeEditor.getWidth() - startBar.getWidth() - rangeEditor.findViewById(R.id.end_bar).getWidth();
        // The start handle's left edge should sit timeline/4 in, so the touch aims half a handle
        // further, at its centre; timeline/4 is integer division.
        touch(rangeEditor, rangeEditor.getX() + timeline / 4 + startBar.getWidth() / 2f);
        touch(rangeEditor, rangeEditor.getX() + rangeEditor.getWidth() - timeline / 4 - startBar.getWidth() / 2f);
        RelativeLayout.LayoutParams range = (RelativeLayout.LayoutParams) rangeEditor.findViewById(R.id.frame_border_group).getLayoutParams();
        // If either margin were zero, the drags did not move the handles and the derived times
        // would be the clip's own ends, 0 and 10000.
        assertTrue(range.leftMargin > 0 && range.rightMargin > 0);
        // Pixel margins map onto the 10000 ms clip, with the long literal keeping the product out
        // of int overflow and the division truncating. With timeline 460, a leftMargin of 115
        // gives startMs 2500 and a rightMargin of 115 gives endMs 7500.
        long startMs = 10000L * range.leftMargin / timeline;
        long endMs = 10000L * (timeline - range.rightMargin) / timeline;

        activity.findViewById(R.id.done).performClick();
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.save).performClick();
        ShadowLooper.idleMainLooper();

        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("VideoTranscoder")) {
            // The transcoder's log is where the test sees the chosen range, written in
            // microseconds, so 2500 to 7500 ms must appear as TimeRange[2500000..7500000us].
            logged |= item.msg.startsWith("transcodeVideo TimeRange[" + startMs * 1000 + ".." + endMs * 1000 + "us]");
        }
        assertTrue("transcoder log: " + ShadowLog.getLogsForTag("VideoTranscoder"), logged);
    }

    @Test
    public void savingAVideoWhoseFileIsGoneSaysSoAndStays() throws Exception {
        File clip = new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip.mp4");
        EditorActivity activity = openVideoEditor(clip);
        // The clip is deleted only after the editor has loaded it, so the failure comes from the
        // save path.
        assertTrue(clip.delete());

        activity.findViewById(R.id.save).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.editor_save_fail_alert), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theEndHandleLandsUnderTheFinger() throws Exception {
        EditorActivity activity = openVideoEditor(new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip.mp4"));
        activity.findViewById(R.id.editor_menu_video_trim).performClick();
        ShadowLooper.idleMainLooper();
        VideoRangeEditor rangeEditor = activity.findViewById(R.id.video_range_editor);
        assertTrue(rangeEditor.isShown());

        // Drag the end handle's centre a quarter of the timeline in from its end: it sits a quarter in.
        View endBar = rangeEditor.findViewById(R.id.end_bar);
        int timeline = rangeEditor.getWidth() - rangeEditor.findViewById(R.id.start_bar).getWidth() - endBar.getWidth();
        // Only the end handle moves; its centre is placed timeline/4 plus half a handle in from
        // the editor's right edge.
        touch(rangeEditor, rangeEditor.getX() + rangeEditor.getWidth() - timeline / 4 - endBar.getWidth() / 2);
        RelativeLayout.LayoutParams range = (RelativeLayout.LayoutParams) rangeEditor.findViewById(R.id.frame_border_group).getLayoutParams();
        // The margin is checked exactly: with a timeline of 460 it must be 115 px.
        assertEquals(timeline / 4, range.rightMargin);
    }

    @Test
    public void aLinkToRotateAVideoLeavesItsMainMenuUp() throws Exception {
        File clip = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "clip.mp4");
        EditorActivity activity = openVideoEditor(clip, new Intent(Intent.ACTION_VIEW,
                Uri.parse("bandpix://edit/rotate?image_path=" + clip.getPath())).setClass(RuntimeEnvironment.getApplication(), EditorActivity.class));

        // The rotate tool is for pictures alone: it gives way at once.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isMainMenu());
    }

    /** Writes a fake 10 s clip to clip, opens it in the editor and waits for its main menu. */
    private static EditorActivity openVideoEditor(File clip) throws Exception {
        return openVideoEditor(clip, null);
    }

    /** As above, through the given intent (a link) when there is one. */
    private static EditorActivity openVideoEditor(File clip, Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (FileOutputStream out = new FileOutputStream(clip)) {
            // A few header bytes are enough for the file to exist; the duration comes from the
            // metadata shadow, not from the file.
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        Media media = new Media(clip.getPath(), "video/mp4", 10000, null);
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, media.getUri()),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        ConfigurationInfo gles2 = new ConfigurationInfo();
        // 0x20000 is OpenGL ES 2.0 with the major version in the upper 16 bits, set so that the
        // editor sees a GL ES 2 device.
        gles2.reqGlEsVersion = 0x20000;
        Shadows.shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EditorActivity activity = Robolectric.buildActivity(EditorActivity.class,
                intent != null ? intent : EditorActivity.createIntent(app, media)).setup().get();
        // Loading finishes off the main thread, so this sleeps and drains the looper up to 100
        // times, about two seconds, before asserting.
        for (int i = 0; i < 100 && !activity.isMainMenu(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(activity.isMainMenu());
        return activity;
    }

    /**
     * A tap-like drag: down, move and up all at the same x with y 10 and one timestamp; each event
     * is recycled after it is dispatched.
     */
    private static void touch(View view, float rawX) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, rawX, 10, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }
}
