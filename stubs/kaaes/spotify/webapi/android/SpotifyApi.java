/*
 * Stand-in for the Spotify Web API wrapper's SpotifyApi: keeps the access token and hands out the
 * service, which answers from the bundled catalog.
 */
package kaaes.spotify.webapi.android;

public class SpotifyApi {

    private final SpotifyService service = new CatalogService();
    private String accessToken;

    /**
     * The token is kept only: the catalog answers track and search requests with or without one,
     * as the Web API then did for these calls.
     */
    public SpotifyApi setAccessToken(String accessToken) {
        this.accessToken = accessToken;
        return this;
    }

    public SpotifyService getService() {
        return service;
    }
}
