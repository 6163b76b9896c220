/*
 * Base layout for login screens that keeps its construction context in mContext and offers three
 * empty hooks, launchAnimation, launchAnimationExtra and fillView, which do nothing unless a
 * subclass overrides them.
 */
package net.jalvivia.android.fresh.screen.viewholder;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class BaseLoginView extends LinearLayout {

    /**
     * Set by every constructor, so subclasses can read it from their own constructors on.
     */
    protected Context mContext;

    public BaseLoginView(Context context) {
        super(context);
        mContext = context;
    }

    public BaseLoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public BaseLoginView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public void launchAnimation() {

    }

    public void launchAnimationExtra() {

    }

    public void fillView() {
    }
}
