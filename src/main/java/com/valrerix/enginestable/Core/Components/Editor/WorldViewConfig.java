/*
 * Holds the world view's editing state: the current Mode, the gizmo axis and orientation, the
 * 2D/3D perspective, the terrain brush, and the selected skeleton or HPOP. It also caches a DPI
 * scale and the light settings used by some modes. Destroy and project swap reset the selections
 * and the mode, and leave the view and brush settings as they were.
 */
package com.valrerix.enginestable.Core.Components.Editor;

import android.content.Context;

import com.valrerix.enginestable.Engines.Engine.Color.ColorINT;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Camera;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.HPOP.HPOP;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.Screen;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Engine.World.Settings.LigthSettings;

public class WorldViewConfig {
    public GameObject Skeleton, selectOnlyChilds;
    public HPOP selectedHPOP;

    public AxisType axis = AxisType.Position;
    public Orientation orientation = Orientation.Local;

    public Perspective perspective = Perspective.D3;
    public Mode mode = Mode.Free3D;

    public boolean projectionOpen = false , allow3dCursor = true;
    public Camera camera;

    public Vector3 brushPosition = new Vector3();

    public TerrainEditType terrainEditType = TerrainEditType.Elevation;
    public boolean smoothBrush = true;

    /**
     * Zero marks the scale as not yet computed.
     */
    private float DPIIncrement = 0;

    /**
     * Computes the scale once as screen DPI over 160 and then returns the cached value, so 320 DPI
     * gives 2.0 and 160 DPI gives 1.0; a result of 0 is computed again on the next call.
     */
    public float getDPIIncrement(Context c) {
        if (DPIIncrement == 0) {
            DPIIncrement = (Screen.DPI(c) / 160f) * 1f;
        }

        return DPIIncrement;
    }

    public void disableModes() {
        mode = Mode.Free3D;
    }

    public boolean allow_obj_selecting = true;

    public enum Mode {
        Free3D,
        Free2D,
        UIEditor,
        SkeletonEditor,
        HPOPEditor,
        TerrainEditor,
        ScriptingModule
    }

    public enum AxisType {
        Disable,
        Position,
        Rotation,
        Scale,
        SPosition,
        SScale,
        UIScale,
        UIAnchor,
        HPOPAdd,
        HPOPRemove,
        TerrainUpper,
        TerrainDown
    }

    public enum Perspective {
        D2,
        D3
    }

    public enum Orientation {
        Global,
        Local
    }

    /**
     * Clears the selections and restores Free3D mode with the Position axis. Perspective,
     * orientation, camera, brush and the cached light settings are kept.
     */
    public void destroy() {
        Skeleton = null;
        selectedHPOP = null;
        allow_obj_selecting = true;

        mode = Mode.Free3D;
        axis = AxisType.Position;
    }

    /**
     * Does the same reset as destroy.
     */
    public void onSwapProject() {
        Skeleton = null;
        selectedHPOP = null;
        allow_obj_selecting = true;

        mode = Mode.Free3D;
        axis = AxisType.Position;
    }

    /**
     * Each setting is built lazily on first use and then reused. The HPOP and terrain editors
     * share HPOPST.
     */
    LigthSettings HPOPST, UIST;

    /**
     * Picks the settings by mode. HPOPEditor and TerrainEditor get the shared HPOPST and UIEditor
     * gets UIST; every other mode gets null, so callers must handle null.
     */
    public LigthSettings getLightSettings() {
        if (mode == Mode.HPOPEditor) {
            if (HPOPST == null) HPOPST = new LigthSettings(new ColorINT(41, 41, 48), new ColorINT(127, 134, 153), "", false, new ColorINT(), 0 , 0, LigthSettings.FogType.LinearSimple);
            return HPOPST;
        } else if (mode == Mode.TerrainEditor) {
            if (HPOPST == null)HPOPST = new LigthSettings(new ColorINT(41, 41, 48), new ColorINT(127, 134, 153), "", false, new ColorINT(), 0 , 0, LigthSettings.FogType.LinearSimple);
            return HPOPST;
        } else if (mode == Mode.UIEditor) {
            if (UIST == null)UIST = new LigthSettings(new ColorINT(116, 125, 140), new ColorINT(127, 134, 153), "", false, new ColorINT(), 0 , 0, LigthSettings.FogType.LinearSimple);
            return UIST;
        }
        return null;
    }

    public enum TerrainEditType{
        Elevation,
        Smooth,
        TexturePaint
    }
}
