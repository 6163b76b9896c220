/*
 * Stand-in for the Spotify Web API wrapper's Image model: the address of one cover picture.
 */
package kaaes.spotify.webapi.android.models;

public class Image {

    public String url;
}
