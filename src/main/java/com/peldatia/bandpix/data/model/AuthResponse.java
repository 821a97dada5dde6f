/*
 * Carries the token fields of an authentication reply, and AccountPreferences reads the access and
 * refresh tokens and expiry time from it.
 */
package com.peldatia.bandpix.data.model;

public class AuthResponse {
    String access_token;
    String refresh_token;
    int expire_in;
    String token_type;
    String user_key;
    String scope;
    /**
     * Public, unlike the token fields, so callers read it directly.
     */
    public String error;

    public String getAccessToken() {
        return access_token;
    }

    public String getRefreshToken() {
        return refresh_token;
    }

    public int getExpireTime() {
        return expire_in;
    }
}
