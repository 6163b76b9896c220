/*
 * Connects StarterActivity's view fields to the views of its layout. bind looks up each view by id
 * as a required view, casts it where the field is narrower than View, and stores it on the target;
 * unbind clears the same six fields. The retry button also gets a click listener that calls the
 * activity's loadConfiguration.
 */
package net.jalvivia.android.fresh.screen.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.jalvivia.android.fresh.R;

public class StarterActivity$$ViewBinder<T extends StarterActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    target.progressBar = view;
    view = finder.findRequiredView(source, R.id.logo_fresh_main, "field 'mLogoFreshMain'");
    target.mLogoFreshMain = finder.castView(view, R.id.logo_fresh_main, "field 'mLogoFreshMain'");
    view = finder.findRequiredView(source, R.id.backgroundView, "field 'backgroundView'");
    target.backgroundView = view;
    view = finder.findRequiredView(source, R.id.splash_logo_fresh, "field 'splashLogoFresh'");
    target.splashLogoFresh = finder.castView(view, R.id.splash_logo_fresh, "field 'splashLogoFresh'");
    view = finder.findRequiredView(source, R.id.errorTextView, "field 'errorTextView'");
    target.errorTextView = finder.castView(view, R.id.errorTextView, "field 'errorTextView'");
    // The description names both the field and the click method, so a failed lookup for this id
    // reports both uses.
    view = finder.findRequiredView(source, R.id.buttonRetry, "field 'buttonRetry' and method 'loadConfiguration'");
    target.buttonRetry = view;
    // The debouncing listener suppresses rapid repeat clicks, so a quick double tap runs
    // loadConfiguration once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.loadConfiguration();
      }
    });
  }

  /**
   * Drops the view references so the target no longer holds views after unbinding.
   */
  @Override public void unbind(T target) {
    target.progressBar = null;
    target.mLogoFreshMain = null;
    target.backgroundView = null;
    target.splashLogoFresh = null;
    target.errorTextView = null;
    target.buttonRetry = null;
  }
}
