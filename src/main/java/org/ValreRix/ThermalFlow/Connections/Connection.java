/*
 * Links two ConnectablePoints that are stored only by GUID, and draws a curve between them. findA
 * and findB resolve the GUIDs through the listener and cache the result for each end. start builds
 * an initial NURBS path and gizmo lines, and needs setListener first because it reads the
 * listener's context and camera. parallelUpdate tints the line from the endpoint colors, rebuilds
 * the curve only when an endpoint center moved, and draws it when its bounding rect is on camera.
 * validate decides whether the connection should survive.
 */
package org.ValreRix.ThermalFlow.Connections;

import JAVARuntime.Color;
import JAVARuntime.Gizmo;
import JAVARuntime.GizmoPath;
import JAVARuntime.Vector3;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Activities.Editor.Panels.ThermalFlowEditor.FlowComponent;
import com.valrerix.enginestable.Activities.Editor.Utils.ModellerAndUVMapping.Gizmo.GizmoPointer;
import com.valrerix.enginestable.Engines.Engine.Color.ColorINT;
import com.valrerix.enginestable.Engines.Engine.NubsPathBezier.WorldNurbsPath2D;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;

import java.util.ArrayList;
import java.util.List;

import org.ValreRix.ThermalFlow.Connections.Types.CursorPoint;
import org.ValreRix.ThermalFlow.EditorListener;
import org.ValreRix.ThermalFlow.Rect.MidEntryRect;

public class Connection {
    public FlowComponent flowComponent;
    private EditorListener listener;
    /**
     * Only the two GUIDs carry Gson's Expose mark; everything else is rebuilt at runtime from
     * them.
     */
    @Expose
    public OHString pointA = null;
    @Expose
    public OHString pointB = null;

    private final WorldNurbsPath2D nubsPath2D = new WorldNurbsPath2D();
    private final Vector2 startPoint = new Vector2(), startForwardPoint = new Vector2();
    /**
     * Start points begin at zero and end points at (10, 5), so the path built in start runs from
     * the origin to (10, 5) until parallelUpdate first sees real endpoint centers.
     */
    private final Vector2 endBackwardPoint = new Vector2(10, 5), endPoint = new Vector2(10, 5);
    private final Vector2 newStartPoint = new Vector2(10, 5), newEndPoint = new Vector2(10, 5);
    private final List<Vector2> path = new ArrayList<>();

    private final GizmoPath gizmoPath = new GizmoPath();
    private final MidEntryRect rect = new MidEntryRect();
    private float lineWidth = 0;
    /**
     * Counts consecutive validate calls in which an end could not be resolved.
     */
    private int nullInvalidationCount = 0;

    private ConnectablePoint cacheA = null, cacheB = null;

    public Connection() {
    }

    public Connection(OHString pointA, OHString pointB) {
        this.pointA = pointA;
        this.pointB = pointB;
    }

    public void start() {
        nubsPath2D.setPointSize(4f);
        nubsPath2D.clearPoints();
        nubsPath2D.addPoint(startPoint);
        nubsPath2D.addPoint(startPoint);
        nubsPath2D.addPoint(startForwardPoint);
        nubsPath2D.addPoint(endBackwardPoint);
        nubsPath2D.addPoint(endPoint);
        nubsPath2D.addPoint(endPoint);
        nubsPath2D.evaluatePath(path);

        // The base width is 3 dp in pixels; parallelUpdate rescales it for the camera's render
        // percentage.
        lineWidth = Mathf.dpToPx(3, listener.getContext());
        gizmoPath.setColor(new Color());
        gizmoPath.setPosition(0, 0, -1);
        gizmoPath.setUserPointer(new GizmoPointer(listener.getCamera()));
        gizmoPath.setWireFrameWidth((int) lineWidth);
        gizmoPath.clear();
        // Each pair of neighbouring path points becomes one line, so n points give n - 1 lines and
        // a path of zero or one point gives none.
        for (int i = 0; i < path.size() - 1; i++) {
            Vector2 vec2a = path.get(i);
            Vector2 vec2b = path.get(i + 1);
            gizmoPath.addLine(new Vector3(vec2a.x, vec2a.y, 0), new Vector3(vec2b.x, vec2b.y, 0));
        }
    }

