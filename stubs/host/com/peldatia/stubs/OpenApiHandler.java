/*
 * Stands for the open API (profile, bands, albums, photos, posting photos/videos, sticker packs).
 * Every call needs access_token (query) issued by the sign-in stand-in: missing or unknown gives
 * 401. Answers come in the result_code/result_data envelope; result_code 1 is success, other
 * codes report a bad request (unknown band or album, missing fields).
 */
package com.peldatia.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

final class OpenApiHandler {

    static final int PARAM_ERROR = 211;
    static final int NOT_FOUND = 1001;

    interface Call {
        Object run(StubServer s, String userKey, Map<String, String> params) throws ApiError;
    }

    static class ApiError extends Exception {
        final int code;
        ApiError(int code, String message) { super(message); this.code = code; }
    }

    static void register(StubServer s) {
        route(s, "POST", "/v2/profile", OpenApiHandler::profile);
        route(s, "POST", "/v2/disconnect", OpenApiHandler::disconnect);
        route(s, "GET", "/v2.1/bands", OpenApiHandler::bands);
        route(s, "GET", "/v2/band/albums", OpenApiHandler::albums);
        route(s, "GET", "/v2/band/album/photos", OpenApiHandler::photos);
        route(s, "POST", "/v2/create_photo", OpenApiHandler::createPhoto);
        route(s, "POST", "/v2/sticker/get_using_pack", OpenApiHandler::usingPack);
    }

    private static void route(StubServer s, String method, String path, Call call) {
        s.handle(path, ex -> {
            if (!ex.getRequestURI().getPath().equals(path) || !method.equals(ex.getRequestMethod())) {
                StubServer.send(ex, 404, "text/plain", new byte[0]);
                return;
            }
            Map<String, String> params = StubServer.query(ex);
            if ("POST".equals(method)) params.putAll(StubServer.form(ex));
            String token = params.get("access_token");
            String userKey = token == null ? null : s.accessTokens.get(token);
            if (userKey == null) {
                StubServer.sendJson(ex, 401, StubServer.map("error", "invalid_token",
                        "error_description", token == null ? "access_token missing" : "unknown access_token"));
                return;
            }
            try {
                StubServer.sendJson(ex, 200, StubServer.map("result_code", 1, "result_data", call.run(s, userKey, params)));
            } catch (ApiError e) {
                StubServer.sendJson(ex, 200, StubServer.map("result_code", e.code,
                        "result_data", StubServer.map("message", e.getMessage())));
            }
        });
    }

    private static Object profile(StubServer s, String userKey, Map<String, String> p) {
        StubServer.User u = s.users.get(userKey);
        return StubServer.map("user_key", u.userKey, "name", u.name, "profile_image_url", u.profileImageUrl,
                "is_app_member", true, "message_allowed", true);
    }

    private static Object disconnect(StubServer s, String userKey, Map<String, String> p) {
        s.accessTokens.values().removeIf(userKey::equals);
        s.refreshTokens.values().removeIf(userKey::equals);
        return StubServer.map();
    }

    private static Object bands(StubServer s, String userKey, Map<String, String> p) {
        List<Object> list = StubServer.list();
        synchronized (s.bands) {
            for (StubServer.Band b : s.bands.values()) {
                if (b.members.contains(userKey)) {
                    list.add(StubServer.map("band_key", b.bandKey, "name", b.name, "cover", b.cover,
                            "member_count", String.valueOf(b.members.size())));
                }
            }
        }
        return StubServer.map("bands", list);
    }

    private static StubServer.Band band(StubServer s, String userKey, Map<String, String> p) throws ApiError {
        String key = p.get("band_key");
        if (key == null) throw new ApiError(PARAM_ERROR, "band_key missing");
        StubServer.Band b = s.bands.get(key);
        if (b == null || !b.members.contains(userKey)) throw new ApiError(NOT_FOUND, "no such band");
        return b;
    }

    private static StubServer.Album album(StubServer.Band b, String key) throws ApiError {
        StubServer.Album a = b.albums.get(key == null || key.isEmpty() ? "unassigned" : key);
        if (a == null) throw new ApiError(NOT_FOUND, "no such album");
        return a;
    }

