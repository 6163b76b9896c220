/*
 * Connects a BetterProfileActivity to the views of its layout. bind looks up each view id in the
 * source and stores the view in the matching activity field. It also wires one click handler and
 * reads two dimension resources. unbind clears the view fields again. After unbind, every view
 * field is null, so activity code must not touch them until bind runs again.
 */
package net.jalvivia.android.fresh.screen.activities;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.jalvivia.android.fresh.R;

public class BetterProfileActivity$$ViewBinder<T extends net.jalvivia.android.fresh.screen.activities.BetterProfileActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup is paired with castView, which converts the found View to the field's declared
   * type. The quoted string names the field in the error raised when the id is absent or the cast
   * does not fit.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Lookups run in this order, and the first missing id throws, leaving every field after it
    // unassigned.
    view = finder.findRequiredView(source, R.id.likesYouTextView, "field 'likesYouTextView'");
    target.likesYouTextView = finder.castView(view, R.id.likesYouTextView, "field 'likesYouTextView'");
    view = finder.findRequiredView(source, R.id.photosRecyclerView, "field 'photosRecyclerView'");
    target.photosRecyclerView = finder.castView(view, R.id.photosRecyclerView, "field 'photosRecyclerView'");
    view = finder.findRequiredView(source, R.id.mainPhotoContainer, "field 'mainPhotoContainer'");
    // Fields that take the lookup result directly, with no castView step, hold it as a plain View.
    target.mainPhotoContainer = view;
    view = finder.findRequiredView(source, R.id.movingContainer, "field 'movingContainer'");
    target.movingContainer = finder.castView(view, R.id.movingContainer, "field 'movingContainer'");
    // The id perichedImageView and the field perishedImageView differ in spelling, so renaming
    // either one needs the other side of this pair changed with it.
    view = finder.findRequiredView(source, R.id.perichedImageView, "field 'perishedImageView'");
    target.perishedImageView = finder.castView(view, R.id.perichedImageView, "field 'perishedImageView'");
    view = finder.findRequiredView(source, R.id.freezedWaveView, "field 'freezedWaveView'");
    target.freezedWaveView = finder.castView(view, R.id.freezedWaveView, "field 'freezedWaveView'");
    view = finder.findRequiredView(source, R.id.mainPhotoImageSwitcher, "field 'mainPhotoImageSwitcher'");
    target.mainPhotoImageSwitcher = finder.castView(view, R.id.mainPhotoImageSwitcher, "field 'mainPhotoImageSwitcher'");
    // The description names both the field and showInappBilling because this one view serves both,
    // and it is the text reported if the id is missing.
    view = finder.findRequiredView(source, R.id.creditTextView, "field 'creditTextView' and method 'showInappBilling'");
    target.creditTextView = finder.castView(view, R.id.creditTextView, "field 'creditTextView'");
    // DebouncingOnClickListener drops further clicks until the main thread has handled the first,
    // so a quick double tap on the credit text opens billing once rather than twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          // The listener captures target, and unbind below does not touch it, so a click after
          // unbind still calls showInappBilling on the activity.
          target.showInappBilling();
        }
      });
    view = finder.findRequiredView(source, R.id.navigationToolbar, "field 'navigationToolbar'");
    target.navigationToolbar = finder.castView(view, R.id.navigationToolbar, "field 'navigationToolbar'");
    view = finder.findRequiredView(source, R.id.palmtreeToolbarContainer, "field 'palmtreeToolbarContainer'");
    target.palmtreeToolbarContainer = view;
    view = finder.findRequiredView(source, R.id.statusBarBackgroundView, "field 'statusBarBackgroundView'");
    target.statusBarBackgroundView = view;
    view = finder.findRequiredView(source, R.id.navigationToolbarContainer, "field 'navigationToolbarContainer'");
    target.navigationToolbarContainer = view;
    view = finder.findRequiredView(source, R.id.toolbarNameTextView, "field 'toolbarNameTextView'");
    target.toolbarNameTextView = finder.castView(view, R.id.toolbarNameTextView, "field 'toolbarNameTextView'");
    view = finder.findRequiredView(source, R.id.toolbarAgeLocationTextView, "field 'toolbarAgeLocationTextView'");
    target.toolbarAgeLocationTextView = finder.castView(view, R.id.toolbarAgeLocationTextView, "field 'toolbarAgeLocationTextView'");
    view = finder.findRequiredView(source, R.id.toolbarNameAgeLocationContainer, "field 'toolbarNameAgeLocationContainer'");
    target.toolbarNameAgeLocationContainer = view;
    view = finder.findRequiredView(source, R.id.expiresInTimerContainer, "field 'expiresInTimerContainer'");
    target.expiresInTimerContainer = view;
    view = finder.findRequiredView(source, R.id.expandedNameAgeLocationContainer, "field 'expandedNameAgeLocationContainer'");
    target.expandedNameAgeLocationContainer = view;
    view = finder.findRequiredView(source, R.id.expandedNameTextView, "field 'expandedNameTextView'");
    target.expandedNameTextView = finder.castView(view, R.id.expandedNameTextView, "field 'expandedNameTextView'");
    view = finder.findRequiredView(source, R.id.expandedAgeLocationTextView, "field 'expandedAgeLocationTextView'");
    target.expandedAgeLocationTextView = finder.castView(view, R.id.expandedAgeLocationTextView, "field 'expandedAgeLocationTextView'");
    view = finder.findRequiredView(source, R.id.countdownTextView, "field 'countdownTextView'");
    target.countdownTextView = finder.castView(view, R.id.countdownTextView, "field 'countdownTextView'");
    view = finder.findRequiredView(source, R.id.countdownTitleTextView, "field 'countdownTitleTextView'");
    target.countdownTitleTextView = finder.castView(view, R.id.countdownTitleTextView, "field 'countdownTitleTextView'");
    view = finder.findRequiredView(source, R.id.fab, "field 'fab'");
    target.fab = finder.castView(view, R.id.fab, "field 'fab'");
    view = finder.findRequiredView(source, R.id.stub_spotify, "field 'spotifyStubView'");
    target.spotifyStubView = finder.castView(view, R.id.stub_spotify, "field 'spotifyStubView'");
    view = finder.findRequiredView(source, R.id.bigScrim, "field 'bigScrim'");
    target.bigScrim = view;
    view = finder.findRequiredView(source, R.id.costTextView, "field 'costTextView'");
    target.costTextView = finder.castView(view, R.id.costTextView, "field 'costTextView'");
    view = finder.findRequiredView(source, R.id.fab_tutorial, "field 'fabTutorial'");
    target.fabTutorial = finder.castView(view, R.id.fab_tutorial, "field 'fabTutorial'");
    view = finder.findRequiredView(source, R.id.cooler_tutorial, "field 'coolerTutorial'");
    target.coolerTutorial = finder.castView(view, R.id.cooler_tutorial, "field 'coolerTutorial'");
    view = finder.findRequiredView(source, R.id.mainPhotoLoader, "field 'mainPhotoLoader'");
    target.mainPhotoLoader = view;
    view = finder.findRequiredView(source, R.id.expandedScrim, "field 'expandedScrim'");
    target.expandedScrim = view;
    // getDimensionPixelSize turns the dimension into whole pixels for the current display density,
    // rounding and keeping any non-zero size at least one pixel; defaultMargin is read from
    // grid_spacing.
    target.defaultMargin = finder.getContext(source).getResources().getDimensionPixelSize(
      R.dimen.grid_spacing);
    // standardToolbarElevation is read from default_margin, also in whole pixels.
    target.standardToolbarElevation = finder.getContext(source).getResources().getDimensionPixelSize(
      R.dimen.default_margin);
  }

  /**
   * Nulls each view field so the activity no longer holds the view hierarchy; the two pixel sizes
   * set in bind stay as they are.
   */
  @Override public void unbind(T target) {
    target.likesYouTextView = null;
    target.photosRecyclerView = null;
    target.mainPhotoContainer = null;
    target.movingContainer = null;
    target.perishedImageView = null;
    target.freezedWaveView = null;
    target.mainPhotoImageSwitcher = null;
    target.creditTextView = null;
    target.navigationToolbar = null;
    target.palmtreeToolbarContainer = null;
    target.statusBarBackgroundView = null;
    target.navigationToolbarContainer = null;
    target.toolbarNameTextView = null;
    target.toolbarAgeLocationTextView = null;
    target.toolbarNameAgeLocationContainer = null;
    target.expiresInTimerContainer = null;
    target.expandedNameAgeLocationContainer = null;
    target.expandedNameTextView = null;
    target.expandedAgeLocationTextView = null;
    target.countdownTextView = null;
    target.countdownTitleTextView = null;
    target.fab = null;
    target.spotifyStubView = null;
    target.bigScrim = null;
    target.costTextView = null;
    target.fabTutorial = null;
    target.coolerTutorial = null;
    target.mainPhotoLoader = null;
    target.expandedScrim = null;
  }
}
