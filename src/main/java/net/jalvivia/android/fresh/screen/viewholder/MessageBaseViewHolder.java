package net.jalvivia.android.fresh.screen.viewholder;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;

import kaaes.spotify.webapi.android.models.Track;

import net.jalvivia.android.fresh.R;
import net.jalvivia.android.fresh.model.Message;

/**
 * Base of the chat row holders. Subclasses bind their views with ButterKnife in their own
 * constructor; their binders extend this class's binder, which fills date.
 */
public abstract class MessageBaseViewHolder extends BaseViewHolder {

    /**
     * Taps on a row's content, relayed to the adapter.
     */
    public interface IMessageViewHolderClicks {

        /**
         * @param imageId the objectId of the message holding the photo
         */
        void onClickPhoto(String imageId);

        /**
         * @param track the row's track, null while it has not been fetched
         */
        void onClickSong(Track track);
    }

    protected final Context context;

    /**
     * Null when the row layout has no date view.
     */
    @Nullable @Bind(R.id.tvDate) TextView date;

    /**
     * Set by the subclass constructors; may stay null.
     */
    protected IMessageViewHolderClicks itemClickListener;

    public MessageBaseViewHolder(View itemView) {
        super(itemView);
        this.context = itemView.getContext();
    }

    /**
     * Fills the row with the message at position.
     */
    public abstract void bind(Message item, int position);
}
