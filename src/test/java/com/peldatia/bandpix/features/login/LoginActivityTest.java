/*
 * Runs the login flow from the launcher through the web sign-in page against a local StubServer.
 * signInThroughWeb goes from the launcher to the login screen to BandWebLoginActivity. It fetches
 * the authorize page without following redirects to get the redirect, hands that to the page's
 * WebViewClient and passes the web activity's result back to the login screen. setUp points the
 * app at the server through the bandpix.server system property; tearDown clears it and stops the
 * server.
 */
package com.peldatia.bandpix.features.login;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.peldatia.bandpix.R;
import com.peldatia.bandpix.data.preferences.AppPreferences;
import com.peldatia.bandpix.features.LauncherActivity;
import com.peldatia.bandpix.features.camera.CameraActivity;
import com.peldatia.stubs.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Logging in from the launcher through the web sign-in fallback against StubServer. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take any free port, and baseUrl reports the one it chose.
        server = StubServer.start(0);
        System.setProperty("bandpix.server", server.baseUrl());
        app = RuntimeEnvironment.getApplication();
        // With checkActivities on, starting an activity that nothing resolves throws instead of
        // passing silently.
        shadowOf(app).checkActivities(true); // the band app is not installed
    }

    @After
    public void tearDown() {
        System.clearProperty("bandpix.server");
        server.stop();
    }

    /**
     * Launcher with no token -> login screen -> login button -> web sign-in page; the browser's
     * redirect from the sign-in stand-in's authorize page is handed to the page's WebViewClient.
     * Returns the login screen with the web page's result delivered.
     */
    private LoginActivity signInThroughWeb(boolean codeRefused) throws Exception {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Intent toLogin = shadowOf(launcher).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();

        login.findViewById(R.id.btn_login).performClick();
        ShadowActivity.IntentForResult toWeb = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(BandWebLoginActivity.class.getName(), toWeb.intent.getComponent().getClassName());
        BandWebLoginActivity web = Robolectric.buildActivity(BandWebLoginActivity.class, toWeb.intent).setup().get();

        WebView webView = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        String page = shadowOf(webView).getLastLoadedUrl();
        assertTrue(page, page.startsWith(server.baseUrl() + "/oauth2/authorize"));
        // Tabs, newlines and carriage returns are stripped from the page URL before it is
        // requested.
        HttpURLConnection c = (HttpURLConnection) new URL(page.replaceAll("[\\t\\n\\r]", "")).openConnection();
        // The redirect is not followed, so the Location header, which holds the callback with its
        // code, can be read.
        c.setInstanceFollowRedirects(false);
        String redirect = c.getHeaderField("Location");
        // Clearing the codes after the redirect has been issued leaves the code in the redirect
        // with nothing to exchange against.
        if (codeRefused) server.codes.clear(); // the code is gone on the server before it is exchanged
        // A true return means the client handled the redirect itself instead of letting the
        // WebView load it.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirect));

        assertTrue(web.isFinishing());
        assertEquals(1000, shadowOf(web).getResultCode());
        assertEquals(Uri.parse(redirect).getQueryParameter("code"), shadowOf(web).getResultIntent().getStringExtra("code"));
        // The web page's result goes to the login screen as a result for the intent that started
        // it.
        shadowOf(login).receiveResult(toWeb.intent, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
        // The code exchange answers off the main thread; the loop ends once the login screen
        // finishes or shows a toast, after at most 100 rounds.
        for (int i = 0; i < 100 && !login.isFinishing() && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return login;
    }

    @Test
    public void webLoginStoresTokenAndOpensCamera() throws Exception {
        LoginActivity login = signInThroughWeb(false);

        String token = new AppPreferences(app).getAccountPreferences().getAccessToken();
        // The stored token must be one the server issued.
        assertTrue(server.accessTokens.containsKey(token));
        assertTrue(login.isFinishing());
        assertEquals(CameraActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedCodeStoresNothingAndStays() throws Exception {
        LoginActivity login = signInThroughWeb(true);

        // An empty token means nothing was stored.
        assertEquals("", new AppPreferences(app).getAccountPreferences().getAccessToken());
        assertFalse(login.isFinishing());
        // nothing started after the web sign-in page
        assertEquals(BandWebLoginActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(app.getString(R.string.band_pick_network_error), ShadowToast.getTextOfLatestToast());
    }
}
