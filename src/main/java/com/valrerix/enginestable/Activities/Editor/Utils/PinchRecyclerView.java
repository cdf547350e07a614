/*
 * Lets a RecyclerView be pinch-zoomed by drawing and hit-testing its children through a scale
 * around the pinch focus. The ScaleGestureDetector sees raw touches and updates a clamped scale
 * and focus. Drawing applies that scale around the focus, and each touch is mapped back through
 * the inverse before normal dispatch, so taps land on the scaled children.
 */
package com.valrerix.enginestable.Activities.Editor.Utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView that zooms its content with a two-finger pinch (between MIN_SCALE and MAX_SCALE),
 * scaling around the pinch focus.
 */
public class PinchRecyclerView extends RecyclerView {

    public static final float MIN_SCALE = 0.25f, MAX_SCALE = 3f;

    /**
     * A scale of 1 leaves drawing and touches unchanged.
     */
    private float scale = 1f;
    private float focusX, focusY;
    private ScaleGestureDetector scaleDetector;

    public PinchRecyclerView(Context context) {
        super(context);
        init(context);
    }

    public PinchRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scale factors multiply from event to event and are clamped: 2.8 × 1.2 = 3.36
                // becomes 3.
                setScale(scale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    public void setScale(float scale, float focusX, float focusY) {
        this.scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
        this.focusX = focusX;
        this.focusY = focusY;
        invalidate();
    }

    public float getScale() {
        return scale;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector is fed the untransformed event, since its focus must be in the view's own
        // coordinates.
        scaleDetector.onTouchEvent(ev);
        MotionEvent transformed = MotionEvent.obtain(ev);
        Matrix inverse = new Matrix();
        // Maps screen points back to unscaled content: at scale 2 with focus (100,100), a touch at
        // (300,100) becomes (200,100).
        inverse.setScale(1f / scale, 1f / scale, focusX, focusY);
        transformed.transform(inverse);
        boolean handled = super.dispatchTouchEvent(transformed);
        // The copy from obtain is recycled here; the original event is never changed.
        transformed.recycle();
        return handled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // While a pinch is in progress, events are consumed so the list does not also scroll.
        if (scaleDetector.isInProgress()) return true;
        return super.onTouchEvent(e);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        // Uses the same scale and focus as the inverse touch mapping, so drawn and touched
        // positions agree.
        canvas.scale(scale, scale, focusX, focusY);
        super.dispatchDraw(canvas);
        canvas.restore();
    }
}
