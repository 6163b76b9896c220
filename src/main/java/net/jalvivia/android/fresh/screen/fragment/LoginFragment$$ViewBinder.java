/*
 * Connects the views of the login layout to LoginFragment's fields and click handlers. bind looks
 * up each id in source through the finder, casts the view to the field's type and assigns it. The
 * Facebook button, CGU text and privacy text also get click listeners that call the matching
 * fragment method. unbind clears the six fields but leaves the listeners on the views.
 */
package net.jalvivia.android.fresh.screen.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.jalvivia.android.fresh.R;

public class LoginFragment$$ViewBinder<T extends LoginFragment> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with this description in its message when the id is not found in
        // source, so every bound view must exist in the layout.
        view = finder.findRequiredView(source, R.id.btn_facebook, "field 'buttonFB' and method 'onFbButtonClicked'");
        target.buttonFB = finder.castView(view, R.id.btn_facebook, "field 'buttonFB'");
        // A DebouncingOnClickListener ignores clicks that arrive before its posted re-enable has
        // run, so a fast double tap calls onFbButtonClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onFbButtonClicked();
            }
        });
        view = finder.findRequiredView(source, R.id.viewpager, "field 'viewPager'");
        target.viewPager = finder.castView(view, R.id.viewpager, "field 'viewPager'");
        view = finder.findRequiredView(source, R.id.indicator, "field 'circleIndicator'");
        target.circleIndicator = finder.castView(view, R.id.indicator, "field 'circleIndicator'");
        view = finder.findRequiredView(source, R.id.layout_facebook, "field 'mFacebookLayout'");
        target.mFacebookLayout = finder.castView(view, R.id.layout_facebook, "field 'mFacebookLayout'");
        view = finder.findRequiredView(source, R.id.textCgu, "field 'textCgu' and method 'onTextCguClicked'");
        target.textCgu = finder.castView(view, R.id.textCgu, "field 'textCgu'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTextCguClicked();
            }
        });
        view = finder.findRequiredView(source, R.id.textPrivacy, "field 'textPrivacy' and method 'onTextPrivacyClicked'");
        target.textPrivacy = finder.castView(view, R.id.textPrivacy, "field 'textPrivacy'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTextPrivacyClicked();
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Only the references are cleared, so the target must not use these fields after unbind.
        target.buttonFB = null;
        target.viewPager = null;
        target.circleIndicator = null;
        target.mFacebookLayout = null;
        target.textCgu = null;
        target.textPrivacy = null;
    }

}
