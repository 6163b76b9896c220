/*
 * Connects MainListViewHolder's six view fields to views found under the tile's root, and sends
 * taps on the photo and the picto to the holder's two click methods. Unbind clears every field
 * again. The holder's bind and click code reads these fields, so this binding has to run first,
 * which the holder's constructor does.
 */
package net.jalvivia.android.fresh.screen.viewholder;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.jalvivia.android.fresh.R;

/**
 * All six views are required; the photo and the picto also carry the tile's two clicks.
 */
public class MainListViewHolder$$ViewBinder<T extends MainListViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * target is final because the anonymous click listeners call it; they keep the holder reachable
   * as long as the views hold those listeners.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with this description when the id is missing from the layout, so a
    // tile layout without the view fails as soon as the holder is created.
    view = finder.findRequiredView(source, R.id.mainListPhoto, "field 'photoImageView' and method 'onPhotoClicked'");
    // castView casts to the field's declared type, here ImageView.
    target.photoImageView = finder.castView(view, R.id.mainListPhoto, "field 'photoImageView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onPhotoClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.mainListName, "field 'nameTextView'");
    target.nameTextView = finder.castView(view, R.id.mainListName, "field 'nameTextView'");
    view = finder.findRequiredView(source, R.id.mainListTime, "field 'timeTextView'");
    target.timeTextView = finder.castView(view, R.id.mainListTime, "field 'timeTextView'");
    view = finder.findRequiredView(source, R.id.mainListDistance, "field 'distanceTextView'");
    target.distanceTextView = finder.castView(view, R.id.mainListDistance, "field 'distanceTextView'");
    view = finder.findRequiredView(source, R.id.mainListPicto, "field 'pictoImageView' and method 'onPictoClicked'");
    target.pictoImageView = finder.castView(view, R.id.mainListPicto, "field 'pictoImageView'");
    // Debouncing keeps a double tap from liking twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onPictoClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.mainListOnline, "field 'onlineView'");
    // onlineView is declared as a plain View, so the found view is stored without a cast.
    target.onlineView = view;
  }

  /**
   * Only the fields are cleared; the click listeners set in bind stay attached to their views.
   */
  @Override public void unbind(T target) {
    target.photoImageView = null;
    target.nameTextView = null;
    target.timeTextView = null;
    target.distanceTextView = null;
    target.pictoImageView = null;
    target.onlineView = null;
  }
}
