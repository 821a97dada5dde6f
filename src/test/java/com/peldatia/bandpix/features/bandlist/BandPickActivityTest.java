/*
 * Robolectric tests of the band picker and the album picker, run against a StubServer whose URL is
 * placed in the bandpix.server property. Before each test, tokens the server issued for user-1 are
 * stored in the preferences, so both screens start signed in. The tests drive the lists through
 * their adapters and then check four things: the saved choice and result code, the sort order of
 * band names, album paging with the after parameter, and retry after the server has been stopped.
 * Each check waits for asynchronous loads by polling with waitFor.
 */
package com.peldatia.bandpix.features.bandlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.peldatia.bandpix.R;
import com.peldatia.bandpix.data.model.AuthResponse;
import com.peldatia.bandpix.data.preferences.AppPreferences;
import com.peldatia.bandpix.features.bandlist.model.BandInfo;
import com.peldatia.stubs.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.net.URI;
import java.util.function.BooleanSupplier;

/** A band and then an album picked from the open API replacement. */
@RunWith(RobolectricTestRunner.class)
public class BandPickActivityTest {

    private StubServer server;
    private AppPreferences preferences;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        System.setProperty("bandpix.server", server.baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        preferences = new AppPreferences(app);
        // The server's token object is turned into JSON and read back as the app's AuthResponse,
        // so the stored tokens are ones the stub accepts.
        preferences.getAccountPreferences().setAuthResponse(
                StubServer.GSON.fromJson(StubServer.GSON.toJson(server.issueTokens("user-1")), AuthResponse.class));
    }

    @After
    public void tearDown() {
        ShadowLooper.idleMainLooper(); // lets click debouncing re-enable itself before the next test
        System.clearProperty("bandpix.server");
        server.stop();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 passes of 10 ms (about 5 s), idling the main looper each time so that results
        // posted there are applied. The final assertion fails the test if the condition never
        // held.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void click(ListView list, int position) {
        // A fresh view is built for the row and passed to performItemClick, which calls the list's
        // item click listener for that position with id 0.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
    }

    @Test
    public void picksBandThenAlbumAndSavesTheChoice() throws Exception {
        server.bands.get("band-1").albums.put("album-2", new StubServer.Album("album-2", "Birthday"));
        // One album per page, so the second album of band-1 can only arrive with a second request.
        server.albumPageSize = 1;
        BandPickActivity bandPick = Robolectric.buildActivity(BandPickActivity.class,
                BandPickActivity.createIntent(RuntimeEnvironment.getApplication(), true)).setup().get();
        ListView bands = bandPick.findViewById(R.id.band_pick_list);
        // a blank header, then the bands sorted by name
        waitFor(() -> bands.getAdapter() != null && bands.getAdapter().getCount() == 3);
        assertEquals("Family", ((android.widget.TextView) bands.getAdapter().getView(1, null, bands).findViewById(R.id.band_name)).getText().toString());

        // Position 1, the first band after the header, is Family, which is band-1 according to the
        // saved band key asserted below.
        click(bands, 1);
        bandPick.findViewById(R.id.band_pick_ok).performClick();
        ShadowActivity.IntentForResult next = shadowOf(bandPick).getNextStartedActivityForResult();

        BandAlbumPickActivity albumPick = Robolectric.buildActivity(BandAlbumPickActivity.class, next.intent).setup().get();
        ListView albums = albumPick.findViewById(R.id.band_album_list);
        // "all photos" first, then the albums one page at a time, the next page asked with `after`
        waitFor(() -> albums.getAdapter() != null && albums.getAdapter().getCount() == 2);
        // A tall layout shows the end of the list, which makes the picker ask for the next page.
        albums.layout(0, 0, 480, 2000);
        waitFor(() -> albums.getAdapter().getCount() == 3);
        assertTrue(server.requests.stream().anyMatch(r -> r.contains("/v2/band/albums") && r.contains("after=1")));

        // Position 2 is the album from the second page, album-2 named Birthday.
        click(albums, 2);
        albumPick.findViewById(R.id.band_pick_ok).performClick();
        // The album picker's result code is 101, and the same code is checked again once the band
        // picker passes the result on.
        assertEquals(101, shadowOf(albumPick).getResultCode());
        Intent result = shadowOf(albumPick).getResultIntent();
        assertEquals("album-2", result.getStringExtra("albumkey"));
        assertEquals("band-1", preferences.getAccountPreferences().getBandKey());
        assertEquals("Birthday", preferences.getAccountPreferences().getAlbumName());

        // the band picker hands the album picker's result on to its caller
        shadowOf(bandPick).receiveResult(next.intent, 101, result);
        assertTrue(bandPick.isFinishing());
        assertEquals(101, shadowOf(bandPick).getResultCode());
    }

