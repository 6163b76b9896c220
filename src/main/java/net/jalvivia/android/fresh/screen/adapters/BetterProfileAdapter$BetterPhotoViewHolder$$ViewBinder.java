/*
 * Fills the four view fields of BetterProfileAdapter.BetterPhotoViewHolder from its item view by
 * resource id, and nulls them again on unbind; ButterKnife.bind in the holder's constructor
 * reaches it. Every lookup is required, so an item layout lacking one of these ids fails at bind
 * time instead of leaving a null field.
 */
package net.jalvivia.android.fresh.screen.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import net.jalvivia.android.fresh.R;

public class BetterProfileAdapter$BetterPhotoViewHolder$$ViewBinder<T extends BetterProfileAdapter.BetterPhotoViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.imageViewPhoto, "field 'imageViewPhoto'");
    target.imageViewPhoto = finder.castView(view, R.id.imageViewPhoto, "field 'imageViewPhoto'");
    view = finder.findRequiredView(source, R.id.textViewTime, "field 'textViewTime'");
    target.textViewTime = finder.castView(view, R.id.textViewTime, "field 'textViewTime'");
    view = finder.findRequiredView(source, R.id.layout_selected, "field 'layoutSelected'");
    // The two selection views are plain View fields, so they are assigned without a cast.
    target.layoutSelected = view;
    view = finder.findRequiredView(source, R.id.imageview_selected, "field 'imageViewSelected'");
    target.imageViewSelected = view;
  }

  @Override
  public void unbind(T target) {
    target.imageViewPhoto = null;
    target.textViewTime = null;
    target.layoutSelected = null;
    target.imageViewSelected = null;
  }
}
