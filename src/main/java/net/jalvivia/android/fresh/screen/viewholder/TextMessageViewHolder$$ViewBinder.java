/*
 * Binds the optional tvBody view into TextMessageViewHolder.body on top of the base message
 * bindings, and clears it again on unbind.
 */
package net.jalvivia.android.fresh.screen.viewholder;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import net.jalvivia.android.fresh.R;

public class TextMessageViewHolder$$ViewBinder<T extends net.jalvivia.android.fresh.screen.viewholder.TextMessageViewHolder> extends net.jalvivia.android.fresh.screen.viewholder.MessageBaseViewHolder$$ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);
    View view;
    // findOptionalView yields null instead of failing when the layout has no tvBody, which matches
    // the @Nullable body field.
    view = finder.findOptionalView(source, R.id.tvBody, null);
    target.body = finder.castView(view, R.id.tvBody, "field 'body'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);
    target.body = null;
  }
}
