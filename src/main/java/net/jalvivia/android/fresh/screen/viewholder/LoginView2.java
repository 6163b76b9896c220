package net.jalvivia.android.fresh.screen.viewholder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.BounceInterpolator;

import net.jalvivia.android.fresh.R;

/**
 * Second intro slide (liking with ice creams), inflated from login_item_2. Its picture pops in
 * when selected, as the first slide's does; it also has an extra animation, played each time
 * scrolling comes to rest on it: an ice cream drops onto the picture and bounces.
 */
public class LoginView2 extends LoginView1 {

    private static final int DROP_DURATION = 900;

    private View mExtraImage;

    public LoginView2(Context context) {
        super(context);
    }

    public LoginView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoginView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mExtraImage = findViewById(R.id.loginExtraImage);
    }

    /**
     * The ice cream starts above the picture, tilted and transparent, and falls back to its place
     * with a bounce while it straightens. Calling it again restarts the drop from the top.
     */
    @Override
    public void launchAnimationExtra() {
        mExtraImage.animate().cancel();
        mExtraImage.setAlpha(0f);
        mExtraImage.setTranslationY(-(mExtraImage.getBottom() + mExtraImage.getHeight()));
        mExtraImage.setRotation(-30f);
        mExtraImage.animate()
                .alpha(1f)
                .translationY(0)
                .rotation(0f)
                .setDuration(DROP_DURATION)
                .setInterpolator(new BounceInterpolator());
    }
}
