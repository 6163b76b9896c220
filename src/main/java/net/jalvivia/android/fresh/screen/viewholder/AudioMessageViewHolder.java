/*
 * Shows a chat message that carries a Spotify track: cover art, a blurred and tinted backdrop,
 * song and artist names, and a play or pause icon. bind sends the message's track id to
 * fetchSpotifyTrack. That method resets the views when the id changes, strips the URI prefix and
 * asks the Spotify web API for the track. A success is applied only if the holder still has the
 * same id, and it fills the views through bindViewForTrack. The date, context and
 * itemClickListener fields come from MessageBaseViewHolder.
 */
package net.jalvivia.android.fresh.screen.viewholder;

import android.graphics.Color;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import kaaes.spotify.webapi.android.SpotifyCallback;
import kaaes.spotify.webapi.android.SpotifyError;
import kaaes.spotify.webapi.android.models.ArtistSimple;
import kaaes.spotify.webapi.android.models.Image;
import kaaes.spotify.webapi.android.models.Track;

import net.jalvivia.android.fresh.ParseApplication;
import net.jalvivia.android.fresh.R;
import net.jalvivia.android.fresh.model.Message;
import net.jalvivia.android.fresh.model.Spotify.MediaPlayerManager;
import net.jalvivia.android.fresh.utils.BlurTransformation;
import net.jalvivia.android.fresh.utils.ColorFilterTransformation;
import net.jalvivia.android.fresh.utils.RoundedCornersTransformation;

import retrofit.client.Response;

import timber.log.Timber;

public class AudioMessageViewHolder extends MessageBaseViewHolder {

    /**
     * This prefix is 14 characters long. Its length, not its content, decides how much of a track
     * id is cut off.
     */
    private static final String SPOTIFY_TRACK_SIGNATURE = "spotify:track:";

    /**
     * May be null. In that case the play icon always shows play.
     */
    private final MediaPlayerManager mediaPlayerManager;

    @Bind(R.id.attachedSongView)
    ImageView attachedSong;

    @Bind(R.id.blurredImageView)
    ImageView blurredImageView;

    @Bind(R.id.artistNameTextView)
    TextView artistNameTextView;

    @Bind(R.id.songNameTextView)
    TextView songNameTextView;

    @Bind(R.id.playButton)
    ImageButton playButton;

    /**
     * This is null until a fetch for the bound message succeeds; binding another message clears it.
     */
    Track spotifyTrack;

    /**
     * The id of the bound message; a response for an earlier id is dropped.
     */
    private String requestedTrackId;

    public AudioMessageViewHolder(View itemView, MediaPlayerManager mediaPlayerManager, IMessageViewHolderClicks listener) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        itemClickListener = listener;
        this.mediaPlayerManager = mediaPlayerManager;
    }

    @Override
    public void bind(Message item, int position) {
        // Both lines log at error level on every bind.
        Timber.e("Bind audio for spotify track : %s ", item.getSpotifyTrackId());
        Timber.e("Bind audio for spotify Tag : %s ", spotifyTrack != null ? spotifyTrack.id : "null");

        if (date != null) date.setText(item.getDateAndTime(context));
        fetchSpotifyTrack(item.getSpotifyTrackId());


    }

    @Nullable @OnClick(R.id.playButton)
    public void onClickSong(View v) {
        // Before a fetch succeeds, the listener receives a null track.
        if (itemClickListener != null) itemClickListener.onClickSong(spotifyTrack);
    }

    private void fetchSpotifyTrack(final String spotifyTrackId) {
        // A holder rebound to another message drops the earlier message's track and views.
        if (!TextUtils.equals(spotifyTrackId, requestedTrackId)) {
            spotifyTrack = null;
            Glide.clear(blurredImageView);
            Glide.clear(attachedSong);
            songNameTextView.setText(null);
            artistNameTextView.setText(null);
        }
        // This is stored even when the id is empty, so a late response for an earlier id is still
        // dropped.
        requestedTrackId = spotifyTrackId;

        // An empty or null id leaves the views cleared, or keeps earlier content when the id has
        // not changed, and sends no request.
        if (TextUtils.isEmpty(spotifyTrackId)) return;
        // Example: "spotify:track:abc" is 17 characters long and becomes the request "abc". An id
        // of 14 characters or fewer sends nothing. The first 14 characters are removed whatever
        // they contain.
        if (spotifyTrackId.length() <= SPOTIFY_TRACK_SIGNATURE.length()) return;
        String request = spotifyTrackId.substring(SPOTIFY_TRACK_SIGNATURE.length());

        ParseApplication
                .from(context)
                .getSpotifyApi()
                .getService()
                .getTrack(request, new SpotifyCallback<Track>() {
                    @Override
                    public void failure(SpotifyError spotifyError) {
                        // A failure is only logged. The views stay cleared and spotifyTrack stays
                        // null.
                        Timber.e("Error Retrieving spotify track : %s ", spotifyError.getMessage());
                    }

                    @Override
                    public void success(Track track, Response response) {
                        // spotifyTrackId is the value captured when the request was sent. If the
                        // holder has since been bound to another id, the response is ignored so it
                        // cannot overwrite the newer message.
                        if (track == null || !spotifyTrackId.equals(requestedTrackId)) return;
                        // Even when the id is unchanged, a rebind fires a new request, and this
                        // response sets the tag, the field and the views again.
                        playButton.setTag(track);

                        AudioMessageViewHolder.this.spotifyTrack = track;
                        bindViewForTrack(track);
                    }
                });
    }

    private void bindViewForTrack(Track track) {
        // Only the first album image is used. With no images, both image views keep whatever they
        // showed before.
        Image image = track.album.images.isEmpty() ? null : track.album.images.get(0);
        if (image != null) {
            // The same image is loaded twice: once darkened, blurred and rounded with a radius of
            // 30 for the backdrop, and once plain for the cover.
            Glide.with(context)
                    .load(image.url)
                    .bitmapTransform(new ColorFilterTransformation(context, Color.rgb(80, 80, 80)),
                            new BlurTransformation(context), new RoundedCornersTransformation(context, 30, 0))
                    .into(blurredImageView);

            Glide.with(context)
                    .load(image.url)
                    .into(attachedSong);
        }

        List<String> names = new ArrayList<>();
        for (ArtistSimple artist : track.artists)
            names.add(artist.name);

        // The icon shows pause only when the manager exists, its current track is this one, and it
        // is playing. The check uses the field set just before this call.
        if (isCurrentPlaying()) {
            playButton.setImageResource(R.drawable.bt_pause);

        } else {
            playButton.setImageResource(R.drawable.bt_play);
        }

        songNameTextView.setText(track.name);
        // Example: artists "A" and "B" give "A, B". An empty artist list gives empty text.
        artistNameTextView.setText(TextUtils.join(", ", names));
    }

    private boolean isCurrentPlaying() {
        return mediaPlayerManager != null &&  mediaPlayerManager.isCurrentTrack(spotifyTrack) && mediaPlayerManager.isPlaying();
    }


}
