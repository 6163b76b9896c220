/*
 * Wires a SettingsActivity to its layout. bind looks up each required view by id, stores it in the
 * activity field of the same role, and attaches checked-change or click listeners that forward to
 * the activity's handler methods; unbind clears the stored view fields again. bind runs once per
 * target from ButterKnife.bind, before the activity reads any of these fields, and each
 * description string names the field or method so that a missing or wrongly typed view can be
 * reported by name. Several switches share one handler, so the activity decides what changed by
 * reading every switch rather than by the button passed in.
 */
package net.jalvivia.android.fresh.screen.activities;

import android.view.View;
import android.widget.CompoundButton;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.jalvivia.android.fresh.R;

/**
 * The type parameter lets the same binder serve subclasses of SettingsActivity, since it touches
 * only fields and methods they inherit.
 */
public class SettingsActivity$$ViewBinder<T extends SettingsActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the object the views are looked up in. The single view local is reused for each
   * lookup, and findRequiredView fails instead of returning null when an id is absent, so every
   * field set here is non-null once bind returns.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    // The girl and boy switches both route to onBoyGirlCheckedChanged, which recomputes the
    // combined preference from both switches, so the order in which they are wired does not
    // matter.
    view = finder.findRequiredView(source, R.id.girlSwitch, "field 'mGirlSwitch' and method 'onBoyGirlCheckedChanged'");
    target.mGirlSwitch = finder.castView(view, R.id.girlSwitch, "field 'mGirlSwitch'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(CompoundButton p0, boolean p1) {
          // p0 is the toggled switch and p1 its new checked state; both are passed on unchanged.
          target.onBoyGirlCheckedChanged(p0, p1);
        }
      });
    view = finder.findRequiredView(source, R.id.boySwitch, "field 'mBoySwitch' and method 'onBoyGirlCheckedChanged'");
    target.mBoySwitch = finder.castView(view, R.id.boySwitch, "field 'mBoySwitch'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(CompoundButton p0, boolean p1) {
          target.onBoyGirlCheckedChanged(p0, p1);
        }
      });
    // The four notification switches share onCheckedChanged, which rewrites all four installation
    // values at once, whichever switch fired.
    view = finder.findRequiredView(source, R.id.mutualMatchSwitch, "field 'mMutualMatchSwitch' and method 'onCheckedChanged'");
    target.mMutualMatchSwitch = finder.castView(view, R.id.mutualMatchSwitch, "field 'mMutualMatchSwitch'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(CompoundButton p0, boolean p1) {
          target.onCheckedChanged(p0, p1);
        }
      });
    view = finder.findRequiredView(source, R.id.messageSwitch, "field 'mMessageSwitch' and method 'onCheckedChanged'");
    target.mMessageSwitch = finder.castView(view, R.id.messageSwitch, "field 'mMessageSwitch'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(CompoundButton p0, boolean p1) {
          target.onCheckedChanged(p0, p1);
        }
      });
    view = finder.findRequiredView(source, R.id.newPhotoSwitch, "field 'mNewPhotoSwitch' and method 'onCheckedChanged'");
    target.mNewPhotoSwitch = finder.castView(view, R.id.newPhotoSwitch, "field 'mNewPhotoSwitch'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(CompoundButton p0, boolean p1) {
          target.onCheckedChanged(p0, p1);
        }
      });
    view = finder.findRequiredView(source, R.id.mutualMatchNewPhotoSwitch, "field 'mMutualMatchNewPhoto' and method 'onCheckedChanged'");
    target.mMutualMatchNewPhoto = finder.castView(view, R.id.mutualMatchNewPhotoSwitch, "field 'mMutualMatchNewPhoto'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(CompoundButton p0, boolean p1) {
          target.onCheckedChanged(p0, p1);
        }
      });
    // The Spotify auto-play switch only records a flag in the activity; the premium switch starts
    // or clears a Spotify login.
    view = finder.findRequiredView(source, R.id.spotifyAutoSwitch, "field 'mSpotifyAutoSwitch' and method 'onSpotifyCheckedChanged'");
    target.mSpotifyAutoSwitch = finder.castView(view, R.id.spotifyAutoSwitch, "field 'mSpotifyAutoSwitch'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(CompoundButton p0, boolean p1) {
          target.onSpotifyCheckedChanged(p0, p1);
        }
      });
    view = finder.findRequiredView(source, R.id.spotifyPremiumSwitch, "field 'mSpotifyPremiumSwitch' and method 'onSpotifyPremiumCheckedChanged'");
    target.mSpotifyPremiumSwitch = finder.castView(view, R.id.spotifyPremiumSwitch, "field 'mSpotifyPremiumSwitch'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(CompoundButton p0, boolean p1) {
          target.onSpotifyPremiumCheckedChanged(p0, p1);
        }
      });
    // From here to the range bars only fields are bound, with no listeners; the bars get their
    // listeners from the activity itself.
    view = finder.findRequiredView(source, R.id.debugLinearLayout, "field 'debugLinearLayout'");
    target.debugLinearLayout = finder.castView(view, R.id.debugLinearLayout, "field 'debugLinearLayout'");
    view = finder.findRequiredView(source, R.id.leakCanarySwitch, "field 'leakCanarySwitch'");
    target.leakCanarySwitch = finder.castView(view, R.id.leakCanarySwitch, "field 'leakCanarySwitch'");
    view = finder.findRequiredView(source, R.id.age_textview, "field 'mAgeTextView'");
    target.mAgeTextView = finder.castView(view, R.id.age_textview, "field 'mAgeTextView'");
    view = finder.findRequiredView(source, R.id.distance_textview, "field 'mDistanceTextView'");
    target.mDistanceTextView = finder.castView(view, R.id.distance_textview, "field 'mDistanceTextView'");
    view = finder.findRequiredView(source, R.id.progressBar, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.progressBar, "field 'mProgressBar'");
    view = finder.findRequiredView(source, R.id.textPrivacySettings, "field 'textPrivacySettings' and method 'onTextPrivacyClicked'");
    target.textPrivacySettings = finder.castView(view, R.id.textPrivacySettings, "field 'textPrivacySettings'");
    // The debouncing listener ignores further clicks until the current one has been handled, so a
    // quick double tap does not open two screens or two dialogs.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(android.view.View p0) {
          target.onTextPrivacyClicked();
        }
      });
    // Clicking the delete text opens a confirmation dialog rather than deleting straight away.
    view = finder.findRequiredView(source, R.id.textDeleteMyAccount, "field 'textDeleteMyAccount' and method 'onDeleteAccount'");
    target.textDeleteMyAccount = finder.castView(view, R.id.textDeleteMyAccount, "field 'textDeleteMyAccount'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(android.view.View p0) {
          target.onDeleteAccount();
        }
      });
    view = finder.findRequiredView(source, R.id.textCguSettings, "field 'textCguSettings' and method 'onTextCguClicked'");
    target.textCguSettings = finder.castView(view, R.id.textCguSettings, "field 'textCguSettings'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(android.view.View p0) {
          target.onTextCguClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.age_rangebar, "field 'mAgeBar'");
    target.mAgeBar = finder.castView(view, R.id.age_rangebar, "field 'mAgeBar'");
    view = finder.findRequiredView(source, R.id.distance_rangebar, "field 'mDistanceBar'");
    target.mDistanceBar = finder.castView(view, R.id.distance_rangebar, "field 'mDistanceBar'");
    // The tutorial switch and the three buttons below are looked up only to attach listeners; they
    // have no field, so unbind has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.tutoSwitch, "method 'onTutoCheckedChanged'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(CompoundButton p0, boolean p1) {
          target.onTutoCheckedChanged(p0, p1);
        }
      });
    view = finder.findRequiredView(source, R.id.btn_change_position, "method 'onChangeLocationClicked'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(android.view.View p0) {
          target.onChangeLocationClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.btn_advice, "method 'onAdviceButtonClicked'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(android.view.View p0) {
          target.onAdviceButtonClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.btn_logout, "method 'onLogoutButtonClicked'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(android.view.View p0) {
          target.onLogoutButtonClicked();
        }
      });
  }

  /**
   * Nulls each bound field so the activity stops holding its views; the listeners stay attached to
   * the views themselves.
   */
  @Override public void unbind(T target) {
    target.toolbar = null;
    target.mGirlSwitch = null;
    target.mBoySwitch = null;
    target.mMutualMatchSwitch = null;
    target.mMessageSwitch = null;
    target.mNewPhotoSwitch = null;
    target.mMutualMatchNewPhoto = null;
    target.mSpotifyAutoSwitch = null;
    target.mSpotifyPremiumSwitch = null;
    target.debugLinearLayout = null;
    target.leakCanarySwitch = null;
    target.mAgeTextView = null;
    target.mDistanceTextView = null;
    target.mProgressBar = null;
    target.textPrivacySettings = null;
    target.textDeleteMyAccount = null;
    target.textCguSettings = null;
    target.mAgeBar = null;
    target.mDistanceBar = null;
  }
}
