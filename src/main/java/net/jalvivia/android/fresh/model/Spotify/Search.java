package net.jalvivia.android.fresh.model.Spotify;

import java.util.List;

import kaaes.spotify.webapi.android.models.Track;

/**
 * Contract between a track search screen and the logic driving it.
 */
public class Search {

    public interface View {

        void addData(final List<Track> tracks);
        void reset();
    }

    public interface ActionListener {

        /**
         * Initialisation of the logic when received and initial query
         * @param query the original query
         */
        void init(String query);

        /**
         * Search for tracks for the given query.
         * @param query the query
         */
        void search(String query);

        /**
         * Load more data for the last query.
         */
        void loadMoreResults();

        /**
         * What to do when the user is about to select a track
         * @param track the selected track
         */
        void askConfirmationToAddSong(Track track);

        /**
         * What to do when a song is selected
         * @param track the selected track
         */
        void selectTrack(Track track);

        /**
         * The query that loadMoreResults keeps paging through.
         */
        String getCurrentQuery();
        void resume();
        void pause();
        void destroy();
    }

}
