/*
 * Binds the six child views of a chat-room row into a BalItemView. Each view is found by id, is
 * required, and is cast to the type of its field. No listeners are attached. unbind sets all six
 * fields back to null.
 */
package net.jalvivia.android.fresh.screen.viewholder;

import android.view.View;

import butterknife.ButterKnife;

import net.jalvivia.android.fresh.R;

public class BalItemView$$ViewBinder<T extends BalItemView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup fails with an exception naming the field when the id is missing from the row's
    // layout.
    view = finder.findRequiredView(source, R.id.ivProfile, "field 'imageProfile'");
    target.imageProfile = finder.castView(view, R.id.ivProfile, "field 'imageProfile'");
    view = finder.findRequiredView(source, R.id.tvName, "field 'name'");
    target.name = finder.castView(view, R.id.tvName, "field 'name'");
    view = finder.findRequiredView(source, R.id.tvLastMessage, "field 'lastMessage'");
    target.lastMessage = finder.castView(view, R.id.tvLastMessage, "field 'lastMessage'");
    view = finder.findRequiredView(source, R.id.tv_date, "field 'date'");
    target.date = finder.castView(view, R.id.tv_date, "field 'date'");
    view = finder.findRequiredView(source, R.id.ivOnline, "field 'onlineImageView'");
    target.onlineImageView = finder.castView(view, R.id.ivOnline, "field 'onlineImageView'");
    view = finder.findRequiredView(source, R.id.bal_item_view, "field 'balItemView'");
    target.balItemView = finder.castView(view, R.id.bal_item_view, "field 'balItemView'");
  }

  /**
   * Clears the fields only. The views themselves are left as they are.
   */
  @Override public void unbind(T target) {
    target.imageProfile = null;
    target.name = null;
    target.lastMessage = null;
    target.date = null;
    target.onlineImageView = null;
    target.balItemView = null;
  }
}
