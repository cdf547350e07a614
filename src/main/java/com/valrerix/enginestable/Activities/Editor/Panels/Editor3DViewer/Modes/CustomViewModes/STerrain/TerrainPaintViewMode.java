/*
 * Runs the editor's terrain texture-painting mode for one STerrain, writing user choices straight
 * into that terrain's public fields. On selection it turns off the panel's normal axis and sets
 * the terrain's view mode to Paint. Each engine update installs a TerrainBrushAxis as the global
 * custom axis while the terrain's game object is editor-selected, and releases it when the object
 * is deselected. The top bar opens popups for the brush, the texture layer, and size and intensity
 * sliders. The left bar switches between touch and paint, and has a button that centers every
 * panel's camera on the brush.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Modes.CustomViewModes.STerrain;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.valrerix.enginestable.Activities.Editor.Editor3DFragment;
import com.valrerix.enginestable.Activities.Editor.Editor3DGlobalConfigs;
import com.valrerix.enginestable.Activities.Editor.Interface.Popups.PopupUtils;
import com.valrerix.enginestable.Activities.Editor.InterfaceComponents.TBButton;
import com.valrerix.enginestable.Activities.Editor.InterfaceComponents.TBButtonListener;
import com.valrerix.enginestable.Activities.Editor.InterfaceComponents.TBElement;
import com.valrerix.enginestable.Activities.Editor.InterfaceComponents.TBSpace;
import com.valrerix.enginestable.Activities.Editor.InterfaceComponents.TBToggle;
import com.valrerix.enginestable.Activities.Editor.InterfaceComponents.TBToggleGroup;
import com.valrerix.enginestable.Activities.Editor.InterfaceComponents.TBToggleListener;
import com.valrerix.enginestable.Activities.Editor.Panels.ClassPanel.EntriesClassPanel;
import com.valrerix.enginestable.Activities.Editor.Panels.ClassPanel.EntriesClassPanelCallbacks;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Axis.CustomAxis.AxisTopBarListener;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Axis.CustomAxis.TerrainBrushAxis;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Axis.MousePicker.MousePicker;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Modes.ViewMode;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Panel3DView;
import com.valrerix.enginestable.Activities.Editor.Panels.ExtraPanels.FloatSliderPanel;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.EntryUtils.BrushListener;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.EntryUtils.EntryUtils;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.STerrain.STerrain;
import com.valrerix.enginestable.Engines.Engine.Engine;
import com.valrerix.enginestable.Engines.Engine.Laser.Laser;
import com.valrerix.enginestable.Engines.Engine.Laser.LaserHit;
import com.valrerix.enginestable.Engines.Engine.Laser.Ray;
import com.valrerix.enginestable.Engines.Engine.Laser.RayDirection;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.ObjectUtils;
import com.valrerix.enginestable.Engines.Engine.Time;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;
import com.valrerix.enginestable.R;

import java.util.ArrayList;
import java.util.List;

public class TerrainPaintViewMode extends ViewMode {

    /**
     * Created lazily by setTerrainAxis and shared with onClose, engineUpdate and the axis
     * listener; null means a fresh axis is built on the next install.
     */
    private TerrainBrushAxis terrainBrushAxis;
    /**
     * The single terrain this mode edits; every popup and toggle below reads and writes its fields
     * directly.
     */
    private final STerrain terrain;

    public TerrainPaintViewMode(STerrain terrain) {
        this.terrain = terrain;
    }

    @Override
    public void onSelected(Activity context, Panel3DView panel) {
        // The panel's own axis is disabled so only the brush axis installed later acts in the
        // viewport.
        panel.setAxis(Panel3DView.AxisType.Disable, true, true);
        terrain.viewMode = STerrain.ViewModeSelected.Paint;
    }

    @Override
    public void onClose(Activity context, Panel3DView panel) {
        // The global custom axis is cleared only if it is still this mode's axis, so an axis set
        // by something else is left alone; the local reference is dropped either way.
        if (terrainBrushAxis != null) {
            if (Editor3DGlobalConfigs.getCustomAxis() == terrainBrushAxis)
                Editor3DGlobalConfigs.setCustomAxis(null);

            terrainBrushAxis = null;
        }
    }


    @Override
    public String getTittle() {
        return "Terrain Paint";
    }

    /**
     * While true, axis management in engineUpdate is paused until runOnActDelay passes 3 seconds.
     */
    private boolean runOnActCalled = false;
    private float runOnActDelay = 0;

    @Override
    public void engineUpdate() {
        if (runOnActCalled) {
            // Unscaled time is used, so the 3-second pause runs at the same pace whatever the time
            // scale is. At 0.016 s per frame the total first exceeds 3 on frame 188 (3.008).
            runOnActDelay += Time.getUnscaledDeltaTime();
            if (runOnActDelay > 3f) {
                runOnActCalled = false;
                runOnActDelay = 0;
            }
        }

        if (!runOnActCalled) {
            // The terrain's game object is checked with ObjectUtils.notGarbage before use, so
            // nothing is installed or removed for an object that fails that check.
            if (ObjectUtils.notGarbage(terrain.gameObject)) {
                if (terrain.gameObject.isEditorSelected()) {
                    setTerrainAxis();
                } else {
                    // On deselection the axis is released only when it is the currently installed
                    // one. If another axis has replaced it, terrainBrushAxis keeps its reference
                    // and is reused once the terrain is selected again.
                    if (terrainBrushAxis != null)
                        if (Editor3DGlobalConfigs.getCustomAxis() == terrainBrushAxis) {
                            Editor3DGlobalConfigs.setCustomAxis(null);
                            terrainBrushAxis = null;
                        }
                }
            }
        }
    }

    /**
     * Called every update while the terrain is selected and from both left-bar toggles, so it must
     * be cheap and repeatable: it builds the axis once, points it at the terrain, and installs it
     * globally only when a different axis, or none, is installed.
     */
    private void setTerrainAxis() {
        if (terrainBrushAxis == null)
            terrainBrushAxis = new TerrainBrushAxis(terrain, new AxisTopBarListener() {
                @Override
                public void onAxisChange() {
                    // When the axis reports a change, the reference is dropped so the next
                    // setTerrainAxis call builds a new TerrainBrushAxis instead of reinstalling
                    // this one.
                    terrainBrushAxis = null;
                }

                @Override
                public void onDetach() {

                }
            });

        // Reassigned on every call, so the axis always points at this mode's terrain even when the
        // instance is reused.
        terrainBrushAxis.terrain = terrain;

        if (Editor3DGlobalConfigs.getCustomAxis() == null || Editor3DGlobalConfigs.getCustomAxis() != terrainBrushAxis)
            Editor3DGlobalConfigs.setCustomAxis(terrainBrushAxis);
    }

    @Override
    public MousePicker.FilterListener getMousePickFilter() {
        // Returns MousePicker.BLOCK_ALL_FILTER, and enableMousePicker below returns false.
        return MousePicker.BLOCK_ALL_FILTER;
    }

    @Override
    public boolean enableMousePicker() {
        return false;
    }

    @Override
    public void inflateTopBarElements(List<TBElement> elements, Activity activity, Panel3DView panelRef) {
        // The base class adds the default elements first; the spacer and four buttons below are
        // appended after them.
        super.inflateTopBarElements(elements, activity, panelRef);

        //Below the default elements

        elements.add(new TBSpace(Mathf.dpToPx(2, activity)));

        elements.add(new TBButton(R.drawable.brush, new TBButtonListener() {

            // Holds the open brush popup; the popup's onDetach sets it back to null.
            EntriesClassPanel panel;

            @Override
            public void onClick(View subMove, Context context, TBButton parent) {

                List<InsEntry> entries = new ArrayList<>();

                // The brush entry reads the current choice from terrain.selectedBrushID and writes
                // the chosen id back there.
                entries.add(EntryUtils.createBrushEntry(context, null, new BrushListener() {
                    @Override
                    public void onSelected(int id) {
                        terrain.selectedBrushID = id;
                    }

                    @Override
                    public int getSelected() {
                        return terrain.selectedBrushID;
                    }
                }));

                // The returned popup is kept in the listener's field so onDetach can clear it.
                panel = PopupUtils.inflateAnchoredFloatingPanel(subMove, entries, "Brush", PopupUtils.AnchorSide.Below, new EntriesClassPanelCallbacks() {
                    @Override
                    public void onValueChange(EntriesClassPanel entriesClassPanel) {

                    }

                    @Override
                    public void onDetach(EntriesClassPanel entriesClassPanel) {
                        panel = null;
                    }
                }, 0.3f, 0.6f, true, true, true);


            }
        }, TBButton.Connector.Disconnected, activity).setDefaultColor(R.color.editor3d_v2_semi_panel)
                .setClickedColor(R.color.editor3d_v2_panel_tittle)
                .setWidth((int) activity.getResources().getDimension(R.dimen.view3d_button_width))
                .setHeight((int) activity.getResources().getDimension(R.dimen.view3d_button_height)));

        elements.add(new TBButton(R.drawable.paving, new TBButtonListener() {

            // Holds the open layer popup so a layer selection can close it.
            EntriesClassPanel panel;

            @Override
            public void onClick(View subMove, Context context, TBButton parent) {

                ArrayList<InsEntry> entries = new ArrayList<>();


                // The layer entries are built before the popup exists, but the selection callback
                // reads panel only when a layer is picked, after the assignment at the next
                // statement.
                terrain.getTerrainLayerSelector(entries, new STerrain.LayersSelectorListener() {
                    @Override
                    public void onSelected() {
                        if (panel != null) {
                            // Once a layer is picked, the popup is asked to detach and the
                            // reference is cleared at once rather than waiting for onDetach.
                            panel.requestDetach();
                            panel = null;
                        }
                    }
                });

                // The popup's height comes from convertDPToHeightPercentage(62), a dp value turned
                // into a share of height, while the brush popup uses a fixed 0.6.
                panel = PopupUtils.inflateAnchoredFloatingPanel(subMove, entries, "Layer", PopupUtils.AnchorSide.Below, new EntriesClassPanelCallbacks() {
                    @Override
                    public void onValueChange(EntriesClassPanel entriesClassPanel) {

                    }

                    @Override
                    public void onDetach(EntriesClassPanel entriesClassPanel) {
                        panel = null;
                    }
                }, 0.3f, Editor3DFragment.staticCalls.convertDPToHeightPercentage(62), true, true, true);
            }
        }, TBButton.Connector.Disconnected, activity).setDefaultColor(R.color.editor3d_v2_semi_panel)
                .setClickedColor(R.color.editor3d_v2_panel_tittle)
                .setWidth((int) activity.getResources().getDimension(R.dimen.view3d_button_width))
                .setHeight((int) activity.getResources().getDimension(R.dimen.view3d_button_height)));

        elements.add(new TBSpace(Mathf.dpToPx(2, activity)));
        // The size slider reads and writes terrain.textureBrushSize, with its range taken from the
        // terrain's paint brush size min and max getters.
        elements.add(new TBButton(R.drawable.brush_size, new TBButtonListener() {
            @Override
            public void onClick(View subMove, Context context, TBButton parent) {
                FloatSliderPanel.inflate(subMove, "Size", context, PopupUtils.AnchorSide.Below, new FloatSliderPanel.AbsListener() {
                    @Override
                    public float get() {
                        return terrain.textureBrushSize;
                    }

                    @Override
                    public float getMin() {
                        return terrain.getPaintBrushSizeMinSliderValue();
                    }

                    @Override
                    public float getMax() {
                        return terrain.getPaintBrushSizeMaxSliderValue();
                    }

                    @Override
                    public void set(float value) {
                        terrain.textureBrushSize = value;
                    }
                });


            }
        }, TBButton.Connector.Left, activity).setDefaultColor(R.color.editor3d_v2_semi_panel)
                .setClickedColor(R.color.editor3d_v2_panel_tittle)
                .setWidth((int) activity.getResources().getDimension(R.dimen.view3d_button_width))
                .setHeight((int) activity.getResources().getDimension(R.dimen.view3d_button_height)));

        // The intensity slider works the same way on terrain.paintIntensity, with bounds from the
        // terrain's intensity min and max getters.
        elements.add(new TBButton(R.drawable.brush_intensity, new TBButtonListener() {
            @Override
            public void onClick(View subMove, Context context, TBButton parent) {
                FloatSliderPanel.inflate(subMove, "Intensity", context, PopupUtils.AnchorSide.Below, new FloatSliderPanel.AbsListener() {
                    @Override
                    public float get() {
                        return terrain.paintIntensity;
                    }

                    @Override
                    public float getMin() {
                        return terrain.getPaintBrushIntensityMinSliderValue();
                    }

                    @Override
                    public float getMax() {
                        return terrain.getPaintBrushIntensityMaxSliderValue();
                    }

                    @Override
                    public void set(float value) {
                        terrain.paintIntensity = value;
                    }
                });

            }
        }, TBButton.Connector.Right, activity).setDefaultColor(R.color.editor3d_v2_semi_panel)
                .setClickedColor(R.color.editor3d_v2_panel_tittle)
                .setWidth((int) activity.getResources().getDimension(R.dimen.view3d_button_width))
                .setHeight((int) activity.getResources().getDimension(R.dimen.view3d_button_height)));
    }

    @Override
    public void inflateLeftBarElements(List<TBElement> elements, Activity activity, Panel3DView panelRef) {
        // The base class's left-bar elements come first; a spacer, the touch/paint toggle group
        // and the focus button follow.
        super.inflateLeftBarElements(elements, activity, panelRef);

        elements.add(new TBSpace(Mathf.dpToPx(2, activity)));

        // Only a check does anything: touch mode sets allowBrush false and makes sure the brush
        // axis is installed; an uncheck is ignored.
        TBToggle touchToggle = new TBToggle(R.drawable.touch, new TBToggleListener() {
            @Override
            public void onCheckedChange(boolean state, View subObj, Context context, TBToggle toggle) {
                if (state) {
                    terrain.allowBrush = false;

                    setTerrainAxis();
                }
            }
        }, TBButton.Connector.Top, activity);
        touchToggle.setUncheckedColor(R.color.editor3d_v2_semi_panel).setCheckedColor(R.color.editor3d_v2_panel_tittle)
                .setWidth((int) activity.getResources().getDimension(R.dimen.view3d_button_width))
                .setHeight((int) activity.getResources().getDimension(R.dimen.view3d_button_height));

        // Paint mode sets allowBrush true and installs the brush axis the same way.
        TBToggle paintToggle = new TBToggle(R.drawable.terrain_paint_v1, new TBToggleListener() {
            @Override
            public void onCheckedChange(boolean state, View subObj, Context context, TBToggle toggle) {
                if (state) {
                    terrain.allowBrush = true;

                    setTerrainAxis();
                }
            }
        }, TBButton.Connector.Middle, activity);
        paintToggle.setUncheckedColor(R.color.editor3d_v2_semi_panel).setCheckedColor(R.color.editor3d_v2_panel_tittle)
                .setWidth((int) activity.getResources().getDimension(R.dimen.view3d_button_width))
                .setHeight((int) activity.getResources().getDimension(R.dimen.view3d_button_height));

        TBToggleGroup group = new TBToggleGroup(activity);
        group.addElement(touchToggle);
        group.addElement(paintToggle);

        // The group is cleared first, then set from the terrain's current allowBrush. Index 0 is
        // the touch toggle and 1 the paint toggle, following the order they were added.
        group.setSelected(null);

        if (terrain.allowBrush) {
            group.setSelected(1);
        } else {
            group.setSelected(0);
        }

        elements.add(group);

        // Centers all panels' cameras on the brush location at the terrain surface height under
        // it.
        elements.add(new TBButton(R.drawable.camera_foco, new TBButtonListener() {
            @Override
            public void onClick(View subMove, Context context, TBButton parent) {
                // The ray trace and camera move run through Engine.runOnEngine rather than
                // directly in the click handler.
                Engine.runOnEngine(new JAVARuntime.Runnable() {
                    @Override
                    public void run() {
                        // Casts straight down from above the terrain. brushLocation is 2D, with
                        // its y used as world Z. Example: maxHeight 50 and an object Y of 10 start
                        // the ray at height 60.
                        LaserHit hit = new Laser().traceColliders(new Ray(new RayDirection(new Vector3(terrain.brushLocation.x, terrain.maxHeight + terrain.gameObject.transform.getGlobalPositionY(), terrain.brushLocation.y), new Vector3(0, -1, 0))));

                        // With a hit, the view centers at the hit height; with no hit it falls
                        // back to height 0. The distance is 1.5 times the brush size, so size 20
                        // gives 30.
                        if (hit != null)
                            Panel3DView.centerViewForAllPanels(new Vector3(terrain.brushLocation.x, hit.point.y, terrain.brushLocation.y), terrain.textureBrushSize * 1.5f);
                        else
                            Panel3DView.centerViewForAllPanels(new Vector3(terrain.brushLocation.x, 0, terrain.brushLocation.y), terrain.textureBrushSize * 1.5f);
                    }
                });
            }
        }, activity)
                .setDefaultColor(R.color.editor3d_v2_semi_panel).setClickedColor(R.color.editor3d_v2_panel_tittle)
                .setWidth((int) activity.getResources().getDimension(R.dimen.view3d_button_width))
                .setHeight((int) activity.getResources().getDimension(R.dimen.view3d_button_height)));
    }
}
