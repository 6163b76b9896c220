package net.jalvivia.android.fresh.screen.viewholder;

import android.view.View;

import butterknife.ButterKnife;

import net.jalvivia.android.fresh.R;

/**
 * Binds the date shared by every chat row. The subclass binders call super first.
 */
public class MessageBaseViewHolder$$ViewBinder<T extends MessageBaseViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Optional lookup: a row without tvDate leaves date null, as its @Nullable field allows.
    view = finder.findOptionalView(source, R.id.tvDate, null);
    target.date = finder.castView(view, R.id.tvDate, "field 'date'");
  }

  @Override public void unbind(T target) {
    target.date = null;
  }
}