    private static Object albums(StubServer s, String userKey, Map<String, String> p) throws ApiError {
        StubServer.Band b = band(s, userKey, p);
        int latest = intParam(p, "latest_photo_count", 0);
        int start = intParam(p, "after", 0);
        List<StubServer.Album> all = new ArrayList<>();
        synchronized (b.albums) {
            for (StubServer.Album a : b.albums.values()) {
                if (!"unassigned".equals(a.albumKey)) all.add(a);
            }
        }
        List<Object> items = StubServer.list();
        int end = Math.min(all.size(), start + s.albumPageSize);
        for (int i = start; i < end; i++) {
            StubServer.Album a = all.get(i);
            List<Object> latestPhotos = StubServer.list();
            for (int k = a.photos.size() - 1; k >= 0 && latestPhotos.size() < latest; k--) {
                latestPhotos.add(photoJson(a.photos.get(k)));
            }
            items.add(StubServer.map("photo_album_key", a.albumKey, "name", a.name,
                    "photo_count", a.photos.size(), "latest_photos", latestPhotos));
        }
        Object next = end < all.size() ? StubServer.map("band_key", b.bandKey, "after", String.valueOf(end)) : null;
        Object previous = start > 0 ? StubServer.map("band_key", b.bandKey, "before", String.valueOf(start)) : null;
        return StubServer.map("items", items, "paging", StubServer.map("previous_params", previous, "next_params", next));
    }

    private static Object photos(StubServer s, String userKey, Map<String, String> p) throws ApiError {
        StubServer.Album a = album(band(s, userKey, p), p.get("photo_album_key"));
        List<Object> items = StubServer.list();
        for (int k = a.photos.size() - 1; k >= 0; k--) items.add(photoJson(a.photos.get(k)));
        return StubServer.map("items", items, "paging", StubServer.map());
    }

    private static Object createPhoto(StubServer s, String userKey, Map<String, String> p) throws ApiError {
        StubServer.Album a = album(band(s, userKey, p), p.get("photo_album_key"));
        List<StubServer.Photo> added = new ArrayList<>();
        try {
            if (p.get("photos") != null) {
                JsonArray arr = new JsonParser().parse(p.get("photos")).getAsJsonArray();
                for (JsonElement e : arr) added.add(photo(e.getAsJsonObject(), false));
            } else if (p.get("video") != null) {
                added.add(photo(new JsonParser().parse(p.get("video")).getAsJsonObject(), true));
            }
        } catch (JsonParseException | IllegalStateException | UnsupportedOperationException e) {
            throw new ApiError(PARAM_ERROR, "malformed photos/video");
        }
        if (added.isEmpty()) throw new ApiError(PARAM_ERROR, "photos or video missing");
        List<Object> keys = StubServer.list();
        for (StubServer.Photo ph : added) {
            a.photos.add(ph);
            keys.add(ph.photoKey);
        }
        return keys;
    }

    private static StubServer.Photo photo(JsonObject o, boolean video) throws ApiError {
        JsonElement url = o.get("url");
        if (url == null || url.isJsonNull() || url.getAsString().isEmpty()) throw new ApiError(PARAM_ERROR, "url missing");
        StubServer.Photo ph = new StubServer.Photo();
        ph.photoKey = "photo-" + UUID.randomUUID();
        ph.url = url.getAsString();
        ph.width = o.has("width") ? o.get("width").getAsInt() : 0;
        ph.height = o.has("height") ? o.get("height").getAsInt() : 0;
        ph.video = video;
        ph.createdAt = System.currentTimeMillis() / 1000;
        return ph;
    }

    private static Object photoJson(StubServer.Photo ph) {
        return StubServer.map("photo_key", ph.photoKey, "url", ph.url, "width", ph.width, "height", ph.height,
                "is_video_thumbnail", ph.video, "created_at", ph.createdAt);
    }

    private static Object usingPack(StubServer s, String userKey, Map<String, String> p) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        String now = f.format(new Date());
        List<Object> list = StubServer.list();
        for (StubServer.Pack pack : s.packs) {
            list.add(StubServer.map(
                    "user", StubServer.map("is_active", pack.active, "display_order", pack.displayOrder,
                            "pay_type", 0, "is_new", false, "use_started_at", now, "owned_at", now),
                    "basic", StubServer.map("no", pack.no, "name", pack.name, "type", 1, "pack_resource_type", 1,
                            "device_type", 0, "is_mandatory", false, "status_type", 1)));
        }
        return StubServer.map("my_using_pack", list);
    }

    private static int intParam(Map<String, String> p, String name, int def) throws ApiError {
        String v = p.get(name);
        if (v == null || v.isEmpty()) return def;
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            throw new ApiError(PARAM_ERROR, name + " malformed");
        }
    }
}
