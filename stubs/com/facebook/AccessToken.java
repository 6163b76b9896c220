/*
 * Stand-in for the Facebook SDK's AccessToken: the token of the signed-in account. It is set by
 * ParseFacebookUtils after sign-in (or when Parse restores a linked user) and cleared on log out.
 */
package com.facebook;

import java.util.Date;

public final class AccessToken {

    private static AccessToken currentAccessToken;

    private final String token;
    private final String userId;
    private final Date expires;

    public AccessToken(String token, String userId, Date expires) {
        this.token = token;
        this.userId = userId;
        this.expires = expires;
    }

    /**
     * Null before sign-in and after log out.
     */
    public static synchronized AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public Date getExpires() {
        return expires;
    }

    public boolean isExpired() {
        return expires != null && expires.before(new Date());
    }
}
