/*
 * Stand-in for the Spotify Web API wrapper's AlbumSimple model: the album a track comes from.
 */
package kaaes.spotify.webapi.android.models;

import java.util.List;

public class AlbumSimple {

    public String id;
    public String name;
    /**
     * Cover pictures, largest first.
     */
    public List<Image> images;
}
