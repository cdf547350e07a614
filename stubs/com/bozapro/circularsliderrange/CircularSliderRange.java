/*
 * Stand-in for the CircularSliderRange library (com.bozapro.circularsliderrange), which no registry
 * serves. NOT the real library: a small view written for this project from its callers, with only
 * the members the project uses. A ring with two thumbs (start and end) at angles in degrees,
 * 0 at the right and growing clockwise, in [0, 360). Dragging a thumb moves it around the ring and
 * reports the new angle; pressing and releasing it report THUMB_PRESSED / THUMB_RELEASED. The arc
 * from the start thumb clockwise to the end thumb is drawn highlighted.
 */
package com.bozapro.circularsliderrange;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CircularSliderRange extends View {

    public interface OnSliderRangeMovedListener {
        void onStartSliderMoved(double pos);

        void onEndSliderMoved(double pos);

        void onStartSliderEvent(ThumbEvent event);

        void onEndSliderEvent(ThumbEvent event);
    }

    private static final int NONE = 0, START = 1, END = 2;

    private double startAngle = 0;
    private double endAngle = 90;
    private int dragging = NONE;
    private OnSliderRangeMovedListener listener;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint startThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint endThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public CircularSliderRange(Context context) {
        super(context);
        init();
    }

    public CircularSliderRange(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(4 * density);
        ringPaint.setColor(Color.GRAY);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(4 * density);
        arcPaint.setColor(Color.rgb(0x29, 0x8F, 0xE8));
        startThumbPaint.setColor(Color.rgb(0xF2, 0xA1, 0x2B));
        endThumbPaint.setColor(Color.rgb(0x3F, 0xC1, 0x6A));
    }

    public void setStartAngle(double startAngle) {
        this.startAngle = normalize(startAngle);
        invalidate();
    }

    public void setEndAngle(double endAngle) {
        this.endAngle = normalize(endAngle);
        invalidate();
    }

    public void setOnSliderRangeMovedListener(OnSliderRangeMovedListener listener) {
        this.listener = listener;
    }

    static double normalize(double angle) {
        double a = angle % 360.0;
        return a < 0 ? a + 360.0 : a;
    }

    private float thumbRadius() {
        return 10 * getResources().getDisplayMetrics().density;
    }

    private float ringRadius() {
        return Math.max(1f, Math.min(getWidth(), getHeight()) / 2f - thumbRadius());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = ringRadius();
        oval.set(cx - r, cy - r, cx + r, cy + r);
        canvas.drawCircle(cx, cy, r, ringPaint);
        double sweep = normalize(endAngle - startAngle);
        canvas.drawArc(oval, (float) startAngle, (float) sweep, false, arcPaint);
        drawThumb(canvas, cx, cy, r, startAngle, startThumbPaint);
        drawThumb(canvas, cx, cy, r, endAngle, endThumbPaint);
    }

    private void drawThumb(Canvas canvas, float cx, float cy, float r, double angle, Paint paint) {
        double rad = Math.toRadians(angle);
        canvas.drawCircle(cx + (float) (r * Math.cos(rad)), cy + (float) (r * Math.sin(rad)), thumbRadius(), paint);
    }

    private double angleAt(float x, float y) {
        return normalize(Math.toDegrees(Math.atan2(y - getHeight() / 2f, x - getWidth() / 2f)));
    }

    private float distanceToThumb(float x, float y, double angle) {
        double rad = Math.toRadians(angle);
        float r = ringRadius();
        float tx = getWidth() / 2f + (float) (r * Math.cos(rad));
        float ty = getHeight() / 2f + (float) (r * Math.sin(rad));
        return (float) Math.hypot(x - tx, y - ty);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                float toStart = distanceToThumb(x, y, startAngle);
                float toEnd = distanceToThumb(x, y, endAngle);
                float reach = thumbRadius() * 2.5f;
                if (Math.min(toStart, toEnd) > reach) return false;
                dragging = toEnd <= toStart ? END : START;
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    if (dragging == START) listener.onStartSliderEvent(ThumbEvent.THUMB_PRESSED);
                    else listener.onEndSliderEvent(ThumbEvent.THUMB_PRESSED);
                }
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                if (dragging == NONE) return false;
                double angle = angleAt(x, y);
                if (dragging == START) {
                    startAngle = angle;
                    if (listener != null) listener.onStartSliderMoved(angle);
                } else {
                    endAngle = angle;
                    if (listener != null) listener.onEndSliderMoved(angle);
                }
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (dragging == NONE) return false;
                int released = dragging;
                dragging = NONE;
                if (listener != null) {
                    if (released == START) listener.onStartSliderEvent(ThumbEvent.THUMB_RELEASED);
                    else listener.onEndSliderEvent(ThumbEvent.THUMB_RELEASED);
                }
                return true;
            }
            default:
                return dragging != NONE;
        }
    }
}
