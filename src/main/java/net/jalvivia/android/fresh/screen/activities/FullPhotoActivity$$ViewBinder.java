/*
 * Binds FullPhotoActivity's mFullPictureImageView field to the view with id iv_full_picture, cast
 * to the field's type, and clears it to null in unbind; bind throws if the layout lacks that id.
 */
package net.jalvivia.android.fresh.screen.activities;

import android.view.View;

import butterknife.ButterKnife;

import net.jalvivia.android.fresh.R;

public class FullPhotoActivity$$ViewBinder<T extends net.jalvivia.android.fresh.screen.activities.FullPhotoActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_full_picture, "field 'mFullPictureImageView'");
    target.mFullPictureImageView = finder.castView(view, R.id.iv_full_picture, "field 'mFullPictureImageView'");
  }

  @Override public void unbind(T target) {
    target.mFullPictureImageView = null;
  }
}
