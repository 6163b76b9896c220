package net.jalvivia.android.fresh.screen.viewholder;

import android.view.View;

import butterknife.ButterKnife;

import net.jalvivia.android.fresh.R;

/**
 * Calling super first binds the base holder's date before the photo.
 */
public class ImageMessageViewHolder$$ViewBinder<T extends ImageMessageViewHolder> extends MessageBaseViewHolder$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);
    View view;
    // The photo is required, and a tap on it opens the photo.
    view = finder.findRequiredView(source, R.id.ivAttachedImage, "field 'attachedImage' and method 'onClickPhoto'");
    target.attachedImage = finder.castView(view, R.id.ivAttachedImage, "field 'attachedImage'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.onClickPhoto(p0);
        }
      });
  }

  @Override public void unbind(T target) {
    super.unbind(target);
    target.attachedImage = null;
  }
}
