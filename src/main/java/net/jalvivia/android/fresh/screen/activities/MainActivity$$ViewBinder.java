/*
 * Binds the views of a MainActivity layout to that activity's fields and attaches the toolbar
 * image's click handler. bind finds each required view by id in source through the Finder, casts
 * it to the field's type and assigns it. unbind sets the same five fields back to null, so the
 * fields can be used only between the two calls.
 */
package net.jalvivia.android.fresh.screen.activities;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.jalvivia.android.fresh.R;

public class MainActivity$$ViewBinder<T extends MainActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each description string names the target field, so a view that is missing or has the wrong
    // type is reported against that field.
    view = finder.findRequiredView(source, R.id.tabs, "field 'tabLayout'");
    target.tabLayout = finder.castView(view, R.id.tabs, "field 'tabLayout'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.viewPager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.viewPager, "field 'viewPager'");
    view = finder.findRequiredView(source, R.id.textNoConnexion, "field 'mNoConnexionTextView'");
    target.mNoConnexionTextView = finder.castView(view, R.id.textNoConnexion, "field 'mNoConnexionTextView'");
    view = finder.findRequiredView(source, R.id.toolbarImage, "field 'toolbarImage' and method 'onClickToolbarImage'");
    target.toolbarImage = finder.castView(view, R.id.toolbarImage, "field 'toolbarImage'");
    // A debouncing listener drops rapid repeat clicks, so a quick double tap calls
    // onClickToolbarImage once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickToolbarImage();
      }
    });
  }

  @Override public void unbind(T target) {
    target.tabLayout = null;
    target.toolbar = null;
    target.viewPager = null;
    target.mNoConnexionTextView = null;
    target.toolbarImage = null;
  }
}
