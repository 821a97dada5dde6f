package com.peldatia.bandpix;

import com.peldatia.bandpix.data.model.Phase;

public final class AppConfig {
    /**
     * Fixed at RELEASE, so the DEV-only branch in BandPixApplication.onCreate never runs.
     */
    public static final Phase phase = Phase.RELEASE;

    /**
     * With the system property bandpix.server set (e.g. http://127.0.0.1:8080), returns url with its
     * scheme and host replaced by that value, path kept; otherwise url unchanged.
     */
    public static String server(String url) {
        String server = System.getProperty("bandpix.server");
        if (server == null || server.isEmpty()) return url;
        int start = url.indexOf("://");
        int end = start < 0 ? -1 : url.indexOf('/', start + 3);
        return server.replaceAll("/+$", "") + (end < 0 ? "" : url.substring(end));
    }
}
