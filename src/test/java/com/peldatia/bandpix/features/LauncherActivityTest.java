/*
 * Robolectric tests that the launcher activity finishes itself and starts one activity, chosen by
 * what the account preferences hold: LoginActivity when nothing is stored, CameraActivity once an
 * AuthResponse has been saved.
 */
package com.peldatia.bandpix.features;

import android.app.Application;
import android.content.Intent;

import com.google.gson.Gson;
import com.peldatia.bandpix.BandPixApplication;
import com.peldatia.bandpix.data.model.AuthResponse;
import com.peldatia.bandpix.data.preferences.AppPreferences;
import com.peldatia.bandpix.features.camera.CameraActivity;
import com.peldatia.bandpix.features.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher routes by the stored token: none opens the login screen, one opens the camera. */
@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    private Intent launch() {
        // setup runs the activity through create, start and resume, so its routing decision has
        // been made when this returns.
        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup();
        assertTrue(controller.get().isFinishing());
        return shadowOf(controller.get()).getNextStartedActivity();
    }

    @Test
    public void withoutTokenOpensLogin() {
        // Confirms that Robolectric created the manifest's application class, so the launcher runs
        // with the app's own setup.
        assertTrue(RuntimeEnvironment.getApplication() instanceof BandPixApplication);
        assertEquals(LoginActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void withStoredTokenOpensCamera() {
        Application app = RuntimeEnvironment.getApplication();
        // Parsed with Gson from JSON field names, as a server reply would be, so the response
        // fills the same fields the app reads.
        AuthResponse auth = new Gson().fromJson("{\"access_token\":\"token-1\",\"refresh_token\":\"refresh-1\",\"expire_in\":3600}", AuthResponse.class);
        // Stored before the launcher is built, because the launcher reads the preferences while it
        // starts.
        new AppPreferences(app).getAccountPreferences().setAuthResponse(auth);

        assertEquals(CameraActivity.class.getName(), launch().getComponent().getClassName());
    }
}
