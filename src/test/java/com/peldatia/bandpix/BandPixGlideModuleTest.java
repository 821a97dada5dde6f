/*
 * Robolectric tests, run with native graphics, that images reach their views through Glide from
 * two sources. The first is an album row whose thumbnail is a PNG file in the cache directory. The
 * second is a sticker view whose image is a PNG entry inside a zip placed under band_stickers/7.
 * Each test writes a tiny generated PNG, builds the view through the app's own adapter or
 * provider, then polls until the ImageView holds a drawable.
 */
package com.peldatia.bandpix;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.peldatia.bandpix.features.editor.sticker.BandStickerInfo;
import com.peldatia.bandpix.features.editor.sticker.BandStickerProvider;
import com.peldatia.bandpix.features.mediapicker.AlbumAdapter;
import com.peldatia.bandpix.features.mediapicker.AlbumItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Images reach their views through Glide: a device album's thumbnail file, and a sticker inside a pack zip. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BandPixGlideModuleTest {

    /**
     * Encodes an 8x8 bitmap filled with one colour as PNG bytes, the smallest image that both
     * loads decode.
     */
    private static byte[] png(int color) {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Polls up to 250 times, 20 ms apart (about 5 s), idling the main looper on each pass so that
     * Glide's main-thread delivery of the drawable can run. If no drawable arrives, the test fails
     * with the message.
     */
    private static void awaitImage(ImageView view) throws InterruptedException {
        for (int i = 0; i < 250 && view.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull("no image reached the view", view.getDrawable());
    }

    @Test
    public void albumThumbnailFromLocalFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File photo = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(png(Color.RED));
        }
        ArrayList<AlbumItem> albums = new ArrayList<>();
        // The photo's path is the album's first constructor argument; the row's thumbnail is
        // expected to load from that file.
        albums.add(new AlbumItem(photo.getPath(), "Camera", "1", 1));

        FrameLayout parent = new FrameLayout(app);
        View row = new AlbumAdapter(app, albums).getView(0, null, parent);
        // Measuring and laying out the row gives the ImageView a size, which Glide's view target
        // waits for before it starts the load.
        row.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST));
        row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());

        awaitImage((ImageView) row.findViewById(R.id.albumthumb));
    }

    @Test
    public void stickerFromPackZipEntry() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The 7 in this path matches the 7 passed to BandStickerInfo below, and the entry name
        // 1.png is what the provider's view is expected to find inside the zip.
        File pack = new File(app.getCacheDir(), "band_stickers/7/pack.zip");
        pack.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(pack))) {
            zip.putNextEntry(new ZipEntry("1.png"));
            zip.write(png(Color.BLUE));
            zip.closeEntry();
        }

        View sticker = new BandStickerProvider(app, new BandStickerInfo("pack", 7, 0, -1)).createView(0, 64, 64);

        // The provider's view is cast directly to ImageView, so createView is expected to return
        // the image view itself.
        awaitImage((ImageView) sticker);
    }
}
