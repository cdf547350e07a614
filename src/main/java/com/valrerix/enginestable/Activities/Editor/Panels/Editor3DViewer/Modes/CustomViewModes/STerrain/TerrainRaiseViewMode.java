/*
 * Editor view mode for raising and lowering an STerrain. On selection it switches the viewer's
 * axis type to Disable and marks the terrain's view mode as Raise. Each engine update, while the
 * terrain's game object is editor-selected, it installs a TerrainBrushAxis as the global custom
 * axis, and it removes that axis once the object is deselected. The top bar edits the brush id,
 * size and intensity by writing straight into terrain fields. The left bar has a touch/raise/lower
 * toggle group mapped onto allowBrush and lower, plus a button that centers all views on the
 * brush.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Modes.CustomViewModes.STerrain;

import android.app.Activity;
import android.content.Context;
import android.view.View;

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

public class TerrainRaiseViewMode extends ViewMode {

    /**
     * Shared with every listener below, which read and write its brush fields directly instead of
     * keeping local copies.
     */
    private final STerrain terrain;
    /**
     * Created lazily by setTerrainAxis and dropped on close, on deselection while it is still the
     * global axis, or by its own onAxisChange callback, so the next sync builds a fresh one.
     */
    private TerrainBrushAxis terrainBrushAxis;
    /**
     * While true, engineUpdate skips axis syncing until runOnActDelay exceeds 3 seconds of
     * unscaled time, then both fields reset.
     */
    private boolean runOnActCalled = false;
    private float runOnActDelay = 0;

    public TerrainRaiseViewMode(STerrain terrain) {
        this.terrain = terrain;
    }

    @Override
    public void onSelected(final Activity activity, final Panel3DView panel3DView) {
        // The mode stores Raise on the terrain so the terrain knows which editing action is
        // active.
        panel3DView.setAxis(Panel3DView.AxisType.Disable, true, true);
        terrain.viewMode = STerrain.ViewModeSelected.Raise;
    }

    @Override
    public void onClose(Activity activity, Panel3DView panel3DView) {
        // The global custom axis is cleared only if it is still this mode's brush axis, so an axis
        // installed elsewhere in the meantime survives closing.
        if (terrainBrushAxis != null) {
            if (Editor3DGlobalConfigs.getCustomAxis() == terrainBrushAxis)
                Editor3DGlobalConfigs.setCustomAxis(null);
            terrainBrushAxis = null;
        }
    }

    @Override
    public void engineUpdate() {
        if (runOnActCalled) {
            // Unscaled time keeps the pause independent of the game time scale. At a steady 60 fps
            // the delay passes 3 after about 181 frames.
            runOnActDelay += Time.getUnscaledDeltaTime();
            if (runOnActDelay > 3) {
                runOnActDelay = 0;
                runOnActCalled = false;
            }

        }
        // This is a separate check rather than an else, so on the frame the pause expires the axis
        // is synced at once.
        if (!runOnActCalled) {
            // If the game object is garbage, nothing changes and any installed axis stays as it
            // is.
            if (ObjectUtils.notGarbage(terrain.gameObject)) {
                if (terrain.gameObject.isEditorSelected()) {
                    setTerrainAxis();
                } else {
                    if (terrainBrushAxis != null) {
                        // The field is only cleared when the global axis is still ours. If another
                        // axis replaced it, the old instance is kept and reused when the terrain
                        // is selected again.
                        if(Editor3DGlobalConfigs.getCustomAxis() == terrainBrushAxis){
                            Editor3DGlobalConfigs.setCustomAxis(null);
                            terrainBrushAxis = null;
                        }
                    }
                }
            }
        }
    }

    /**
     * Ensures the brush axis exists, is bound to this terrain and is the global custom axis.
     * Repeated calls, as from engineUpdate every frame, create no new instance while the field is
     * set.
     */
    private void setTerrainAxis() {

        if (terrainBrushAxis == null) {
            terrainBrushAxis = new TerrainBrushAxis(terrain, new AxisTopBarListener() {
                @Override
                public void onAxisChange() {
                    // Dropping the reference makes the next setTerrainAxis call construct a new
                    // axis instead of reinstalling this one.
                    terrainBrushAxis = null;
                }

                @Override
                public void onDetach() {

                }
            });

        }
        // The terrain is rebound on every call, including when the axis instance is reused.
        terrainBrushAxis.terrain = terrain;
        // Taken together, both branches install the axis whenever the global slot holds anything
        // other than this instance.
        if (Editor3DGlobalConfigs.getCustomAxis() == null)
            Editor3DGlobalConfigs.setCustomAxis(terrainBrushAxis);
        else {
            if (Editor3DGlobalConfigs.getCustomAxis() != terrainBrushAxis)
                Editor3DGlobalConfigs.setCustomAxis(terrainBrushAxis);
        }
    }

    @Override
    public void inflateTopBarElements(List<TBElement> top, Activity activity, Panel3DView panel3DView) {
        super.inflateTopBarElements(top, activity, panel3DView);

        // A 2 dp gap converted to pixels for the current display density.
        top.add(new TBSpace(Mathf.dpToPx(2, activity)));

        //Brush Picker
        top.add(new TBButton(R.drawable.brush, new TBButtonListener() {
            // Holds the open brush popup. It is reset to null in onDetach and overwritten by each
            // new click.
            EntriesClassPanel panel;

            @Override
            public void onClick(View v, Context context, TBButton button) {
                List<InsEntry> entries = new ArrayList<>();
                // The brush entry writes the chosen id into terrain.selectedBrushID, and
                // getSelected reads it back so the current brush shows as selected.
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

                // The popup is anchored below the clicked button and titled "Brush". Its only
                // entry is the brush picker built above.
                panel = PopupUtils.inflateAnchoredFloatingPanel(v, entries, "Brush", PopupUtils.AnchorSide.Below, new EntriesClassPanelCallbacks() {
                    @Override
                    public void onDetach(EntriesClassPanel detachedPanel) {
                        panel = null;
                    }

                    @Override
                    public void onValueChange(EntriesClassPanel changedPanel) {

                    }
                }, 0.3f, 0.6f, true, true, true);


            }
        }, TBButton.Connector.Disconnected, activity).setDefaultColor(R.color.editor3d_v2_semi_panel).setClickedColor(R.color.editor3d_v2_panel_tittle)
                .setWidth((int) activity.getResources().getDimension(R.dimen.view3d_button_width))
                .setHeight((int) activity.getResources().getDimension(R.dimen.view3d_button_height)));

        top.add(new TBSpace(Mathf.dpToPx(2, activity)));

        // Size slider whose range comes from the terrain's min/max helpers and whose value is
        // written straight to terrain.brushSize, the same size the focus button uses for its
        // camera distance.
        top.add(new TBButton(R.drawable.brush_size, new TBButtonListener() {
            @Override
            public void onClick(View v, Context context, TBButton button) {

                FloatSliderPanel.inflate(v, "Size", context, PopupUtils.AnchorSide.Below, new FloatSliderPanel.AbsListener() {
                    @Override
                    public float get() {
                        return terrain.brushSize;
                    }

                    @Override
                    public float getMin() {
                        return terrain.getBrushSizeMinSliderValue();
                    }

                    @Override
                    public float getMax() {
                        return terrain.getBrushSizeMaxSliderValue();
                    }

                    @Override
                    public void set(float value) {
                        terrain.brushSize = value;
                    }
                });
            }
        }, TBButton.Connector.Left, activity).setDefaultColor(R.color.editor3d_v2_semi_panel).setClickedColor(R.color.editor3d_v2_panel_tittle)
                .setWidth((int) activity.getResources().getDimension(R.dimen.view3d_button_width))
                .setHeight((int) activity.getResources().getDimension(R.dimen.view3d_button_height)));


        // One intensity value, raiseLowerIntensity, serves both raising and lowering. The lower
        // flag set by the left-bar toggles picks the direction.
        top.add(new TBButton(R.drawable.brush_intensity, new TBButtonListener() {
            @Override
            public void onClick(View v, Context context, TBButton button) {
                FloatSliderPanel.inflate(v, "Intensity", context, PopupUtils.AnchorSide.Below, new FloatSliderPanel.AbsListener() {
                    @Override
                    public float get() {
                        return terrain.raiseLowerIntensity;
                    }

                    @Override
                    public float getMin() {
                        return terrain.getBrushIntensityMinSliderValue();
                    }

                    @Override
                    public float getMax() {
                        return terrain.getBrushIntensityMaxSliderValue();
                    }

                    @Override
                    public void set(float value) {
                        terrain.raiseLowerIntensity = value;
                    }
                });
            }
        }, TBButton.Connector.Right, activity).setDefaultColor(R.color.editor3d_v2_semi_panel).setClickedColor(R.color.editor3d_v2_panel_tittle)
                .setWidth((int) activity.getResources().getDimension(R.dimen.view3d_button_width))
                .setHeight((int) activity.getResources().getDimension(R.dimen.view3d_button_height)));

    }

    @Override
    public void inflateLeftBarElements(List<TBElement> left, Activity activity, Panel3DView panel3DView) {
        super.inflateLeftBarElements(left, activity, panel3DView);

        left.add(new TBSpace(Mathf.dpToPx(2, activity)));
        // Touch mode turns painting off (allowBrush false) and resets lower. Like the other two
        // toggles, it acts only when checked and ignores unchecking.
        TBToggle touch = new TBToggle(R.drawable.touch, new TBToggleListener() {
            @Override
            public void onCheckedChange(boolean isChecked, View v, Context context, TBToggle toggle) {
                if (isChecked) {
                    terrain.allowBrush = false;
                    terrain.lower = false;
                    setTerrainAxis();
                }
            }
        }, TBButton.Connector.Top, activity);
        touch.setUncheckedColor(R.color.editor3d_v2_semi_panel).setCheckedColor(R.color.editor3d_v2_panel_tittle)
                .setWidth((int) activity.getResources().getDimension(R.dimen.view3d_button_width))
                .setHeight((int) activity.getResources().getDimension(R.dimen.view3d_button_height));

        // Raise mode turns painting on with lower false, then refreshes the brush axis.
        TBToggle up = new TBToggle(R.drawable.terrain_up_v2, new TBToggleListener() {
            @Override
            public void onCheckedChange(boolean isChecked, View v, Context context, TBToggle toggle) {
                if (isChecked) {
                    terrain.allowBrush = true;
                    terrain.lower = false;
                    setTerrainAxis();
                }
            }
        }, TBButton.Connector.Middle, activity);
        up.setUncheckedColor(R.color.editor3d_v2_semi_panel).setCheckedColor(R.color.editor3d_v2_panel_tittle)
                .setWidth((int) activity.getResources().getDimension(R.dimen.view3d_button_width))
                .setHeight((int) activity.getResources().getDimension(R.dimen.view3d_button_height));

        // Lower mode turns painting on with lower true, then refreshes the brush axis.
        TBToggle down = new TBToggle(R.drawable.terrain_down_v2, new TBToggleListener() {
            @Override
            public void onCheckedChange(boolean isChecked, View v, Context context, TBToggle toggle) {
                if (isChecked) {
                    terrain.allowBrush = true;
                    terrain.lower = true;
                    setTerrainAxis();
                }
            }
        }, TBButton.Connector.Bottom, activity);
        down.setUncheckedColor(R.color.editor3d_v2_semi_panel).setCheckedColor(R.color.editor3d_v2_panel_tittle)
                .setWidth((int) activity.getResources().getDimension(R.dimen.view3d_button_width))
                .setHeight((int) activity.getResources().getDimension(R.dimen.view3d_button_height));

        // The order in which elements are added fixes the indices used below: 0 is touch, 1 is
        // raise, 2 is lower.
        TBToggleGroup group = new TBToggleGroup(activity);
        group.addElement(touch);
        group.addElement(up);
        group.addElement(down);
        // The selection is cleared first and then derived from the terrain, so a rebuilt bar
        // reflects the terrain's current state rather than a default.
        group.setSelected(null);

        // Example: allowBrush true with lower true selects index 2 (lower), allowBrush true with
        // lower false selects 1 (raise), and allowBrush false selects 0 (touch) whatever lower
        // holds.
        if (terrain.allowBrush) {
            if (!terrain.lower)
                group.setSelected(1);
            else
                group.setSelected(2);
        } else
            group.setSelected(0);


        left.add(group);
        left.add(new TBButton(R.drawable.camera_foco, new TBButtonListener() {
            @Override
            public void onClick(View v, Context context, TBButton button) {
                // The ray trace and camera move run on the engine side, inside Engine.runOnEngine,
                // rather than in the click handler itself.
                Engine.runOnEngine(new JAVARuntime.Runnable() {
                    @Override
                    public void run() {

                        Laser laser = new Laser();

                        // The ray starts at the brush location at height maxHeight plus the
                        // terrain object's global Y and points straight down. The 2D
                        // brushLocation's y component is used as world Z.
                        LaserHit hit = laser.traceColliders(new Ray(new RayDirection(new Vector3(terrain.brushLocation.x,
                                terrain.maxHeight + terrain.gameObject.transform.getGlobalPositionY(), terrain.brushLocation.y), new Vector3(0, -1, 0))));

                        // On a hit, the view centers on the surface height under the brush. On a
                        // miss, it falls back to Y 0. The distance is 1.5 times the brush size, so
                        // a brush size of 10 gives 15.
                        if (hit != null) {
                            Panel3DView.centerViewForAllPanels(new Vector3(terrain.brushLocation.x, hit.point.y, terrain.brushLocation.y), terrain.brushSize * 1.5f);
                        } else {
                            Panel3DView.centerViewForAllPanels(new Vector3(terrain.brushLocation.x, 0, terrain.brushLocation.y), terrain.brushSize * 1.5f);
                        }
                    }
                });

            }
        }, activity).setDefaultColor(R.color.editor3d_v2_semi_panel).setClickedColor(R.color.editor3d_v2_panel_tittle)
                .setWidth((int) activity.getResources().getDimension(R.dimen.view3d_button_width))
                .setHeight((int) activity.getResources().getDimension(R.dimen.view3d_button_height)));
    }

    @Override
    public MousePicker.FilterListener getMousePickFilter() {
        // Picking blocks every object and is disabled below, so touches in this mode are not
        // turned into object selection.
        return MousePicker.BLOCK_ALL_FILTER;
    }

    @Override
    public boolean enableMousePicker() {
        return false;
    }

    @Override
    public String getTittle() {
        // Title text this mode reports through getTittle.
        return "Terrain Raise";
    }
}
