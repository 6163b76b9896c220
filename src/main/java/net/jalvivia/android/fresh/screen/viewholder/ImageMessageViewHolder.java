package net.jalvivia.android.fresh.screen.viewholder;

import android.view.View;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.parse.ParseFile;

import net.jalvivia.android.fresh.R;
import net.jalvivia.android.fresh.model.Message;
import net.jalvivia.android.fresh.utils.RoundedCornersTransformation;

/**
 * View holder for photo messages. A tap on the photo hands the message's objectId to the
 * listener, which opens it full screen.
 */
public class ImageMessageViewHolder extends MessageBaseViewHolder {

    /**
     * Corner radius of the photo, in pixels of the loaded bitmap.
     */
    private static final int CORNER_RADIUS = 30;

    @Bind(R.id.ivAttachedImage)
    ImageView attachedImage;

    /**
     * The message shown, null until the first bind.
     */
    private Message message;

    public ImageMessageViewHolder(View itemView, IMessageViewHolderClicks listener) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        this.itemClickListener = listener;
    }

    @Override
    public void bind(Message item, int position) {
        message = item;

        ParseFile image = item.getAttachedImage();
        if (image != null) {
            Glide.with(context)
                    .load(image.getUrl())
                    .bitmapTransform(new CenterCrop(context), new RoundedCornersTransformation(context, CORNER_RADIUS, 0))
                    .into(attachedImage);
        } else {
            Glide.clear(attachedImage);
            attachedImage.setImageDrawable(null);
        }

        if (date != null) {
            date.setText(item.getDateAndTime(context));
        }
    }

    @OnClick(R.id.ivAttachedImage)
    public void onClickPhoto(View v) {
        if (itemClickListener != null && message != null) {
            itemClickListener.onClickPhoto(message.getObjectId());
        }
    }
}
