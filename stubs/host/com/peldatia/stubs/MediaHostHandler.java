/*
 * Stands for the upload core's media host (com.peldatia.core): the geo-IP lookup, single-request
 * uploads, chunked uploads (prepare, then one cupload per byte range, joined into one stored file),
 * the error log, and the stored files themselves under /media/{id}. Answers come in the core's
 * envelope {"code": 200|308, "message": {...}}; 308 tells a chunk that other ranges are still
 * missing. Test switch: refuseUploads(true) makes every /ud/ request fail with HTTP 503 until
 * switched off.
 */
package com.peldatia.stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MediaHostHandler {

    private static final Map<StubServer, MediaHostHandler> HANDLERS = new WeakHashMap<>();

    /** Stored files by id, complete or (for chunked uploads) still being filled. */
    public final Map<String, Stored> files = new ConcurrentHashMap<>();
    /** Bodies posted to /api/log/. */
    public final List<String> logs = new CopyOnWriteArrayList<>();
    private volatile boolean refusing;
    private final StubServer server;

    public static class Stored {
        public final String id, type, name;
        public final byte[] data;
        private final boolean[] received;

        Stored(String id, String type, String name, int length) {
            this.id = id;
            this.type = type;
            this.name = name;
            this.data = new byte[length];
            this.received = new boolean[length];
        }

        synchronized boolean put(long start, byte[] bytes) {
            System.arraycopy(bytes, 0, data, (int) start, bytes.length);
            Arrays.fill(received, (int) start, (int) start + bytes.length, true);
            for (boolean b : received) if (!b) return false;
            return true;
        }
    }

    private MediaHostHandler(StubServer server) {
        this.server = server;
    }

    static void register(StubServer s) {
        MediaHostHandler h = new MediaHostHandler(s);
        synchronized (HANDLERS) {
            HANDLERS.put(s, h);
        }
        s.handle("/api/geoiplocation", h::geoIp);
        s.handle("/api/log/", h::log);
        s.handle("/ud/", h::upload);
        s.handle("/media/", h::media);
    }

    public static MediaHostHandler of(StubServer s) {
        synchronized (HANDLERS) {
            return HANDLERS.get(s);
        }
    }

    public void refuseUploads(boolean refuse) {
        refusing = refuse;
    }

    public String urlOf(String id) {
        return server.baseUrl() + "/media/" + id;
    }

    private void geoIp(HttpExchange ex) throws IOException {
        StubServer.sendJson(ex, 200, StubServer.map("code", 200, "message", StubServer.map(
                "ipAddr", "127.0.0.1", "countryCode", "KR", "udServer", "kr.upload-server.example", "expireTime", "3600")));
    }

    private void log(HttpExchange ex) throws IOException {
        logs.add(new String(StubServer.readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
        StubServer.sendJson(ex, 200, StubServer.map("code", 200));
    }

    private void media(HttpExchange ex) throws IOException {
        Stored f = files.get(ex.getRequestURI().getPath().substring("/media/".length()));
        if (f == null) {
            StubServer.send(ex, 404, "text/plain", new byte[0]);
        } else {
            StubServer.send(ex, 200, "application/octet-stream", f.data);
        }
    }

    /** /ud/{type}/upload, /ud/{type}/prepare, /ud/{type}/cupload */
    private void upload(HttpExchange ex) throws IOException {
        String[] path = ex.getRequestURI().getPath().split("/");
        byte[] body = StubServer.readAll(ex.getRequestBody());
        if (refusing) {
            StubServer.send(ex, 503, "text/plain", "refused".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (path.length != 4 || !"POST".equals(ex.getRequestMethod())) {
            StubServer.send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        String type = path[2];
        switch (path[3]) {
            case "prepare": {
                Map<String, String> form = StubServer.parseForm(new String(body, StandardCharsets.UTF_8));
                if (form.get("userId") == null || form.get("length") == null) {
                    StubServer.sendJson(ex, 200, StubServer.map("code", 406));
                    return;
                }
                Stored f = new Stored(UUID.randomUUID().toString(), type, form.get("filename"), Integer.parseInt(form.get("length")));
                files.put(f.id, f);
                StubServer.sendJson(ex, 200, StubServer.map("code", 200, "message", StubServer.map("id", f.id)));
                return;
            }
            case "upload": {
                Map<String, byte[]> parts = parts(ex, body);
                byte[] data = parts.get("file");
                if (parts.get("userId") == null || data == null || data.length == 0) {
                    StubServer.sendJson(ex, 200, StubServer.map("code", 406));
                    return;
                }
                Stored f = new Stored(UUID.randomUUID().toString(), type, null, data.length);
                f.put(0, data);
                files.put(f.id, f);
                StubServer.sendJson(ex, 200, StubServer.map("code", 200, "message", StubServer.map("id", f.id, "url", urlOf(f.id))));
                return;
            }
            case "cupload": {
                Map<String, byte[]> parts = parts(ex, body);
                Stored f = parts.get("id") == null ? null : files.get(new String(parts.get("id"), StandardCharsets.ISO_8859_1));
                byte[] data = parts.get("file");
                if (f == null || data == null || parts.get("range") == null) {
                    StubServer.sendJson(ex, 200, StubServer.map("code", 406));
                    return;
                }
                String[] range = new String(parts.get("range"), StandardCharsets.ISO_8859_1).split("-");
                long start = Long.parseLong(range[0]);
                if (Long.parseLong(range[1]) - start + 1 != data.length || start + data.length > f.data.length) {
                    StubServer.sendJson(ex, 200, StubServer.map("code", 406));
                    return;
                }
                boolean complete = f.put(start, data);
                StubServer.sendJson(ex, 200, complete
                        ? StubServer.map("code", 200, "message", StubServer.map("id", f.id, "url", urlOf(f.id)))
                        : StubServer.map("code", 308, "message", StubServer.map("id", f.id)));
                return;
            }
            default:
                StubServer.send(ex, 404, "text/plain", new byte[0]);
        }
    }

    /** Splits a multipart/form-data body into its parts' values by part name. */
    private static Map<String, byte[]> parts(HttpExchange ex, byte[] body) {
        Map<String, byte[]> parts = new ConcurrentHashMap<>();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) return parts;
        byte[] delimiter = ("\r\n--" + type.substring(b + "boundary=".length())).getBytes(StandardCharsets.ISO_8859_1);
        List<Integer> cuts = new ArrayList<>();
        for (int i = indexOf(body, delimiter, 0); i >= 0; i = indexOf(body, delimiter, i + delimiter.length)) cuts.add(i);
        for (int k = 0; k + 1 < cuts.size(); k++) {
            int start = cuts.get(k) + delimiter.length + 2;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > cuts.get(k + 1)) continue;
            String headers = new String(body, start, headerEnd - start, StandardCharsets.ISO_8859_1);
            int n = headers.indexOf("name=\"");
            if (n < 0) continue;
            String name = headers.substring(n + 6, headers.indexOf('"', n + 6));
            parts.put(name, Arrays.copyOfRange(body, headerEnd + 4, cuts.get(k + 1)));
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }
}
