/*
 * Stand-in for the Spotify Web API wrapper's ArtistSimple model: one artist named on a track.
 */
package kaaes.spotify.webapi.android.models;

public class ArtistSimple {

    public String name;
}