    @Test
    public void showsErrorWhenServerIsDownAndRetryLoadsBands() throws Exception {
        // The port is kept so the replacement server can come back at the same URL that is already
        // in the property.
        int port = URI.create(server.baseUrl()).getPort();
        StubServer old = server;
        // Stopped before the screen opens, so the first band load fails and the error view shows.
        old.stop();
        BandPickActivity bandPick = Robolectric.buildActivity(BandPickActivity.class).setup().get();
        waitFor(() -> bandPick.findViewById(R.id.band_pick_error).getVisibility() == View.VISIBLE);

        server = StubServer.start(port);
        // A new server starts with empty token maps, so the old server's tokens are copied over
        // for the stored token to be accepted.
        server.accessTokens.putAll(old.accessTokens);
        bandPick.findViewById(R.id.band_pick_retry).performClick();
        ListView bands = bandPick.findViewById(R.id.band_pick_list);
        // 3 = the header plus two bands, loaded after the retry.
        waitFor(() -> bands.getVisibility() == View.VISIBLE && bands.getAdapter() != null && bands.getAdapter().getCount() == 3);
    }

    @Test
    public void aBandWithoutANameIsListedLast() throws Exception {
        // bands come as Friends, unnamed, Family
        StubServer.Band family = server.bands.remove("band-1");
        StubServer.Band unnamed = new StubServer.Band("band-3", null);
        // Without user-1 as a member, the band would not appear in that user's list.
        unnamed.members.add("user-1");
        // Removing Family and adding it back after the unnamed band makes the server list it last.
        // Family at position 1 below therefore comes from the picker's sort, not from the server's
        // order.
        server.bands.put("band-3", unnamed);
        server.bands.put("band-1", family);
        BandPickActivity bandPick = Robolectric.buildActivity(BandPickActivity.class).setup().get();
        ListView bands = bandPick.findViewById(R.id.band_pick_list);
        // 4 = the header plus three bands.
        waitFor(() -> bands.getAdapter() != null && bands.getAdapter().getCount() == 4);
        assertEquals("Family", ((android.widget.TextView) bands.getAdapter().getView(1, null, bands).findViewById(R.id.band_name)).getText().toString());
        // The unnamed band sorts after the named ones and shows an empty name.
        assertEquals("", ((android.widget.TextView) bands.getAdapter().getView(3, null, bands).findViewById(R.id.band_name)).getText().toString());
    }

    @Test
    public void aNextAlbumPageThatFailedLoadsAfterRetry() throws Exception {
        // a first page of 10 albums is taller than the screen, so only a taller list asks for the 11th
        for (int i = 2; i <= 11; i++) {
            server.bands.get("band-1").albums.put("album-" + i, new StubServer.Album("album-" + i, "Album " + i));
        }
        BandInfo band = StubServer.GSON.fromJson("{\"band_key\":\"band-1\",\"name\":\"Family\"}", BandInfo.class);
        BandAlbumPickActivity albumPick = Robolectric.buildActivity(BandAlbumPickActivity.class,
                BandAlbumPickActivity.createIntent(RuntimeEnvironment.getApplication(), band, true)).setup().get();
        ListView albums = albumPick.findViewById(R.id.band_album_list);
        // 11 = the all photos entry plus a first page of ten albums; the eleventh album is still
        // on the server.
        waitFor(() -> albums.getAdapter() != null && albums.getAdapter().getCount() == 11);

        // the next page is asked of a stopped server
        int port = URI.create(server.baseUrl()).getPort();
        StubServer old = server;
        old.stop();
        // The taller layout asks for the next page while the server is down, which shows the album
        // error view.
        albums.layout(0, 0, 480, 5000);
        waitFor(() -> albumPick.findViewById(R.id.band_album_pick_error).getVisibility() == View.VISIBLE);

        server = StubServer.start(port);
        server.accessTokens.putAll(old.accessTokens);
        // The added albums live in the old server's bands, so those are copied over together with
        // its tokens.
        server.bands.putAll(old.bands);
        albumPick.findViewById(R.id.band_album_pick_retry).performClick();
        // After the retry, the list is back to its first page of 11 items.
        waitFor(() -> albums.getVisibility() == View.VISIBLE && albums.getAdapter().getCount() == 11);
        albums.layout(0, 0, 480, 6000);
        // 12 once the next page has loaded: the header, then all eleven albums.
        waitFor(() -> albums.getAdapter().getCount() == 12);
    }
}
