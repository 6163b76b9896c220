/*
 * Connects a ChooseProfileControl's bound fields to the views in its inflated layout, and clears
 * them again. bind looks up each id with findRequiredView, casts the view to the field's type and
 * stores it on the target. For fabChoose1, fabChoose2 and noChoiceTextView it also attaches a
 * debouncing click listener that calls the matching target method. unbind sets the same eight
 * fields back to null.
 */
package net.jalvivia.android.fresh.widget;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.jalvivia.android.fresh.R;

public class ChooseProfileControl$$ViewBinder<T extends net.jalvivia.android.fresh.widget.ChooseProfileControl> implements ButterKnife.ViewBinder<T> {
  /**
   * One local view is reused for each lookup. Each description string names the field, and the
   * method too where one is wired, so a missing id reports what needed it.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.chooseProfileImageView1, "field 'chooseProfileImageView1'");
    target.chooseProfileImageView1 = finder.castView(view, R.id.chooseProfileImageView1, "field 'chooseProfileImageView1'");
    view = finder.findRequiredView(source, R.id.chooseProfileImageView2, "field 'chooseProfileImageView2'");
    target.chooseProfileImageView2 = finder.castView(view, R.id.chooseProfileImageView2, "field 'chooseProfileImageView2'");
    view = finder.findRequiredView(source, R.id.fabChoose1, "field 'fabChoose1' and method 'onFab1Clicked'");
    target.fabChoose1 = finder.castView(view, R.id.fabChoose1, "field 'fabChoose1'");
    // target is final so this anonymous listener can capture it. The listener goes on the
    // looked-up view itself, which is the same object stored in fabChoose1.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onFab1Clicked();
      }
    });
    view = finder.findRequiredView(source, R.id.fabChoose2, "field 'fabChoose2' and method 'onFab2Clicked'");
    target.fabChoose2 = finder.castView(view, R.id.fabChoose2, "field 'fabChoose2'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onFab2Clicked();
      }
    });
    view = finder.findRequiredView(source, R.id.choiceDoneTextView, "field 'choiceDoneTextView'");
    target.choiceDoneTextView = finder.castView(view, R.id.choiceDoneTextView, "field 'choiceDoneTextView'");
    view = finder.findRequiredView(source, R.id.choiceToMakeLayout, "field 'choiceToMakeLayout'");
    target.choiceToMakeLayout = finder.castView(view, R.id.choiceToMakeLayout, "field 'choiceToMakeLayout'");
    view = finder.findRequiredView(source, R.id.chooseProfileControl, "field 'chooseProfileControl'");
    target.chooseProfileControl = finder.castView(view, R.id.chooseProfileControl, "field 'chooseProfileControl'");
    // Last of the three clickable views. Every other id here is only stored in its field.
    view = finder.findRequiredView(source, R.id.noChoiceTextView, "field 'noChoiceTextView' and method 'onNoChoiceClicked'");
    target.noChoiceTextView = finder.castView(view, R.id.noChoiceTextView, "field 'noChoiceTextView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onNoChoiceClicked();
      }
    });
  }

  /**
   * Only the fields are cleared. The click listeners set in bind stay on the views, and they still
   * call back into the target.
   */
  @Override public void unbind(T target) {
    target.chooseProfileImageView1 = null;
    target.chooseProfileImageView2 = null;
    target.fabChoose1 = null;
    target.fabChoose2 = null;
    target.choiceDoneTextView = null;
    target.choiceToMakeLayout = null;
    target.chooseProfileControl = null;
    target.noChoiceTextView = null;
  }
}
