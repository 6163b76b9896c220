/*
 * Shows the image attached to one message full screen. The message id comes from the
 * EXTRA_MESSAGEID intent extra, a background Parse query fetches that Message, and Glide loads the
 * attachment's URL into the bound image view.
 */
package net.jalvivia.android.fresh.screen.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;

import net.jalvivia.android.fresh.R;
import net.jalvivia.android.fresh.model.Message;

public class FullPhotoActivity extends Activity {

    public static final String EXTRA_MESSAGEID = "EXTRA_MESSAGEID";

    @Bind(R.id.iv_full_picture)
    ImageView mFullPictureImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_picture);
        ButterKnife.bind(this);

        final String messageId = getIntent().getStringExtra(EXTRA_MESSAGEID);

        ParseQuery<Message> messageParseQuery = ParseQuery.getQuery(Message.class);
        // The query matches on objectId and returns the first matching Message. On an error, or
        // for a message without an attachment, the image view stays empty.
        messageParseQuery.whereEqualTo("objectId",messageId).getFirstInBackground(new GetCallback<Message>() {
            @Override
            public void done(Message message, ParseException e) {
                // Glide.with on the activity ties the load to the activity's lifecycle, and refuses
                // an activity already destroyed.
                if (e == null && message.getAttachedImage() != null && !isDestroyed()) {
                    Glide.with(FullPhotoActivity.this).load(message.getAttachedImage().getUrl()).into(mFullPictureImageView);
                }
            }
        });

    }
}