    public void preUpdate() {

    }

    public void posUpdate() {

    }

    public void update() {
    }

    public void parallelUpdate() {
        if (listener != null) {
            // The width grows as render percentage drops: 6 px at renderPercentage 50 becomes 6 *
            // 100 / 50 = 12.
            float finalLineSize = lineWidth * (100f / listener.getCamera().renderPercentage);
            gizmoPath.setWireFrameWidth((int) finalLineSize);
            ConnectablePoint a = findA(), b = findB();
            if (a != null && b != null) {
                ColorINT firstColor = a.getMaterial().findColor("Color"), secondColor = b.getMaterial().findColor("Color");
                if (firstColor != null && secondColor != null) {
                    // Both colors present gives the per-channel mean, for example red 1.0 and 0.0
                    // give 0.5; with neither found, the previous color is kept.
                    gizmoPath.getColor().setFloats((firstColor.getFRed() + secondColor.getFRed()) / 2f,
                            (firstColor.getFGreen() + secondColor.getFGreen()) / 2f,
                            (firstColor.getFBlue() + secondColor.getFBlue()) / 2f);
                } else if (firstColor != null) {
                    gizmoPath.getColor().set(firstColor.toJAVARuntime());
                } else if (secondColor != null) {
                    gizmoPath.getColor().set(secondColor.toJAVARuntime());
                }
                // Uses the center of each point's rect: x 100 and w 20 give 110.
                newStartPoint.set(a.getX() + a.getW() / 2f, a.getY() + a.getH() / 2f);
                newEndPoint.set(b.getX() + b.getW() / 2f, b.getY() + b.getH() / 2f);
                // The curve, lines and rect are rebuilt only when a center moved; tinting and
                // drawing still run on every call.
                if (!startPoint.equally(newStartPoint) || !endPoint.equally(newEndPoint)) {
                    startPoint.set(newStartPoint);
                    startForwardPoint.set(newStartPoint);
                    // The inner control points sit 30 units along each endpoint's forward vector,
                    // which bends the curve out of and into the points.
                    startForwardPoint.addLocal(a.getForward().x * 30f, a.getForward().y * 30f);
                    endBackwardPoint.set(newEndPoint);
                    endBackwardPoint.addLocal(b.getForward().x * 30, b.getForward().y * 30f);
                    endPoint.set(newEndPoint);
                    // Before clamping this is 4 plus 4 for every 150 units of distance: a distance
                    // of 300 gives 12, passed through Mathf.clamp with 4 and 50.
                    float lineSize = Mathf.clamp(4f, 4 + (startPoint.distance(endPoint) / 150) * 4, 50f);
                    nubsPath2D.setPointSize(lineSize);
                    gizmoPath.clear();
                    // The rect bounds the two centers, with width and height as absolute
                    // differences cut to int, and is used only for the camera visibility test.
                    rect.setX(Mathf.min(startPoint.x, endPoint.x));
                    rect.setY(Mathf.min(startPoint.y, endPoint.y));
                    rect.setW((int) Mathf.max(startPoint.x - endPoint.x, endPoint.x - startPoint.x));
                    rect.setH((int) Mathf.max(startPoint.y - endPoint.y, endPoint.y - startPoint.y));
                    nubsPath2D.invalidatePath();
                    nubsPath2D.evaluatePath(path);
                    for (int i = 0; i < path.size() - 1; i++) {
                        Vector2 vec2a = path.get(i);
                        Vector2 vec2b = path.get(i + 1);
                        gizmoPath.addLine(new Vector3(vec2a.x, vec2a.y, 0), new Vector3(vec2b.x, vec2b.y, 0));
                    }
                    gizmoPath.apply();
                }
                EditorListener editorListener = listener;
                // Drawing is skipped when the bounding rect is off camera, which saves submitting
                // long paths that cannot be seen.
                if (editorListener != null && rect.isOnRectUpY(editorListener.getCamera())) {
                    Gizmo.drawEngine(gizmoPath);
                }
            }
        }
    }

