/*
 * Binds the views of a MainListFragment's layout to its fields and wires two click handlers, then
 * drops those references on unbind. bind looks up each required id in source, casts it to the
 * field's type, and for the ice cream tutorial layout and the fab attaches a
 * DebouncingOnClickListener that forwards to the target's handler. unbind nulls the same nine
 * fields that bind set.
 */
package net.jalvivia.android.fresh.screen.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.jalvivia.android.fresh.R;

public class MainListFragment$$ViewBinder<T extends net.jalvivia.android.fresh.screen.fragment.MainListFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup, so each setOnClickListener must run before view is
    // reassigned to the next id.
    View view;
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recyclerView, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.swipeRefreshLayout, "field 'mSwipeRefreshLayout'");
    target.mSwipeRefreshLayout = finder.castView(view, R.id.swipeRefreshLayout, "field 'mSwipeRefreshLayout'");
    view = finder.findRequiredView(source, R.id.tutoIceCreamRelativeLayout, "field 'mTutoIceCreamRelativeLayout' and method 'onTutoIceCreamRelativeLayoutClicked'");
    target.mTutoIceCreamRelativeLayout = finder.castView(view, R.id.tutoIceCreamRelativeLayout, "field 'mTutoIceCreamRelativeLayout'");
    // The listener goes on the found view rather than the cast field. Debouncing drops clicks that
    // arrive in quick succession, so a double tap calls the handler once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onTutoIceCreamRelativeLayoutClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.textTutoIceCream, "field 'mTextTutoIceCream'");
    target.mTextTutoIceCream = finder.castView(view, R.id.textTutoIceCream, "field 'mTextTutoIceCream'");
    view = finder.findRequiredView(source, R.id.fab, "field 'mFloatingActionButton' and method 'onFabClicked'");
    target.mFloatingActionButton = finder.castView(view, R.id.fab, "field 'mFloatingActionButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onFabClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.tutoFrameLayout, "field 'mTutoFrameLayout'");
    target.mTutoFrameLayout = finder.castView(view, R.id.tutoFrameLayout, "field 'mTutoFrameLayout'");
    view = finder.findRequiredView(source, R.id.noProfilList, "field 'noProfileLayout'");
    target.noProfileLayout = finder.castView(view, R.id.noProfilList, "field 'noProfileLayout'");
    view = finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progressBar, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.costTextView, "field 'costTextView'");
    target.costTextView = finder.castView(view, R.id.costTextView, "field 'costTextView'");
  }

  /**
   * Only the target's field references are dropped here; the click listeners set in bind stay on
   * the views.
   */
  @Override
  public void unbind(T target) {
    target.recyclerView = null;
    target.mSwipeRefreshLayout = null;
    target.mTutoIceCreamRelativeLayout = null;
    target.mTextTutoIceCream = null;
    target.mFloatingActionButton = null;
    target.mTutoFrameLayout = null;
    target.noProfileLayout = null;
    target.progressBar = null;
    target.costTextView = null;
  }
}
