/*
 * Binds CguActivity's webView field to the view with id webview, cast to the field's type, and
 * sets the field back to null in unbind; a layout without that id makes bind throw.
 */
package net.jalvivia.android.fresh.screen.activities;

import android.view.View;

import butterknife.ButterKnife;

import net.jalvivia.android.fresh.R;

public class CguActivity$$ViewBinder<T extends net.jalvivia.android.fresh.screen.activities.CguActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.webview, "field 'webView'");
    target.webView = finder.castView(view, R.id.webview, "field 'webView'");
  }

  @Override public void unbind(T target) {
    target.webView = null;
  }
}
