/*
 * Wires the no-credit dialog's buy and cancel buttons to onBuyClicked and onCancelClicked through
 * ButterKnife. Both views are looked up in the given source but are not stored on the target.
 */
package net.jalvivia.android.fresh.screen.dialog;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.jalvivia.android.fresh.R;

/**
 * Both buttons are required; no field is bound, so unbind has nothing to clear.
 */
public class NoCreditDialogFragment$$ViewBinder<T extends NoCreditDialogFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the layout lacks the button.
    view = finder.findRequiredView(source, R.id.btn_buy, "method 'onBuyClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBuyClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_cancel, "method 'onCancelClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCancelClicked();
      }
    });
  }

  @Override public void unbind(T target) {
  }
}
