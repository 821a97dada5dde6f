/*
 * Robolectric tests of the camera screen, backed by ShadowCamera, native graphics, a stub
 * MediaStore provider and a StubServer. setUp describes a back camera with id 0 and a front camera
 * with id 1, mounts external storage, and resets CameraHolder's shared instance. openCamera grants
 * the permissions, then runs the main looper and the camera thread in turn until the shutter is
 * enabled. For shots, the tests pass a JPEG of the configured picture size straight to the
 * adapter's picture callback. For GIF frames and video, they use the shadow's preview callback and
 * the metadata retriever shadow. They then check the saved files, the thumbnail strip, the
 * activities started next, and the shutter state.
 */
package com.peldatia.bandpix.features.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.peldatia.bandpix.R;
import com.peldatia.bandpix.features.camera.capture.CameraHelper;
import com.peldatia.bandpix.features.camera.device.CameraAdapter;
import com.peldatia.bandpix.features.camera.device.CameraHolder;
import com.peldatia.bandpix.features.camera.filter.FilterProcessor.FilterType;
import com.peldatia.bandpix.features.camera.view.CameraPreview;
import com.peldatia.bandpix.features.camera.view.ShutterButton;
import com.peldatia.bandpix.features.editor.EditorActivity;
import com.peldatia.bandpix.features.mediaview.MediaBrowserActivity;
import com.peldatia.stubs.MediaStoreProvider;
import com.peldatia.stubs.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The camera screen on Robolectric's camera shadow: a photo from a fed JPEG, and denied permissions. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraActivityTest {

    /**
     * The permissions openCamera grants and the last test reports as all denied.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO};

    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        System.setProperty("bandpix.server", server.baseUrl());
        app = RuntimeEnvironment.getApplication();
        // Registers the stub provider under the MediaStore authority, so the screen's media
        // inserts and the query below both go to it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // Saving into the public DCIM directory expects external storage to be mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // CameraHolder's instance is shared across tests, so releasing it first means each test
        // opens the camera fresh.
        CameraHolder.release();

        // The device: a back camera with auto focus and flash, and a front camera.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // The back camera's orientation is 90, the same rotation that the saved photo's EXIF tag
        // is expected to carry.
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(1, front);
        // Camera 0 gets its supported focus and flash mode lists as raw parameter strings, and is
        // then released so the screen can open it itself.
        Camera camera = Camera.open(0);
        Camera.Parameters parameters = camera.getParameters();
        parameters.set("focus-mode-values", "auto,continuous-picture");
        parameters.set("flash-mode-values", "off,on,auto,torch");
        camera.setParameters(parameters);
        camera.release();
    }

    @After
    public void tearDown() {
        System.clearProperty("bandpix.server");
        server.stop();
    }

    private static void waitFor(BooleanSupplier condition) throws Exception {
        // Up to 250 passes, each sleeping 20 ms of real time and then advancing the main looper's
        // clock by 20 ms. Delayed messages, such as timers, therefore run as well as posted ones.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Runs the camera thread's queue to its end, then the main looper. */
    private static void drainCameraThread() throws Exception {
        CountDownLatch latch = new CountDownLatch(1);
        // The latch is counted down by a task queued after the work already on the camera thread.
        // Waiting for it, with a 10 s limit, lets that earlier work run, and the main looper is
        // then idled to deliver what the work posted back.
        CameraHolder.getInstance().postToCameraThread(latch::countDown);
        assertTrue(latch.await(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(View view, int action) {
        long t = SystemClock.uptimeMillis();
        // Each event is at (5, 5) in the view, and its down time equals its event time.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 5, 5, 0));
    }

    private static void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN);
        touch(view, MotionEvent.ACTION_UP);
    }

    private static byte[] jpeg(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // One opaque colour fills the frame; only the size and the JPEG format matter for the
        // tests.
        bitmap.eraseColor(0xFF3366CC);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** Opens the screen with its permissions granted and waits for the back camera's preview. */
    private ActivityController<CameraActivity> openCamera() throws Exception {
        // Permissions are granted before setup so the screen goes straight to opening the camera.
        shadowOf(app).grantPermissions(PERMISSIONS);
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The main looper runs first, so the camera open that the screen posts is queued before
        // the drain waits on the camera thread.
        drainCameraThread();
        assertTrue(CameraHolder.getInstance().isOpen());
        assertTrue(CameraHolder.getInstance().isBackFacing());
        View shutter = controller.get().findViewById(R.id.btn_shoot);
        // The shutter becomes enabled only once the preview is ready, so later taps have a working
        // camera.
        waitFor(shutter::isEnabled);
        return controller;
    }

    @Test
    public void photoFromTheCameraIsCroppedSavedAndOpensTheMediaBrowser() throws Exception {
        ActivityController<CameraActivity> controller = openCamera();
        CameraActivity activity = controller.get();
        CameraAdapter camera = CameraHolder.getInstance();
        View shutter = activity.findViewById(R.id.btn_shoot);

        // A filter picked from the on-screen list reaches the renderer: the shot's filter step is handed its filter.
        activity.findViewById(R.id.btn_filter).performClick();
        // Filter items are tagged with their FilterType, so a filter is found by its tag.
        activity.findViewById(R.id.view_filter_name).findViewWithTag(FilterType.SHINE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(FilterType.SHINE, ((CameraPreview) activity.findViewById(R.id.camera_preview)).getFilter());

        // 1:1 ratio, then the shutter; the camera delivers its JPEG to the picture callback.
        activity.findViewById(R.id.btn_ratio).performClick();
        tap(shutter);
        shadowOf(Looper.getMainLooper()).idle();
        // The JPEG is built at the picture size the screen configured, the size a real camera
        // would deliver.
        Camera.Size pictureSize = camera.getCamera().getParameters().getPictureSize();
        camera.onPictureTaken(jpeg(pictureSize.width, pictureSize.height), camera.getCamera());

        RecyclerView thumbnails = activity.findViewById(R.id.photo_preview_list);
        // A hidden progress view on the newest thumbnail marks the end of cropping and saving.
        waitFor(() -> {
            View item = thumbnails.getChildAt(0);
            return item != null && item.findViewById(R.id.result_progress_view).getVisibility() != View.VISIBLE;
        });

        // The thumbnail's tag holds the saved file's path.
        String path = (String) thumbnails.getChildAt(0).getTag();
        File photo = new File(path);
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "BANDPIX"), photo.getParentFile());
        assertTrue(photo.getName().matches("BANDPIX_.*\\.jpg"));
        BitmapFactory.Options size = new BitmapFactory.Options();
        // Bounds-only decoding reads the width and height without loading pixels.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, size);
        // Square within a fiftieth of the width: for a photo 1000 wide, the two sides may differ
        // by up to 20 px. The failure message shows the actual size.
        assertTrue(size.outWidth + "x" + size.outHeight, Math.abs(size.outWidth - size.outHeight) <= size.outWidth / 50);
        assertEquals(ExifInterface.ORIENTATION_ROTATE_90, new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
        // Exactly one MediaStore row has this file path as its DATA value, so the photo was
        // registered once.
        try (Cursor c = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=?", new String[]{path}, null)) {
            assertEquals(1, c.getCount());
        }

        assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("GET /appversion"))); // the daily version check

        thumbnails.getChildAt(0).performClick();
        // Tapping a thumbnail starts the media browser, which is read back from the shadow's queue
        // of started activities.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertNotNull(browser);
        assertEquals(MediaBrowserActivity.class.getName(), browser.getComponent().getClassName());

        controller.pause().stop().destroy();
    }

    @Test
    public void aFourthPhotoHeadsTheStripAndTheOldestLeavesIt() throws Exception {
        ActivityController<CameraActivity> controller = openCamera();
        CameraActivity activity = controller.get();
        CameraAdapter camera = CameraHolder.getInstance();
        ShutterButton shutter = activity.findViewById(R.id.btn_shoot);
        RecyclerView thumbnails = activity.findViewById(R.id.photo_preview_list);
        ArrayList<String> shot = new ArrayList<>();

        for (int i = 0; i < 4; i++) {
            // The shutter takes a tap once the last shot has ended.
            waitFor(() -> {
                tap(shutter);
                return !shutter.isReady();
            });
            shadowOf(Looper.getMainLooper()).idle();
            Camera.Size size = camera.getCamera().getParameters().getPictureSize();
            camera.onPictureTaken(jpeg(size.width, size.height), camera.getCamera());
            // Waits for a path not seen before at the head of the strip, with its save finished.
            waitFor(() -> thumbnails.getChildAt(0) != null && !shot.contains(thumbnails.getChildAt(0).getTag())
                    && thumbnails.getChildAt(0).findViewById(R.id.result_progress_view).getVisibility() != View.VISIBLE);
            shot.add((String) thumbnails.getChildAt(0).getTag());
        }

        // Three are kept, newest first: the last of them is the second photo.
        assertEquals(3, thumbnails.getAdapter().getItemCount());
        thumbnails.scrollToPosition(2);
        // One second of looper time lets the scroll settle before the children are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Four shots were taken (indexes 0 to 3) and three are kept, newest first: 3, 2, 1. After
        // scrolling to the end, the last child is therefore shot 1, and shot 0 has left the strip.
        assertEquals(shot.get(1), thumbnails.getChildAt(thumbnails.getChildCount() - 1).getTag());
        controller.pause().stop().destroy();
    }

    @Test
    public void aFailedShotArmsTheShutterAgain() throws Exception {
        ActivityController<CameraActivity> controller = openCamera();
        ShutterButton shutter = controller.get().findViewById(R.id.btn_shoot);
        CameraAdapter camera = CameraHolder.getInstance();

        tap(shutter);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shutter.isReady());
        Camera.Size size = camera.getCamera().getParameters().getPictureSize();
        // The JPEG comes with a null camera, and the shot is expected to fail and arm the shutter
        // again.
        camera.onPictureTaken(jpeg(size.width, size.height), null); // no camera with the picture: the shot fails

        waitFor(shutter::isReady);
        controller.pause().stop().destroy();
    }

    @Test
    public void gifFramesAreCapturedWhileTheShutterIsHeldAndGoToTheEditor() throws Exception {
        ActivityController<CameraActivity> controller = openCamera();
        CameraActivity activity = controller.get();
        Camera camera = CameraHolder.getInstance().getCamera();
        View shutter = activity.findViewById(R.id.btn_shoot);

        ViewGroup modes = activity.findViewById(R.id.layout_camera_mode);
        modes.getChildAt(2).performClick(); // GIF
        touch(shutter, MotionEvent.ACTION_DOWN);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // held: recording starts
        for (int i = 0; i < 3; i++) {
            Thread.sleep(80);
            // 320 * 240 * 3 / 2 = 115200 bytes, the size of one frame at 12 bits per pixel for a
            // 320x240 preview. The real 80 ms sleeps space the three frames out.
            shadowOf(camera).invokePreviewCallback(new byte[320 * 240 * 3 / 2]);
        }
        touch(shutter, MotionEvent.ACTION_UP);
        shadowOf(Looper.getMainLooper()).idle();
        View confirm = activity.findViewById(R.id.btn_gif_confirm);
        // Releasing the shutter in GIF mode shows the confirm button instead of going to the
        // editor directly.
        assertEquals(View.VISIBLE, confirm.getVisibility());

        confirm.performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
        ArrayList<String> frames = editor.getStringArrayListExtra("gif_path_list");
        assertEquals(3, frames.size());
        for (String frame : frames) {
            assertEquals(new File(app.getCacheDir(), "BANDPIXTemp"), new File(frame).getParentFile());
            // Each frame file is the preview buffer written unchanged, 115200 bytes, in the
            // BANDPIXTemp folder of the cache directory.
            assertEquals(320 * 240 * 3 / 2, new File(frame).length());
        }
        controller.pause().stop().destroy();
    }

    @Test
    public void aVideoStopsWhenTheScreenIsLeftAndIsSavedFromTheMinimumLengthOn() throws Exception {
        ActivityController<CameraActivity> controller = openCamera();
        CameraActivity activity = controller.get();
        View shutter = activity.findViewById(R.id.btn_shoot);
        View recordBar = activity.findViewById(R.id.camera_record_layout);
        View recordMark = activity.findViewById(R.id.camera_record_mark);
        // A one-element array lets the lambda below read the file chosen inside the loop.
        File[] videos = new File[1];

        ViewGroup modes = activity.findViewById(R.id.layout_camera_mode);
        modes.getChildAt(1).performClick(); // VIDEO
        // A short take first, stopped by leaving the screen before the minimum length; then a long
        // take that runs to 1600 ms.
        for (boolean longTake : new boolean[]{false, true}) {
            long started = SystemClock.elapsedRealtime();
            tap(shutter);
            assertEquals(View.VISIBLE, recordBar.getVisibility());
            waitFor(() -> recordMark.getVisibility() != View.VISIBLE); // the mark blinks once the recorder runs
            assertTrue(activity.isVideoRecording());
            if (longTake) {
                // What the device's encoders would write, and what its retriever reads back.
                File[] files = new File(CameraHelper.getVideoDirectory()).listFiles((dir, name) -> name.endsWith(".mp4"));
                // Sorted by name, the last .mp4 is taken as the file this take records into.
                Arrays.sort(files);
                videos[0] = files[files.length - 1];
                Files.write(videos[0].toPath(), new byte[]{1, 2, 3});
                ShadowMediaMetadataRetriever.addMetadata(videos[0].getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
                ShadowMediaMetadataRetriever.addMetadata(videos[0].getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "64");
                // A 64x64 video lasting 1600 ms, with one frame at 800000 µs, half the duration.
                ShadowMediaMetadataRetriever.addMetadata(videos[0].getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "1600");
                ShadowMediaMetadataRetriever.addFrame(videos[0].getPath(), 800000, Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));
                // Advances the looper clock by the video's full length, so the take has run past
                // the minimum length when it is stopped.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
            } else {
                assertTrue(SystemClock.elapsedRealtime() - started < 1500); // shorter than a tap may stop
            }
            // Pausing stops the recording, hides the record bar and shows the mode layout again.
            controller.pause();
            assertFalse(activity.isVideoRecording());
            assertEquals(View.GONE, recordBar.getVisibility());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.camera_mode_layout).getVisibility());
            if (!longTake) {
                // Only after the short take is the screen resumed, and the shutter awaited, so the
                // long take can start; the long take ends with the final stop and destroy.
                controller.resume();
                waitFor(shutter::isEnabled);
            }
        }

        // The long take is saved: its thumbnail heads the preview list and it is scanned.
        RecyclerView thumbnails = activity.findViewById(R.id.photo_preview_list);
        // Only the long take is expected to be saved, so its path heads the thumbnail strip.
        waitFor(() -> thumbnails.getChildAt(0) != null && videos[0].getPath().equals(thumbnails.getChildAt(0).getTag()));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(videos[0].getPath()));
        // The screen is already paused by the loop, so the lifecycle continues from stop.
        controller.stop().destroy();
    }

    @Test
    public void deniedPermissionsEndTheScreenWithAToast() {
        // No permissions are granted here; the grant result is handed to the screen directly
        // below.
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();

        int[] denied = new int[PERMISSIONS.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // Every entry in the grant results is PERMISSION_DENIED.
        activity.onRequestPermissionsResult(10, PERMISSIONS, denied);

        assertEquals(app.getString(R.string.camera_essential_permissions_denied), ShadowToast.getTextOfLatestToast());
        // Besides the toast, the screen finishes itself.
        assertTrue(activity.isFinishing());
    }
}