    /**
     * After this findA and findB return null and clear their caches, so later validate calls count
     * unresolved ends.
     */
    public void destroy() {
        pointA = null;
        pointB = null;
    }

    /**
     * Fails when an end is not alive, both ends are the same point, an end is garbage, or either
     * end refuses connectWith; an end that is a CursorPoint skips the connectWith checks.
     * Unresolved ends are tolerated: the first five such calls in a row return true, and the sixth
     * returns false and resets the counter.
     */
    public boolean validate() {
        ConnectablePoint a = findA(), b = findB();
        if (a != null && b != null) {
            if (!a.validate() || !b.validate()) return false;
            if (a == b) return false;
            if (a.isGarbage() || b.isGarbage()) return false;
            if (a instanceof CursorPoint) {
                nullInvalidationCount = 0;
                return true;
            }
            if (b instanceof CursorPoint) {
                nullInvalidationCount = 0;
                return true;
            }
            if (!a.connectWith(b)) return false;
            if (!b.connectWith(a)) return false;
            nullInvalidationCount = 0;
            return true;
        } else {
            nullInvalidationCount++;
            if (nullInvalidationCount > 5) {
                nullInvalidationCount = 0;
                return false;
            } else {
                return true;
            }
        }
    }

    public ConnectablePoint findA() {
        if (pointA == null) {
            cacheA = null;
            return null;
        }
        // A garbage cached point is dropped, and a cached point is reused only if its GUID still
        // equals pointA, so setPointA with a new GUID forces a fresh lookup.
        if (cacheA != null && cacheA.isGarbage()) cacheA = null;
        if (cacheA != null && cacheA.compareGUID(pointA)) return cacheA;
        cacheA = findConnectionPoint(pointA);
        return cacheA;
    }

    public ConnectablePoint findB() {
        if (pointB == null) {
            cacheB = null;
            return null;
        }
        if (cacheB != null && cacheB.isGarbage()) cacheB = null;
        if (cacheB != null && cacheB.compareGUID(pointB)) return cacheB;
        cacheB = findConnectionPoint(pointB);
        return cacheB;
    }

    public ConnectablePoint findConnectionPoint(OHString guid) {
        return this.listener.findConnectablePoint(guid);
    }

    /**
     * Returns b when point is a, and a in every other case, even for a point on neither end.
     */
    public ConnectablePoint getOther(ConnectablePoint point) {
        ConnectablePoint a = findA(), b = findB();
        if (a == point) {
            return b;
        } else {
            return a;
        }
    }

    /**
     * Needs pointA to be set; any guid that does not equal pointA returns pointA, even one on
     * neither end.
     */
    public OHString getOther(OHString guid) {
        if (pointA.equals(guid)) {
            return pointB;
        } else {
            return pointA;
        }
    }

    public EditorListener getListener() {
        return listener;
    }

    public void setListener(EditorListener editorListener) {
        listener = editorListener;
    }

    public OHString getPointA() {
        return pointA;
    }

    public void setPointA(OHString guid) {
        pointA = guid;
    }

    /**
     * Only the GUID changes; the cache is refreshed on the next findA.
     */
    public void setPointA(ConnectablePoint connectablePoint) {
        this.pointA = connectablePoint.guid;
    }

    /**
     * Also seeds the cache, so the next findA returns other without a listener lookup while it is
     * not garbage.
     */
    public void replacePointA(ConnectablePoint other) {
        this.pointA = other.guid;
        this.cacheA = other;
    }

    public OHString getPointB() {
        return pointB;
    }

    public void setPointB(OHString guid) {
        pointB = guid;
    }

    public void setPointB(ConnectablePoint connectablePoint) {
        pointB = connectablePoint.getGuid();
    }

    public void replacePointB(ConnectablePoint other) {
        this.pointB = other.guid;
        this.cacheB = other;
    }

}
