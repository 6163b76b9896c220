/*
 * Binds the MatchActivity screen for ButterKnife: bind looks up each view by its resource id in
 * the source, casts it and stores it in the matching field of the activity, and attaches click
 * listeners for the continue text and the send icon. unbind later clears those same fields. bind
 * must run before the activity touches any of these fields.
 */
package net.jalvivia.android.fresh.screen.activities;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.jalvivia.android.fresh.R;

public class MatchActivity$$ViewBinder<T extends net.jalvivia.android.fresh.screen.activities.MatchActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each findRequiredView call throws if the id is absent from source, and castView throws if the
   * view is not of the field's type. The quoted description is the text put into that error, so a
   * layout mismatch fails at bind time instead of later.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ivOther, "field 'mOtherImageView'");
    target.mOtherImageView = finder.castView(view, R.id.ivOther, "field 'mOtherImageView'");
    view = finder.findRequiredView(source, R.id.ivMe, "field 'mMeImageView'");
    target.mMeImageView = finder.castView(view, R.id.ivMe, "field 'mMeImageView'");
    // This view feeds both a field and a click handler, which is why its description names both
    // and a listener is set right after the cast.
    view = finder.findRequiredView(source, R.id.tvContinue, "field 'mContinueTextView' and method 'onContinueClicked'");
    target.mContinueTextView = finder.castView(view, R.id.tvContinue, "field 'mContinueTextView'");
    // ButterKnife's debouncing listener suppresses rapid repeat clicks before calling through to
    // the activity method.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onContinueClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.ivSend, "field 'mSendImageView' and method 'onSendClicked'");
    target.mSendImageView = finder.castView(view, R.id.ivSend, "field 'mSendImageView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSendClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.etMessageMatch, "field 'mMessageEditText'");
    target.mMessageEditText = finder.castView(view, R.id.etMessageMatch, "field 'mMessageEditText'");
    view = finder.findRequiredView(source, R.id.frame_layout, "field 'mFrameLayout'");
    target.mFrameLayout = finder.castView(view, R.id.frame_layout, "field 'mFrameLayout'");
    view = finder.findRequiredView(source, R.id.point_fab, "field 'mPointFab'");
    target.mPointFab = finder.castView(view, R.id.point_fab, "field 'mPointFab'");
    view = finder.findRequiredView(source, R.id.kiff_textview, "field 'mKiffTextView'");
    target.mKiffTextView = finder.castView(view, R.id.kiff_textview, "field 'mKiffTextView'");
    view = finder.findRequiredView(source, R.id.logo_relative_layout, "field 'mLogoRelativeLayout'");
    target.mLogoRelativeLayout = finder.castView(view, R.id.logo_relative_layout, "field 'mLogoRelativeLayout'");
    view = finder.findRequiredView(source, R.id.message_linear_layout, "field 'mMessageLinearLayout'");
    target.mMessageLinearLayout = finder.castView(view, R.id.message_linear_layout, "field 'mMessageLinearLayout'");
    view = finder.findRequiredView(source, R.id.wave_1, "field 'mWave1'");
    target.mWave1 = finder.castView(view, R.id.wave_1, "field 'mWave1'");
    view = finder.findRequiredView(source, R.id.wave_2, "field 'mWave2'");
    target.mWave2 = finder.castView(view, R.id.wave_2, "field 'mWave2'");
    view = finder.findRequiredView(source, R.id.wave_3, "field 'mWave3'");
    target.mWave3 = finder.castView(view, R.id.wave_3, "field 'mWave3'");
    view = finder.findRequiredView(source, R.id.logo_fresh, "field 'mLogoFresh'");
    target.mLogoFresh = finder.castView(view, R.id.logo_fresh, "field 'mLogoFresh'");
    view = finder.findRequiredView(source, R.id.pointsMutualMatchText, "field 'pointsMutualMatchText'");
    target.pointsMutualMatchText = finder.castView(view, R.id.pointsMutualMatchText, "field 'pointsMutualMatchText'");
  }

  /**
   * Only the fields are nulled, so the activity stops holding its views. The click listeners set
   * in bind stay attached to the views themselves.
   */
  @Override public void unbind(T target) {
    target.mOtherImageView = null;
    target.mMeImageView = null;
    target.mContinueTextView = null;
    target.mSendImageView = null;
    target.mMessageEditText = null;
    target.mFrameLayout = null;
    target.mPointFab = null;
    target.mKiffTextView = null;
    target.mLogoRelativeLayout = null;
    target.mMessageLinearLayout = null;
    target.mWave1 = null;
    target.mWave2 = null;
    target.mWave3 = null;
    target.mLogoFresh = null;
    target.pointsMutualMatchText = null;
  }
}
