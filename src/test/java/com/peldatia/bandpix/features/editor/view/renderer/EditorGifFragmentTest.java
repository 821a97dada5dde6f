package com.peldatia.bandpix.features.editor.view.renderer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.provider.MediaStore;
import android.widget.EditText;

import com.peldatia.bandpix.R;
import com.peldatia.bandpix.features.camera.capture.CameraHelper;
import com.peldatia.bandpix.features.camera.filter.FilterProcessor;
import com.peldatia.bandpix.features.camera.quality.ShotParams;
import com.peldatia.bandpix.features.editor.EditorActivity;
import com.peldatia.stubs.MediaStoreProvider;
import com.waynejo.androidndkgif.GifEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;


/**
 * The GIF encoder's native library exists only on devices: the encoder shadow below keeps the frames.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = {"com.waynejo.androidndkgif"}, shadows = {EditorGifFragmentTest.DeviceGifEncoder.class})
public class EditorGifFragmentTest {
    private static final int W = 64;
    private static final int H = 48;

    @Test
    public void memeCaptionIsDrawnOnTheSavedFrames() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        ArrayList<String> frames = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // A grey preview frame, written as the camera writes its GIF frames (in a JPEG preview
            // format: the host's YuvImage can't encode NV21).
            Bitmap grey = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
            grey.eraseColor(Color.GRAY);
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            grey.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
            String path = CameraHelper.createTempFilePath(app);
            try (FileOutputStream out = new FileOutputStream(path)) {
                out.write(jpeg.toByteArray());
            }
            frames.add(path);
        }
        ShotParams params = new ShotParams(new Rect(0, 0, W, H), new Rect(0, 0, W, H), ImageFormat.JPEG, 0, 0, false,
                FilterProcessor.FilterType.DEFAULT);

        ConfigurationInfo gles2 = new ConfigurationInfo();
        gles2.reqGlEsVersion = 0x20000;
        Shadows.shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EditorActivity activity = Robolectric.buildActivity(EditorActivity.class,
                EditorActivity.createGifIntent(app, frames, params, false)).setup().get();
        for (int i = 0; i < 100 && !activity.isMainMenu(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }

        activity.findViewById(R.id.editor_menu_gif_meme).performClick();
        ShadowLooper.idleMainLooper();
        ((EditText) activity.findViewById(R.id.editor_meme_toptext)).setText("HELLO");
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.done).performClick();
        ShadowLooper.idleMainLooper();

        DeviceGifEncoder.frames.clear();
        activity.findViewById(R.id.save).performClick();
        for (int i = 0; i < 200 && DeviceGifEncoder.frames.size() < frames.size(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }

        for (int i = 0; i < 100 && Shadows.shadowOf(activity).peekNextStartedActivity() == null && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }

        assertEquals(frames.size(), DeviceGifEncoder.frames.size());
        assertTrue(Shadows.shadowOf(activity).peekNextStartedActivity() != null || activity.isFinishing());
        for (Bitmap frame : DeviceGifEncoder.frames) {
            int grey = frame.getPixel(0, frame.getHeight() - 1);
            int changed = 0;
            for (int y = 0; y < frame.getHeight(); y++) {
                for (int x = 0; x < frame.getWidth(); x++) {
                    if (frame.getPixel(x, y) != grey) changed++;
                }
            }
            assertTrue("caption pixels on the frame: " + changed, changed > 10);
        }
    }

    @Implements(GifEncoder.class)
    public static class DeviceGifEncoder {
        static final List<Bitmap> frames = new ArrayList<>();

        @Implementation
        protected static void __staticInitializer__() {
        }

        @Implementation
        protected long nativeInit(int width, int height, String path, int encodingType, int threadCount) {
            return 1;
        }

        @Implementation
        protected boolean nativeEncodeFrame(long handle, Bitmap frame, int delayMs) {
            frames.add(frame.copy(Bitmap.Config.ARGB_8888, false));
            return true;
        }

        @Implementation
        protected void nativeClose(long handle) {
        }
    }
}
