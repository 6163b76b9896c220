/*
 * Connects ProfileCaptureActivity's views to its fields through ButterKnife. bind finds the next
 * button and the progress view in the given source, stores them on the target and sends next
 * clicks to onNextClicked. unbind sets both fields back to null.
 */
package net.jalvivia.android.fresh.screen.activities;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.jalvivia.android.fresh.R;

/**
 * Both views are required; the "next" button also carries the step's validation click.
 */
public class ProfileCaptureActivity$$ViewBinder<T extends net.jalvivia.android.fresh.screen.activities.ProfileCaptureActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btn_next, "field 'nextButton' and method 'onNextClicked'");
    target.nextButton = finder.castView(view, R.id.btn_next, "field 'nextButton'");
    // The debouncing listener ignores further clicks until the main thread has moved on, so a
    // quick double tap runs the step check once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onNextClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.profileCaptureProgress, "field 'progressBar'");
    target.progressBar = view;
  }

  @Override public void unbind(T target) {
    target.nextButton = null;
    target.progressBar = null;
  }
}
