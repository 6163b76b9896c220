/*
 * Finds the gallery screen's pager, like button and toolbar in the source by resource id and
 * assigns them to the target's fields; each lookup is required, so a layout lacking one of these
 * ids fails during bind.
 */
package net.jalvivia.android.fresh.screen.activities;

import android.view.View;

import butterknife.ButterKnife;

import net.jalvivia.android.fresh.R;

public class GalleryActivity$$ViewBinder<T extends net.jalvivia.android.fresh.screen.activities.GalleryActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.view_pager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.view_pager, "field 'viewPager'");
    view = finder.findRequiredView(source, R.id.like_text, "field 'buttonLike'");
    target.buttonLike = finder.castView(view, R.id.like_text, "field 'buttonLike'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
  }

  /**
   * Clears the same three fields so the target holds no view references after unbinding.
   */
  @Override public void unbind(T target) {
    target.viewPager = null;
    target.buttonLike = null;
    target.toolbar = null;
  }
}
