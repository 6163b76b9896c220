/*
 * Shows Spotify track search results and passes each user action to a Search.ActionListener
 * presenter. The presenter answers through Search.View: reset when a new search starts, then
 * addData once for each page of tracks. The activity keeps only the paging flags and, through the
 * adapter, the selected row. The query is read back from the presenter when state is saved. The
 * presenter is created before the adapter and the listeners because they call it. It is resumed,
 * paused and destroyed along with the activity.
 */
package net.jalvivia.android.fresh.screen.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import kaaes.spotify.webapi.android.models.ArtistSimple;
import kaaes.spotify.webapi.android.models.Image;
import kaaes.spotify.webapi.android.models.Track;

import net.jalvivia.android.fresh.R;
import net.jalvivia.android.fresh.model.Spotify.Search;
import net.jalvivia.android.fresh.screen.viewholder.SpotifySearchPresenter;
import net.jalvivia.android.fresh.utils.SpotifyCredentialsHandler;

/**
 * Track search screen. Submitting the field searches, scrolling near the end loads the next page,
 * tapping a track selects it and plays or stops its preview, and confirm asks whether to keep the
 * selected track. The chosen track URI comes back in the "song" extra.
 */
public class SpotifySearchActivity extends AppCompatActivity implements Search.View {

    /**
     * Boolean extra: true when the song is to be sent in a chat rather than set on the profile.
     */
    public static final String FROM_CHAT = "FROM_CHAT";

    /**
     * Bundle key for the presenter's query, which onCreate runs again after a recreation.
     */
    private static final String STATE_QUERY = "STATE_QUERY";

    /**
     * The next page is asked for when the last visible row is this close to the end of the list.
     */
    private static final int LOAD_MORE_THRESHOLD = 5;

    @Bind(R.id.toolbar)
    Toolbar toolbar;

    @Bind(R.id.search_edittext)
    EditText searchEditText;

    @Bind(R.id.search_results_recyclerview)
    RecyclerView resultsRecyclerView;

    @Bind(R.id.search_confirm_button)
    Button confirmButton;

    private Search.ActionListener presenter;
    private TrackAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * True from a load-more request until its page arrives.
     */
    private boolean isLoadingMore;
    /**
     * False once a page shorter than a full page arrives: the search has no more results.
     */
    private boolean hasMoreResults;

