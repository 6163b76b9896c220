/*
 * Wires InAppMarketActivity's five view fields to the views with matching ids in the given source,
 * and adds a click handler on textCguIAB that calls onTextCguIABClicked. bind must run before the
 * activity uses those fields, and unbind sets them back to null.
 */
package net.jalvivia.android.fresh.screen.activities;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.jalvivia.android.fresh.R;

public class InAppMarketActivity$$ViewBinder<T extends net.jalvivia.android.fresh.screen.activities.InAppMarketActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each view is looked up as required and then cast to the field's type. The description string
    // names the field for the error raised if the lookup or the cast fails.
    view = finder.findRequiredView(source, R.id.inAppBillingLinearLayout, "field 'inAppBillingLinearLayout'");
    target.inAppBillingLinearLayout = finder.castView(view, R.id.inAppBillingLinearLayout, "field 'inAppBillingLinearLayout'");
    view = finder.findRequiredView(source, R.id.userIceCreamTextView, "field 'userIceCreamTextView'");
    target.userIceCreamTextView = finder.castView(view, R.id.userIceCreamTextView, "field 'userIceCreamTextView'");
    view = finder.findRequiredView(source, R.id.contentLoadingProgressBar, "field 'contentLoadingProgressBar'");
    target.contentLoadingProgressBar = finder.castView(view, R.id.contentLoadingProgressBar, "field 'contentLoadingProgressBar'");
    view = finder.findRequiredView(source, R.id.textCguIAB, "field 'textCguIAB' and method 'onTextCguIABClicked'");
    target.textCguIAB = finder.castView(view, R.id.textCguIAB, "field 'textCguIAB'");
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so a burst of taps
    // reaches doClick only once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onTextCguIABClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.coolerImageView, "field 'coolerImageView'");
    target.coolerImageView = finder.castView(view, R.id.coolerImageView, "field 'coolerImageView'");
  }

  @Override
  public void unbind(T target) {
    target.inAppBillingLinearLayout = null;
    target.userIceCreamTextView = null;
    target.contentLoadingProgressBar = null;
    target.textCguIAB = null;
    target.coolerImageView = null;
  }
}
