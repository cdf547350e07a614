/*
 * Touch brush that adds or removes HPO instances of one HPOP in the 3D editor. engineUpdate draws
 * a gizmo at brushPosition, scaled to the brush size and colored by edit mode.
 * engineUpdateFromEditor3D follows one touch per panel and casts a ray from it into the colliders
 * to move the brush. In Add mode a background thread scatters objects over a jittered grid while
 * blockBrush stops further raycasts, and fixedPos keeps new placement from starting until the
 * brush has moved far enough. Remove mode deletes the HPOs within brush range of fixedPos.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Axis.CustomAxis;

import JAVARuntime.Color;
import JAVARuntime.GUIUtils;
import JAVARuntime.Gizmo;
import JAVARuntime.GizmoObject;
import JAVARuntime.Quaternion;
import JAVARuntime.Random;
import JAVARuntime.Vector3;
import JAVARuntime.Vertex;

import android.content.Context;

import com.valrerix.enginestable.Activities.Editor.Interface.Objects.EngineUpdateData;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Panel3DView;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.HPOP.HPOP;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.HPOP.Utils.HPO;
import com.valrerix.enginestable.Engines.Engine.Laser.Laser;
import com.valrerix.enginestable.Engines.Engine.Laser.LaserHit;
import com.valrerix.enginestable.Engines.Engine.Laser.Ray;
import com.valrerix.enginestable.Engines.Engine.Laser.RayDirection;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Input.VOS.Touch;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.RandomF;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class HPOPBrushAxis extends CustomAxis {

    /**
     * Container whose HPO list is edited; its edit mode, sizes, scale range and rotation flags
     * steer each stroke.
     */
    public HPOP selectedHPOP;
    private Vector3 brushPosition = new Vector3();

    private GizmoObject brushGizmo = null;
    private Color blue = new Color(0, 0, 255);
    private Color red = new Color(255, 0, 0);
    private Color green = new Color(0, 255, 0);

    /**
     * Remembers the touch being followed in each panel, so a drag stays with the same touch from
     * frame to frame.
     */
    private HashMap<Panel3DView, Touch> touchPerEditor = new HashMap<>();

    /**
     * Reused buffers; touchPos takes each screen position and fixedPos holds the point where the
     * last add or remove happened.
     */
    private final Vector2 touchPos = new Vector2();
    private final com.valrerix.enginestable.Engines.Engine.Vector.Vector3 fixedPos = new com.valrerix.enginestable.Engines.Engine.Vector.Vector3();

    /**
     * Atomic because it is set on the placement thread and read by the engine-side raycast.
     */
    private final AtomicBoolean blockBrush = new AtomicBoolean();
    /**
     * Scratch list reused by Remove mode and cleared after each batch.
     */
    private final ArrayList<HPO> toDelete = new ArrayList<>();

    public HPOPBrushAxis(HPOP selectedHPOP, AxisTopBarListener axisTopBarListener) {
        super(axisTopBarListener);
        this.selectedHPOP = selectedHPOP;
    }

    @Override
    public void engineUpdate(Context context) {
        if (brushGizmo == null) {
            brushGizmo = new GizmoObject();
            brushGizmo.setVertex(Vertex.loadPrimitive(4));
            brushGizmo.setColor(blue);
            brushGizmo.setPosition(brushPosition);
        }

        // Rescaled every frame so changes to editorBrushSize show at once; Add gives blue, Remove
        // red, and any other mode keeps the last color.
        brushGizmo.setScale(selectedHPOP.editorBrushSize);

        if (selectedHPOP.editType == HPOP.EditType.Add)
            brushGizmo.setColor(blue);
        else if (selectedHPOP.editType == HPOP.EditType.Remove)
            brushGizmo.setColor(red);

        Gizmo.drawEngine(brushGizmo);
    }

    @Override
    public void engineUpdateFromEditor3D(Panel3DView editor3DViewer, EngineUpdateData engineUpdateData) {
        Touch touch = touchPerEditor.get(editor3DViewer);
        Touch lastTouch = null;

        // A stored touch that has left the panel is dropped, and a fresh Down touch is looked for
        // instead.
        if (touch != null)
            if (!editor3DViewer.isTouchInside(touch))
                touch = null;

        if (touch == null)
            touch = editor3DViewer.determineTouch(GUIUtils.TouchFilter.Down, true);

        if (touch != null) {
            editor3DViewer.getTouchPosition(touch, touchPos);
            doRaycastTerrain(touchPos, editor3DViewer);

            // The touch is kept only while it is still held; a released or missing touch stores
            // null, so the next frame searches anew.
            if (!touch.isUp() && touch.isPressed())
                lastTouch = touch;
        } else
            lastTouch = touch;

        touchPerEditor.put(editor3DViewer, lastTouch);
    }

    private void doRaycastTerrain(Vector2 screenX, Panel3DView editor3DViewer) {
        // While a placement thread runs, no raycast happens, so brushPosition, which that thread
        // reads, does not move under it.
        if (blockBrush.get()) return;

        RayDirection rayDirection = editor3DViewer.sceneHierarchy.camera.screenPointToWorldRay(screenX);

        LaserHit hit = new Laser()
                .traceColliders(new Ray(rayDirection));

        if (hit == null) return;

        brushPosition.instance.set(hit.point);
        // The brush sits one unit above the hit point.
        brushPosition.instance.setY(brushPosition.getY() + 1);

        if (selectedHPOP.editType == HPOP.EditType.Add) {
            // A new stroke waits until the brush has moved far enough; the value is compared with
            // the squared object size, e.g. object size 2 gives 4.
            if (fixedPos.sqrtDistance(brushPosition.instance) < (selectedHPOP.editorObjectSize * selectedHPOP.editorObjectSize)) return;

            // Objects are placed off the engine thread; the brush is blocked until placement ends
            blockBrush.set(true);
            new Thread() {

                @Override
                public void run() {
                    blockBrush.set(true);
                    try {
                        // The grid is used only when the brush is at least one object wide;
                        // otherwise the else branch places a single object at the brush point.
                        if (selectedHPOP.editorBrushSize >= selectedHPOP.editorObjectSize)
                            for (float i = -selectedHPOP.editorBrushSize; i < selectedHPOP.editorBrushSize; i += selectedHPOP.editorObjectSize) {
                                for (float j = -selectedHPOP.editorBrushSize; j < selectedHPOP.editorBrushSize; j += selectedHPOP.editorObjectSize) {

                                    // Maps the cell offset to 0..1 across the brush for the
                                    // intensity lookup; with brush 4, i = -4 gives 0 and i = 2
                                    // gives 0.75.
                                    float x = (selectedHPOP.editorBrushSize + i) / (selectedHPOP.editorBrushSize * 2);
                                    float y = (selectedHPOP.editorBrushSize + j) / (selectedHPOP.editorBrushSize * 2);

                                    // Each cell is shifted by up to half an object size on each
                                    // axis, so placements do not line up on a grid.
                                    float randX = Random.range(-selectedHPOP.editorObjectSize / 2, selectedHPOP.editorObjectSize / 2);
                                    float randY = Random.range(-selectedHPOP.editorObjectSize / 2, selectedHPOP.editorObjectSize / 2);

                                    float gridX = i + randX;
                                    float gridY = j + randY;
                                    com.valrerix.enginestable.Engines.Engine.Vector.Vector3 pos = brushPosition.instance.clone();

                                    pos.addLocal(new com.valrerix.enginestable.Engines.Engine.Vector.Vector3(gridX, 0, gridY));

                                    // Squared comparison on the horizontal offset keeps only the
                                    // cells that fall inside a circle of brush radius.
                                    boolean shouldPlace = pos.sqrtDistance(brushPosition.instance) <= (selectedHPOP.editorBrushSize * selectedHPOP.editorBrushSize);
                                    float intensity = selectedHPOP.getSelectedBrush().getIntensity(x, y);

                                    // Intensity at or below 0.1 never places; above that it works
                                    // as a probability, e.g. 0.5 keeps about half the remaining
                                    // cells.
                                    if (!(intensity > 0.1f && RandomF.floatRange(0, 1) < intensity))
                                        shouldPlace = false;

                                    if (shouldPlace) {
                                        // Without a camera the ground snap is skipped and the
                                        // object keeps the brush height.
                                        if (editor3DViewer.sceneHierarchy.camera != null) {

                                            // Cast straight down from above to find the ground height
                                            RayDirection rayDirection1 =
                                                    new RayDirection(
                                                            new com.valrerix.enginestable.Engines.Engine.Vector.Vector3(pos.x, pos.y + 999, pos.z)
                                                            ,
                                                            new com.valrerix.enginestable.Engines.Engine.Vector.Vector3(0, -1, 0));

                                            LaserHit hit = new Laser()
                                                    .traceColliders(new Ray(rayDirection1));

                                            // A ray that misses the ground cancels this cell, so
                                            // objects are never left floating.
                                            if (hit != null && hit.point != null) {
                                                pos.set(hit.point);
                                                shouldPlace = true;
                                            } else shouldPlace = false;

                                        }

                                        // The pivot offset is added after snapping, so it shifts
                                        // the object relative to the ground hit.
                                        pos.addLocal(selectedHPOP.getAppliedPivot());

                                        if (shouldPlace) {
                                            // Each axis gets a random integer angle from
                                            // intRange(0, 360) only when its flag is set;
                                            // otherwise it stays 0.
                                            float x1 = selectedHPOP.randomizeRotX ? RandomF.intRange(0, 360) : 0;
                                            float y1 = selectedHPOP.randomizeRotY ? RandomF.intRange(0, 360) : 0;
                                            float z1 = selectedHPOP.randomizeRotZ ? RandomF.intRange(0, 360) : 0;

                                            com.valrerix.enginestable.Engines.Engine.Vector.Vector3 scl = new com.valrerix.enginestable.Engines.Engine.Vector.Vector3(1);

                                            float scaleX = RandomF.floatRange(selectedHPOP.minScale.x, selectedHPOP.maxScale.x);
                                            float scaleY = RandomF.floatRange(selectedHPOP.minScale.y, selectedHPOP.maxScale.y);
                                            float scaleZ = RandomF.floatRange(selectedHPOP.minScale.z, selectedHPOP.maxScale.z);

                                            // Square scale averages the three draws into one
                                            // uniform value, e.g. 1, 2 and 3 give 2 on every axis.
                                            if (selectedHPOP.keepScaleSquare)
                                                scl.set(new com.valrerix.enginestable.Engines.Engine.Vector.Vector3((scaleX + scaleY + scaleZ) / 3));
                                            else
                                                scl.set(new com.valrerix.enginestable.Engines.Engine.Vector.Vector3(scaleX, scaleY, scaleZ));

                                            HPO newHPO = new HPO(
                                                    pos,
                                                    Quaternion.createFromEuler(x1, y1, z1).quaternion,
                                                    scl,
                                                    true);

                                            selectedHPOP.addHPO(newHPO);
                                        }
                                    }

                                }
                            }
                        else {
                            // A brush smaller than one object places exactly one object at the
                            // brush point plus pivot, keeping the one-unit lift and using the
                            // default rotation and no ground snap.
                            com.valrerix.enginestable.Engines.Engine.Vector.Vector3 pos = brushPosition.instance.clone();
                            pos.addLocal(selectedHPOP.getAppliedPivot());
                            HPO newHPO = new HPO(
                                    pos,
                                    new com.valrerix.enginestable.Engines.Engine.Quaternion.Quaternion(),
                                    true);
                            selectedHPOP.addHPO(newHPO);
                        }
                    } catch (Exception | Error e) {
                        e.printStackTrace();
                    }
                    blockBrush.set(false);
                }
            }.start();

            // Set on the calling thread right after the start, so the next Add stroke is measured
            // from this point.
            fixedPos.set(brushPosition.instance);
        } else if (selectedHPOP.editType == HPOP.EditType.Remove) {

            // Matches are gathered first and removed in one removeHPO call, so the list is not
            // changed while it is walked by index.
            for (int i = 0; i < selectedHPOP.getHpos().size(); i++) {
                HPO hpo = selectedHPOP.getHpos().get(i);
                if (hpo == null) continue;

                // Plain distance from fixedPos against the brush size, unlike the squared check in
                // Add mode; fixedPos is only updated after the removal.
                if (hpo.getPosition().distance(fixedPos) <= selectedHPOP.editorBrushSize)
                    toDelete.add(hpo);
            }

            selectedHPOP.removeHPO(toDelete);
            toDelete.clear();
            fixedPos.set(brushPosition.instance);
        }

    }

    @Override
    public void onDetach() {
        // Dropping the gizmo makes the next engineUpdate build a new one.
        brushGizmo = null;
    }

    @Override
    public boolean freezeCamera() {
        // Returns true unconditionally, overriding the base value of false.
        return true;
    }
}