    /**
     * The intent carries no extras; getIsFromChat reads FROM_CHAT only if the caller adds it.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, SpotifySearchActivity.class);
    }

    /**
     * Falls back to false when the starting intent has no FROM_CHAT extra.
     */
    public boolean getIsFromChat() {
        return getIntent().getBooleanExtra(FROM_CHAT, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spotify_search);
        // Binding has to come first, because the toolbar, list, field and button are all used
        // below.
        ButterKnife.bind(this);

        toolbar.setTitle(R.string.spotify_search_title);
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar's navigation icon acts like the back key.
                onBackPressed();
            }
        });

        // A null token keeps whatever token the shared Spotify API already holds.
        presenter = new SpotifySearchPresenter(this, this);
        presenter.init(SpotifyCredentialsHandler.getToken(this));

        adapter = new TrackAdapter(new OnTrackClickListener() {
            @Override
            public void onTrackClick(Track track) {
                // Tapping any track turns confirm on; reset turns it off again when a new search
                // starts.
                confirmButton.setEnabled(true);
                presenter.selectTrack(track);
            }
        });
        layoutManager = new LinearLayoutManager(this);
        resultsRecyclerView.setLayoutManager(layoutManager);
        resultsRecyclerView.setAdapter(adapter);
        resultsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int lastVisible = layoutManager.findLastVisibleItemPosition();
                // For example, with 40 rows and a threshold of 5, a load starts once row 35 or a
                // later row is visible. isLoadingMore then blocks further requests from the same
                // scroll until addData clears it, and hasMoreResults stops them after a short
                // page.
                if (!isLoadingMore && hasMoreResults && adapter.getItemCount() > 0
                        && lastVisible >= adapter.getItemCount() - LOAD_MORE_THRESHOLD) {
                    // The flag is set before the call, so scroll events that come during the
                    // request do not send a second one.
                    isLoadingMore = true;
                    presenter.loadMoreResults();
                }
            }
        });

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The Search and Done keyboard actions and a hardware Enter key-down all submit.
                // The matching key-up is not accepted, so one press of Enter searches once.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    hideKeyboard();
                    // The text is trimmed first, so "  abba " searches for "abba".
                    presenter.search(searchEditText.getText().toString().trim());
                    // Returning true consumes the action, so the keyboard does nothing more with
                    // it.
                    return true;
                }
                return false;
            }
        });

        // Confirm stays disabled until a track is tapped.
        confirmButton.setEnabled(false);

        // The last query is run again after a recreation; the selection is not kept.
        if (savedInstanceState != null) {
            String query = savedInstanceState.getString(STATE_QUERY);
            // A missing or empty query means no search was made, so nothing is run again.
            if (!TextUtils.isEmpty(query)) {
                searchEditText.setText(query);
                presenter.search(query);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The presenter's query is saved, not the current text of the edit field.
        outState.putString(STATE_QUERY, presenter.getCurrentQuery());
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.resume();
    }

    @Override
    protected void onPause() {
        // The presenter is paused before super.onPause and resumed after super.onResume, so it
        // runs only while the activity is in the foreground.
        presenter.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The presenter is destroyed before the views are unbound. unbind nulls the bound fields,
        // so nothing may touch them after this.
        presenter.destroy();
        ButterKnife.unbind(this);
        super.onDestroy();
    }

    @OnClick(R.id.search_confirm_button)
    void onConfirmClicked() {
        // The adapter holds the selection. It returns null when no row is selected, which includes
        // any time after reset.
        Track track = adapter.getSelectedTrack();
        if (track != null) {
            presenter.askConfirmationToAddSong(track);
        }
    }

    @Override
    public void addData(List<Track> tracks) {
        // The flag is cleared even when tracks is null, so a null page still ends the pending
        // load.
        isLoadingMore = false;
        // A full page of PAGE_SIZE tracks keeps paging on; a shorter page, an empty page or null
        // stops it.
        hasMoreResults = tracks != null && tracks.size() >= SpotifySearchPresenter.PAGE_SIZE;
        if (tracks != null) {
            adapter.addData(tracks);
        }
    }

    @Override
    public void reset() {
        // The list and its selection are cleared, confirm is disabled and the list scrolls to the
        // top. hasMoreResults stays false until the first page of the new search arrives, so
        // scrolling in between requests nothing.
        isLoadingMore = false;
        hasMoreResults = false;
        adapter.clear();
        confirmButton.setEnabled(false);
        layoutManager.scrollToPosition(0);
    }

    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS hides the keyboard unless it was forced open.
        inputManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Reports a tapped track to the activity, so the adapter does not need to know about the
     * presenter.
     */
    private interface OnTrackClickListener {
        void onTrackClick(Track track);
    }

    /**
     * Search results, in the order the pages arrive. One row can be selected; it is highlighted.
     */
    private static class TrackAdapter extends RecyclerView.Adapter<TrackViewHolder> {

        /**
         * Grows one page at a time through addData and is emptied only by clear.
         */
        private final List<Track> tracks = new ArrayList<>();
        private final OnTrackClickListener listener;
        /**
         * NO_POSITION means no row is selected. Only clear resets it; addData appends after the
         * existing rows, so the selected index stays valid.
         */
        private int selectedPosition = RecyclerView.NO_POSITION;

        TrackAdapter(OnTrackClickListener listener) {
            this.listener = listener;
        }

        void addData(List<Track> newTracks) {
            int start = tracks.size();
            tracks.addAll(newTracks);
            // Only the new range is announced, so existing rows keep their views and the scroll
            // position. For example, 20 rows plus a page of 20 inserts positions 20 to 39.
            notifyItemRangeInserted(start, newTracks.size());
        }

        void clear() {
            tracks.clear();
            selectedPosition = RecyclerView.NO_POSITION;
            // Every row is gone, so the whole list is announced as changed.
            notifyDataSetChanged();
        }

        Track getSelectedTrack() {
            return selectedPosition != RecyclerView.NO_POSITION ? tracks.get(selectedPosition) : null;
        }

        @Override
        public TrackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.spotify_search_item, parent, false);
            return new TrackViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final TrackViewHolder holder, int position) {
            Track track = tracks.get(position);
            holder.bind(track, position == selectedPosition);
            // A new listener is set on each bind and replaces the one from the holder's previous
            // row.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time rather than captured when binding,
                    // because rows can move. NO_POSITION means the row is not currently placed, so
                    // the tap is ignored.
                    int position = holder.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // The old row and the new row are both rebound, so only one row stays
                    // highlighted. Tapping the selected row again rebinds it and reports it again.
                    int previous = selectedPosition;
                    selectedPosition = position;
                    if (previous != RecyclerView.NO_POSITION) {
                        notifyItemChanged(previous);
                    }
                    notifyItemChanged(position);
                    listener.onTrackClick(tracks.get(position));
                }
            });
        }

        @Override
        public int getItemCount() {
            return tracks.size();
        }
    }

    private static class TrackViewHolder extends RecyclerView.ViewHolder {

        private final ImageView cover;
        private final TextView title;
        private final TextView artists;

        TrackViewHolder(View itemView) {
            super(itemView);
            // The views are looked up once for each holder and reused every time it is bound to a
            // row.
            cover = ButterKnife.findById(itemView, R.id.track_cover);
            title = ButterKnife.findById(itemView, R.id.track_title);
            artists = ButterKnife.findById(itemView, R.id.track_artists);
        }

        void bind(Track track, boolean selected) {
            Context context = itemView.getContext();
            // The selected row gets the turquoise background; every other row is reset to white,
            // because holders are reused.
            itemView.setBackgroundColor(ContextCompat.getColor(context, selected ? R.color.headerTurquoise : R.color.white));

            title.setText(track.name);
            // Artist names are joined in order, e.g. ["A", "B"] shows "A, B".
            List<String> names = new ArrayList<>();
            if (track.artists != null) {
                for (ArtistSimple artist : track.artists) {
                    names.add(artist.name);
                }
            }
            artists.setText(TextUtils.join(", ", names));

            // Album images come largest first; the smallest is enough for the row.
            List<Image> images = track.album != null ? track.album.images : null;
            if (images != null && !images.isEmpty()) {
                Glide.with(context).load(images.get(images.size() - 1).url).into(cover);
            } else {
                // The clear cancels any earlier load for a reused row, which could otherwise
                // replace the placeholder when it finished.
                Glide.clear(cover);
                cover.setImageResource(R.drawable.spotify_logo);
            }
        }
    }
}
