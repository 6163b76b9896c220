/*
 * Binds location_edittext from the dialog's custom view into LocationPickerDialogFragment's
 * autocomplete field, failing when it is missing or of the wrong type. unbind clears that field
 * again.
 */
package net.jalvivia.android.fresh.screen.fragment;

import android.view.View;
import android.widget.AutoCompleteTextView;

import butterknife.ButterKnife;

import net.jalvivia.android.fresh.R;

public class LocationPickerDialogFragment$$ViewBinder<T extends LocationPickerDialogFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.location_edittext, "field 'locationAutoCompleteTextView'");
    target.locationAutoCompleteTextView = finder.castView(view, R.id.location_edittext, "field 'locationAutoCompleteTextView'");
  }

  @Override public void unbind(T target) {
    target.locationAutoCompleteTextView = null;
  }
}
