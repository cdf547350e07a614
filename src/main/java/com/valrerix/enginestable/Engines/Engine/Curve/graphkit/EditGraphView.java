/*
 * Interactive spline editor that draws into an offscreen bitmap. Edit points live in a y-up space
 * anchored at the bottom-left of the padded plot. Every rebuild sorts them by x and asks
 * BezierSpline to fill two control-point lists. It then strings cubic segments through them into
 * mPath, flipping y with vH - y - 2*internalPadding. drawGraph paints the background, axes, grid,
 * path and dots onto mCanvas, and onDraw copies that bitmap to the screen. calcPoints samples
 * mPath into screen-space and 0..1 normalized lists; onPath uses these for hit-testing and
 * evaluate for value lookups, while touches select, insert and drag points and notify the
 * GraphListener on release.
 */
package com.valrerix.enginestable.Engines.Engine.Curve.graphkit;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;
import com.valrerix.enginestable.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EditGraphView extends View {
    /**
     * Rebuild flag: 0 makes the next onDraw rebuild mPath, repaint the bitmap and resample. onDraw
     * sets it to 1 afterwards, and resetGraph, updatePath and a size change set it back to 0.
     */
    private int flg = 0;
    /**
     * True while a gesture holds a selected or newly inserted point. touch_move only moves
     * current_point while it is set, and touch_up clears it.
     */
    private boolean touch_dot = false;
    private final Paint mPaint;
    private final Paint borderPaint;
    private final Paint dotPaint;
    private final Path mPath;
    /**
     * Curve-space points (x right, y up from the plot's bottom edge). They are sorted by x before
     * every path rebuild because each segment joins consecutive entries.
     */
    private final List<PointF> editPoints = new ArrayList<>();
    /**
     * Point chosen by the last touch or insertion. It is the same object stored in editPoints, so
     * moving it edits the list in place; requestDeleteLastSelected removes it.
     */
    private PointF current_point;

    private final List<PointF> first_control_points;
    private final List<PointF> second_control_points;
    /**
     * Samples of mPath in bitmap drawing space (y down, relative to the padded origin), refilled
     * by calcPoints and used by onPath for hit-testing.
     */
    public final List<PointF> points_On_Graph;
    /**
     * The same samples divided by plot width and height with y flipped, so the plot's bottom-left
     * maps to (0,0) and its top-right to (1,1).
     */
    public final List<PointF> normalizedPoints;

    private int thickness = 12;
    private int dotThickness = 20;
    /**
     * Half-width in pixels of the square hit box used by onPath, and the grab radius for existing
     * dots in touch_start.
     */
    private int TOUCH_TOLERANCE = 20;
    private int backgroundColor = Color.WHITE;
    private int internalPadding = 50;
    private int gridSpacing = 100;
    /**
     * Last known view size; onDraw compares it with the measured size to detect a resize.
     */
    private float vW, vH;
    private Bitmap mBitmap;
    private Canvas mCanvas;
    private final Paint aPaint;
    private final Paint mBitmapPaint;
    private boolean isEditable = true;
    private float startX;
    private float startY;
    private GraphListener listener;
    private final Context context;
    private boolean initted = false;
    /**
     * Default end points at the left and right plot edges, where touch_move allows only vertical
     * motion.
     */
    private PointF first_pt;
    private PointF last_pt;
    /**
     * Maximum movement in pixels on each axis between down and up for the gesture to count as a
     * click.
     */
    private int CLICK_ACTION_THRESHOLD = 200;

    /**
     * Builds the view for a known size and creates the bitmap at once. It seeds four points: (0,
     * vH), (vW/3, 2vH/3), (2vW/3, vH/3) and (plot width, 2*internalPadding). For example, vW 700,
     * vH 500 and padding 50 give a last point of (600, 100).
     */
    public EditGraphView(Context context, float viewW, float viewH) {
        super(context);
        this.context = context;
        mPath = new Path();
        mBitmapPaint = new Paint(Paint.DITHER_FLAG);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(0xFF000000);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(thickness);

        dotPaint = new Paint(Paint.DITHER_FLAG);
        dotPaint.setColor(0xFF000000);
        dotPaint.setStrokeWidth(thickness + 4);
        dotPaint.setStyle(Paint.Style.FILL);
        vW = viewW;
        vH = viewH;

        first_pt = new PointF();
        last_pt = new PointF();
        first_pt.x = 0;
        first_pt.y = vH;
        last_pt.x = vW - internalPadding * 2;
        last_pt.y = internalPadding * 2;
        editPoints.clear();
        editPoints.add(first_pt);
        editPoints.add(new PointF(vW / 3, (2 * vH) / 3));
        editPoints.add(new PointF(2 * vW / 3, vH / 3));
        editPoints.add(last_pt);

        aPaint = new Paint();
        aPaint.setDither(true);
        aPaint.setAntiAlias(true);
        aPaint.setColor(Color.LTGRAY);
        aPaint.setStrokeWidth(5);

        borderPaint = new Paint();
        borderPaint.setDither(true);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(Color.BLACK);
        borderPaint.setStrokeWidth(5);

        first_control_points = new ArrayList<>();
        second_control_points = new ArrayList<>();
        points_On_Graph = new ArrayList<>();
        normalizedPoints = new ArrayList<>();
        mBitmap = Bitmap.createBitmap((int) vW, (int) vH, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);
        // The translation lets all drawing use coordinates relative to the plot's top-left corner,
        // matching the padding subtracted from touches.
        mCanvas.translate(internalPadding, internalPadding);
    }

    /**
     * Inflation constructor: reads thickness from styled attribute index 1 (default 12) and touch
     * tolerance from index 2 (default 20). It seeds no edit points and creates no bitmap, leaving
     * vW and vH at 0 so the first onDraw with a real size allocates the bitmap.
     */
    public EditGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        mPath = new Path();
        mBitmapPaint = new Paint(Paint.DITHER_FLAG);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(thickness);

        dotPaint = new Paint(Paint.DITHER_FLAG);
        dotPaint.setStrokeWidth(thickness + 4);
        dotPaint.setStyle(Paint.Style.FILL);

        aPaint = new Paint();
        aPaint.setDither(true);
        aPaint.setAntiAlias(true);
        aPaint.setColor(Color.LTGRAY);
        aPaint.setStrokeWidth(5);

        borderPaint = new Paint();
        borderPaint.setDither(true);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(Color.BLACK);
        borderPaint.setStrokeWidth(5);

        first_control_points = new ArrayList<>();
        second_control_points = new ArrayList<>();
        points_On_Graph = new ArrayList<>();
        normalizedPoints = new ArrayList<>();

        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.EditGraphView, 0, 0);

        thickness = (int) ta.getFloat(1, 12);
        setLineThickness(thickness);

        TOUCH_TOLERANCE = ta.getInteger(2, 20);
        // Recycled only after both values are read, since a recycled TypedArray must not be read
        // again.
        ta.recycle();
        setTouchTolerance(TOUCH_TOLERANCE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int viewHeight = getMeasuredHeight();
        int viewWidth = getMeasuredWidth();
        // Drawing is skipped only when both measured dimensions are non-positive; a single zero
        // dimension still continues.
        if (viewHeight <= 0 && viewWidth <= 0) {
            super.onDraw(canvas);
            return;
        }
        try {
            // A size change, including the zero size set by resetGraph, reallocates the bitmap,
            // reapplies the padding translation and forces a rebuild through flg.
            if (vW != viewWidth || vH != viewHeight) {
                vW = viewWidth;
                vH = viewHeight;
                if (mBitmap != null) {
                    // Frees the old bitmap's pixel memory before the replacement is allocated.
                    mBitmap.recycle();
                    mBitmap = null;
                }
                mBitmap = Bitmap.createBitmap((int) vW, (int) vH, Bitmap.Config.ARGB_8888);
                mCanvas = new Canvas(mBitmap);
                mCanvas.translate(internalPadding, internalPadding);
                flg = 0;
                if (!initted) {
                    first_control_points.clear();
                    second_control_points.clear();
                    points_On_Graph.clear();
                    normalizedPoints.clear();
                }
                if (listener != null) {
                    listener.onResized(vW, vH);
                }
            }
            mPaint.setStrokeWidth(thickness);
            // The bitmap is copied to the screen before the rebuild below, so content painted by
            // that rebuild shows on a later draw pass.
            canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
            if (flg == 0) {
                mPath.reset();
                // Flips y into drawing space as drawY = vH - y - 2*internalPadding; with vH 500,
                // padding 50 and y 100 this gives 300, which is 100 pixels above the bottom axis
                // at 400.
                mPath.moveTo(editPoints.get(0).x, vH - editPoints.get(0).y - internalPadding * 2);
                BezierSpline.GetCurveControlPoints(editPoints, first_control_points, second_control_points);
                // Segment i runs from edit point i to i+1 using the i-th entry of each control
                // list. The size check stops early if there are fewer following points than
                // control entries.
                for (int i = 0; i < first_control_points.size(); i++) {
                    if (editPoints.size() > i + 1) {
                        mPath.cubicTo
                                (first_control_points.get(i).x, vH - first_control_points.get(i).y - internalPadding * 2,
                                        second_control_points.get(i).x, vH - second_control_points.get(i).y - internalPadding * 2,
                                        editPoints.get(i + 1).x, vH - editPoints.get(i + 1).y - internalPadding * 2);
                    }
                }
                drawGraph();
                flg = 1;
                // Resampled after the rebuild so hit-testing and evaluate see the new curve.
                calcPoints();
            }
        } catch (Exception e) {
            // Any failure during the rebuild is logged, and the frame still finishes through
            // super.onDraw.
            e.printStackTrace();
        }
        super.onDraw(canvas);
    }

    public void resetGraph(){
        // Zeroing the cached size makes the next onDraw treat the view as resized, so it
        // reallocates the bitmap and rebuilds the path.
        vW = vH = 0;
        flg = 0;
        invalidate();
        Log.d("TAG", "reset called");
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // Shifted by internalPadding to match mCanvas's translation. Mathf.clamp is then given 0
        // and the plot width or height to keep the point within the plot.
        float tX = x - internalPadding;
        float tY = y - internalPadding;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    // The start is recorded only when a listener exists, matching the click check
                    // on ACTION_UP, which also runs only then.
                    startX = event.getX();
                    startY = event.getY();
                }
                if (isEditable) {
                    touch_start(Mathf.clamp(0, tX, vW - internalPadding * 2), Mathf.clamp(0, tY, vH - internalPadding * 2));
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isEditable)
                    if (current_point != null) {
                        float t_x = Mathf.clamp(0, tX, vW - internalPadding * 2);
                        float t_y = Mathf.clamp(0, tY, vH - internalPadding * 2);
                        try {
                            touch_move(t_x, t_y);
                        } catch (Exception e) {
                            // A failure while dragging is logged so the gesture keeps going.
                            e.printStackTrace();
                        }
                        invalidate();
                    }
                break;
            case MotionEvent.ACTION_UP:
                if (isEditable)
                    if (current_point != null) {
                        touch_up();
                        invalidate();
                        // touch_up resamples only when a point was held; this call resamples
                        // regardless before the listener is told.
                        calcPoints();
                        if (listener != null)
                            listener.onPointsChanged();
                    }
                if (listener != null) {
                    float endX = event.getX();
                    float endY = event.getY();
                    // Runs after any edit too, so a drag shorter than the threshold on both axes
                    // also reports a click.
                    if (isAClick(startX, endX, startY, endY)) {
                        listener.onClickListener(this);
                    }
                }
                break;
        }
        // Always consumes the event so the view keeps receiving MOVE and UP for the gesture.
        return true;
    }

    /**
     * A click needs movement of at most CLICK_ACTION_THRESHOLD on both axes. For example, down at
     * (10,10) and up at (150,300) gives dx 140, which passes, but dy 290 exceeds 200, so it is not
     * a click.
     */
    private boolean isAClick(float startX, float endX, float startY, float endY) {
        float differenceX = Math.abs(startX - endX);
        float differenceY = Math.abs(startY - endY);
        return !(differenceX > CLICK_ACTION_THRESHOLD || differenceY > CLICK_ACTION_THRESHOLD);
    }

    private void touch_start(float x, float y) {
        // Touches away from the sampled curve do nothing; with no samples yet, onPath returns
        // false.
        if (onPath(x, y)) {
            for (int i = 0; i < editPoints.size(); i++) {
                PointF pp = editPoints.get(i);
                // Distance is measured in curve space by flipping the touch y. The loop does not
                // stop at a match, so the last dot in list order within TOUCH_TOLERANCE is
                // selected.
                if (Math.sqrt(Math.pow((pp.x - x), 2) + Math.pow((pp.y - (vH - y - internalPadding * 2)), 2)) <= TOUCH_TOLERANCE) {
                    touch_dot = true;
                    current_point = pp;
                    drawGraph();
                }
            }
            // No dot was hit: a new point is inserted at the touch and re-sorted between its x
            // neighbours. The path is rebuilt and touch_dot is set, so the new dot can be dragged
            // straight away.
            if (!touch_dot) {
                current_point = new PointF(x, vH - y - internalPadding * 2);
                editPoints.add(current_point);
                sortEditPoints();
                first_control_points.clear();
                second_control_points.clear();
                BezierSpline.GetCurveControlPoints(editPoints, first_control_points, second_control_points);
                mPath.reset();
                mPath.moveTo(editPoints.get(0).x, vH - editPoints.get(0).y - internalPadding * 2);
                for (int i = 0; i < first_control_points.size(); i++) {
                    if (editPoints.size() > i + 1) {
                        mPath.cubicTo
                                (first_control_points.get(i).x, vH - first_control_points.get(i).y - internalPadding * 2,
                                        second_control_points.get(i).x, vH - second_control_points.get(i).y - internalPadding * 2,
                                        editPoints.get(i + 1).x, vH - editPoints.get(i + 1).y - internalPadding * 2);
                    }
                }
                drawGraph();
                touch_dot = true;
                Log.d("edit_pt: ", current_point.toString());
            }
        }
    }

    private void touch_up() {
        // Resamples only if a point was held during the gesture.
        if (touch_dot) {
            calcPoints();
        }
        touch_dot = false;
    }

    private void touch_move(float x, float y) {
        if (current_point != null) {
            if (touch_dot) {
                // Control points are computed from positions before this move is applied, while
                // the cubicTo end points below read the moved point.
                sortEditPoints();
                first_control_points.clear();
                second_control_points.clear();
                BezierSpline.GetCurveControlPoints(editPoints, first_control_points, second_control_points);
                mPath.reset();
                // Points on the left or right edge may only move vertically
                if (current_point.x == 0 || current_point.x == (int) (vW - internalPadding * 2)) {
                    current_point.y = vH - y - internalPadding * 2;
                } else {
                    current_point.x = x;
                    current_point.y = vH - y - internalPadding * 2;
                }
                mPath.moveTo(editPoints.get(0).x, vH - editPoints.get(0).y - internalPadding * 2);
                for (int i = 0; i < first_control_points.size(); i++) {
                    if (editPoints.size() > i + 1) {
                        mPath.cubicTo
                                (first_control_points.get(i).x, vH - first_control_points.get(i).y - internalPadding * 2,
                                        second_control_points.get(i).x, vH - second_control_points.get(i).y - internalPadding * 2,
                                        editPoints.get(i + 1).x, vH - editPoints.get(i + 1).y - internalPadding * 2);
                    }
                }
            }
            // The bitmap is repainted even when no point is held.
            drawGraph();
        }
    }

    public void requestDeleteLastSelected() {
        // Deletion needs more than four points, so at least four always remain. The size check
        // comes before the selection check.
        if (editPoints.size() <= 4) {
            throw new MinimalRequiredException();
        }
        if (current_point == null) {
            throw new NoPointSelected();
        }
        // Removes the selected point, then rebuilds and repaints. The selection is cleared
        // afterwards, so a second call throws NoPointSelected.
        editPoints.remove(current_point);
        sortEditPoints();
        first_control_points.clear();
        second_control_points.clear();
        BezierSpline.GetCurveControlPoints(editPoints, first_control_points, second_control_points);
        mPath.reset();
        mPath.moveTo(editPoints.get(0).x, vH - editPoints.get(0).y - internalPadding * 2);
        for (int i = 0; i < first_control_points.size(); i++) {
            if (editPoints.size() > i + 1) {
                mPath.cubicTo
                        (first_control_points.get(i).x, vH - first_control_points.get(i).y - internalPadding * 2,
                                second_control_points.get(i).x, vH - second_control_points.get(i).y - internalPadding * 2,
                                editPoints.get(i + 1).x, vH - editPoints.get(i + 1).y - internalPadding * 2);
            }
        }
        drawGraph();
        touch_dot = false;
        Log.d("edit_pt: ", current_point.toString());
        current_point = null;
        if (listener != null)
            listener.onPointsChanged();
    }

    /**
     * Only stored; onDraw applies it to mPaint on the next draw pass.
     */
    public void setLineThickness(int thickness) {
        this.thickness = thickness;
    }

    /**
     * Used as the radius of each dot circle in drawGraph.
     */
    public void setDotThickness(int thickness) {
        this.dotThickness = thickness;
    }

    /**
     * Does not re-translate mCanvas; the translation is set only when a bitmap is created.
     */
    public void setInternalPadding(int padding) {
        this.internalPadding = padding;
    }

    public void setGridSpacing(int gridSpacing) {
        this.gridSpacing = gridSpacing;
    }

    public void setLineColor(int color) {
        this.mPaint.setColor(color);
    }

    public void setDotColor(int color) {
        this.dotPaint.setColor(color);
    }

    public void setGridColor(int color) {
        this.aPaint.setColor(color);
    }

    public void setBorderColor(int color) {
        this.borderPaint.setColor(color);
    }

    /**
     * Used by drawGraph's fill; nothing is repainted until drawGraph runs.
     */
    public void setBackColor(int color) {
        this.backgroundColor = color;
    }

    public void setEditable(boolean editable) {
        this.isEditable = editable;
    }

    public void setListener(GraphListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the live list, so changes made through it affect the curve on the next rebuild.
     */
    public List<PointF> getEditPoints() {
        return editPoints;
    }

    /**
     * Replaces the contents without sorting or rebuilding; call updatePath or refresh afterwards.
     */
    public void setEditPoints(List<PointF> pts) {
        editPoints.clear();
        editPoints.addAll(pts);
    }

    /**
     * Appended unsorted; the order is fixed at the next rebuild.
     */
    public void addPoint(PointF point) {
        editPoints.add(point);
    }

    public void addPoint(float x, float y) {
        editPoints.add(new PointF(x, y));
    }

    public PointF pointAt(int index) {
        return editPoints.get(index);
    }

    public void removePoint(PointF point) {
        editPoints.remove(point);
    }

    public void clearPoints() {
        editPoints.clear();
    }

    public int pointCount() {
        return editPoints.size();
    }

    /**
     * Plot width in pixels, the divisor calcPoints uses to normalize x.
     */
    public float scaleX() {
        return vW - internalPadding * 2;
    }

    public float scaleY() {
        return vH - internalPadding * 2;
    }

    /**
     * Rebuilds mPath from the current points and resamples without painting. Setting flg to 0
     * makes the next onDraw rebuild again and paint the bitmap.
     */
    public void updatePath() {

        if (editPoints.size() < 2) {
            throw new RuntimeException("Curve needs to have at least 2 points");
        }
        sortEditPoints();
        first_control_points.clear();
        second_control_points.clear();
        mPath.reset();
        mPath.moveTo(editPoints.get(0).x, vH - editPoints.get(0).y - internalPadding * 2);
        BezierSpline.GetCurveControlPoints(editPoints, first_control_points, second_control_points);
        for (int i = 0; i < first_control_points.size(); i++) {
            if (editPoints.size() > i + 1) {
                mPath.cubicTo
                        (first_control_points.get(i).x, vH - first_control_points.get(i).y - internalPadding * 2,
                                second_control_points.get(i).x, vH - second_control_points.get(i).y - internalPadding * 2,
                                editPoints.get(i + 1).x, vH - editPoints.get(i + 1).y - internalPadding * 2);
            }
        }
        calcPoints();
        flg = 0;
    }

    /**
     * Walks mPath at each whole unit of length from 0 to the floor of its length. For example,
     * with a 600 x 400 plot, position (300, 100) normalizes to (0.5, 0.75). An empty path still
     * yields one sample at length 0.
     */
    private void calcPoints() {
        PathMeasure pathMeasure = new PathMeasure(mPath, false);
        float[] pos = new float[2];
        float[] tan = new float[2];
        points_On_Graph.clear();
        normalizedPoints.clear();
        for (int i = 0; i <= pathMeasure.getLength(); i++) {
            pathMeasure.getPosTan(i, pos, tan);
            points_On_Graph.add(new PointF(pos[0], pos[1]));
            PointF nPoint = new PointF(pos[0] / (vW - internalPadding * 2), 1 - pos[1] / (vH - internalPadding * 2));
            normalizedPoints.add(nPoint);
        }
    }

    public List<PointF> getNormalizedPoints() {
        return normalizedPoints;
    }

    private void sortEditPoints() {
        // Ascending by x; Collections.sort is stable, so points with equal x keep their relative
        // order.
        Collections.sort(editPoints, new Comparator<PointF>() {
            @Override
            public int compare(PointF t1, PointF t2) {
                return Float.compare(t1.x, t2.x);
            }
        });
    }

    /**
     * Sorts, rebuilds the path and repaints the bitmap, but neither resamples nor invalidates.
     * Hit-testing keeps using the previous samples, and the screen changes only on the next draw
     * pass.
     */
    public void refresh() {
        sortEditPoints();
        first_control_points.clear();
        second_control_points.clear();
        BezierSpline.GetCurveControlPoints(editPoints, first_control_points, second_control_points);
        mPath.reset();
        mPath.moveTo(editPoints.get(0).x, vH - editPoints.get(0).y - internalPadding * 2);
        for (int i = 0; i < first_control_points.size(); i++) {
            if (editPoints.size() > i + 1) {
                mPath.cubicTo
                        (first_control_points.get(i).x, vH - first_control_points.get(i).y - internalPadding * 2,
                                second_control_points.get(i).x, vH - second_control_points.get(i).y - internalPadding * 2,
                                editPoints.get(i + 1).x, vH - editPoints.get(i + 1).y - internalPadding * 2);
            }
        }
        drawGraph();
        touch_dot = false;
    }

    /**
     * Repaints the bitmap from the current path without rebuilding it.
     */
    public void requestDraw() {
        drawGraph();
    }

    private void drawGraph() {
        // The whole bitmap is repainted on each call, relative to the padded origin.
        mCanvas.drawColor(backgroundColor);

        // Left axis, then the bottom axis at the plot height.
        mCanvas.drawLine(0, 0, 0, vH - internalPadding * 2, borderPaint);
        mCanvas.drawLine(0, vH - internalPadding * 2, vW, vH - internalPadding * 2, borderPaint);

        // Vertical lines every gridSpacing pixels, drawn floor(plot width / gridSpacing) times; a
        // width of 600 with spacing 100 draws lines at 100 through 600.
        for (int i = 0; i < (int) (vW - (internalPadding * 2)) / gridSpacing; i++) {
            mCanvas.drawLine(gridSpacing * (i + 1), 0, gridSpacing * (i + 1), vH - internalPadding * 2, aPaint);
        }

        // Horizontal lines are measured upward from the bottom axis.
        for (int i = 0; i < (int) (vH - (internalPadding * 2)) / gridSpacing; i++) {
            mCanvas.drawLine(0, vH - (internalPadding * 2) - gridSpacing * (i + 1), vW, vH - (internalPadding * 2) - gridSpacing * (i + 1), aPaint);
        }

        mCanvas.drawPath(mPath, mPaint);
        for (int i = 0; i < editPoints.size(); i++) {
            PointF c = editPoints.get(i);
            // Each dot is flipped into drawing space the same way as the path.
            mCanvas.drawCircle(c.x, vH - c.y - internalPadding * 2, dotThickness, dotPaint);
        }
    }

    /**
     * Strict square test against every sample: a touch within TOUCH_TOLERANCE of a sample on both
     * axes counts as on the curve.
     */
    private boolean onPath(float x, float y) {
        for (int i = 0; i < points_On_Graph.size(); i++) {
            if (x > (points_On_Graph.get(i).x - TOUCH_TOLERANCE) &&
                    x < (points_On_Graph.get(i).x + TOUCH_TOLERANCE)) {
                if (y > (points_On_Graph.get(i).y - TOUCH_TOLERANCE) &&
                        y < (points_On_Graph.get(i).y + TOUCH_TOLERANCE)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Looks up the curve value for a normalized x. Empty lists and x outside 0..1 are only logged,
     * not rejected. Any exception, such as too few samples, is caught, and 0 is returned, as it is
     * when no bracket is found.
     */
    public float evaluate(float x) {
        try {
            int n = normalizedPoints.size();
            if (n == 0) {
                try {
                    throw new Exception("no points yet!");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (x < 0 || x > 1) {
                try {
                    throw new Exception("x-value needs to be between 0 and 1");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Past the last sample, extrapolates along the line through the last two samples. For
            // example, (0.98, 0.90) and (0.99, 0.92) give m = 2, so x = 1 returns 2 + (0.92 -
            // 1.98) = 0.94.
            if (x > normalizedPoints.get(n - 1).x) {
                float m = (normalizedPoints.get(n - 1).y - normalizedPoints.get(n - 2).y) / (normalizedPoints.get(n - 1).x - normalizedPoints.get(n - 2).x);
                return m * (x) + (normalizedPoints.get(n - 1).y - normalizedPoints.get(n - 1).x * m);
            }

            // Before the first sample, extrapolates the same way through the first two samples.
            if (x < normalizedPoints.get(0).x) {
                float m = (normalizedPoints.get(0).y - normalizedPoints.get(1).y) / (normalizedPoints.get(0).x - normalizedPoints.get(1).x);
                return m * (x) + (normalizedPoints.get(0).y - normalizedPoints.get(0).x * m);
            }

            for (int i = 0; i < normalizedPoints.size() - 1; i++) {
                // Samples with infinite x, which come from a zero plot width in calcPoints, are
                // skipped.
                if (!Float.isInfinite(normalizedPoints.get(i).x)) {
                    if (x >= normalizedPoints.get(i).x && x <= normalizedPoints.get(i + 1).x) {
                        // Returns the mean y of the two bracketing samples rather than
                        // interpolating by distance; (0.40, 0.50) and (0.42, 0.54) give 0.52 for
                        // any x between them.
                        return (normalizedPoints.get(i).y + normalizedPoints.get(i + 1).y) / 2;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public void setTouchTolerance(int touchTolerance) {
        this.TOUCH_TOLERANCE = touchTolerance;
    }
}
