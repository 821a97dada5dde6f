/*
 * Replacement servers for the app's remote hosts (sign-in, open API, core API, static host), which
 * can't be had here: one plain com.sun.net.httpserver server on one port that answers every path
 * and holds all the state (clients, codes, tokens, users, bands, albums, photos, sticker packs and
 * the app's version data). Other handlers (e.g. the upload core's media host) register with
 * handle(pathPrefix, handler).
 *
 * Start it:
 *   java -cp <test classes>:<test class path> com.peldatia.stubs.StubServer [port]
 *   (port 0 or none = any free port; it prints its base URL, e.g. http://127.0.0.1:8080)
 * Point the app at it with the Java system property bandpix.server set to that base URL:
 *   -Dbandpix.server=http://127.0.0.1:8080
 * AppConfig.server(url) then swaps the scheme and host of every server address (Phase URLs, the
 * sign-in address, AuthApi's and BandStaticService's base addresses, the upload core's hosts) for
 * it; with the property unset the app's own addresses stand. In tests: StubServer.start(0), then
 * System.setProperty("bandpix.server", server.baseUrl()).
 */
package com.peldatia.stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class StubServer {

    public static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").disableHtmlEscaping().create();

    // ---- state (public so that tests and other handlers can read and change it) ----

    /** OAuth clients: client id -> secret, checked on /oauth2/token's Basic authorization. */
    public final Map<String, String> clients = new ConcurrentHashMap<>();
    /** The user whom a browser reaching the authorize page is signed in as. */
    public volatile String signedInUser = "user-1";
    /** One-time authorization codes -> user key. */
    public final Map<String, String> codes = new ConcurrentHashMap<>();
    public final Map<String, String> accessTokens = new ConcurrentHashMap<>();
    public final Map<String, String> refreshTokens = new ConcurrentHashMap<>();
    public final Map<String, User> users = new ConcurrentHashMap<>();
    /** Band key -> band, in the order the bands were made. */
    public final Map<String, Band> bands = Collections.synchronizedMap(new LinkedHashMap<>());
    public final List<Pack> packs = new CopyOnWriteArrayList<>();
    /** Albums per page of GET /v2/band/albums. */
    public volatile int albumPageSize = 10;
    public volatile String latestVersion = "1.4.8";
    /** Versions below this one must update. */
    public volatile String minimumVersion = "1.0.0";
    public volatile String installUrl = "market://details?id=com.peldatia.bandpix";
    /** Every request, as "METHOD /path?query". */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    public static class User {
        public String userKey, name, profileImageUrl;
        public User(String userKey, String name) { this.userKey = userKey; this.name = name; }
    }

    public static class Band {
        public String bandKey, name, cover;
        public final List<String> members = new CopyOnWriteArrayList<>();
        public final Map<String, Album> albums = Collections.synchronizedMap(new LinkedHashMap<>());
        public Band(String bandKey, String name) { this.bandKey = bandKey; this.name = name; }
    }

    public static class Album {
        public String albumKey, name;
        public final List<Photo> photos = new CopyOnWriteArrayList<>();
        public Album(String albumKey, String name) { this.albumKey = albumKey; this.name = name; }
    }

    public static class Photo {
        public String photoKey, url;
        public int width, height;
        public boolean video;
        public long createdAt; // seconds
    }

    public static class Pack {
        public int no;
        public String name;
        public boolean active = true;
        public int displayOrder;
        public int stickerCount = 4;
        public Pack(int no, String name, int displayOrder) { this.no = no; this.name = name; this.displayOrder = displayOrder; }
    }

    // ---- server ----

    private final HttpServer server;
    private final TreeMap<String, HttpHandler> handlers = new TreeMap<>();

    private StubServer(HttpServer server) {
        this.server = server;
        clients.put("YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET");
        User user = new User("user-1", "Test User");
        users.put(user.userKey, user);
        Band band = new Band("band-1", "Family");
        band.members.add(user.userKey);
        band.albums.put("unassigned", new Album("unassigned", "All photos"));
        band.albums.put("album-1", new Album("album-1", "Holiday"));
        bands.put(band.bandKey, band);
        Band friends = new Band("band-2", "Friends");
        friends.members.add(user.userKey);
        friends.albums.put("unassigned", new Album("unassigned", "All photos"));
        bands.put(friends.bandKey, friends);
        packs.add(new Pack(101, "Basic pack", 1));
        SignInHandler.register(this);
        OpenApiHandler.register(this);
        CoreApiHandler.register(this);
        StaticHostHandler.register(this);
        MediaHostHandler.register(this);
        server.createContext("/", this::dispatch);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public static StubServer start(int port) throws IOException {
        return new StubServer(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0));
    }

    public String baseUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Registers h for every path starting with pathPrefix; the longest matching prefix wins. */
    public void handle(String pathPrefix, HttpHandler h) {
        synchronized (handlers) {
            handlers.put(pathPrefix, h);
        }
    }

    private void dispatch(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        requests.add(ex.getRequestMethod() + " " + ex.getRequestURI());
        HttpHandler target = null;
        synchronized (handlers) {
            String best = null;
            for (String prefix : handlers.keySet()) {
                if (path.startsWith(prefix) && (best == null || prefix.length() > best.length())) best = prefix;
            }
            if (best != null) target = handlers.get(best);
        }
        try {
            if (target == null) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                target.handle(ex);
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** Issues a new access/refresh token pair for userKey. */
    public Map<String, Object> issueTokens(String userKey) {
        String access = "at-" + UUID.randomUUID();
        String refresh = "rt-" + UUID.randomUUID();
        accessTokens.put(access, userKey);
        refreshTokens.put(refresh, userKey);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("access_token", access);
        m.put("refresh_token", refresh);
        m.put("expire_in", 3600);
        m.put("token_type", "bearer");
        m.put("user_key", userKey);
        m.put("scope", "READ_PHOTO READ_ALBUM WRITE_PHOTO READ_BAND READ_MY_PROFILE");
        return m;
    }

    // ---- helpers for the handlers ----

    public static Map<String, String> query(HttpExchange ex) {
        return parseForm(ex.getRequestURI().getRawQuery());
    }

    public static Map<String, String> form(HttpExchange ex) throws IOException {
        return parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
    }

    public static Map<String, String> parseForm(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            try {
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                m.put(k.trim(), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8").trim());
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return m;
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    public static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
    }

    public static void sendJson(HttpExchange ex, int code, Object body) throws IOException {
        send(ex, code, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    public static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    public static List<Object> list() {
        return new ArrayList<>();
    }

    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(s.baseUrl());
    }
}
