/*
 * Draws one chat-room row in a list. After inflation, it binds its child views. bindView then
 * works out which side of the room the current user is on. It colours the row as unread or read
 * from that side's read flag, fills the last message and its date, and shows the other
 * participant's name, online dot and round thumbnail. The Parse current user decides both the side
 * and the participant shown.
 */
package net.jalvivia.android.fresh.screen.viewholder;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.parse.ParseFile;
import com.parse.ParseUser;

import net.jalvivia.android.fresh.R;
import net.jalvivia.android.fresh.model.ChatRoom;
import net.jalvivia.android.fresh.model.User;
import net.jalvivia.android.fresh.utils.CropCircleTransformation;

public class BalItemView extends FrameLayout {

    @Bind(R.id.ivProfile)
    ImageView imageProfile;

    @Bind(R.id.tvName)
    TextView name;

    @Bind(R.id.tvLastMessage)
    TextView lastMessage;

    @Bind(R.id.tv_date)
    TextView date;

    @Bind(R.id.ivOnline)
    ImageView onlineImageView;

    @Bind(R.id.bal_item_view)
    ViewGroup balItemView;

    public BalItemView(Context context) {
        this(context, null);
    }

    public BalItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BalItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Every colour and text is reset on each call, except that the message and date are set only
     * when the room has a last message, and the name only when it has another member, so a reused
     * view can keep earlier ones.
     */
    public void bindView(ChatRoom chatRoom) {

        User targetUser = chatRoom.getTargetUser();
        User owner = chatRoom.getUser();
        // A null owner, or an owner who is not the current user, selects the target user's read
        // flag below.
        boolean isOwner = owner != null && owner.equals(ParseUser.getCurrentUser());

        // Unread rooms are highlighted, based on the read flag of the current user's side
        if (isOwner) {
            if (!chatRoom.getUserHasRead()) {
                balItemView.setBackgroundColor(Color.WHITE);
                name.setTextColor(getResources().getColor(R.color.darkBlue));
                lastMessage.setTextColor(getResources().getColor(R.color.darkBlue));
                date.setTextColor(getResources().getColor(R.color.darkBlue));
            } else {
                balItemView.setBackgroundColor(getResources().getColor(R.color.bg_bal));
                name.setTextColor(getResources().getColor(R.color.txt_bal));
                lastMessage.setTextColor(getResources().getColor(R.color.txt_bal));
                date.setTextColor(getResources().getColor(R.color.txt_bal));
            }
        } else {
            if (!chatRoom.getTargetUserHasRead()) {
                balItemView.setBackgroundColor(Color.WHITE);
                name.setTextColor(getResources().getColor(R.color.darkBlue));
                lastMessage.setTextColor(getResources().getColor(R.color.darkBlue));
                date.setTextColor(getResources().getColor(R.color.darkBlue));
            } else {
                balItemView.setBackgroundColor(getResources().getColor(R.color.bg_bal));
                name.setTextColor(getResources().getColor(R.color.txt_bal));
                lastMessage.setTextColor(getResources().getColor(R.color.txt_bal));
                date.setTextColor(getResources().getColor(R.color.txt_bal));
            }
        }

        if (chatRoom.getLastMessage() != null) {

            // A literal body is preferred. Otherwise the body key is treated as the name of a
            // string resource in the app's package and formatted with the current user's first
            // name.
            if (!TextUtils.isEmpty(chatRoom.getLastMessage().getBody())) {
                lastMessage.setText(chatRoom.getLastMessage().getBody());
            } else if (!TextUtils.isEmpty(chatRoom.getLastMessage().getBodyKey())) {
                String keyText = chatRoom.getLastMessage().getBodyKey();
                int id = getResources().getIdentifier(keyText, "string", "net.jalvivia.android.fresh");
                // getIdentifier returns 0 when no resource has that name, so an unknown key leaves
                // the previous text in place.
                if (id > 0) {
                    lastMessage.setText(getResources().getString(id, ((User) ParseUser.getCurrentUser()).getFirstName()));
                }
            }
            // The date is set whenever there is a last message, even when neither the body nor the
            // key produced any text.
            date.setText(chatRoom.getLastMessage().getDateAndTimeShort(getContext()));
        }

        // Show the other participant of the room
        User user = targetUser != null && targetUser.equals(ParseUser.getCurrentUser()) ?
                owner
                :
                targetUser;

        // When the current user is neither the target user nor the owner, the target user is
        // shown.
        if (user != null) {
            if (user.isOnline()) {
                onlineImageView.setVisibility(View.VISIBLE);
            } else {
                onlineImageView.setVisibility(View.INVISIBLE);
            }
            // A null first name clears the name, so a reused view keeps no earlier one.
            name.setText(user.getFirstName());
            // Loading image with Glide
            ParseFile thumbnail = user.getThumbnail();

            // With no thumbnail the picture is cleared, as for a null user.
            if (thumbnail != null) {
                Glide.with(getContext()).load(thumbnail.getUrl())
                        .bitmapTransform(new CropCircleTransformation(getContext()))
                        .into(imageProfile);
            } else {
                Glide.clear(imageProfile);
            }
        } else {
            // A null user clears only the picture. The online dot and the name keep their earlier
            // state.
            imageProfile.setImageBitmap(null);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binding here, after the children have been inflated, is what makes the fields usable in
        // bindView.
        ButterKnife.bind(this);
    }
}
