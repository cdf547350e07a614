/*
 * Stand-in for the SpeedView library's ProgressiveGauge (org.anastr.speedviewlib), which no
 * registry serves. NOT the real library: a small view written for this project from its callers,
 * with only the members the project uses. It draws a half-ring gauge whose coloured part grows with
 * the current speed (0 to the max speed), the speed text (through the speed text listener when one
 * is set) and the unit beside or under it; speedTo() animates the speed to a new value.
 */
package org.anastr.speedviewlib;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import kotlin.jvm.functions.Function1;

public class ProgressiveGauge extends View {

    private float maxSpeed = 100;
    private float speed = 0;
    private String unit = "";
    private boolean unitUnderSpeedText = false;
    private Function1<? super Float, ? extends CharSequence> speedTextListener;
    private ValueAnimator animator;

    private final Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint frontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint speedTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unitTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public ProgressiveGauge(Context context) {
        super(context);
        init();
    }

    /**
     * The attribute set is passed only to View, and no gauge setting is read from it, unlike
     * SpeedView, whose gauges take their own attributes from the layout XML.
     */
    public ProgressiveGauge(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        backPaint.setStyle(Paint.Style.STROKE);
        backPaint.setStrokeWidth(12 * density);
        backPaint.setColor(Color.LTGRAY);
        frontPaint.setStyle(Paint.Style.STROKE);
        frontPaint.setStrokeWidth(12 * density);
        frontPaint.setColor(Color.rgb(0x29, 0x8F, 0xE8));
        speedTextPaint.setTextAlign(Paint.Align.CENTER);
        speedTextPaint.setTextSize(16 * density);
        speedTextPaint.setColor(Color.BLACK);
        unitTextPaint.setTextAlign(Paint.Align.CENTER);
        unitTextPaint.setTextSize(12 * density);
        unitTextPaint.setColor(Color.DKGRAY);
    }

    public void setMaxSpeed(float maxSpeed) {
        this.maxSpeed = maxSpeed;
        invalidate();
    }

    public void setSpeedometerBackColor(int color) {
        backPaint.setColor(color);
        invalidate();
    }

    public void setSpeedometerColor(int color) {
        frontPaint.setColor(color);
        invalidate();
    }

    public void setSpeedTextColor(int color) {
        speedTextPaint.setColor(color);
        invalidate();
    }

    public void setUnitTextColor(int color) {
        unitTextPaint.setColor(color);
        invalidate();
    }

    public void setSpeedTextSize(float size) {
        speedTextPaint.setTextSize(size);
        invalidate();
    }

    public void setUnitTextSize(float size) {
        unitTextPaint.setTextSize(size);
        invalidate();
    }

    public void setSpeedTextTypeface(Typeface typeface) {
        speedTextPaint.setTypeface(typeface);
        unitTextPaint.setTypeface(typeface);
        invalidate();
    }

    public void setUnit(String unit) {
        this.unit = unit == null ? "" : unit;
        invalidate();
    }

    public void setUnitUnderSpeedText(boolean unitUnderSpeedText) {
        this.unitUnderSpeedText = unitUnderSpeedText;
        invalidate();
    }

    public void setSpeedTextListener(Function1<? super Float, ? extends CharSequence> speedTextListener) {
        this.speedTextListener = speedTextListener;
        invalidate();
    }

    /**
     * Moves the needle from the current speed to the given one (kept within 0 and the max speed)
     * over moveDuration milliseconds.
     */
    public void speedTo(float speed, long moveDuration) {
        float target = Math.max(0, Math.min(maxSpeed, speed));
        if (animator != null) animator.cancel();
        animator = ValueAnimator.ofFloat(this.speed, target);
        animator.setDuration(Math.max(0, moveDuration));
        animator.addUpdateListener(a -> {
            this.speed = (Float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    private CharSequence speedText() {
        if (speedTextListener != null) return speedTextListener.invoke(speed);
        return String.valueOf(Math.round(speed));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = backPaint.getStrokeWidth();
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float r = Math.max(1, Math.min(w / 2f, h) - stroke);
        float cx = getPaddingLeft() + w / 2f;
        float cy = getPaddingTop() + r + stroke / 2f;
        oval.set(cx - r, cy - r, cx + r, cy + r);
        canvas.drawArc(oval, 180, 180, false, backPaint);
        float fraction = maxSpeed > 0 ? speed / maxSpeed : 0;
        canvas.drawArc(oval, 180, 180 * fraction, false, frontPaint);

        String text = speedText().toString();
        if (unitUnderSpeedText) {
            canvas.drawText(text, cx, cy - unitTextPaint.getTextSize(), speedTextPaint);
            canvas.drawText(unit, cx, cy, unitTextPaint);
        } else {
            float textWidth = speedTextPaint.measureText(text);
            float unitWidth = unit.isEmpty() ? 0 : unitTextPaint.measureText(" " + unit);
            float start = cx - (textWidth + unitWidth) / 2f;
            canvas.drawText(text, start + textWidth / 2f, cy, speedTextPaint);
            if (!unit.isEmpty()) canvas.drawText(" " + unit, start + textWidth + unitWidth / 2f, cy, unitTextPaint);
        }
    }
}
