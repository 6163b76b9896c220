package net.jalvivia.android.fresh.screen.viewholder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import net.jalvivia.android.fresh.R;

/**
 * First intro slide (the daily selfie), inflated from login_item. Its picture pops in each time
 * the page is selected.
 */
public class LoginView1 extends BaseLoginView {

    private static final int POP_DURATION = 600;

    private View mImage;
    private View mText;

    public LoginView1(Context context) {
        super(context);
    }

    public LoginView1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoginView1(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mImage = findViewById(R.id.loginImage);
        mText = findViewById(R.id.loginText);
    }

    /**
     * The picture grows from half size with an overshoot while the text fades in.
     */
    @Override
    public void launchAnimation() {
        mImage.animate().cancel();
        mImage.setScaleX(0.5f);
        mImage.setScaleY(0.5f);
        mImage.animate()
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(POP_DURATION)
                .setInterpolator(new OvershootInterpolator());

        mText.animate().cancel();
        mText.setAlpha(0f);
        mText.animate().alpha(1f).setDuration(POP_DURATION);
    }
}
