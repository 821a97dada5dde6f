/*
 * Robolectric tests of the repository's network flow against a StubServer started on a free port
 * for each test. The server's URL goes into the bandpix.server property before the repository is
 * taken from the application's component, and it is cleared again afterwards. Each test first
 * signs in with a code taken from the stub's authorize redirect. One test drops the server's
 * access tokens to force a 401 and checks that the repository refreshes once and retries. The
 * other also drops refresh tokens, so the refresh is refused.
 */
package com.peldatia.bandpix.data;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;

import com.peldatia.bandpix.BandPixApplication;
import com.peldatia.bandpix.data.model.AuthResponse;
import com.peldatia.bandpix.data.preferences.AppPreferences;
import com.peldatia.bandpix.data.remote.HttpResponseException;
import com.peldatia.bandpix.features.bandlist.model.BandInfo;
import com.peldatia.bandpix.features.login.LoginActivity;
import com.peldatia.stubs.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's own clients (AuthApi, BandOpenApi through BandPixRepository) against StubServer. */
@RunWith(RobolectricTestRunner.class)
public class BandPixRepositoryTest {

    private StubServer server;
    private BandPixRepository repository;
    private AppPreferences preferences;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        System.setProperty("bandpix.server", server.baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        repository = BandPixApplication.from(app).getComponent().getDataRepository();
        preferences = new AppPreferences(app);
    }

    @After
    public void tearDown() {
        // Clearing the property keeps later tests from picking up the URL of a server that is
        // about to stop.
        System.clearProperty("bandpix.server");
        server.stop();
    }

    /** The code a signed-in browser gets from the authorize page's redirect. */
    private String authorizationCode() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl()
                + "/oauth2/authorize?response_type=code&client_id=app&redirect_uri=bandsdkinapp://").openConnection();
        // Redirects are not followed, so the 302 itself is read and the code is taken from its
        // Location header's query.
        c.setInstanceFollowRedirects(false);
        assertEquals(302, c.getResponseCode());
        return Uri.parse(c.getHeaderField("Location")).getQueryParameter("code");
    }

    private long requests(String part) {
        // Counts the recorded request lines that contain the given text, for example a path or a
        // form field.
        return server.requests.stream().filter(r -> r.contains(part)).count();
    }

    @Test
    public void exchangesCodeListsBandsAndRefreshesOnceAfter401() throws Exception {
        AuthResponse tokens = repository.exchangeAuthCode(authorizationCode()).blockingFirst();
        // Exchanging the code also stores the tokens in the account preferences, where the stored
        // access token equals the returned one.
        assertEquals(tokens.getAccessToken(), preferences.getAccountPreferences().getAccessToken());

        List<BandInfo> bands = repository.getBandList().blockingFirst();
        assertEquals("Family", bands.get(0).getBandName());

        server.accessTokens.clear(); // the server no longer accepts the stored token: 401
        bands = repository.getBandList().blockingFirst();

        assertEquals(2, bands.size());
        assertEquals(1, requests("grant_type=refresh_token"));
        // Traced requests: one band list before the token is dropped, one that gets the 401, and
        // one retry after the single refresh, which makes 3.
        assertEquals(3, requests("/v2.1/bands"));
        String renewed = preferences.getAccountPreferences().getAccessToken();
        assertNotEquals(tokens.getAccessToken(), renewed);
        // The renewed token replaces the old one in the preferences and is one the server now
        // accepts.
        assertTrue(server.accessTokens.containsKey(renewed));
    }

    @Test
    public void refusedRefreshWipesTokensAndOpensLogin() throws Exception {
        repository.exchangeAuthCode(authorizationCode()).blockingFirst();
        server.accessTokens.clear();
        // With both token maps empty, the band list call gets a 401 and the refresh that follows
        // is refused as well.
        server.refreshTokens.clear();

        // The success value is mapped to null, and onErrorReturn turns the error into an item, so
        // blockingFirst returns the throwable instead of throwing it.
        Throwable error = repository.getBandList().map(b -> (Throwable) null).onErrorReturn(e -> e).blockingFirst();

        assertEquals(400, ((HttpResponseException) error).getCode());
        // A refused refresh leaves the stored access token empty.
        assertEquals("", preferences.getAccountPreferences().getAccessToken());
        // the AuthException posted on the app's bus opens the login screen
        for (int i = 0; i < 50 && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(LoginActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
