/*
 * Draws one dot per page of the attached pager, with dot size and gap fixed in density-independent
 * pixels and converted to pixels once at construction. setViewPager records the current page and
 * registers a listener that keeps it up to date. Measuring and drawing both read the page count
 * from the pager's adapter on each pass, so the width follows the count at the latest layout.
 */
package net.jalvivia.android.fresh.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Row of dots under a ViewPager, one per page, centred in the view. The current page's dot is
 * opaque white, the others are half-transparent white. It follows the pager through a page change
 * listener, so setViewPager must come after the pager's adapter is set.
 */
public class CircleIndicator extends View {

    private static final float DOT_RADIUS_DP = 4f;
    private static final float DOT_SPACING_DP = 8f;

    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unselectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float radius;
    private float spacing;

    private ViewPager viewPager;
    private int currentPage;

    public CircleIndicator(Context context) {
        this(context, null);
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Converted once here: at density 2 the dots get a radius of 8 px and 16 px of space
        // between neighbours.
        float density = getResources().getDisplayMetrics().density;
        radius = DOT_RADIUS_DP * density;
        spacing = DOT_SPACING_DP * density;
        selectedPaint.setStyle(Paint.Style.FILL);
        selectedPaint.setColor(Color.WHITE);
        unselectedPaint.setStyle(Paint.Style.FILL);
        unselectedPaint.setColor(Color.argb(128, 255, 255, 255));
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        currentPage = viewPager.getCurrentItem();
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                invalidate();
            }
        });
        // The page count sets the measured width, so attaching a pager needs a new layout pass,
        // not only a redraw.
        requestLayout();
        invalidate();
    }

    /**
     * Zero when no pager is attached or it has no adapter, which measures the view to its padding
     * alone and draws nothing.
     */
    private int getPageCount() {
        if (viewPager == null || viewPager.getAdapter() == null) {
            return 0;
        }
        return viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        // One diameter per dot plus one gap between each pair of neighbours: with 3 pages, radius
        // 8 and spacing 16 this is 48 + 32 = 80 px before padding. The max keeps the gap term from
        // going negative when there are no pages.
        int desiredWidth = (int) Math.ceil(count * 2 * radius + Math.max(0, count - 1) * spacing)
                + getPaddingLeft() + getPaddingRight();
        int desiredHeight = (int) Math.ceil(2 * radius) + getPaddingTop() + getPaddingBottom();
        // resolveSize lets an exact or at-most size from the parent override the desired one.
        setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec),
                resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count == 0) {
            return;
        }
        float rowWidth = count * 2 * radius + (count - 1) * spacing;
        float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Starts at the first dot's centre so the row sits centred in the padded area; a view
        // narrower than the row gives a negative offset, and the outer dots are clipped.
        float x = getPaddingLeft() + (contentWidth - rowWidth) / 2 + radius;
        float y = getPaddingTop() + contentHeight / 2;
        for (int i = 0; i < count; i++) {
            // A currentPage outside 0 to count - 1 leaves every dot half-transparent.
            canvas.drawCircle(x, y, radius, i == currentPage ? selectedPaint : unselectedPaint);
            x += 2 * radius + spacing;
        }
    }
}
