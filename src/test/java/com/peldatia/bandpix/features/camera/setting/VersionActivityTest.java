/*
 * Checks the version screen against a local StubServer, reached through the bandpix.server system
 * property. openAndWaitForTheServer builds the activity, waits for its GET /appversion request,
 * and then gives the reply time to reach the main looper. The tests then compare the shown
 * versions and the market button against the version the stub reports.
 */
package com.peldatia.bandpix.features.camera.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.peldatia.bandpix.R;
import com.peldatia.stubs.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The version screen against the core API replacement. */
@RunWith(RobolectricTestRunner.class)
public class VersionActivityTest {

    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        System.setProperty("bandpix.server", server.baseUrl());
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        System.clearProperty("bandpix.server");
        server.stop();
    }

    private VersionActivity openAndWaitForTheServer() throws Exception {
        VersionActivity version = Robolectric.buildActivity(VersionActivity.class).setup().get();
        // Waits up to 250 × 20 ms for the request to appear, then a fixed 200 ms for the response,
        // then 100 ms of main-looper time to run its callbacks. If the request never arrives, the
        // loop simply ends and the assertions fail.
        for (int i = 0; i < 250 && server.requests.stream().noneMatch(r -> r.startsWith("GET /appversion")); i++) {
            Thread.sleep(20);
        }
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return version;
    }

    @Test
    public void showsTheServersNewerVersionAndTheMarketButton() throws Exception {
        // 1.10.0 must count as newer than the app's 1.4.8. The screen is therefore expected to
        // compare version numbers as numbers, not as text, since as text '1' sorts before '4'.
        server.latestVersion = "1.10.0";

        VersionActivity version = openAndWaitForTheServer();

        TextView latest = version.findViewById(R.id.latest_version);
        assertEquals(View.VISIBLE, latest.getVisibility());
        assertEquals(app.getString(R.string.setting_version_latest) + " 1.10.0", latest.getText().toString());
        version.findViewById(R.id.btn_goto_market).performClick();
        Intent market = shadowOf(version).getNextStartedActivity();
        assertEquals("market://details?id=com.peldatia.bandpix", market.getDataString());
    }

    @Test
    public void theSameVersionShowsNoUpdate() throws Exception {
        VersionActivity version = openAndWaitForTheServer();

        // With latestVersion left as the stub sets it, the reply must not count as newer than the
        // running 1.4.8.
        assertTrue(((TextView) version.findViewById(R.id.current_version)).getText().toString().endsWith(" 1.4.8"));
        assertEquals(View.GONE, version.findViewById(R.id.latest_version).getVisibility());
        assertEquals(View.GONE, version.findViewById(R.id.btn_goto_market).getVisibility());
    }
}
