/*
 * Stand-in for the Spotify Web API wrapper's Track model, with the fields the app reads.
 */
package kaaes.spotify.webapi.android.models;

import java.util.List;

public class Track {

    public String id;
    public String name;
    public List<ArtistSimple> artists;
    public AlbumSimple album;
    /**
     * Address of a short audio preview that a MediaPlayer can stream.
     */
    public String preview_url;
    public long duration_ms;
    /**
     * Spotify URI of the form "spotify:track:<id>".
     */
    public String uri;
}
