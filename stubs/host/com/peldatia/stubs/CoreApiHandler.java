/*
 * Stands for the app maker's core API: GET /appversion tells the latest version of the service and
 * whether the caller's version needs an update (below the latest) or a forced one (below the
 * server's minimum supported version), from the server's own version data.
 */
package com.peldatia.stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Date;
import java.util.Map;

final class CoreApiHandler {

    static void register(StubServer s) {
        s.handle("/appversion", ex -> appVersion(s, ex));
    }

    private static void appVersion(StubServer s, HttpExchange ex) throws IOException {
        Map<String, String> q = StubServer.query(ex);
        String version = q.get("version");
        if (!"bandpix".equals(q.get("serviceCode")) || version == null || version.isEmpty()) {
            StubServer.sendJson(ex, 400, StubServer.map("code", 400, "message", "unknown service or version missing"));
            return;
        }
        StubServer.sendJson(ex, 200, StubServer.map(
                "code", 200,
                "message", "OK",
                "version", s.latestVersion,
                "installUrl", s.installUrl,
                "memo", "Version " + s.latestVersion,
                "registerYmdt", new Date(),
                "needForceUpdate", compare(version, s.minimumVersion) < 0,
                "needUpdate", compare(version, s.latestVersion) < 0));
    }

    /** Compares dotted version numbers part by part ("1.10" is above "1.9"). */
    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(part(x, i), part(y, i));
            if (d != 0) return d;
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].replaceAll("\\D.*", "")) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
