/*
 * Stand-in for the RangeSeekBar library (org.mohammedalaa.seekbar), which no registry serves.
 * NOT the real library: a small view written for this project from its callers, with only the
 * members the project uses. A horizontal bar from the min to the max value with one round thumb
 * that shows the current value; dragging the thumb moves the value in steps and reports it.
 */
package org.mohammedalaa.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RangeSeekBarView extends View {

    private int minValue = 0;
    private int maxValue = 100;
    private int step = 1;
    private int currentValue = 0;
    private int barHeight;
    private int circleRadius;
    private boolean tracking;
    private OnRangeSeekBarChangeListener listener;

    private final Paint basePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RangeSeekBarView(Context context) {
        super(context);
        init();
    }

    public RangeSeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        barHeight = Math.round(4 * density);
        circleRadius = Math.round(10 * density);
        basePaint.setColor(Color.LTGRAY);
        fillPaint.setColor(Color.rgb(0x29, 0x8F, 0xE8));
        circlePaint.setColor(Color.rgb(0x29, 0x8F, 0xE8));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(10 * density);
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
        setCurrentValue(currentValue);
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        setCurrentValue(currentValue);
    }

    public void setStep(int step) {
        this.step = Math.max(1, step);
    }

    /**
     * Moves the thumb to the value (kept within min and max); the listener hears it as a change
     * not made by the user.
     */
    public void setCurrentValue(int value) {
        int clamped = clamp(value);
        boolean changed = clamped != currentValue;
        currentValue = clamped;
        invalidate();
        if (changed && listener != null) listener.onProgressChanged(this, currentValue, false);
    }

    public void setBarHeight(int barHeight) {
        this.barHeight = barHeight;
        requestLayout();
        invalidate();
    }

    public void setBaseColor(int color) {
        basePaint.setColor(color);
        invalidate();
    }

    public void setFillColor(int color) {
        fillPaint.setColor(color);
        invalidate();
    }

    public void setCircleFillColor(int color) {
        circlePaint.setColor(color);
        invalidate();
    }

    public void setCircleRadius(int radius) {
        this.circleRadius = radius;
        requestLayout();
        invalidate();
    }

    public void setCircleTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    public void setCircleTextSize(int size) {
        textPaint.setTextSize(size);
        invalidate();
    }

    public void setOnRangeSeekBarViewChangeListener(OnRangeSeekBarChangeListener listener) {
        this.listener = listener;
    }

    private int clamp(int value) {
        int low = Math.min(minValue, maxValue), high = Math.max(minValue, maxValue);
        return Math.max(low, Math.min(high, value));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wanted = Math.max(barHeight, circleRadius * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(wanted, heightMeasureSpec));
    }

    private float left() {
        return getPaddingLeft() + circleRadius;
    }

    private float right() {
        return Math.max(left() + 1, getWidth() - getPaddingRight() - circleRadius);
    }

    private float thumbX() {
        float span = Math.max(1, maxValue - minValue);
        return left() + (currentValue - minValue) / span * (right() - left());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getHeight() / 2f;
        float half = barHeight / 2f;
        float x = thumbX();
        canvas.drawRect(left(), cy - half, right(), cy + half, basePaint);
        canvas.drawRect(left(), cy - half, x, cy + half, fillPaint);
        canvas.drawCircle(x, cy, circleRadius, circlePaint);
        float textY = cy - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(String.valueOf(currentValue), x, textY, textPaint);
    }

    private int valueAt(float x) {
        float fraction = (x - left()) / (right() - left());
        fraction = Math.max(0f, Math.min(1f, fraction));
        float raw = minValue + fraction * (maxValue - minValue);
        int stepped = minValue + Math.round((raw - minValue) / step) * step;
        return clamp(stepped);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                tracking = true;
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) listener.onStartTrackingTouch(this, 0);
                moveTo(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (tracking) moveTo(event.getX());
                return tracking;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!tracking) return false;
                tracking = false;
                if (listener != null) listener.onStopTrackingTouch(this, 0);
                return true;
            default:
                return tracking;
        }
    }

    private void moveTo(float x) {
        int value = valueAt(x);
        if (value == currentValue) return;
        currentValue = value;
        invalidate();
        if (listener != null) listener.onProgressChanged(this, currentValue, true);
    }
}
