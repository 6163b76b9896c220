/*
 * Shows a grid of Photos in a RecyclerView, each tile sized to the photo's aspect ratio and loaded
 * through Glide from the thumbnail or full image URL. Selection state comes from a
 * MultiSelectionController, which must be set before the first bind because onBindViewHolder
 * queries it for every position. Taps, and long presses once enableLongPress has been called, are
 * reported to an OnPhotoActionListener with the tile's current adapter position.
 * switchSelectedStyle animates the selection overlay in place, while bind sets it directly without
 * animation.
 */
package net.jalvivia.android.fresh.screen.adapters;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.percent.PercentFrameLayout;
import android.support.percent.PercentLayoutHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.parse.ParseFile;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.jalvivia.android.fresh.R;
import net.jalvivia.android.fresh.managers.MultiSelectionController;
import net.jalvivia.android.fresh.model.Photos;

public class BetterProfileAdapter extends RecyclerView.Adapter<BetterProfileAdapter.BetterPhotoViewHolder> {

    /**
     * Placeholder colours; each bind picks one at random, index 0 to 2.
     */
    private static final int[] BACKGROUND = {R.color.headerBlue, R.color.headerGreen, R.color.headerTurquoise};
    private static final Random RANDOM = new Random();

    /**
     * getPhotoList returns this list itself, so callers fill it directly and must notify the
     * adapter of their changes.
     */
    private List<Photos> photoList = new ArrayList<>();
    private OnPhotoActionListener onPhotoActionListener;
    private MultiSelectionController multipleSelectionController;
    private boolean longPressEnabled = false;

    @Override
    public BetterPhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_better_profile_photo, parent, false);
        return new BetterPhotoViewHolder(v);
    }

    @Override
    public void onBindViewHolder(BetterPhotoViewHolder holder, int position) {
        // The position is also the key into the selection controller, so selection follows the
        // index rather than the photo object.
        holder.bind(photoList.get(position), multipleSelectionController.isSelected(position));
        holder.attachListener(onPhotoActionListener, longPressEnabled);
    }

    @Override
    public int getItemCount() {
        return photoList.size();
    }

    public List<Photos> getPhotoList() {
        return photoList;
    }

    /**
     * Sets the callback listener for item on click
     */
    public void setOnPhotoActionListener(final OnPhotoActionListener onPhotoActionListener) {
        this.onPhotoActionListener = onPhotoActionListener;
    }

    /**
     * Allows the adapter to know which items are selected
     */
    public void setMultipleSelectionController(final MultiSelectionController multipleSelectionController) {
        this.multipleSelectionController = multipleSelectionController;
    }

    /**
     * Rebinds every tile so attachListener runs again with longPress true and each holder gets a
     * long-press listener.
     */
    public void enableLongPress() {
        longPressEnabled = true;
        notifyDataSetChanged();
    }

    public static class BetterPhotoViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.imageViewPhoto)
        ImageView imageViewPhoto;

        @Bind(R.id.textViewTime)
        TextView textViewTime;

        @Bind(R.id.layout_selected)
        View layoutSelected;

        @Bind(R.id.imageview_selected)
        View imageViewSelected;

        BetterPhotoViewHolder(final View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Binds view to Photos POJO
         */
        public void bind(final Photos photo, final boolean selected) {
            ParseFile image = null;
            // The thumbnail is preferred and the full image is the fallback; if both are null the
            // tile's image is cleared.
            if (photo.getThumbnail() != null) {
                image = photo.getThumbnail();
            } else {
                image = photo.getImage();
            }
            if (image != null) {

                // Give the image view the photo's aspect ratio
                PercentFrameLayout.LayoutParams layoutParams = (PercentFrameLayout.LayoutParams) imageViewPhoto.getLayoutParams();
                PercentLayoutHelper.PercentLayoutInfo percentLayoutInfo = layoutParams.getPercentLayoutInfo();
                // Width over height as a float, e.g. 1200 wide by 800 high gives 1.5.
                percentLayoutInfo.aspectRatio = (float) photo.getPhotoWidth() / photo.getPhotoHeight();
                // Setting the same params object again requests a new layout so the changed ratio
                // takes effect.
                imageViewPhoto.setLayoutParams(layoutParams);

                // A random header colour is shown while the photo loads
                Glide.with(itemView.getContext()).load(image.getUrl()).placeholder(BACKGROUND[RANDOM.nextInt(BACKGROUND.length)]).into(imageViewPhoto);
            } else {
                // A reused holder must not keep showing the previous photo
                Glide.clear(imageViewPhoto);
            }
            textViewTime.setText(photo.getTimeInfos(textViewTime.getContext().getResources()));

            // A reused holder may still be fading its overlay out, or be left at alpha 0 by one.
            layoutSelected.animate().cancel();
            layoutSelected.setAlpha(1f);
            layoutSelected.setVisibility(selected ? View.VISIBLE : View.GONE);
        }


        /**
         * Animates the overlay for a selection change on a visible tile without a full rebind.
         * Selecting fades it in over 150 ms and spins imageViewSelected from 0 to 360 degrees in
         * 250 ms. Deselecting waits 100 ms, fades out over 150 ms, sets GONE at the end and spins
         * back from 360 to 0.
         */
        public void switchSelectedStyle(boolean selected) {
            if (selected){
                layoutSelected.setVisibility(View.VISIBLE);
                layoutSelected.setAlpha(0);
                // ViewPropertyAnimator keeps the start delay and listener from its last use, so
                // both are reset here; otherwise a previous deselect's 100 ms delay would apply
                // and its listener would set the overlay GONE when this fade-in ends.
                layoutSelected.animate().alpha(1f).setDuration(150).setStartDelay(0).setListener(null);
                imageViewSelected.setRotation(0);
                imageViewSelected.animate().rotation(360).setDuration(250).setInterpolator(new DecelerateInterpolator());
            } else {
                layoutSelected.animate().alpha(0f).setDuration(150).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        layoutSelected.setVisibility(View.GONE);
                    }
                }).setStartDelay(100);
                imageViewSelected.setRotation(360);
                imageViewSelected.animate().rotation(0).setDuration(250).setInterpolator(new AccelerateInterpolator());
            }
        }

        /**
         * Listeners are set again on every bind, replacing those left from the holder's previous
         * use; with a null listener nothing is attached.
         */
        void attachListener(final OnPhotoActionListener onPhotoActionListener, boolean longPress) {
            if (onPhotoActionListener != null) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getAdapterPosition gives the position at click time rather than at bind
                        // time, and can be RecyclerView.NO_POSITION (-1) when the holder no longer
                        // maps to an item.
                        onPhotoActionListener.onPhotoClick(v, getAdapterPosition());

                    }
                });

                if (longPress) {
                    itemView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            onPhotoActionListener.onPhotoLongClick(v, getAdapterPosition());
                            // Returning true consumes the long press, so no click is delivered for
                            // the same gesture.
                            return true;
                        }
                    });
                }
            }
        }
    }

    /**
     * Receives taps and long presses on tiles; positions index into getPhotoList.
     */
    public interface OnPhotoActionListener {
        void onPhotoClick(View v, int position);
        void onPhotoLongClick(View v, int position);
    }


}
