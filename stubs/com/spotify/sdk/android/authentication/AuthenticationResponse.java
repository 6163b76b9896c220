/*
 * Stand-in for the Spotify Android SDK's AuthenticationResponse: the outcome of a sign-in, read
 * back from the result Intent by AuthenticationClient.getResponse.
 */
package com.spotify.sdk.android.authentication;

public class AuthenticationResponse {

    public enum Type {
        /**
         * An access token was granted.
         */
        TOKEN,
        /**
         * The sign-in failed; getError tells why.
         */
        ERROR,
        /**
         * The sign-in was left without an answer, e.g. cancelled.
         */
        EMPTY
    }

    private final Type type;
    private final String accessToken;
    private final int expiresIn;
    private final String error;
    private final String code;

    AuthenticationResponse(Type type, String accessToken, int expiresIn, String error, String code) {
        this.type = type;
        this.accessToken = accessToken;
        this.expiresIn = expiresIn;
        this.error = error;
        this.code = code;
    }

    public Type getType() {
        return type;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * Lifetime of the access token, in seconds.
     */
    public int getExpiresIn() {
        return expiresIn;
    }

    public String getError() {
        return error;
    }

    /**
     * Authorization code; token sign-ins carry none.
     */
    public String getCode() {
        return code;
    }
}
