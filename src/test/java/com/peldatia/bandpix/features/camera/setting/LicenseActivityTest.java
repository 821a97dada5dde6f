/*
 * Confirms the licence screen shows the bundled licence text unchanged. The asset is read straight
 * from the application's assets as UTF-8 and the activity is brought up. The body TextView must
 * then equal the asset character for character and include the Apache License 2.0 notice.
 */
package com.peldatia.bandpix.features.camera.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.TextView;

import com.peldatia.bandpix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class LicenseActivityTest {

    @Test
    public void showsTheLicenceAsset() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String asset;
        try (InputStream in = app.getAssets().open("license/License_NAVER_BandPix_Android.txt")) {
            asset = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }

        // setup() runs create, start and resume, so the body text is filled in before it is read.
        LicenseActivity licence = Robolectric.buildActivity(LicenseActivity.class).setup().get();

        String shown = ((TextView) licence.findViewById(R.id.body)).getText().toString();
        assertEquals(asset, shown);
        assertTrue(shown.contains("Apache License 2.0"));
    }
}
