/*
 * Drives a Spotify track search screen. init sets the access token on the shared API client and
 * creates the pager. search starts a fresh paged query only when the text differs from the last
 * accepted one, and loadMoreResults asks the pager for the next page with that query's listener,
 * so results keep appending to the view. Tapping a track toggles its preview through the shared
 * media player. Confirming a track returns its URI to the calling activity and, outside chat, also
 * saves it on the current user.
 */
package net.jalvivia.android.fresh.screen.viewholder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.parse.ParseUser;

import java.util.List;

import kaaes.spotify.webapi.android.models.Track;

import net.jalvivia.android.fresh.ParseApplication;
import net.jalvivia.android.fresh.R;
import net.jalvivia.android.fresh.model.Spotify.MediaPlayerManager;
import net.jalvivia.android.fresh.model.Spotify.Search;
import net.jalvivia.android.fresh.model.User;
import net.jalvivia.android.fresh.screen.activities.SpotifySearchActivity;

public class SpotifySearchPresenter implements Search.ActionListener {

    private static final String TAG = SpotifySearchPresenter.class.getSimpleName();

    /**
     * Page size used for the first page of every new query.
     */
    public static final int PAGE_SIZE = 20;

    private MediaPlayerManager mediaPlayerManager;

    private final Context context;
    private final Search.View mView;
    /**
     * Created once per new query and reused by loadMoreResults, so every later page is appended to
     * the same view through addData.
     */
    private SpotifySearchPager.CompleteListener mSearchListener;
    private SpotifySearchPager mSearchPager;
    /**
     * Last accepted query. It is null before the first search and after an error, so the same text
     * can be searched again.
     */
    private String mCurrentQuery;

    public SpotifySearchPresenter(Context context, Search.View view) {
        this.context = context;
        this.mView = view;
        // The player comes from the application object, so it is shared with anything else that
        // uses it.
        mediaPlayerManager = ParseApplication.from(context).getMediaPlayerManager();
    }

    @Override
    public void init(String accessToken) {
        // A null token leaves whatever token the API client already holds.
        if (accessToken != null) {
            ParseApplication.from(context).getSpotifyApi().setAccessToken(accessToken);
        }

        // search and loadMoreResults both use this pager, so init must run before either of them.
        mSearchPager = new SpotifySearchPager(context);
    }

    @Override
    public void search(@Nullable String searchQuery) {
        // Null or empty text is ignored. Resubmitting the current query is also ignored, which
        // avoids clearing and reloading the same results.
        if(searchQuery != null && !searchQuery.isEmpty()) {
            if(!searchQuery.equals(mCurrentQuery)) {
                // If it's a new search, we need to reset the view and listener
                mCurrentQuery = searchQuery;
                mView.reset();
                mSearchListener = new SpotifySearchPager.CompleteListener() {
                    @Override
                    public void onComplete(List<Track> items) {
                        mView.addData(items);
                    }

                    @Override
                    public void onError(Throwable error) {
                        // The query is forgotten, so that submitting it again retries.
                        mCurrentQuery = null;
                        logError(error.getMessage());
                    }
                };
                mSearchPager.getFirstPage(searchQuery, PAGE_SIZE, mSearchListener);
            }
        }
    }

    @Override
    public void destroy() {
        mediaPlayerManager.release();
    }

    @Override
    public void askConfirmationToAddSong(final Track item) {
        // This cast requires the presenter to be built with a SpotifySearchActivity context, or a
        // ClassCastException is thrown here.
        final boolean isFromChat = ((SpotifySearchActivity) context).getIsFromChat();

        new AlertDialog.Builder(context)
                .setIcon(R.drawable.icecreammusic)
                .setTitle(R.string.app_title)
                .setMessage(String.format(context.getString(isFromChat ? R.string.spotify_send_song_confirmation : R.string.spotify_add_song_confirmation), item.name))
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only outside chat is the track stored as the user's own song. In both
                        // cases its URI goes back to the caller in the "song" extra.
                        if(!isFromChat) {
                            final User currentUser = (User) ParseUser.getCurrentUser();

                            if (currentUser != null) {
                                currentUser.setSpotifyTrackId(item.uri);
                                currentUser.saveInBackground();
                            }
                        }

                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("song", item.uri);
                        ((SpotifySearchActivity) context).setResult(Activity.RESULT_OK, returnIntent);
                        ((SpotifySearchActivity) context).finish();

                        ParseApplication.from(context).getTrackingManager().logEvent("EVENT_SPOTIFY_CHANGE_SONG");
                    }
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }

    @Override
    @Nullable
    public String getCurrentQuery() {
        return mCurrentQuery;
    }

    @Override
    public void resume() {

    }

    @Override
    public void pause() {
        // Pausing releases the player just as destroy does, so a playing preview stops when the
        // screen leaves the foreground.
        mediaPlayerManager.release();
    }

    @Override
    public void loadMoreResults() {
        Log.d(TAG, "Load more...");
        // This fetches the next page with the listener from the latest new query, so its items are
        // added below the ones already shown.
        mSearchPager.getNextPage(mSearchListener);
    }

    @Override
    public void selectTrack(Track item){
        final String previewUrl = item.preview_url;
        // Tracks without a preview URL are ignored.
        if (previewUrl != null && mediaPlayerManager != null) {
            final String currentTrackUrl = mediaPlayerManager.getCurrentTrack();
            // Tapping the track that is already playing only reloads the player, which stops it.
            // Tapping any other track reloads the player and then starts that track's preview.
            if(currentTrackUrl != null && currentTrackUrl.equals(previewUrl)){
                // stop the song
                mediaPlayerManager.reload();
            } else {
                mediaPlayerManager.reload();
                mediaPlayerManager.playTrack(previewUrl);
            }
        }
    }

    /**
     * Shows the message prefixed with "Error: " as a short toast and also logs it at error level.
     */
    private void logError(String msg) {
        Toast.makeText(context, "Error: " + msg, Toast.LENGTH_SHORT).show();
        Log.e(TAG, msg);
    }

    private void logMessage(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        Log.d(TAG, msg);
    }

}
