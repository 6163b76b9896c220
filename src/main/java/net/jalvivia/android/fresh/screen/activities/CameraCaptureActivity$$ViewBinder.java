/*
 * Connects the capture screen's layout to its fields and click handlers. bind runs once for a
 * target activity and its root view. It looks up each view by id, casts it to the field's type and
 * stores it. Four of the views also get click listeners that call the target's handler methods.
 * unbind only sets the same fields back to null.
 */
package net.jalvivia.android.fresh.screen.activities;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.jalvivia.android.fresh.R;

public class CameraCaptureActivity$$ViewBinder<T extends net.jalvivia.android.fresh.screen.activities.CameraCaptureActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup is a required one, so an id missing from the layout stops binding there. The views
   * already bound stay assigned, and none after it are.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string names the field and method tied to this id, and the error raised when
    // the view is absent uses it.
    view = finder.findRequiredView(source, R.id.btn_ok, "field 'buttonOk' and method 'onBtnOkClicked'");
    target.buttonOk = finder.castView(view, R.id.btn_ok, "field 'buttonOk'");
    // The debouncing listener filters repeated clicks in quick succession, so one tap on OK starts
    // only one upload.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(android.view.View p0) {
        target.onBtnOkClicked();
      }
    });
    // The selfie text and the photo image below both route to onButtonPhotoClicked, so either one
    // opens the camera.
    view = finder.findRequiredView(source, R.id.text_selfie, "field 'selfieText' and method 'onButtonPhotoClicked'");
    target.selfieText = finder.castView(view, R.id.text_selfie, "field 'selfieText'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(android.view.View p0) {
        target.onButtonPhotoClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.text_freezer, "field 'freezerText' and method 'onFreezerClicked'");
    target.freezerText = finder.castView(view, R.id.text_freezer, "field 'freezerText'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(android.view.View p0) {
        target.onFreezerClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.custom_drawable_view, "field 'mCustomDrawableView'");
    target.mCustomDrawableView = finder.castView(view, R.id.custom_drawable_view, "field 'mCustomDrawableView'");
    view = finder.findRequiredView(source, R.id.text_header, "field 'mTextHeader'");
    target.mTextHeader = finder.castView(view, R.id.text_header, "field 'mTextHeader'");
    view = finder.findRequiredView(source, R.id.loadingView, "field 'mLoadingView'");
    // No cast is needed here because the field's declared type is View itself.
    target.mLoadingView = view;
    view = finder.findRequiredView(source, R.id.attractiveProfileLayout, "field 'attractiveProfileLayout'");
    target.attractiveProfileLayout = finder.castView(view, R.id.attractiveProfileLayout, "field 'attractiveProfileLayout'");
    view = finder.findRequiredView(source, R.id.attractiveImageView1, "field 'attractiveImageView1'");
    target.attractiveImageView1 = finder.castView(view, R.id.attractiveImageView1, "field 'attractiveImageView1'");
    view = finder.findRequiredView(source, R.id.attractiveImageView2, "field 'attractiveImageView2'");
    target.attractiveImageView2 = finder.castView(view, R.id.attractiveImageView2, "field 'attractiveImageView2'");
    view = finder.findRequiredView(source, R.id.attractiveImageView3, "field 'attractiveImageView3'");
    target.attractiveImageView3 = finder.castView(view, R.id.attractiveImageView3, "field 'attractiveImageView3'");
    view = finder.findRequiredView(source, R.id.attractiveImageView4, "field 'attractiveImageView4'");
    target.attractiveImageView4 = finder.castView(view, R.id.attractiveImageView4, "field 'attractiveImageView4'");
    view = finder.findRequiredView(source, R.id.buttonPhoto, "field 'buttonPhoto' and method 'onButtonPhotoClicked'");
    target.buttonPhoto = finder.castView(view, R.id.buttonPhoto, "field 'buttonPhoto'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(android.view.View p0) {
        target.onButtonPhotoClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.text_cost_freezer, "field 'text_cost_freezer'");
    target.text_cost_freezer = finder.castView(view, R.id.text_cost_freezer, "field 'text_cost_freezer'");
    view = finder.findRequiredView(source, R.id.freezer_button_layout, "field 'freezer_button_layout'");
    target.freezer_button_layout = finder.castView(view, R.id.freezer_button_layout, "field 'freezer_button_layout'");
    view = finder.findRequiredView(source, R.id.perichedImageView, "field 'perishedImageView'");
    target.perishedImageView = finder.castView(view, R.id.perichedImageView, "field 'perishedImageView'");
  }

  /**
   * Only the field references are cleared. The click listeners set in bind stay attached to the
   * views.
   */
  @Override public void unbind(T target) {
    target.buttonOk = null;
    target.selfieText = null;
    target.freezerText = null;
    target.mCustomDrawableView = null;
    target.mTextHeader = null;
    target.mLoadingView = null;
    target.attractiveProfileLayout = null;
    target.attractiveImageView1 = null;
    target.attractiveImageView2 = null;
    target.attractiveImageView3 = null;
    target.attractiveImageView4 = null;
    target.buttonPhoto = null;
    target.text_cost_freezer = null;
    target.freezer_button_layout = null;
    target.perishedImageView = null;
  }
}
