/*
 * Puts the 3D editor into a terrain leveling mode for one STerrain, handing viewport work to a
 * TerrainBrushAxis instead of the normal transform axis and object picking. Selecting the mode
 * disables the panel axis and marks the terrain's view mode as Level. engineUpdate then installs
 * the brush axis as the global custom axis while the terrain's game object is editor-selected and
 * removes it when it is not; onClose removes it too. The top bar has buttons whose popups write
 * brush ID, brush size, raise/lower intensity and level height straight into terrain fields. The
 * left bar has a two-way toggle for allowBrush and a button that frames the view on the brush. The
 * terrain reference and the lazily created axis are the state these paths share.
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

public class TerrainLevelViewMode extends ViewMode {

    /**
     * While true, engineUpdate skips its axis management until runOnActDelay passes 3 seconds of
     * unscaled time, after which both fields are reset.
     */
    private boolean runOnActCalled = false;
    /**
     * Seconds of unscaled time accumulated since the pause began; it only grows while
     * runOnActCalled is set.
     */
    private float runOnActDelay = 0;

    /**
     * The terrain this mode edits; every popup listener and the focus ray read and write its
     * public fields directly.
     */
    private final STerrain terrain;
    /**
     * Created lazily by setTerrainAxis. It is set back to null when the axis reports a change,
     * when the mode closes, or when the terrain loses editor selection while this axis is the
     * active one, so the next setTerrainAxis call builds a fresh one.
     */
    private TerrainBrushAxis terrainBrushAxis;

    /**
     * The terrain is fixed at construction, so one mode instance edits exactly one terrain.
     */
    public TerrainLevelViewMode(final STerrain terrain) {
        this.terrain = terrain;
    }

    @Override
    public void onSelected(final Activity activity, final Panel3DView panel3DView) {
        // Turns off the built-in axis so the brush axis installed later by engineUpdate is the
        // only axis acting on the viewport.
        panel3DView.setAxis(Panel3DView.AxisType.Disable, true, true);
        terrain.viewMode = STerrain.ViewModeSelected.Level;
    }

    @Override
    public void onClose(final Activity activity, final Panel3DView panel3DView) {
        // The global custom axis is cleared only when it is still this mode's axis, so an axis set
        // elsewhere in the meantime is left alone; the local reference is dropped in either case.
        if (terrainBrushAxis != null) {
            if (Editor3DGlobalConfigs.getCustomAxis() == terrainBrushAxis) {
                Editor3DGlobalConfigs.setCustomAxis(null);
            }
            terrainBrushAxis = null;
        }
    }

    @Override
    public void engineUpdate() {
        // Pause countdown on unscaled time. At 60 updates a second each adds about 0.0167, so the
        // flag clears after roughly 181 updates.
        if (runOnActCalled) {
            runOnActDelay += Time.getUnscaledDeltaTime();
            if (runOnActDelay > 3) {
                runOnActDelay = 0;
                runOnActCalled = false;
            }
        }

        // notGarbage is checked before isEditorSelected is read, so a discarded game object stops
        // all axis handling here.
        if (!runOnActCalled && ObjectUtils.notGarbage(terrain.gameObject)) {

            // Runs every update while the terrain is selected. After the first call setTerrainAxis
            // only rebinds the terrain and skips setCustomAxis when this axis is already active.
            if (terrain.gameObject.isEditorSelected()) {
                setTerrainAxis();
            } else if (terrainBrushAxis != null) {
                if (Editor3DGlobalConfigs.getCustomAxis() == terrainBrushAxis) {
                    Editor3DGlobalConfigs.setCustomAxis(null);
                    terrainBrushAxis = null;
                }
            }

        }
    }

    /**
     * Ensures a brush axis exists for this terrain and is the editor's global custom axis. It is
     * called from engineUpdate each frame while the terrain is selected, and from both left-bar
     * toggles so a tool change takes effect without waiting for the next update.
     */
    private void setTerrainAxis() {
        if (terrainBrushAxis == null) {
            terrainBrushAxis = new TerrainBrushAxis(terrain, new AxisTopBarListener() {
                @Override
                public void onAxisChange() {
                    // Forgetting the axis when it switches away makes the next setTerrainAxis call
                    // construct a new TerrainBrushAxis rather than reinstall the old one.
                    terrainBrushAxis = null;
                }

                @Override
                public void onDetach() {

                }
            });
        }
        // Reassigned on every call so the axis stays bound to this mode's terrain even if its
        // field was changed after construction.
        terrainBrushAxis.terrain = terrain;

        // Because the comparison is by reference, setCustomAxis runs only when another axis, or
        // none, is active, not once per frame.
        if (Editor3DGlobalConfigs.getCustomAxis() == null || Editor3DGlobalConfigs.getCustomAxis() != terrainBrushAxis) {
            Editor3DGlobalConfigs.setCustomAxis(terrainBrushAxis);
        }
    }

    @Override
    public void inflateTopBarElements(final List<TBElement> elements, final Activity activity, final Panel3DView panel3DView) {
        // The base class adds its shared elements first; the terrain controls are appended after
        // them, separated by 2 dp spacers.
        super.inflateTopBarElements(elements, activity, panel3DView);


        elements.add(new TBSpace(Mathf.dpToPx(2, activity)));


        //Brush
        elements.add(
                new TBButton(R.drawable.brush, new TBButtonListener() {

                    // Holds the brush popup while it is open. Each click replaces it with the
                    // newly inflated panel, and the detach callback clears it.
                    EntriesClassPanel panel;

                    @Override
                    public void onClick(final View anchor, final Context context, final TBButton button) {
                        final List<InsEntry> entries = new ArrayList<>();
                        // The brush picker reads and writes terrain.selectedBrushID through this
                        // listener, so the choice lands on the terrain as soon as it is made.
                        entries.add(EntryUtils.createBrushEntry(context, null, new BrushListener() {
                            @Override
                            public void onSelected(int brushID) {
                                terrain.selectedBrushID = brushID;
                            }

                            @Override
                            public int getSelected() {
                                return terrain.selectedBrushID;
                            }
                        }));

                        // Floating panel anchored below the button, titled Brush, listing the
                        // single brush entry. Its value-change callback is empty because the
                        // listener above already writes the choice into the terrain.
                        panel = PopupUtils.inflateAnchoredFloatingPanel(anchor, entries, "Brush", PopupUtils.AnchorSide.Below, new EntriesClassPanelCallbacks() {
                            @Override
                            public void onDetach(EntriesClassPanel entriesClassPanel) {
                                panel = null;
                            }

                            @Override
                            public void onValueChange(EntriesClassPanel entriesClassPanel) {

                            }
                        }, 0.3f, 0.6f, true, true, true);
                    }
                }, TBButton.Connector.Disconnected, activity)
                        .setDefaultColor(R.color.editor3d_v2_semi_panel)
                        .setClickedColor(R.color.editor3d_v2_panel_tittle)
                        .setWidth((int) activity.getResources().getDimension(R.dimen.view3d_button_width))
                        .setHeight((int) activity.getResources().getDimension(R.dimen.view3d_button_height))

        );


        // The next three slider buttons use the Left, Middle and Right connectors in that order,
        // while the brush button above is Disconnected.
        elements.add(new TBSpace(Mathf.dpToPx(2, activity)));
        //Size
        elements.add(
                new TBButton(R.drawable.brush_size, new TBButtonListener() {
                    @Override
                    public void onClick(final View anchor, final Context context, final TBButton button) {
                        // Each slider popup reads its current value and bounds from the terrain
                        // when opened and writes new values back through set. No clamping is done
                        // here, so the range comes only from the terrain's min and max getters.
                        FloatSliderPanel.inflate(anchor, "Size", context,
                                PopupUtils.AnchorSide.Below,
                                new FloatSliderPanel.AbsListener() {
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
                                    public void set(final float value) {
                                        terrain.brushSize = value;

                                    }
                                }
                        );
                    }
                }, TBButton.Connector.Left, activity)
                        .setDefaultColor(R.color.editor3d_v2_semi_panel)
                        .setClickedColor(R.color.editor3d_v2_panel_tittle)
                        .setWidth((int) activity.getResources().getDimension(R.dimen.view3d_button_width))
                        .setHeight((int) activity.getResources().getDimension(R.dimen.view3d_button_height))
        );

        //Intensity
        elements.add(
                new TBButton(R.drawable.brush_intensity, new TBButtonListener() {
                    @Override
                    public void onClick(final View anchor, final Context context, final TBButton button) {
                        FloatSliderPanel.inflate(anchor, "Intensity", context,
                                PopupUtils.AnchorSide.Below,
                                new FloatSliderPanel.AbsListener() {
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
                                    public void set(final float value) {
                                        terrain.raiseLowerIntensity = value;
                                    }
                                }
                        );
                    }
                }, TBButton.Connector.Middle, activity)
                        .setDefaultColor(R.color.editor3d_v2_semi_panel)
                        .setClickedColor(R.color.editor3d_v2_panel_tittle)
                        .setWidth((int) activity.getResources().getDimension(R.dimen.view3d_button_width))
                        .setHeight((int) activity.getResources().getDimension(R.dimen.view3d_button_height))
        );


        //Leveling Height
        elements.add(
                new TBButton(R.drawable.terrain_flatter, new TBButtonListener() {
                    @Override
                    public void onClick(final View anchor, final Context context, final TBButton button) {
                        FloatSliderPanel.inflate(anchor, "Height", context,
                                PopupUtils.AnchorSide.Below,
                                new FloatSliderPanel.AbsListener() {
                                    @Override
                                    public float get() {
                                        return terrain.levelHeight;
                                    }

                                    @Override
                                    public float getMin() {
                                        return terrain.getLevelHeightMinSliderValue();
                                    }

                                    @Override
                                    public float getMax() {
                                        return terrain.getLevelHeightMaxSliderValue();
                                    }

                                    @Override
                                    public void set(final float value) {
                                        terrain.levelHeight = value;
                                    }
                                }
                        );
                    }
                }, TBButton.Connector.Right, activity)
                        .setDefaultColor(R.color.editor3d_v2_semi_panel)
                        .setClickedColor(R.color.editor3d_v2_panel_tittle)
                        .setWidth((int) activity.getResources().getDimension(R.dimen.view3d_button_width))
                        .setHeight((int) activity.getResources().getDimension(R.dimen.view3d_button_height))
        );


    }

    @Override
    public void inflateLeftBarElements(final List<TBElement> buttons, final Activity activity, final Panel3DView panel3DView) {
        super.inflateLeftBarElements(buttons, activity, panel3DView);

        buttons.add(new TBSpace(Mathf.dpToPx(2, activity)));

        // The touch toggle turns the brush off and clears lower, then calls setTerrainAxis so the
        // axis is reinstalled at once.
        final TBToggle toggle1 = new TBToggle(R.drawable.touch, new TBToggleListener() {
            @Override
            public void onCheckedChange(final boolean checked, final View anchor, final Context context, final TBToggle tbToggle) {
                if (checked) {
                    terrain.allowBrush = false;
                    terrain.lower = false;
                    setTerrainAxis();
                }
            }
        }, TBButton.Connector.Top, activity);
        toggle1.setUncheckedColor(R.color.editor3d_v2_semi_panel)
                .setCheckedColor(R.color.editor3d_v2_panel_tittle)
                .setWidth((int) activity.getResources().getDimension(R.dimen.view3d_button_width))
                .setHeight((int) activity.getResources().getDimension(R.dimen.view3d_button_height));

        // The smoothing toggle only sets allowBrush; lower keeps whatever value it had.
        final TBToggle toggle2 = new TBToggle(R.drawable.terrain_smooth_v2, new TBToggleListener() {
            @Override
            public void onCheckedChange(final boolean checked, final View anchor, final Context context, final TBToggle tbToggle) {
                if (checked) {
                    terrain.allowBrush = true;
                    setTerrainAxis();
                }
            }
        }, TBButton.Connector.Middle, activity);
        toggle2.setUncheckedColor(R.color.editor3d_v2_semi_panel)
                .setCheckedColor(R.color.editor3d_v2_panel_tittle)
                .setWidth((int) activity.getResources().getDimension(R.dimen.view3d_button_width))
                .setHeight((int) activity.getResources().getDimension(R.dimen.view3d_button_height));

        TBToggleGroup group = new TBToggleGroup(activity);
        group.addElement(toggle1);
        group.addElement(toggle2);
        // The group is cleared first, then the toggle matching the terrain's current allowBrush is
        // selected by index: 1 is toggle2 (brush on) and 0 is toggle1 (brush off). For example, a
        // terrain with allowBrush true opens with the second toggle highlighted.
        group.setSelected(null);

        if (terrain.allowBrush) {
            group.setSelected(1);
        } else {
            group.setSelected(0);
        }

        buttons.add(group);

        // Focus button: centers every 3D panel on the point under the brush.
        buttons.add(new TBButton(R.drawable.camera_foco, new TBButtonListener() {
            @Override
            public void onClick(View anchor, Context context, TBButton tbButton) {
                // Deferred through Engine.runOnEngine, so the collider trace and the camera move
                // happen on the engine side rather than inside the click handler.
                Engine.runOnEngine(new JAVARuntime.Runnable() {
                    @Override
                    public void run() {
                        Vector3 dir = new Vector3(0, -1, 0);

                        // The ray starts at the terrain's maxHeight offset by its global Y and
                        // points straight down. brushLocation is 2D, and its y is used as world z.
                        // For example, brushLocation (10, 4), maxHeight 50 and terrain Y 2 give an
                        // origin of (10, 52, 4).
                        Ray ray = new Ray(
                                new RayDirection(
                                        new Vector3(terrain.brushLocation.x, (terrain.maxHeight + terrain.gameObject.transform.getGlobalPositionY()), terrain.brushLocation.y),
                                        dir
                                )
                        );

                        LaserHit laserHit = new Laser().traceColliders(ray);

                        if (laserHit != null) {
                            // Centers on the brush at the hit height, with a distance of 1.5 times
                            // the brush size. For example, brushSize 8 gives 12, and a hit at y
                            // 7.5 gives the target (10, 7.5, 4).
                            Panel3DView.centerViewForAllPanels(
                                    new Vector3(terrain.brushLocation.x, laserHit.point.y, terrain.brushLocation.y),
                                    terrain.brushSize * 1.5f
                            );
                        } else {
                            // With no hit the view still centers on the brush's x and z, at height
                            // 0.
                            Panel3DView.centerViewForAllPanels(
                                    new Vector3(terrain.brushLocation.x, 0, terrain.brushLocation.y),
                                    terrain.brushSize * 1.5f
                            );
                        }
                    }
                });
            }
        }, activity)
                .setDefaultColor(R.color.editor3d_v2_semi_panel)
                .setClickedColor(R.color.editor3d_v2_panel_tittle)
                .setWidth((int) activity.getResources().getDimension(R.dimen.view3d_button_width))
                .setHeight((int) activity.getResources().getDimension(R.dimen.view3d_button_height)));
    }

    /**
     * Together with enableMousePicker returning false, this keeps viewport touches from picking
     * objects while this mode is active.
     */
    @Override
    public MousePicker.FilterListener getMousePickFilter() {
        return MousePicker.BLOCK_ALL_FILTER;
    }

    @Override
    public boolean enableMousePicker() {
        return false;
    }

    @Override
    public String getTittle() {
        return "Terrain Level";
    }
}
