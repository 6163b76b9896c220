package net.jalvivia.android.fresh.screen.viewholder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import net.jalvivia.android.fresh.R;

/**
 * Third intro slide (a mutual like opens the chat), inflated from login_item_3. Its picture
 * slides up into place each time the page is selected.
 */
public class LoginView3 extends BaseLoginView {

    private static final int SLIDE_DURATION = 600;

    private View mImage;
    private View mText;

    public LoginView3(Context context) {
        super(context);
    }

    public LoginView3(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoginView3(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mImage = findViewById(R.id.loginImage);
        mText = findViewById(R.id.loginText);
    }

    /**
     * The picture rises by a third of its height while fading in, then the text fades in.
     */
    @Override
    public void launchAnimation() {
        mImage.animate().cancel();
        mImage.setAlpha(0f);
        mImage.setTranslationY(mImage.getHeight() / 3f);
        mImage.animate()
                .alpha(1f)
                .translationY(0)
                .setDuration(SLIDE_DURATION)
                .setInterpolator(new DecelerateInterpolator());

        mText.animate().cancel();
        mText.setAlpha(0f);
        mText.animate().alpha(1f).setStartDelay(SLIDE_DURATION / 2).setDuration(SLIDE_DURATION);
    }
}
