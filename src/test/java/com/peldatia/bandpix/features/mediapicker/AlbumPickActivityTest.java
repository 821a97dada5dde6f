/*
 * Checks that the album picker returns the album that was tapped. Three JPEGs are stored in two
 * folders with GalleryFiles.storeJpeg, and waitFor drives the looper until the list has its rows.
 * The row titled Holiday is then clicked and the result's album is checked for its title, count
 * and id.
 */
package com.peldatia.bandpix.features.mediapicker;

import static com.peldatia.bandpix.features.mediapicker.GalleryFiles.storeJpeg;
import static com.peldatia.bandpix.features.mediapicker.GalleryFiles.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import com.peldatia.bandpix.R;
import com.peldatia.stubs.MediaStoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AlbumPickActivityTest {

    @Test
    public void returnsTheAlbumPicked() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The media store provider must exist before storeJpeg adds files to it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        storeJpeg(new File(app.getFilesDir(), "Camera"), "a.jpg");
        storeJpeg(new File(app.getFilesDir(), "Holiday"), "b.jpg");
        storeJpeg(new File(app.getFilesDir(), "Holiday"), "c.jpg");

        Intent intent = AlbumPickActivity.createIntent(app, false);
        AlbumPickActivity activity = Robolectric.buildActivity(AlbumPickActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.albumlist);
        // all photos, then one row per folder
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);

        // populateItems lays the adapter's rows out as children, so their titles can be read by
        // index.
        shadowOf(list).populateItems();
        int holiday = -1;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.albumtitle);
            // holiday stays -1 if no row carries that title.
            if ("Holiday".equals(title.getText().toString())) holiday = i;
        }
        shadowOf(list).performItemClick(holiday);

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        AlbumItem album = shadow.getResultIntent().getParcelableExtra("album");
        assertEquals("Holiday", album.getTitle());
        // Two of the three pictures are in the Holiday folder.
        assertEquals(2, album.getCount());
        // The album id is the decimal hashCode of the folder's full path in lower case, so it
        // depends on the whole path, not just the folder name.
        assertEquals(String.valueOf(new File(app.getFilesDir(), "Holiday").getPath().toLowerCase().hashCode()), album.getId());
    }
}
