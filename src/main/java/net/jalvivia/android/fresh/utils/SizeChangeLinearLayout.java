/*
 * Lets other code react whenever this layout's size changes. A single listener field is called
 * from onSizeChanged, and setting another listener, or null, replaces the previous one.
 */
package net.jalvivia.android.fresh.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout that reports every size change to a listener, after the new size is set.
 */
public class SizeChangeLinearLayout extends LinearLayout {

    public interface OnSizedChangedListener {
        void onSizeChanged();
    }

    /**
     * While this is null, size changes are handled by LinearLayout alone.
     */
    private OnSizedChangedListener onSizedChangedListener;

    public SizeChangeLinearLayout(Context context) {
        super(context);
    }

    public SizeChangeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SizeChangeLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnSizedChangedListener(OnSizedChangedListener listener) {
        this.onSizedChangedListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (onSizedChangedListener != null) {
            // The listener receives no sizes; it can read getWidth and getHeight, which already
            // hold w and h.
            onSizedChangedListener.onSizeChanged();
        }
    }
}
