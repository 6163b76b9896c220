package net.jalvivia.android.fresh.screen.adapters;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.parse.ParseFile;

import java.util.ArrayList;
import java.util.List;

import net.jalvivia.android.fresh.model.Photos;

/**
 * Pager of full-screen photos, one page per Photos, in the order they were added. Each page shows
 * an ImageView loaded with the photo's image, or its thumbnail when there is no image.
 */
public class ImageAdapter extends PagerAdapter {

    private final List<Photos> photos = new ArrayList<>();

    public void addPhoto(Photos photo) {
        photos.add(photo);
        notifyDataSetChanged();
    }

    /**
     * Out-of-range positions are ignored.
     */
    public void removePhotoAt(int position) {
        if (position >= 0 && position < photos.size()) {
            photos.remove(position);
            notifyDataSetChanged();
        }
    }

    public Photos getItem(int position) {
        return photos.get(position);
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(container.getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // Glide keeps its request in the ImageView's tag, so the page's photo is tagged on a
        // wrapping frame instead; getItemPosition reads it to find the page after a removal.
        FrameLayout page = new FrameLayout(container.getContext());
        page.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Photos photo = photos.get(position);
        page.setTag(photo);

        ParseFile image = photo.getImage() != null ? photo.getImage() : photo.getThumbnail();
        if (image != null) {
            Glide.with(container.getContext()).load(image.getUrl()).into(imageView);
        }

        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        FrameLayout page = (FrameLayout) object;
        Glide.clear(page.getChildAt(0));
        container.removeView(page);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Pages whose photo was removed are dropped; the others move to their photo's new position.
     */
    @Override
    public int getItemPosition(Object object) {
        int index = photos.indexOf(((View) object).getTag());
        return index >= 0 ? index : POSITION_NONE;
    }
}
