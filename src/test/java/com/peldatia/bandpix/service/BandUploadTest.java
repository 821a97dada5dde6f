/*
 * End-to-end upload tests: BandUploadActivity sends work through TaskService to a StubServer
 * started for each test. setUp stores tokens that the server issued for "user-1" and a saved band
 * and album, and keeps that album so tests can read the photos that arrived. upload presses save,
 * then runStartedServices feeds every queued start intent into one TaskService instance kept for
 * the whole test. waitFor polls for results while background threads and main-looper posts run.
 * tearDown clears the server URL property and stops the server.
 */
package com.peldatia.bandpix.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Parcel;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.peldatia.bandpix.R;
import com.peldatia.bandpix.data.model.AuthResponse;
import com.peldatia.bandpix.data.preferences.AppPreferences;
import com.peldatia.bandpix.features.bandlist.BandUploadActivity;
import com.peldatia.stubs.MediaHostHandler;
import com.peldatia.stubs.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

/** Pictures and a video sent from BandUploadActivity through TaskService to the band album. */
@RunWith(RobolectricTestRunner.class)
public class BandUploadTest {

    private StubServer server;
    private MediaHostHandler mediaHost;
    private Application app;
    private StubServer.Album album;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        mediaHost = MediaHostHandler.of(server);
        // The server's base URL goes into the "bandpix.server" system property; tearDown clears it
        // so later tests do not see it.
        System.setProperty("bandpix.server", server.baseUrl());
        app = RuntimeEnvironment.getApplication();
        AppPreferences.AccountPreferences account = new AppPreferences(app).getAccountPreferences();
        // The issued tokens are turned to JSON and back to convert the server's object into
        // AuthResponse.
        account.setAuthResponse(StubServer.GSON.fromJson(StubServer.GSON.toJson(server.issueTokens("user-1")), AuthResponse.class));
        account.saveBandAlbum("band-1", "Family", "album-1", "Holiday", null);
        // Photos the server accepts for the saved band and album appear in this album's photo
        // list.
        album = server.bands.get("band-1").albums.get("album-1");
    }

    @After
    public void tearDown() {
        ShadowLooper.idleMainLooper(); // lets click debouncing re-enable itself before the next test
        System.clearProperty("bandpix.server");
        server.stop();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The loop runs at most 3,000 rounds, each idling the main looper and sleeping 10 ms, so
        // it lasts about 30 seconds at most.
        for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
            // Idling runs work posted to the main thread, such as notification updates, while
            // uploads proceed on other threads.
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // If the condition never became true, the test fails here.
        assertTrue(condition.getAsBoolean());
    }

    private File picture(String name, int width, int height, Bitmap.CompressFormat format) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        int[] pixels = new int[width * height];
        // Seeding with the width makes each picture size give the same pixels on every run.
        Random random = new Random(width);
        // The OR sets the alpha byte to 0xff, so every pixel is opaque. Random pixels barely
        // compress, which is why the 2400 by 1600 PNG passes 10 MiB.
        for (int i = 0; i < pixels.length; i++) pixels[i] = 0xff000000 | random.nextInt();
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        File file = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The quality value matters only for JPEG; PNG is lossless.
            bitmap.compress(format, 90, out);
        }
        return file;
    }

    /** Opens BandUploadActivity with a saved band, presses save and runs the service intents it sends. */
    private void upload(String[] photos, String[] videos) {
        BandUploadActivity activity = Robolectric.buildActivity(BandUploadActivity.class,
                BandUploadActivity.createIntent(app, photos, videos)).setup().get();
        // The dialog must be visible, because a band and album are already saved.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.dialog).getVisibility());
        activity.findViewById(R.id.band_popup_save).performClick();
        runStartedServices();
    }

    /**
     * The service is created lazily on first use and kept, so later intents in the same test reach
     * the same instance.
     */
    private TaskService service;

    /** Hands the started-service intents to the one running TaskService, as the system does. */
    private void runStartedServices() {
        if (service == null) service = Robolectric.buildService(TaskService.class).create().get();
        // Each getNextStartedService call takes the next queued intent, so the loop drains the
        // queue in order.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            service.onStartCommand(intent, 0, 1);
        }
    }

    private byte[] stored(StubServer.Photo photo) {
        // Files on the media host are keyed by the text after the last '/' in the photo's URL.
        return mediaHost.files.get(photo.url.substring(photo.url.lastIndexOf('/') + 1)).data;
    }

    private Notification notification() {
        // Upload progress and results are read from the notification with id 1; this returns null
        // when none is posted.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    @Test
    public void uploadsTwoPicturesAndAVideoIntoTheSavedAlbum() throws Exception {
        File small = picture("small.jpg", 640, 480, Bitmap.CompressFormat.JPEG);
        File other = picture("other.png", 300, 400, Bitmap.CompressFormat.PNG);
        File video = new File(app.getFilesDir(), "clip.mp4");
        // The video is 6 * 1024 * 1024 = 6,291,456 bytes, over 5 MiB.
        byte[] videoBytes = new byte[6 * 1024 * 1024]; // over 5 MiB: sent in chunks
        new Random(1).nextBytes(videoBytes);
        Files.write(video.toPath(), videoBytes);
        // Robolectric's metadata retriever reports the size 640 by 360 for this path, since the
        // bytes are random and decode to no real video.
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");

        upload(new String[]{small.getPath(), other.getPath()}, new String[]{video.getPath()});

        // Both conditions are needed: three photos in the album, and the completion text in the
        // notification.
        waitFor(() -> album.photos.size() == 3
                && app.getString(R.string.sos_upload_complete).equals(notification().extras.getString(Notification.EXTRA_TEXT)));
        List<StubServer.Photo> photos = album.photos;
        // Photos are expected in the album in the same order as the files given to upload.
        assertArrayEquals(Files.readAllBytes(small.toPath()), stored(photos.get(0)));
        assertEquals(640, photos.get(0).width);
        assertArrayEquals(Files.readAllBytes(other.toPath()), stored(photos.get(1)));
        assertEquals(400, photos.get(1).height);
        assertTrue(photos.get(2).video);
        assertEquals(360, photos.get(2).height);
        assertArrayEquals(videoBytes, stored(photos.get(2)));
        assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("POST /ud/video/prepare")));
        // At 6 MiB the video needs at least two chunk requests after the prepare request.
        assertTrue(server.requests.stream().filter(r -> r.startsWith("POST /ud/video/cupload")).count() >= 2);
    }

    @Test
    public void refusedUploadOffersRetryWhichThenSucceeds() throws Exception {
        File picture = picture("one.jpg", 320, 240, Bitmap.CompressFormat.JPEG);
        // With uploads refused, the task fails and leaves the failure notification.
        mediaHost.refuseUploads(true);
        upload(new String[]{picture.getPath()}, null);

        waitFor(() -> notification() != null
                && app.getString(R.string.notification_upload_fail).equals(notification().extras.getString(Notification.EXTRA_TEXT)));
        // The failed attempt must not have added anything to the album.
        assertTrue(album.photos.isEmpty());

        // tapping the failed notification asks whether to retry; yes sends the task again
        mediaHost.refuseUploads(false);
        tapNotificationAndAnswerYes();

        waitFor(() -> album.photos.size() == 1);
        assertArrayEquals(Files.readAllBytes(picture.toPath()), stored(album.photos.get(0)));
    }

    @Test
    public void retryAfterTheBandRefusedThePostPublishesTheUploadedPicture() throws Exception {
        File picture = picture("one.jpg", 320, 240, Bitmap.CompressFormat.JPEG);
        List<String> members = server.bands.get("band-1").members;
        members.remove("user-1"); // the file uploads; posting it to the band fails
        upload(new String[]{picture.getPath()}, null);
        waitFor(() -> notification() != null
                && app.getString(R.string.notification_upload_fail).equals(notification().extras.getString(Notification.EXTRA_TEXT)));

        // the retried task comes from a parcel that carries the uploaded file
        members.add("user-1");
        tapNotificationAndAnswerYes();

        waitFor(() -> album.photos.size() == 1);
        // A width of 320 shows the retried task published this picture.
        assertEquals(320, album.photos.get(0).width);
        // One stored file means the retry reused the file that was already uploaded instead of
        // sending it again.
        assertEquals(1, mediaHost.files.size());
    }

    @Test
    public void aPictureOver10MiBIsSentResized() throws Exception {
        File big = picture("big.png", 2400, 1600, Bitmap.CompressFormat.PNG); // random pixels
        // The precondition checks that the random PNG really is over 10 MiB.
        assertTrue(big.length() > 10 * 1024 * 1024);
        upload(new String[]{big.getPath()}, null);

        waitFor(() -> album.photos.size() == 1);
        StubServer.Photo photo = album.photos.get(0);
        // The picture arrives scaled down to 1920 pixels wide, from 2400.
        assertEquals(1920, photo.width);
        // The stored file must be smaller than the source.
        assertTrue(stored(photo).length < big.length());
    }

    /** Taps the notification and answers yes in the dialog it opens, which sends the service its intent. */
    private void tapNotificationAndAnswerYes() {
        // This is the intent that the notification's pending intent would deliver.
        Intent tapped = shadowOf(notification().contentIntent).getSavedIntent();
        // the system hands a pending intent's extras on parcelled
        Parcel parcel = Parcel.obtain();
        tapped.writeToParcel(parcel, 0);
        // The parcel is rewound to its start before reading the intent back; otherwise reading
        // would begin at its end.
        parcel.setDataPosition(0);
        // The dialog activity is built from the copy made through the parcel.
        Robolectric.buildActivity(TaskService.DialogActivity.class, Intent.CREATOR.createFromParcel(parcel)).setup();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the yes answer post the service start.
        ShadowLooper.idleMainLooper();
        runStartedServices();
    }

    private File video(int bytes) throws Exception {
        // The file name carries the size; for example, video(1024) writes "clip1024.mp4" filled
        // with zero bytes.
        File video = new File(app.getFilesDir(), "clip" + bytes + ".mp4");
        Files.write(video.toPath(), new byte[bytes]);
        // The retriever is given a size of 640 by 360 for this path, since the zero bytes hold no
        // real video.
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
        return video;
    }

    @Test
    public void refusedVideoUploadFailsAndALaterUploadStillRuns() throws Exception {
        mediaHost.refuseUploads(true);
        upload(null, new String[]{video(1024).getPath()});
        waitFor(() -> notification() != null
                && app.getString(R.string.notification_upload_fail).equals(notification().extras.getString(Notification.EXTRA_TEXT)));

        // the next upload shares the notification's one-task queue
        mediaHost.refuseUploads(false);
        // If the failed video blocked the queue, this picture would never reach the album.
        upload(new String[]{picture("one.jpg", 32, 24, Bitmap.CompressFormat.JPEG).getPath()}, null);
        waitFor(() -> album.photos.size() == 1);
    }

    /** Cancels through the uploading notification while the host refuses, then lets the host take uploads again. */
    private void cancelWhileRefused(String[] photos, String[] videos) throws Exception {
        mediaHost.refuseUploads(true);
        upload(photos, videos);
        // The cancel only happens once an upload request has reached the server.
        waitFor(() -> server.requests.stream().anyMatch(r -> r.startsWith("POST /ud/")));
        // At this point the notification is the uploading one, so yes cancels the task.
        tapNotificationAndAnswerYes();
        mediaHost.refuseUploads(false);

        Thread.sleep(6000); // past the upload core's retries
        // Nothing may reach the host after the refusals end, and the notification must be gone.
        assertTrue(mediaHost.files.isEmpty());
        assertNull(notification());
    }

    @Test
    public void cancellingAPictureUploadStopsItsRetries() throws Exception {
        cancelWhileRefused(new String[]{picture("one.jpg", 32, 24, Bitmap.CompressFormat.JPEG).getPath()}, null);
    }

    @Test
    public void cancellingAVideoUploadStopsItsRetries() throws Exception {
        cancelWhileRefused(null, new String[]{video(1024).getPath()});
    }
}
