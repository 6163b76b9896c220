package net.jalvivia.android.fresh.screen.viewholder;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseUser;

import net.jalvivia.android.fresh.R;
import net.jalvivia.android.fresh.model.Photos;
import net.jalvivia.android.fresh.model.User;
import net.jalvivia.android.fresh.screen.adapters.MainListAdapter;

/**
 * One profile tile of the feed: the member's photo at the tile width and the photo's own ratio,
 * first name and age, the photo's age, the distance from the current user, an online dot and the
 * like picto, whose picture follows the like status. Taps on the photo and on the picto go to the
 * IMyViewHolderClicks given at creation.
 */
public class MainListViewHolder extends BaseViewHolder {

    @Bind(R.id.mainListPhoto)
    ImageView photoImageView;

    @Bind(R.id.mainListName)
    TextView nameTextView;

    @Bind(R.id.mainListTime)
    TextView timeTextView;

    @Bind(R.id.mainListDistance)
    TextView distanceTextView;

    @Bind(R.id.mainListPicto)
    ImageView pictoImageView;

    @Bind(R.id.mainListOnline)
    View onlineView;

    private final IMyViewHolderClicks listener;
    /**
     * Column width in pixels; the photo's height follows from it.
     */
    private final int width;
    private String objectId;

    public MainListViewHolder(View itemView, IMyViewHolderClicks listener, int width) {
        super(itemView);
        this.listener = listener;
        this.width = width;
        ButterKnife.bind(this, itemView);
    }

    public void bind(User user, int position, @MainListAdapter.LikeStatus int likeStatus) {
        setIndex(position);
        objectId = user.getObjectId();
        Resources resources = itemView.getResources();

        // Name and age
        String firstName = user.getFirstName() != null ? user.getFirstName() : "";
        int age = user.getAge();
        nameTextView.setText(age > 0 ? resources.getString(R.string.main_list_name_age, firstName, age) : firstName);

        // Photo age, "expired" after a day
        timeTextView.setText(user.getTimeInfosExpired(resources));

        // Distance, hidden when either location is unknown
        User currentUser = (User) ParseUser.getCurrentUser();
        ParseGeoPoint myLocation = currentUser != null ? currentUser.getLocation() : null;
        ParseGeoPoint userLocation = user.getLocation();
        if (myLocation != null && userLocation != null) {
            // Rounded up, so a member a few hundred metres away reads as 1 km.
            int kilometers = (int) Math.ceil(myLocation.distanceInKilometersTo(userLocation));
            distanceTextView.setText(resources.getString(R.string.main_list_distance, Math.max(1, kilometers)));
            distanceTextView.setVisibility(View.VISIBLE);
        } else {
            distanceTextView.setVisibility(View.GONE);
        }

        // A user never saved has no update time, so reads as offline.
        onlineView.setVisibility(user.getUpdatedAt() != null && user.isOnline() ? View.VISIBLE : View.INVISIBLE);

        displayLikeStatus(likeStatus);
        displayPhoto(user);
    }

    /**
     * NONE shows the ice cream to give, FROM_ME the given ice cream, FROM_HIM the like to return
     * and MUTUAL the chat.
     */
    private void displayLikeStatus(int likeStatus) {
        switch (likeStatus) {
            case MainListAdapter.LikeStatus.MUTUAL:
                pictoImageView.setImageResource(R.drawable.fab_msg);
                break;
            case MainListAdapter.LikeStatus.FROM_HIM:
                pictoImageView.setImageResource(R.drawable.fab_like);
                break;
            case MainListAdapter.LikeStatus.FROM_ME:
                pictoImageView.setImageResource(R.drawable.glace);
                break;
            case MainListAdapter.LikeStatus.NONE:
            default:
                pictoImageView.setImageResource(R.drawable.ic_feed_icecream);
                break;
        }
    }

    /**
     * The last photo is used when it has been fetched with the user; otherwise the thumbnail (the
     * profile picture when there is no last photo). Without a known size the tile is square.
     */
    private void displayPhoto(User user) {
        Photos lastPhoto = user.getLastPhoto();
        boolean lastPhotoFetched = lastPhoto != null && lastPhoto.isDataAvailable();

        // The tile's padding is taken off the column width.
        int imageWidth = Math.max(1, width - itemView.getPaddingLeft() - itemView.getPaddingRight());
        int photoWidth = lastPhotoFetched ? lastPhoto.getPhotoWidth() : user.getPhotoWidth();
        int photoHeight = lastPhotoFetched ? lastPhoto.getPhotoHeight() : user.getPhotoHeight();
        int height = (photoWidth > 0 && photoHeight > 0) ? imageWidth * photoHeight / photoWidth : imageWidth;

        ViewGroup.LayoutParams params = photoImageView.getLayoutParams();
        params.height = height;
        photoImageView.setLayoutParams(params);

        ParseFile image = lastPhotoFetched ? lastPhoto.getImage() : user.getThumbnail();
        if (image != null && image.getUrl() != null) {
            Glide.with(photoImageView.getContext())
                    .load(image.getUrl())
                    .override(imageWidth, height)
                    .centerCrop()
                    .into(photoImageView);
        } else {
            // A recycled tile must not keep the previous member's photo.
            Glide.clear(photoImageView);
            photoImageView.setImageDrawable(null);
        }
    }

    @OnClick(R.id.mainListPhoto)
    public void onPhotoClicked() {
        if (listener != null && objectId != null) {
            listener.onClickPhoto(photoImageView, objectId, getIndex());
        }
    }

    @OnClick(R.id.mainListPicto)
    public void onPictoClicked() {
        if (listener != null && objectId != null) {
            listener.onClickPicto(pictoImageView, objectId, getIndex());
        }
    }

    /**
     * Taps on a tile, handled by the feed.
     */
    public interface IMyViewHolderClicks {

        /**
         * @param callerImage the tapped photo
         * @param objectId    the member's objectId
         */
        void onClickPhoto(ImageView callerImage, String objectId, int position);

        /**
         * @param pictoImage the tapped like picto
         * @param objectId   the member's objectId
         */
        void onClickPicto(ImageView pictoImage, String objectId, int position);
    }
}
