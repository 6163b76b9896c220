/*
 * Stand-in for the appyvet RangeBar: a horizontal bar of ticks from tickStart to tickEnd, every
 * tickInterval, with two pins (or one seek pin, the right one, when rangeBar is false). Touch moves
 * the nearest pin to the nearest tick. Layout attributes read by name: tickStart, tickEnd,
 * tickInterval (numbers) and rangeBar (boolean).
 */
package com.appyvet.rangebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class RangeBar extends View {

    public interface OnRangeBarChangeListener {
        void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex,
                                   String leftPinValue, String rightPinValue);
    }

    private static final String TAG = "RangeBar";
    private static final int BAR_COLOR = 0xFFCCCCCC;
    private static final int PIN_COLOR = 0xFF33B5E5;

    private float tickStart = 0;
    private float tickEnd = 5;
    private float tickInterval = 1;
    private boolean isRangeBar = true;
    private int leftIndex;
    private int rightIndex;
    private boolean draggingLeft;
    private OnRangeBarChangeListener listener;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pinPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public RangeBar(Context context) {
        this(context, null);
    }

    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                String name = attrs.getAttributeName(i);
                String value = attrs.getAttributeValue(i);
                if ("tickStart".equals(name)) {
                    tickStart = Float.parseFloat(value);
                } else if ("tickEnd".equals(name)) {
                    tickEnd = Float.parseFloat(value);
                } else if ("tickInterval".equals(name)) {
                    tickInterval = Float.parseFloat(value);
                } else if ("rangeBar".equals(name)) {
                    isRangeBar = Boolean.parseBoolean(value);
                }
            }
        }
        barPaint.setColor(BAR_COLOR);
        barPaint.setStrokeWidth(2 * density);
        pinPaint.setColor(PIN_COLOR);
        pinPaint.setStrokeWidth(4 * density);
        leftIndex = 0;
        rightIndex = tickCount() - 1;
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Moves the end of the bar; the pins go back to its two ends.
     */
    public void setTickEnd(float tickEnd) {
        this.tickEnd = tickEnd;
        setPins(0, tickCount() - 1);
    }

    /**
     * Puts the seek pin on the tick of value; a value off the bar is ignored.
     */
    public void setSeekPinByValue(float value) {
        int index = indexOf(value);
        if (index >= 0) {
            setPins(0, index);
        }
    }

    /**
     * Puts the two pins on the ticks of the two values; values off the bar are ignored.
     */
    public void setRangePinsByValue(float leftValue, float rightValue) {
        int left = indexOf(leftValue);
        int right = indexOf(rightValue);
        if (left >= 0 && right >= left) {
            setPins(left, right);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize((int) (200 * density), widthMeasureSpec);
        int height = resolveSize((int) (48 * density), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        canvas.drawLine(xOf(0), y, xOf(tickCount() - 1), y, barPaint);
        for (int i = 0; i < tickCount(); i++) {
            canvas.drawCircle(xOf(i), y, 2 * density, barPaint);
        }
        canvas.drawLine(xOf(leftIndex), y, xOf(rightIndex), y, pinPaint);
        if (isRangeBar) {
            canvas.drawCircle(xOf(leftIndex), y, pinRadius(), pinPaint);
        }
        canvas.drawCircle(xOf(rightIndex), y, pinRadius(), pinPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        int index = nearestIndex(event.getX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                draggingLeft = isRangeBar
                        && Math.abs(event.getX() - xOf(leftIndex)) < Math.abs(event.getX() - xOf(rightIndex));
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // fall through: the touched pin jumps to the touched tick
            case MotionEvent.ACTION_MOVE:
                if (draggingLeft && index != leftIndex) {
                    setPins(Math.min(index, rightIndex), rightIndex);
                } else if (!draggingLeft && index != rightIndex) {
                    setPins(leftIndex, Math.max(index, leftIndex));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                return true;
            default:
                return false;
        }
    }

    private void setPins(int left, int right) {
        leftIndex = left;
        rightIndex = right;
        invalidate();
        if (listener != null) {
            listener.onRangeChangeListener(this, leftIndex, rightIndex, valueText(leftIndex), valueText(rightIndex));
        }
    }

    private int tickCount() {
        return (int) ((tickEnd - tickStart) / tickInterval) + 1;
    }

    /**
     * The tick index of value, or -1 when value is off the bar.
     */
    private int indexOf(float value) {
        int index = Math.round((value - tickStart) / tickInterval);
        if (index < 0 || index >= tickCount()) {
            Log.e(TAG, "Value " + value + " is off the bar " + tickStart + " to " + tickEnd);
            return -1;
        }
        return index;
    }

    /**
     * A tick's value as text, without a decimal part when it is whole: "18", not "18.0".
     */
    private String valueText(int index) {
        float value = tickStart + index * tickInterval;
        return value == Math.rint(value) ? Integer.toString((int) value) : Float.toString(value);
    }

    private float pinRadius() {
        return 8 * density;
    }

    private float xOf(int index) {
        float left = getPaddingLeft() + pinRadius();
        float right = getWidth() - getPaddingRight() - pinRadius();
        int last = Math.max(1, tickCount() - 1);
        return left + index * (right - left) / last;
    }

    private int nearestIndex(float x) {
        int nearest = 0;
        for (int i = 1; i < tickCount(); i++) {
            if (Math.abs(x - xOf(i)) < Math.abs(x - xOf(nearest))) {
                nearest = i;
            }
        }
        return nearest;
    }
}
