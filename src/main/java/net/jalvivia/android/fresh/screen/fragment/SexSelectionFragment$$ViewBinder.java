/*
 * Wires four views of the sex-selection layout into a SexSelectionFragment and routes their clicks
 * to its handlers. bind looks up each view by id, stores it in the matching target field and
 * installs a click listener that forwards to the target. unbind clears the four fields.
 */
package net.jalvivia.android.fresh.screen.fragment;

import android.view.View;

import butterknife.ButterKnife;

import net.jalvivia.android.fresh.R;

public class SexSelectionFragment$$ViewBinder<T extends SexSelectionFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an exception naming this description when the id is absent from
    // the layout, so each of the four views must exist in the inflated layout.
    view = finder.findRequiredView(source, R.id.btn_girl, "field 'btnGirl' and method 'onBtnGirlClicked'");
    target.btnGirl = finder.castView(view, R.id.btn_girl, "field 'btnGirl'");
    // ButterKnife's DebouncingOnClickListener ignores a second click that arrives before the first
    // has been handled, so one fast double tap runs the handler once and toggles the choice only
    // once.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.onBtnGirlClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.btn_boy, "field 'btnBoy' and method 'onBtnBoyClicked'");
    target.btnBoy = finder.castView(view, R.id.btn_boy, "field 'btnBoy'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.onBtnBoyClicked(p0);
        }
      });
    // Each of the two image views is bound the same way as the button for the same sex, and both
    // call into the same toggle.
    view = finder.findRequiredView(source, R.id.btn_beachsuitfemale, "field 'imageBeachSuitFemale' and method 'onFemaleClicked'");
    target.imageBeachSuitFemale = finder.castView(view, R.id.btn_beachsuitfemale, "field 'imageBeachSuitFemale'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.onFemaleClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.btn_beachsuitmale, "field 'imageBeachSuitMale' and method 'onMaleClicked'");
    target.imageBeachSuitMale = finder.castView(view, R.id.btn_beachsuitmale, "field 'imageBeachSuitMale'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.onMaleClicked(p0);
        }
      });
  }

  /**
   * Only the fields are nulled. The click listeners stay on the views and keep a reference to the
   * target until the views themselves are dropped.
   */
  @Override public void unbind(T target) {
    target.btnGirl = null;
    target.btnBoy = null;
    target.imageBeachSuitFemale = null;
    target.imageBeachSuitMale = null;
  }
}
