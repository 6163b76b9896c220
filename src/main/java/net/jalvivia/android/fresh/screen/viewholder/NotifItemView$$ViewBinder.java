/*
 * Fills NotifItemView's three fields from views under the row itself and clears them on unbind.
 * NotifItemView binds in onFinishInflate, so the lookups run once the row's layout has been
 * inflated.
 */
package net.jalvivia.android.fresh.screen.viewholder;

import android.view.View;

import butterknife.ButterKnife;

import net.jalvivia.android.fresh.R;

/**
 * All three views are required; no click listeners are attached, the list handles item clicks.
 */
public class NotifItemView$$ViewBinder<T extends NotifItemView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup fails with its field description if notif_item lacks the id.
    view = finder.findRequiredView(source, R.id.ivNotifProfile, "field 'imageProfile'");
    target.imageProfile = finder.castView(view, R.id.ivNotifProfile, "field 'imageProfile'");
    view = finder.findRequiredView(source, R.id.tvNotifText, "field 'text'");
    target.text = finder.castView(view, R.id.tvNotifText, "field 'text'");
    view = finder.findRequiredView(source, R.id.tvNotifDate, "field 'date'");
    target.date = finder.castView(view, R.id.tvNotifDate, "field 'date'");
  }

  @Override public void unbind(T target) {
    target.imageProfile = null;
    target.text = null;
    target.date = null;
  }
}
