/*
 * Binds SpotifySearchActivity's toolbar, search field, results list and confirm button through
 * ButterKnife. Each view is looked up with findRequiredView, which fails with the quoted
 * description if the layout lacks it, and is then cast to the field's type. The confirm button
 * also sends its clicks to onConfirmClicked. unbind nulls all four fields, so the activity holds
 * no views once it is unbound.
 */
package net.jalvivia.android.fresh.screen.activities;

import android.view.View;

import butterknife.ButterKnife;

import net.jalvivia.android.fresh.R;

/**
 * All four views are required; the confirm button also gets its click listener.
 */
public class SpotifySearchActivity$$ViewBinder<T extends SpotifySearchActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.search_edittext, "field 'searchEditText'");
    target.searchEditText = finder.castView(view, R.id.search_edittext, "field 'searchEditText'");
    view = finder.findRequiredView(source, R.id.search_results_recyclerview, "field 'resultsRecyclerView'");
    target.resultsRecyclerView = finder.castView(view, R.id.search_results_recyclerview, "field 'resultsRecyclerView'");
    // The same view is both stored and given the listener, so a click can only reach
    // onConfirmClicked after confirmButton is set.
    view = finder.findRequiredView(source, R.id.search_confirm_button, "field 'confirmButton' and method 'onConfirmClicked'");
    target.confirmButton = finder.castView(view, R.id.search_confirm_button, "field 'confirmButton'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.onConfirmClicked();
        }
      });
  }

  @Override public void unbind(T target) {
    target.toolbar = null;
    target.searchEditText = null;
    target.resultsRecyclerView = null;
    target.confirmButton = null;
  }
}
