package net.jalvivia.android.fresh.screen.fragment;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.jalvivia.android.fresh.R;
import net.jalvivia.android.fresh.widget.CircleIndicator;

/**
 * Binds LoginFragment's view fields and click handlers to the layout passed to ButterKnife.bind in
 * onViewCreated.
 */
public class LoginFragment$$ViewBinder<T extends LoginFragment> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Throws if the id is missing from the layout. The description names the field and method
        // in that error.
        view = (View) finder.findRequiredView(source, R.id.btn_facebook, "field 'buttonFB' and method 'onFbButtonClicked'");
        target.buttonFB = (Button) finder.castView(view, R.id.btn_facebook, "field 'buttonFB'");
        // Debouncing ignores further clicks on any bound view until the main thread runs again, so
        // a double tap calls the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onFbButtonClicked();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.viewpager, "field 'viewPager'");
        target.viewPager = (ViewPager) finder.castView(view, R.id.viewpager, "field 'viewPager'");
        view = (View) finder.findRequiredView(source, R.id.indicator, "field 'circleIndicator'");
        target.circleIndicator = (CircleIndicator) finder.castView(view, R.id.indicator, "field 'circleIndicator'");
        view = (View) finder.findRequiredView(source, R.id.layout_facebook, "field 'mFacebookLayout'");
        target.mFacebookLayout = (LinearLayout) finder.castView(view, R.id.layout_facebook, "field 'mFacebookLayout'");
        view = (View) finder.findRequiredView(source, R.id.textCgu, "field 'textCgu' and method 'onTextCguClicked'");
        target.textCgu = (TextView) finder.castView(view, R.id.textCgu, "field 'textCgu'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTextCguClicked();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.textPrivacy, "field 'textPrivacy' and method 'onTextPrivacyClicked'");
        target.textPrivacy = (TextView) finder.castView(view, R.id.textPrivacy, "field 'textPrivacy'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTextPrivacyClicked();
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Only the fields are cleared; the click listeners stay on the views.
        target.buttonFB = null;
        target.viewPager = null;
        target.circleIndicator = null;
        target.mFacebookLayout = null;
        target.textCgu = null;
        target.textPrivacy = null;
    }

}
