/*
 * Stand-in for the Spotify Web API wrapper's Pager model: one page of a longer result list.
 */
package kaaes.spotify.webapi.android.models;

import java.util.List;

public class Pager<T> {

    public List<T> items;
    /**
     * Page size that was asked for.
     */
    public int limit;
    /**
     * Index of the first item of this page in the whole list.
     */
    public int offset;
    /**
     * Size of the whole list.
     */
    public int total;
    /**
     * Address of the next page, or null on the last page.
     */
    public String next;
}
