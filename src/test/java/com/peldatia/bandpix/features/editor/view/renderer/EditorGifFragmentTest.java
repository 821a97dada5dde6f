/*
 * Exercises the GIF editor on three grey NV21 frames written as the camera writes them: one test
 * draws a meme caption and checks the saved GIF, the other cancels a save's progress dialog and
 * saves again. openGifEditor writes the frames, builds the capture parameters and opens
 * EditorActivity through its GIF intent. saved polls until the activity starts another one and
 * returns that intent, which carries the saved media. The frames list is filled by openGifEditor,
 * so a test can compare the saved frame count against it.
 */
package com.peldatia.bandpix.features.editor.view.renderer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.provider.MediaStore;
import android.widget.EditText;

import com.peldatia.bandpix.R;
import com.peldatia.bandpix.data.model.Media;
import com.peldatia.bandpix.features.camera.capture.CameraHelper;
import com.peldatia.bandpix.features.camera.filter.FilterProcessor;
import com.peldatia.bandpix.features.camera.quality.ShotParams;
import com.peldatia.bandpix.features.editor.EditorActivity;
import com.peldatia.stubs.MediaStoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;


/** Runs on the host stand-ins of stubs/host (GPU pass-through, GIF encoder, NV21 compression). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorGifFragmentTest {
    /**
     * Both the NV21 buffers and the ShotParams rectangles use this size, so they must agree.
     */
    private static final int W = 64;
    private static final int H = 48;

    /** Opens the editor on three grey NV21 frames, added to frames as the camera writes them, and waits for its main menu. */
    private static EditorActivity openGifEditor(ArrayList<String> frames) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        for (int i = 0; i < 3; i++) {
            // A grey NV21 preview frame, written as the camera writes its GIF frames.
            byte[] nv21 = new byte[W * H * 3 / 2];
            // Setting every byte to 128 gives mid luma with neutral chroma, a flat grey, so after
            // saving any pixel unlike the background belongs to the caption.
            Arrays.fill(nv21, (byte) 128);
            String path = CameraHelper.createTempFilePath(app);
            try (FileOutputStream out = new FileOutputStream(path)) {
                out.write(nv21);
            }
            frames.add(path);
        }
        // Both rects span the whole W by H frame, in NV21 with the default filter.
        ShotParams params = new ShotParams(new Rect(0, 0, W, H), new Rect(0, 0, W, H), ImageFormat.NV21, 0, 0, false,
                FilterProcessor.FilterType.DEFAULT);

        ConfigurationInfo gles2 = new ConfigurationInfo();
        gles2.reqGlEsVersion = 0x20000;
        Shadows.shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EditorActivity activity = Robolectric.buildActivity(EditorActivity.class,
                EditorActivity.createGifIntent(app, frames, params, false)).setup().get();
        // Polls up to 100 times, about two seconds, for the main menu; unlike the video tests it
        // returns without asserting it.
        for (int i = 0; i < 100 && !activity.isMainMenu(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return activity;
    }

    private static Intent saved(EditorActivity activity) throws Exception {
        // Saving runs off the main thread, so this waits up to 300 rounds, about six seconds. peek
        // leaves the intent queued, and getNextStartedActivity then takes it, or returns null if
        // nothing was started.
        for (int i = 0; i < 300 && Shadows.shadowOf(activity).peekNextStartedActivity() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void memeCaptionIsDrawnOnTheSavedFrames() throws Exception {
        ArrayList<String> frames = new ArrayList<>();
        EditorActivity activity = openGifEditor(frames);

        activity.findViewById(R.id.editor_menu_gif_meme).performClick();
        ShadowLooper.idleMainLooper();
        ((EditText) activity.findViewById(R.id.editor_meme_toptext)).setText("HELLO");
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.done).performClick();
        ShadowLooper.idleMainLooper();

        activity.findViewById(R.id.save).performClick();

        // The saved GIF opens in the media browser; read it back.
        Intent browser = saved(activity);
        // The started intent's "media" extra holds the path of the written GIF.
        File gif = new File(((Media) browser.getParcelableExtra("media")).getPath());
        assertEquals("GIF89a", new String(Files.readAllBytes(gif.toPath()), 0, 6, "US-ASCII"));
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        reader.setInput(ImageIO.createImageInputStream(gif));
        // getNumImages(true) scans the whole stream, so each input frame must come out as exactly
        // one GIF frame.
        assertEquals(frames.size(), reader.getNumImages(true));
        for (int f = 0; f < frames.size(); f++) {
            BufferedImage frame = reader.read(f);
            // The bottom-left pixel serves as the background, since the caption was set as top
            // text.
            int grey = frame.getRGB(0, frame.getHeight() - 1);
            int changed = 0;
            for (int y = 0; y < frame.getHeight(); y++) {
                for (int x = 0; x < frame.getWidth(); x++) {
                    if (frame.getRGB(x, y) != grey) changed++;
                }
            }
            // Each frame is checked on its own and needs more than ten pixels that differ from the
            // background.
            assertTrue("caption pixels on the frame: " + changed, changed > 10);
        }
    }

    @Test
    public void aSaveCancelledFromItsProgressLetsTheNextSaveRun() throws Exception {
        EditorActivity activity = openGifEditor(new ArrayList<>());

        activity.findViewById(R.id.save).performClick();
        ShadowLooper.idleMainLooper();
        // Cancelling the progress dialog is what stops the first save.
        ShadowDialog.getLatestDialog().cancel();
        // The save button takes one tap a second.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        activity.findViewById(R.id.save).performClick();

        // The result is non-null only if the second tap started a save that reached the media
        // browser.
        assertNotNull(saved(activity));
    }
}
