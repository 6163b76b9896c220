package net.jalvivia.android.fresh.screen.viewholder;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.parse.ParseFile;

import net.jalvivia.android.fresh.R;
import net.jalvivia.android.fresh.constants.NotificationsConstants;
import net.jalvivia.android.fresh.model.Notification;
import net.jalvivia.android.fresh.model.User;
import net.jalvivia.android.fresh.utils.CropCircleTransformation;

/**
 * Row of the notification list, the root of notif_item: the sender's round picture, a text
 * chosen by the notification type and the date.
 */
public class NotifItemView extends FrameLayout {

    @Bind(R.id.ivNotifProfile)
    ImageView imageProfile;

    @Bind(R.id.tvNotifText)
    TextView text;

    @Bind(R.id.tvNotifDate)
    TextView date;

    public NotifItemView(Context context) {
        this(context, null);
    }

    public NotifItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NotifItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Every view is reset on each call, since rows are recycled. Unread notifications get a white
     * background and dark blue text, read ones the list colours.
     */
    public void bindView(Notification notification) {
        boolean unread = !notification.getIsRead();
        int textColor = getResources().getColor(unread ? R.color.darkBlue : R.color.txt_bal);
        setBackgroundColor(unread ? Color.WHITE : getResources().getColor(R.color.bg_bal));
        text.setTextColor(textColor);
        date.setTextColor(textColor);

        // The list query includes fromUser; an unfetched sender is treated as no sender.
        User fromUser = notification.getFromUser();
        boolean hasSender = fromUser != null && fromUser.isDataAvailable();
        String firstName = hasSender && fromUser.getFirstName() != null ? fromUser.getFirstName() : "";
        text.setText(getText(notification.getType(), firstName));

        date.setText(notification.getUpdatedAt() != null ? notification.getDateAndTimeShort(getResources()) : "");

        // The sender's thumbnail; without one, as for expiry notifications, the ice cream is shown.
        ParseFile thumbnail = hasSender ? fromUser.getThumbnail() : null;
        if (thumbnail != null) {
            Glide.with(getContext()).load(thumbnail.getUrl())
                    .bitmapTransform(new CropCircleTransformation(getContext()))
                    .into(imageProfile);
        } else {
            Glide.clear(imageProfile);
            imageProfile.setImageResource(R.drawable.glace);
        }
    }

    /**
     * Types are compared case-insensitively, as the list's click handling does. An unknown type
     * shows a generic text.
     */
    private String getText(String type, String firstName) {
        if (NotificationsConstants.NOTIFICATION_LIKE.equalsIgnoreCase(type)) {
            return getResources().getString(R.string.notif_like, firstName);
        } else if (NotificationsConstants.NOTIFICATION_MUTUAL_MATCH_NEW_PHOTO.equalsIgnoreCase(type)) {
            return getResources().getString(R.string.notif_mutual_match_new_photo, firstName);
        } else if (NotificationsConstants.NOTIFICATION_PHOTO_EXPIRE.equalsIgnoreCase(type)) {
            return getResources().getString(R.string.notification_photo_expire_text);
        } else if (NotificationsConstants.NOTIFICATION_PHOTO_UPDATE.equalsIgnoreCase(type)) {
            // Written by the profile screen when a match asks for a new photo.
            return getResources().getString(R.string.notif_ask_new_photo, firstName);
        }
        return getResources().getString(R.string.notif_default);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Fields are bound once inflation ends; bindView cannot run before this.
        ButterKnife.bind(this);
    }
}
