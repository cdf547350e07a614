/*
 * Terrain brush that applies an STerrain brush where the user touches the terrain in a 3D editor
 * panel. Each frame it acts only while the terrain renders brushes and allows them. It follows one
 * touch per panel, gives up when a further touch is pressed, and turns the touch into a camera
 * ray. It then traces that ray against the terrain with STerrainRaycaster and, on a hit, moves
 * brushLocation and applies a brush press. Scratch objects are fields, so no ray data is allocated
 * per frame. The camera is frozen only while the terrain allows brushing, and the default axis is
 * always hidden.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Axis.CustomAxis;

import JAVARuntime.GUIUtils;

import com.valrerix.enginestable.Activities.Editor.Interface.Objects.EngineUpdateData;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Panel3DView;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.STerrain.STerrain;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.STerrain.Utils.STerrainRaycaster;
import com.valrerix.enginestable.Engines.Engine.Laser.Laser;
import com.valrerix.enginestable.Engines.Engine.Laser.Ray;
import com.valrerix.enginestable.Engines.Engine.Laser.RayDirection;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Input.VOS.Touch;

import java.util.HashMap;

public class TerrainBrushAxis extends CustomAxis {

    public STerrain terrain;
    private final HashMap<Panel3DView, Touch> touchPerEditor = new HashMap<>();

    private final Vector2 touchPos = new Vector2();

    private final Laser laser = new Laser();
    private final Ray ray = new Ray();
    private final Vector3 hitPoint = new Vector3();

    private final RayDirection rayDirection = new RayDirection();

    public TerrainBrushAxis(STerrain terrain, AxisTopBarListener axisTopBarListener) {
        super(axisTopBarListener);
        this.terrain = terrain;
    }

    @Override
    public void engineUpdateFromEditor3D(Panel3DView editor3DViewer, EngineUpdateData engineUpdateData) {
        if (!terrain.renderBrushes()) return;
        if (!terrain.allowBrush) return;

        Touch touch = touchPerEditor.get(editor3DViewer), lastTouch = null;

        if (touch != null)
            if (!editor3DViewer.isTouchInside(touch))
                touch = null;

        if (touch == null)
            touch = editor3DViewer.determineTouch(GUIUtils.TouchFilter.Down, true);

        if (touch != null) {
            // If determineTouch(Pressed, 1) finds another touch, nothing is painted and null is
            // stored, so tracking restarts later.
            Touch secondTouch = editor3DViewer.determineTouch(GUIUtils.TouchFilter.Pressed, 1);

            if (secondTouch != null)
                touch = null;

        }

        if (touch != null) {
            editor3DViewer.getTouchPosition(touch, touchPos);
            doRaycastTerrain(touchPos, editor3DViewer);

            if (!touch.isUp() && touch.isPressed())
                lastTouch = touch;
        } else
            lastTouch = touch;

        touchPerEditor.put(editor3DViewer, lastTouch);
    }

    private void doRaycastTerrain(Vector2 screenX, Panel3DView editor3DViewer) {
        // Fills the reused rayDirection rather than allocating one per frame.
        editor3DViewer.sceneHierarchy.camera.screenPointToWorldRay(screenX, rayDirection);

        boolean intersect = STerrainRaycaster.traceRay(rayDirection.origin, rayDirection.dir, terrain, hitPoint);

        if (intersect) {
            terrain.brushLocation.setX(hitPoint.x);
            // brushLocation is two-dimensional: its Y takes the hit's z and the height is dropped.
            terrain.brushLocation.setY(hitPoint.z);
            // Runs on every frame the held touch hits the terrain, so holding the touch keeps
            // applying the brush.
            terrain.applyBrushPress();
        }
    }


    @Override
    public boolean freezeCamera() {
        // The camera is held only while brushing is allowed, so it moves freely once the brush is
        // turned off.
        return terrain.allowBrush;
    }

    @Override
    public boolean hideDefaultAxis() {
        return true;
    }
}
