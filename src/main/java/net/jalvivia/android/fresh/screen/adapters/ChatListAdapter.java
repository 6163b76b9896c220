/*
 * Shows chat messages in a RecyclerView with six row types, split by whether the sender is the
 * current user and whether the message carries an image, a Spotify track or only text.
 * getItemViewType chooses the type, and onCreateViewHolder maps it to a layout and to one of three
 * holder classes. Each holder reports photo and song taps back through IMessageViewHolderClicks.
 * The adapter shares the application's MediaPlayerManager with its audio holders and listens to
 * its state changes to redraw rows. stopPlayer detaches that listener, and releasePlayer releases
 * the player.
 */
package net.jalvivia.android.fresh.screen.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import kaaes.spotify.webapi.android.models.Track;

import net.jalvivia.android.fresh.ParseApplication;
import net.jalvivia.android.fresh.R;
import net.jalvivia.android.fresh.model.Message;
import net.jalvivia.android.fresh.model.Spotify.MediaPlayerManager;
import net.jalvivia.android.fresh.model.Spotify.OnStateChangedListener;
import net.jalvivia.android.fresh.screen.activities.FullPhotoActivity;
import net.jalvivia.android.fresh.screen.viewholder.AudioMessageViewHolder;
import net.jalvivia.android.fresh.screen.viewholder.ImageMessageViewHolder;
import net.jalvivia.android.fresh.screen.viewholder.MessageBaseViewHolder;
import net.jalvivia.android.fresh.screen.viewholder.TextMessageViewHolder;
import net.jalvivia.android.fresh.utils.SpotifyCredentialsHandler;
import net.jalvivia.android.fresh.utils.WeakReferenceWrapper;

import timber.log.Timber;

public class ChatListAdapter extends RecyclerView.Adapter<MessageBaseViewHolder> implements MessageBaseViewHolder.IMessageViewHolderClicks {

    private static final String SPOTIFY_TRACK_SIGNATURE = "spotify:track:";

    /**
     * Values returned by getItemViewType; odd values are the current user's messages, even values
     * everyone else's.
     */
    public static final int ITEM_TYPE_ME_TEXT = 1;
    public static final int ITEM_TYPE_OTHER_TEXT = 2;
    public static final int ITEM_TYPE_ME_IMG = 3;
    public static final int ITEM_TYPE_OTHER_IMG = 4;
    public static final int ITEM_TYPE_ME_SONG = 5;
    public static final int ITEM_TYPE_OTHER_SONG = 6;

    private Context mContext;
    private List<Message> mDataSet;

    private String mUserId;
    private MediaPlayerManager mediaPlayerManager;
    private OnStateChangedListener mediaStateChangedListener;

    /**
     * The last track this adapter sent to the player, compared by id to tell a repeat tap from a
     * new song.
     */
    private Track mTrack;

    public ChatListAdapter(String userId, List<Message> list, Context ctx){

        this.mUserId = userId;
        this.mDataSet = list;
        this.mContext = ctx;

        // The manager comes from the application object rather than this adapter; the listener
        // registered next is removed through stopPlayer.
        this.mediaPlayerManager = ParseApplication.from(mContext).getMediaPlayerManager();
        this.mediaStateChangedListener = new PlayerStateChangedListener(this);
        mediaPlayerManager.addOnStateChangedListener(mediaStateChangedListener);
    }

    @Override
    public MessageBaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View v;
        if(viewType == ITEM_TYPE_ME_TEXT){
            v = layoutInflater.inflate(R.layout.chat_item_right, parent, false);
        }else if(viewType == ITEM_TYPE_OTHER_TEXT){
            v = layoutInflater.inflate(R.layout.chat_item_left, parent, false);
        }else if(viewType == ITEM_TYPE_ME_IMG){
            v = layoutInflater.inflate(R.layout.chat_item_image_right, parent, false);
        }else if(viewType == ITEM_TYPE_OTHER_IMG){
            v = layoutInflater.inflate(R.layout.chat_item_image_left, parent, false);
        }else if(viewType == ITEM_TYPE_ME_SONG){
            v = layoutInflater.inflate(R.layout.chat_item_song_right, parent, false);
        }else{
            v = layoutInflater.inflate(R.layout.chat_item_song_left, parent, false);
        }

        // Left and right layouts of one kind share a holder class, so the holder choice depends
        // only on the message kind.
        MessageBaseViewHolder viewHolder;
        switch (viewType){
            case ITEM_TYPE_OTHER_IMG:
            case ITEM_TYPE_ME_IMG:
                viewHolder = new ImageMessageViewHolder(v, this);
                break;

            case ITEM_TYPE_ME_SONG:
            case ITEM_TYPE_OTHER_SONG:
                viewHolder = new AudioMessageViewHolder(v, mediaPlayerManager, this);
                break;

            case ITEM_TYPE_ME_TEXT:
            case ITEM_TYPE_OTHER_TEXT:
            default:
                viewHolder = new TextMessageViewHolder(v, this);
                break;
        }

