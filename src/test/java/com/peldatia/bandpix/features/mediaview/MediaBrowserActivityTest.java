/*
 * Robolectric tests of MediaBrowserActivity, paging through media that MediaSaver.loadMedias reads
 * back from MediaStoreProvider. There is no @Before here: each test registers the provider itself
 * before storing files. Each test passes the loaded list and a start position to createIntent,
 * then moves the ViewPager or presses the toolbar's delete button. The checks cover the pager's
 * count and current page, the started editor intent, the page images and the store contents.
 */
package com.peldatia.bandpix.features.mediaview;

import static com.peldatia.bandpix.features.mediapicker.GalleryFiles.storeJpeg;
import static com.peldatia.bandpix.features.mediapicker.GalleryFiles.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.peldatia.bandpix.R;
import com.peldatia.bandpix.data.model.Media;
import com.peldatia.bandpix.features.editor.EditorActivity;
import com.peldatia.bandpix.features.mediapicker.AlbumItem;
import com.peldatia.stubs.MediaStoreProvider;
import com.peldatia.util.MediaSaver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.stream.IntStream;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class MediaBrowserActivityTest {

    @Test
    public void pagesToTheSecondItemAndEditsItThenShowsAGif() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The provider must be registered before any file is saved, because MediaSaver.save and
        // loadMedias go through the store.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        File dir = new File(app.getFilesDir(), "DCIM");
        storeJpeg(dir, "one.jpg");
        storeJpeg(dir, "two.jpg");
        // The 8 by 8 image holds 64 pixels.
        BufferedImage red = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        // Each i from 0 to 63 maps to x = i % 8 and y = i / 8; for example, i = 9 gives (1, 1).
        // Every pixel is set to red.
        for (int i = 0; i < 64; i++) red.setRGB(i % 8, i / 8, Color.RED);
        File gif = new File(dir, "three.gif");
        // ImageIO encodes the GIF on the JVM, so the file exists before it is registered in the
        // store.
        ImageIO.write(red, "gif", gif);
        MediaSaver.save(app, gif, MediaSaver.FORMAT.GIF);
        // Pager pages follow this list's order, so indices taken from it name pages.
        ArrayList<Media> medias = MediaSaver.loadMedias(app, null, false);

        // The browser starts on page 0, the first item of the full list.
        Intent intent = MediaBrowserActivity.createIntent(app, new AlbumItem("All"), medias.get(0), 0, medias);
        MediaBrowserActivity activity = Robolectric.buildActivity(MediaBrowserActivity.class, intent).setup().get();
        ViewPager pager = activity.findViewById(R.id.photo_pager);
        pager.setCurrentItem(1);
        // The page offers editing once its image is shown.
        View edit = activity.findViewById(R.id.btn_layout_edit);
        // Editing becomes enabled only once the new page's image is shown, so this waits instead
        // of clicking at once.
        waitFor(edit::isEnabled);

        edit.performClick();
        ShadowLooper.idleMainLooper();

        // The click must have started the editor, with the shown item passed as the "media" extra.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(medias.get(1), started.getParcelableExtra("media"));

        // The GIF's page shows its frame, decoded by the GIF decoder; it offers no editing.
        pager.setCurrentItem(medias.indexOf(new Media(gif.getPath())));
        // The pager can hold neighbouring pages as children, and child index is not page index. So
        // any child whose image is a bitmap with a red pixel at (0, 0) counts, while editing must
        // also be disabled.
        waitFor(() -> !edit.isEnabled() && IntStream.range(0, pager.getChildCount()).anyMatch(i -> {
            ImageView image = pager.getChildAt(i).findViewById(R.id.photo_imageview);
            return image.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0) == Color.RED;
        }));
    }

    @Test
    public void deletingTheLastPageShowsTheOneBeforeIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        File dir = new File(app.getFilesDir(), "DCIM");
        storeJpeg(dir, "one.jpg");
        storeJpeg(dir, "two.jpg");
        ArrayList<Media> medias = MediaSaver.loadMedias(app, null, false);

        // The browser starts at index 1, the last of the two pages.
        Intent intent = MediaBrowserActivity.createIntent(app, new AlbumItem("All"), medias.get(1), 1, medias);
        MediaBrowserActivity activity = Robolectric.buildActivity(MediaBrowserActivity.class, intent).setup().get();
        // Delete is the toolbar's next-to-last button, before share.
        ViewGroup toolbar = activity.findViewById(R.id.back_toolbar_root);
        toolbar.getChildAt(toolbar.getChildCount() - 2).performClick();
        // Idling lets the delete click open its confirmation dialog.
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the confirmed delete and the pager update.
        ShadowLooper.idleMainLooper();

        ViewPager pager = activity.findViewById(R.id.photo_pager);
        // One page is left, and the current page moves back to index 0.
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        // The store is updated asynchronously, so this waits until the deleted item is gone.
        waitFor(() -> !MediaSaver.loadMedias(app, null, false).contains(medias.get(1)));
    }

    // Leaving the video page waits for its GL clear. A hang there is cut by the timeout's
    // interrupt, which the page swallows, so the time the swipe took tells of it.
    @Test(timeout = 30000)
    public void opensBesideAVideoLeavesItAndDeletesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        File dir = new File(app.getFilesDir(), "DCIM");
        File jpeg = storeJpeg(dir, "one.jpg");
        File clip = new File(dir, "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(clip)) {
            // Only a short stub file is written; it is registered as MP4 below.
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        MediaSaver.save(app, clip, MediaSaver.FORMAT.MP4);
        ArrayList<Media> medias = MediaSaver.loadMedias(app, null, false);
        // Both positions are looked up in the loaded list, because the order of the picture and
        // the video is not assumed.
        int picture = medias.indexOf(new Media(jpeg.getPath()));
        int video = medias.indexOf(new Media(clip.getPath()));

        // The browser opens on the picture, with the video as the neighbour page.
        Intent intent = MediaBrowserActivity.createIntent(app, new AlbumItem("All"), medias.get(picture), picture, medias);
        MediaBrowserActivity activity = Robolectric.buildActivity(MediaBrowserActivity.class, intent).setup().get();
        ViewPager pager = activity.findViewById(R.id.photo_pager);
        // Moving to the video page creates it; the idle below lets its setup run.
        pager.setCurrentItem(video);
        ShadowLooper.idleMainLooper();
        // The timing covers just the swipe away from the video, which must finish within 10
        // seconds, well inside the 30 second test timeout.
        long start = System.nanoTime();
        pager.setCurrentItem(picture);
        assertTrue("leaving the video page hung", System.nanoTime() - start < TimeUnit.SECONDS.toNanos(10));

        // Back on the video page, delete it.
        pager.setCurrentItem(video);
        // Idling settles the video page before the toolbar is used.
        ShadowLooper.idleMainLooper();
        ViewGroup toolbar = activity.findViewById(R.id.back_toolbar_root);
        toolbar.getChildAt(toolbar.getChildCount() - 2).performClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // Deleting the video leaves only the picture page, at index 0.
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        // The store must finally hold just the picture.
        waitFor(() -> MediaSaver.loadMedias(app, null, false).equals(Collections.singletonList(medias.get(picture))));
    }

    @Test
    public void picturesAddedAfterTheAlbumWasEmptiedAreShown() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        File dir = new File(app.getFilesDir(), "DCIM");
        storeJpeg(dir, "one.jpg");
        ArrayList<Media> medias = MediaSaver.loadMedias(app, null, false);
        ActivityController<MediaBrowserActivity> controller = Robolectric.buildActivity(MediaBrowserActivity.class,
                MediaBrowserActivity.createIntent(app, new AlbumItem("All"), medias.get(0), 0, medias)).setup();
        MediaBrowserActivity activity = controller.get();
        ViewGroup toolbar = activity.findViewById(R.id.back_toolbar_root);
        toolbar.getChildAt(toolbar.getChildCount() - 2).performClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The wait ensures the album is empty in the store before a new picture is added.
        waitFor(() -> MediaSaver.loadMedias(app, null, false).isEmpty());

        storeJpeg(dir, "two.jpg"); // the observer flags a reload for the next start
        // Going through stop and restart drives the same path as leaving the app and coming back.
        controller.pause().stop().restart().resume();
        ViewPager pager = activity.findViewById(R.id.photo_pager);
        // The reloaded pager must show the new picture.
        waitFor(() -> pager.getAdapter().getCount() == 1);
        // With one item shown, the empty-album image must not be visible.
        assertNotEquals(View.VISIBLE, activity.findViewById(R.id.imgv_photo_browser_no_item).getVisibility());
    }
}
