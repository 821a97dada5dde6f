package com.peldatia.bandpix;

import android.content.Intent;
import android.os.Looper;

import com.peldatia.bandpix.data.AuthException;
import com.peldatia.bandpix.features.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An auth error posted on the app's bus opens the login screen in a new task. */
@RunWith(RobolectricTestRunner.class)
public class BandPixApplicationTest {

    @Test
    public void authErrorOnBusOpensLogin() throws Exception {
        BandPixApplication app = (BandPixApplication) RuntimeEnvironment.getApplication();
        app.dataComponent.post(new AuthException());

        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
