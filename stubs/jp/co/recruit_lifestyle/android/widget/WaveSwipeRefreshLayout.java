/*
 * Stand-in for the recruit-lifestyle WaveSwipeRefreshLayout: the support library's
 * SwipeRefreshLayout, whose pull-to-refresh, OnRefreshListener and setRefreshing it keeps. The
 * wave colour becomes the progress circle's background and the shadow radius its elevation.
 */
package jp.co.recruit_lifestyle.android.widget;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class WaveSwipeRefreshLayout extends SwipeRefreshLayout {

    public WaveSwipeRefreshLayout(Context context) {
        super(context);
    }

    public WaveSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setWaveColor(int color) {
        setProgressBackgroundColorSchemeColor(color);
    }

    /**
     * The progress circle is the ImageView SwipeRefreshLayout adds as its own first child.
     */
    public void setShadowRadius(int radius) {
        View circle = getChildAt(0);
        if (circle instanceof ImageView) {
            ViewCompat.setElevation(circle, radius);
        }
    }
}
