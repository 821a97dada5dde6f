/*
 * Stands for the sign-in service (OAuth2): GET /oauth2/authorize answers as the page a signed-in
 * person's browser reaches, issuing a one-time code and redirecting to redirect_uri?code=...;
 * POST /oauth2/token exchanges a code (grant_type=authorization_code) or a refresh token
 * (grant_type=refresh_token) for a new token pair that the open API stand-in accepts. A wrong
 * client is refused with 401, a wrong code or refresh token with 400 invalid_grant.
 */
package com.peldatia.stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;

final class SignInHandler {

    static void register(StubServer s) {
        s.handle("/oauth2/authorize", ex -> authorize(s, ex));
        s.handle("/oauth2/token", ex -> token(s, ex));
    }

    private static void authorize(StubServer s, HttpExchange ex) throws IOException {
        Map<String, String> q = StubServer.query(ex);
        String redirect = q.get("redirect_uri");
        // This only checks that a client_id is present, not that it is among clients, where an
        // OAuth2 server refuses an unknown client without redirecting.
        if (!"code".equals(q.get("response_type")) || redirect == null || redirect.isEmpty()
                || q.get("client_id") == null || q.get("client_id").isEmpty()) {
            StubServer.send(ex, 400, "text/html; charset=utf-8",
                    "<html><body>Invalid authorization request</body></html>".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String code = "code-" + UUID.randomUUID();
        s.codes.put(code, s.signedInUser);
        // A state parameter in the request is not copied onto the redirect, though OAuth2 requires
        // the server to return it whenever the client sent one.
        String location = redirect + (redirect.contains("?") ? "&" : "?") + "code=" + URLEncoder.encode(code, "UTF-8");
        ex.getResponseHeaders().set("Location", location);
        StubServer.send(ex, 302, "text/html; charset=utf-8",
                ("<html><body><a href=\"" + location + "\">Continue</a></body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private static void token(StubServer s, HttpExchange ex) throws IOException {
        if (!"POST".equals(ex.getRequestMethod())) {
            StubServer.sendJson(ex, 405, StubServer.map("error", "invalid_request"));
            return;
        }
        Map<String, String> q = StubServer.query(ex);
        q.putAll(StubServer.form(ex));
        if (!clientOk(s, ex.getRequestHeaders().getFirst("Authorization"))) {
            StubServer.sendJson(ex, 401, StubServer.map("error", "invalid_client"));
            return;
        }
        String grant = q.get("grant_type");
        String userKey;
        if ("authorization_code".equals(grant)) {
            userKey = q.get("code") == null ? null : s.codes.remove(q.get("code"));
        } else if ("refresh_token".equals(grant)) {
            userKey = q.get("refresh_token") == null ? null : s.refreshTokens.remove(q.get("refresh_token"));
        } else {
            StubServer.sendJson(ex, 400, StubServer.map("error", "unsupported_grant_type"));
            return;
        }
        if (userKey == null) {
            StubServer.sendJson(ex, 400, StubServer.map("error", "invalid_grant",
                    "error_description", "unknown or used " + grant));
            return;
        }
        StubServer.sendJson(ex, 200, s.issueTokens(userKey));
    }

    private static boolean clientOk(StubServer s, String authorization) {
        if (authorization == null || !authorization.startsWith("Basic ")) return false;
        String pair;
        try {
            pair = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return false;
        }
        int colon = pair.indexOf(':');
        return colon > 0 && pair.substring(colon + 1).equals(s.clients.get(pair.substring(0, colon)));
    }
}