        return(viewHolder);
    }

    @Override
    public void onClickPhoto(String imageId) {
        // The holder passes its image id, which is sent under the EXTRA_MESSAGEID extra key.
        mContext.startActivity(new Intent(mContext, FullPhotoActivity.class).putExtra("EXTRA_MESSAGEID", imageId));
    }

    @Override
    public void onClickSong(Track track) {
        // Three cases. If the tapped track is the one now playing, reload is called. If the player
        // is initialized and the tap repeats the last track launched from here, matched by id,
        // reload is also called. Any other track is remembered in mTrack and started fresh.
        if(track == null || mediaPlayerManager == null) return;
        if(mediaPlayerManager.isPlaying() && mediaPlayerManager.isCurrentTrack(track)){

            mediaPlayerManager.reload();
        }else  if(mediaPlayerManager.isInitialized() && mTrack != null && mTrack.id.equals(track.id)){
            mediaPlayerManager.reload();
        }else {
            mTrack = track;
            launchSpotifyPlayer(mContext, track);
        }
    }

    @Override
    public void onBindViewHolder(MessageBaseViewHolder holder, int position) {

        holder.bind(getItem(position), position);
    }

    @Override
    public int getItemCount() {

        return mDataSet.size() ;
    }

    public void releasePlayer(){
        if(mediaPlayerManager != null){
            mediaPlayerManager.release();
        }
    }

    /**
     * Only unregisters the state listener added in the constructor, so rows stop redrawing on
     * player changes; it sends no command to the player.
     */
    public void stopPlayer(){
        if(mediaPlayerManager != null){
            mediaPlayerManager.removeOnStateChangedListener(mediaStateChangedListener);
        }
    }

    public Message getItem(int position){
        return(mDataSet.get(position));
    }


    @Override
    public int getItemViewType(int position) {

        Message item = getItem(position);
        // A message counts as the user's own when its sender's objectId equals the id given to the
        // constructor.
        boolean ownMessage = item.getUser().getObjectId().equals(mUserId);

        int viewType;
        // An image takes precedence over a track, and a track over text, so a message with both an
        // image and a track id is shown as an image row. For example, an own message with only a
        // track gives ITEM_TYPE_ME_SONG (5).
        if(item.getAttachedImage() != null){
            viewType = ownMessage ? ITEM_TYPE_ME_IMG : ITEM_TYPE_OTHER_IMG;
        }else if(item.getSpotifyTrackId() != null){
            viewType = ownMessage ? ITEM_TYPE_ME_SONG : ITEM_TYPE_OTHER_SONG;
        }else{
            viewType = ownMessage ? ITEM_TYPE_ME_TEXT : ITEM_TYPE_OTHER_TEXT;
        }
        return(viewType);
    }



    /**
     * Reaches the adapter through getReference and does nothing once that returns null, so state
     * changes arriving after the adapter is gone are dropped.
     */
    private static class PlayerStateChangedListener extends WeakReferenceWrapper<ChatListAdapter> implements OnStateChangedListener {

        public PlayerStateChangedListener(@NonNull ChatListAdapter chatListAdapter) {
            super(chatListAdapter);
        }

        @Override
        public void onStateChanged(int newState) {
            ChatListAdapter chatListAdapter = getReference();
            if (chatListAdapter != null) {
                // Prepared, resumed, paused and completed rebind every row so audio holders redraw
                // their play state. Any other state is only logged.
                switch (newState){
                    case MediaPlayerManager.STATE_PREPARED:
                    case MediaPlayerManager.STATE_RESUMED:
                    case MediaPlayerManager.STATE_PAUSED:
                    case MediaPlayerManager.STATE_COMPLETED:
                        chatListAdapter.notifyDataSetChanged();
                        break;
                    default:
                        Timber.e("New Media Player state Unhandled : %s ", newState);
                        break;
                }
            }
        }
    }
    /**
     * Plays the full track URI when a Spotify token is stored, and otherwise the track's preview
     * URL.
     */
    private void launchSpotifyPlayer(Context context,Track track) {
        boolean isLoggedToSpotify = !(SpotifyCredentialsHandler.getToken(context) == null);
        if (isLoggedToSpotify)
            mediaPlayerManager.playTrack(track.uri);
        else
            mediaPlayerManager.playTrack(track.preview_url);
    }
    /**
     * Re-adds the same listener instance that stopPlayer removed.
     */
    private void resumePlayer(){
        if(mediaPlayerManager != null){
            mediaPlayerManager.addOnStateChangedListener(mediaStateChangedListener);
        }
    }

}
