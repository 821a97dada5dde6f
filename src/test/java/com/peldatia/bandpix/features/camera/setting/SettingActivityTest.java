/*
 * Drives the settings screen against a local StubServer, which each test reaches by putting the
 * stub's base URL in the bandpix.server system property. The test seeds stored tokens that the
 * stub itself issued and then uses the screen, with waitFor bridging background work and the
 * paused main looper. It checks that the mute and photo quality choices carry over into a second
 * instance. Logout must revoke the token on the server, call the disconnect endpoint and switch
 * which of the login and logout rows is shown.
 */
package com.peldatia.bandpix.features.camera.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.peldatia.bandpix.R;
import com.peldatia.bandpix.data.model.AuthResponse;
import com.peldatia.bandpix.data.preferences.AppPreferences;
import com.peldatia.bandpix.features.camera.quality.PictureSizeMode;
import com.peldatia.stubs.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The settings screen against the open API replacement. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private StubServer server;
    private Application app;
    private AppPreferences preferences;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        // tearDown clears this property and stops the server, so the next test starts against its
        // own stub.
        System.setProperty("bandpix.server", server.baseUrl());
        app = RuntimeEnvironment.getApplication();
        preferences = new AppPreferences(app);
    }

    @After
    public void tearDown() {
        System.clearProperty("bandpix.server");
        server.stop();
    }

    /**
     * Polls up to 250 times, about 5 seconds in all. Each round sleeps 20 ms of real time for
     * background threads, then advances the main looper 20 ms to run posted callbacks. The final
     * assert fails the test if the condition never held.
     */
    private static void waitFor(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void choicesPersistAndLogoutClearsTheTokens() throws Exception {
        // The tokens come from the stub so that the server knows the access token and can later
        // drop it from its accessTokens map.
        Map<String, Object> tokens = server.issueTokens("user-1");
        String accessToken = (String) tokens.get("access_token");
        preferences.getAccountPreferences().setAuthResponse(new AuthResponse() {
            @Override public String getAccessToken() { return accessToken; }
            @Override public String getRefreshToken() { return (String) tokens.get("refresh_token"); }
        });

        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity settings = controller.get();
        TextView profileName = settings.findViewById(R.id.txtv_profile_name);
        // The test never sets this name, so seeing it shows the profile was fetched with the
        // stored token.
        waitFor(() -> "Test User".contentEquals(profileName.getText()));

        settings.findViewById(R.id.btn_mute_camera).performClick();
        settings.findViewById(R.id.layout_photo_quality).performClick();
        ListView choices = ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getListView();
        // Row 1 of the quality list is expected to select MEDIUM.
        choices.performItemClick(choices.getAdapter().getView(1, null, choices), 1, 1);
        assertTrue(preferences.getCameraPreferences().isMuteCamera());
        assertEquals(PictureSizeMode.MEDIUM, preferences.getCameraPreferences().getPhotoQuality());
        // The first instance is torn down fully before a second is built, so the second one can
        // only show what was stored.
        controller.pause().stop().destroy();

        // Reopened, the screen shows the stored choices.
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertTrue(((ToggleButton) again.findViewById(R.id.btn_mute_camera)).isChecked());
        assertEquals(app.getString(R.string.photo_quality_medium), ((TextView) again.findViewById(R.id.txtv_photo_quality)).getText().toString());

        again.findViewById(R.id.setting_logout).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Logout counts as finished once the stored access token is empty.
        waitFor(() -> preferences.getAccountPreferences().getAccessToken().isEmpty());

        assertFalse(server.accessTokens.containsKey(accessToken));
        assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("POST /v2/disconnect")));
        assertEquals(View.VISIBLE, again.findViewById(R.id.setting_login).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.setting_logout).getVisibility());
    }
}
