/*
 * Connects an EndPhotoLayout's eight bound fields to views in its layout, and clears them again.
 * bind finds each required id, casts it to the field's type and stores it. It also attaches
 * debouncing click listeners to the root endPhotoLayout and to the Facebook share button, which
 * call onEndPhotoLayoutClicked and shareNewSelfieOnFacebook. unbind resets every field to null.
 */
package net.jalvivia.android.fresh.widget;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.jalvivia.android.fresh.R;

public class EndPhotoLayout$$ViewBinder<T extends net.jalvivia.android.fresh.widget.EndPhotoLayout> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description names both the field and the method, so a missing id reports both.
    view = finder.findRequiredView(source, R.id.endPhotoLayout, "field 'mEndPhotoLayout' and method 'onEndPhotoLayoutClicked'");
    target.mEndPhotoLayout = finder.castView(view, R.id.endPhotoLayout, "field 'mEndPhotoLayout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onEndPhotoLayoutClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.endPhotoImageView, "field 'mEndPhotoImageView'");
    target.mEndPhotoImageView = finder.castView(view, R.id.endPhotoImageView, "field 'mEndPhotoImageView'");
    view = finder.findRequiredView(source, R.id.coutourPhotoImageView, "field 'mCoutourPhotoImageView'");
    target.mCoutourPhotoImageView = finder.castView(view, R.id.coutourPhotoImageView, "field 'mCoutourPhotoImageView'");
    view = finder.findRequiredView(source, R.id.endPhotoTitle, "field 'mEndPhotoTitle'");
    target.mEndPhotoTitle = finder.castView(view, R.id.endPhotoTitle, "field 'mEndPhotoTitle'");
    view = finder.findRequiredView(source, R.id.endPhotoText, "field 'mEndPhotoText'");
    target.mEndPhotoText = finder.castView(view, R.id.endPhotoText, "field 'mEndPhotoText'");
    // The target method is package-private. This class is in the same package, so it can call it.
    view = finder.findRequiredView(source, R.id.btn_shareFB, "field 'facebookShareButton' and method 'shareNewSelfieOnFacebook'");
    target.facebookShareButton = finder.castView(view, R.id.btn_shareFB, "field 'facebookShareButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.shareNewSelfieOnFacebook();
      }
    });
    // The points badge and its text are only stored in fields. EndPhotoLayout animates and fills
    // them itself.
    view = finder.findRequiredView(source, R.id.point_fab_new_photo, "field 'mPointFab'");
    target.mPointFab = finder.castView(view, R.id.point_fab_new_photo, "field 'mPointFab'");
    view = finder.findRequiredView(source, R.id.pointsNewPhotoText, "field 'pointsNewPhotoText'");
    target.pointsNewPhotoText = finder.castView(view, R.id.pointsNewPhotoText, "field 'pointsNewPhotoText'");
  }

  /**
   * Only the fields are nulled. The two click listeners stay attached to their views.
   */
  @Override public void unbind(T target) {
    target.mEndPhotoLayout = null;
    target.mEndPhotoImageView = null;
    target.mCoutourPhotoImageView = null;
    target.mEndPhotoTitle = null;
    target.mEndPhotoText = null;
    target.facebookShareButton = null;
    target.mPointFab = null;
    target.pointsNewPhotoText = null;
  }
}
