/*
 * Connects BalFragment to its layout. It sets the list and empty-state fields and routes list item
 * clicks to onItemClicked. unbind clears both fields so the fragment keeps no views after
 * teardown.
 */
package net.jalvivia.android.fresh.screen.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.ButterKnife;

import net.jalvivia.android.fresh.R;

public class BalFragment$$ViewBinder<T extends BalFragment> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when lvBal is missing; the description string names the field and
    // method in that error message.
    view = finder.findRequiredView(source, R.id.lvBal, "field 'mBalListView' and method 'onItemClicked'");
    target.mBalListView = finder.castView(view, R.id.lvBal, "field 'mBalListView'");
    ((AdapterView<?>) view).setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        @Override public void onItemClick(
          AdapterView<?> p0,
          View p1,
          int p2,
          long p3
        ) {
          // Passes all four click arguments to the fragment unchanged.
          target.onItemClicked(p0, p1, p2, p3);
        }
      });
    view = finder.findRequiredView(source, R.id.noMessageBal, "field 'mNoMessageBalLinearLayout'");
    target.mNoMessageBalLinearLayout = finder.castView(view, R.id.noMessageBal, "field 'mNoMessageBalLinearLayout'");
  }

  @Override public void unbind(T target) {
    target.mBalListView = null;
    target.mNoMessageBalLinearLayout = null;
  }
}
