/*
 * Connects the notification fragment's three view fields to views found by id in a given source
 * and releases them again. bind looks up each view through the finder, passing the field name for
 * its messages, and casts only the list view to its declared type. unbind sets the same three
 * fields back to null, so the fragment keeps no views once its layout is gone.
 */
package net.jalvivia.android.fresh.screen.fragment;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import net.jalvivia.android.fresh.R;

public class NotificationFragment$$ViewBinder<T extends net.jalvivia.android.fresh.screen.fragment.NotificationFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    target.progressBar = view;
    view = finder.findRequiredView(source, R.id.lvNotif, "field 'notifListView'");
    target.notifListView = finder.castView(view, R.id.lvNotif, "field 'notifListView'");
    view = finder.findRequiredView(source, R.id.noNotifLinearLayout, "field 'noNotifLinearLayout'");
    target.noNotifLinearLayout = view;
  }

  @Override public void unbind(T target) {
    target.progressBar = null;
    target.notifListView = null;
    target.noNotifLinearLayout = null;
  }
}
