/*
 * Shows a text chat message. The text comes from the message's literal body, or, when that is
 * empty, from a string resource named by its body key and formatted with the current user's first
 * name. The date is filled in when the layout provides that view.
 */
package net.jalvivia.android.fresh.screen.viewholder;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.parse.ParseUser;

import net.jalvivia.android.fresh.R;
import net.jalvivia.android.fresh.model.Message;
import net.jalvivia.android.fresh.model.User;

public class TextMessageViewHolder extends MessageBaseViewHolder {

    @Nullable @Bind(R.id.tvBody) TextView body;

    public TextMessageViewHolder(View itemView, IMessageViewHolderClicks listener) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        // The listener is kept in the inherited field that handles item clicks.
        this.itemClickListener = listener;
    }

    @Override
    public void bind(Message item, int position) {
        // This branch runs only when the body is empty and a key exists. The key is resolved as a
        // string resource name in the app's package, and the current user's first name is passed
        // as the format argument.
        if(body != null && TextUtils.isEmpty(item.getBody()) && !TextUtils.isEmpty(item.getBodyKey())){

           final int resId = context.getResources().getIdentifier(item.getBodyKey(), "string", "net.jalvivia.android.fresh");
           final User user = (User) ParseUser.getCurrentUser();
           body.setText(context.getString(resId, user.getFirstName()));
        }
        // A non-empty literal body is used as is. This branch cannot overlap with the one above,
        // which requires an empty body.
        if(body != null && !TextUtils.isEmpty(item.getBody())) {
            body.setText(item.getBody());
        }

        if (date != null) {
            date.setText(item.getDateAndTime(context));
        }
    }
}
