/*
 * Provides the 3D editor's view mode for smoothing an STerrain. Selecting the mode disables the
 * panel's normal axis and tags the terrain with the Smooth mode. Each engine update then installs
 * a TerrainBrushAxis as the global custom axis while the terrain's game object is editor-selected,
 * and removes it when the object is deselected. The top bar and left bar controls write brush
 * choice, size, intensity and brush on/off straight into public terrain fields. The lazily created
 * terrainBrushAxis is shared by all of these paths, and any of them may clear it so a fresh axis
 * is built later.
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

public class TerrainSmoothViewMode extends ViewMode {
    /**
     * The terrain being edited; every control in this mode reads from and writes to its fields
     * directly.
     */
    private final STerrain terrain;
    /**
     * While true, engineUpdate skips installing or removing the brush axis until runOnActDelay
     * passes 3.
     */
    private boolean runOnActCalled = false;
    /**
     * Accumulated unscaled time since runOnActCalled was set, reset to 0 once it exceeds 3.
     */
    private float runOnActDelay = 0;
    /**
     * Created on demand by setTerrainAxis and set back to null whenever it is dropped, so null
     * means a new axis must be built.
     */
    private TerrainBrushAxis terrainBrushAxis;

    public TerrainSmoothViewMode(STerrain terrain) {
        this.terrain = terrain;
    }

    @Override
    public void onSelected(Activity fatherActivity, Panel3DView fatherPanel) {
        // Switches the panel's built-in axis to Disable, so the only axis in play is the brush
        // axis that engineUpdate installs as a custom axis.
        fatherPanel.setAxis(Panel3DView.AxisType.Disable, true, true);
        // Records on the terrain that smoothing is the active mode.
        terrain.viewMode = STerrain.ViewModeSelected.Smooth;
    }

    @Override
    public void onClose(Activity fatherActivity, Panel3DView fatherPanel) {
        if (terrainBrushAxis != null) {
            // Clears the global custom axis only if it is still this mode's brush axis, so an axis
            // installed by something else is left in place.
            if (Editor3DGlobalConfigs.getCustomAxis() == terrainBrushAxis)
                Editor3DGlobalConfigs.setCustomAxis(null);
            // Always dropped, so reopening the mode builds a new axis.
            terrainBrushAxis = null;
        }
    }

    @Override
    public void engineUpdate() {
        if (runOnActCalled) {
            // Example: at about 16 ms per frame, roughly 188 updates pass before the sum exceeds 3
            // and axis handling resumes.
            runOnActDelay += Time.getUnscaledDeltaTime();
            if (runOnActDelay > 3) {
                runOnActDelay = 0;
                runOnActCalled = false;
            }
        }
        // The garbage check comes first because terrain.gameObject is dereferenced just below.
        if (!runOnActCalled && ObjectUtils.notGarbage(terrain.gameObject)) {
            if (terrain.gameObject.isEditorSelected()) {
                // Called every update while the object is selected; setTerrainAxis only swaps the
                // global axis when it differs, so repeated calls are cheap.
                setTerrainAxis();
            } else if (terrainBrushAxis != null && Editor3DGlobalConfigs.getCustomAxis() == terrainBrushAxis) {
                Editor3DGlobalConfigs.setCustomAxis(null);
                terrainBrushAxis = null;
            }
        }
    }

    private void setTerrainAxis() {
        // The axis is created once and reused; its onAxisChange callback nulls the field, so the
        // next call after an axis change builds a replacement.
        if (terrainBrushAxis == null) {
            terrainBrushAxis = new TerrainBrushAxis(terrain, new AxisTopBarListener() {
                @Override
                public void onAxisChange() {
                    terrainBrushAxis = null;
                }

                @Override
                public void onDetach() {

                }
            });
        }
        // Rebinds the terrain on every call, including for an axis that already exists.
        terrainBrushAxis.terrain = terrain;
        // Installs the axis only when the global slot holds nothing or something else, so the same
        // axis is not set again each frame.
        if (Editor3DGlobalConfigs.getCustomAxis() == null || Editor3DGlobalConfigs.getCustomAxis() != terrainBrushAxis)
            Editor3DGlobalConfigs.setCustomAxis(terrainBrushAxis);
    }

    @Override
    public void inflateTopBarElements(final List<TBElement> elements, final Activity fatherActivity, Panel3DView fatherPanel) {
        // The base elements go in first, so this mode's buttons follow them in the bar.
        super.inflateTopBarElements(elements, fatherActivity, fatherPanel);
        elements.add(new TBSpace(Mathf.dpToPx(2, fatherActivity)));
        elements.add(
                new TBButton(R.drawable.brush, new TBButtonListener() {
                    // Holds the open brush popup and is cleared by its onDetach callback.
                    EntriesClassPanel panel;

                    @Override
                    public void onClick(View v, Context context, TBButton button) {
                        List<InsEntry> listE = new ArrayList<>();
                        // The brush entry has no getter of its own; it reads and writes
                        // terrain.selectedBrushID through this listener.
                        listE.add(EntryUtils.createBrushEntry(context, null, new BrushListener() {
                            @Override
                            public void onSelected(int id) {
                                terrain.selectedBrushID = id;
                            }

                            @Override
                            public int getSelected() {
                                return terrain.selectedBrushID;
                            }
                        }));
                        // Opens a floating "Brush" panel anchored below the tapped button, listing
                        // the single brush entry.
                        panel = PopupUtils.inflateAnchoredFloatingPanel(v, listE, "Brush", PopupUtils.AnchorSide.Below, new EntriesClassPanelCallbacks() {
                            @Override
                            public void onValueChange(EntriesClassPanel entriesClassPanel) {

                            }

                            @Override
                            public void onDetach(EntriesClassPanel entriesClassPanel) {
                                panel = null;
                            }
                        }, .3f, .6f, true, true, true);
                    }
                }, TBButton.Connector.Disconnected, fatherActivity)
                        .setDefaultColor(R.color.editor3d_v2_semi_panel)
                        .setClickedColor(R.color.editor3d_v2_panel_tittle)
                        .setWidth((int) fatherActivity.getResources().getDimension(R.dimen.view3d_button_width))
                        .setHeight((int) fatherActivity.getResources().getDimension(R.dimen.view3d_button_height))
        );
        elements.add(new TBSpace(Mathf.dpToPx(2, fatherActivity)));
        // The min and max are asked from the terrain when the slider opens, so the range can
        // follow the terrain's own settings.
        elements.add(new TBButton(R.drawable.brush_size, new TBButtonListener() {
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
                    public void set(float v) {
                        terrain.brushSize = v;
                    }
                });
            }
        }, TBButton.Connector.Left, fatherActivity)
                .setDefaultColor(R.color.editor3d_v2_semi_panel)
                .setClickedColor(R.color.editor3d_v2_panel_tittle)
                .setWidth((int) fatherActivity.getResources().getDimension(R.dimen.view3d_button_width))
                .setHeight((int) fatherActivity.getResources().getDimension(R.dimen.view3d_button_height)));
        // The smoothing strength slider stores its value in terrain.raiseLowerIntensity, with
        // bounds taken from the terrain's brush intensity limits.
        elements.add(new TBButton(R.drawable.brush_intensity, new TBButtonListener() {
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
                    public void set(float v) {
                        terrain.raiseLowerIntensity = v;
                    }
                });
            }
        }, TBButton.Connector.Right, fatherActivity)
                .setDefaultColor(R.color.editor3d_v2_semi_panel)
                .setClickedColor(R.color.editor3d_v2_panel_tittle)
                .setWidth((int) fatherActivity.getResources().getDimension(R.dimen.view3d_button_width))
                .setHeight((int) fatherActivity.getResources().getDimension(R.dimen.view3d_button_height)));
    }

    @Override
    public void inflateLeftBarElements(List<TBElement> elements, final Activity fatherActivity, final Panel3DView fatherPanel) {
        super.inflateLeftBarElements(elements, fatherActivity, fatherPanel);
        elements.add(new TBSpace(Mathf.dpToPx(2, fatherActivity)));

        // The touch toggle turns the brush off and clears terrain.lower, but still reinstalls the
        // brush axis.
        TBToggle tbToggle1 = new TBToggle(R.drawable.touch, new TBToggleListener() {
            @Override
            public void onCheckedChange(boolean isChecked, View v, Context context, TBToggle button) {
                if (isChecked) {
                    // Turning the brush off here lets the view be touched without the terrain
                    // being smoothed.
                    terrain.allowBrush = false;
                    terrain.lower = false;
                    setTerrainAxis();
                }
            }
        }, TBButton.Connector.Top, fatherActivity);
        tbToggle1.setUncheckedColor(R.color.editor3d_v2_semi_panel)
                .setCheckedColor(R.color.editor3d_v2_panel_tittle)
                .setWidth((int) fatherActivity.getResources().getDimension(R.dimen.view3d_button_width))
                .setHeight((int) fatherActivity.getResources().getDimension(R.dimen.view3d_button_height));

        // The smoothing toggle turns the brush on and reinstalls the brush axis.
        TBToggle tbToggle2 = new TBToggle(R.drawable.terrain_smooth_v2, new TBToggleListener() {
            @Override
            public void onCheckedChange(boolean isChecked, View v, Context context, TBToggle button) {
                if (isChecked) {
                    terrain.allowBrush = true;
                    setTerrainAxis();
                }
            }
        }, TBButton.Connector.Middle, fatherActivity);
        tbToggle2.setUncheckedColor(R.color.editor3d_v2_semi_panel)
                .setCheckedColor(R.color.editor3d_v2_panel_tittle)
                .setWidth((int) fatherActivity.getResources().getDimension(R.dimen.view3d_button_width))
                .setHeight((int) fatherActivity.getResources().getDimension(R.dimen.view3d_button_height));

        // The group holds both toggles as one group, with the touch toggle at index 0 and the
        // smoothing toggle at index 1.
        TBToggleGroup tbToggleGroup = new TBToggleGroup(fatherActivity);
        tbToggleGroup.addElement(tbToggle1);
        tbToggleGroup.addElement(tbToggle2);
        // Clears any selection first, then picks the toggle that matches terrain.allowBrush, so
        // the bar opens showing the current state.
        tbToggleGroup.setSelected(null);
        if (terrain.allowBrush) {
            tbToggleGroup.setSelected(1);
        } else {
            tbToggleGroup.setSelected(0);
        }

        elements.add(tbToggleGroup);

        elements.add(new TBButton(R.drawable.camera_foco,
                new TBButtonListener() {
                    @Override
                    public void onClick(View v, Context context, TBButton button) {
                        // The ray cast and the view change are done inside Engine.runOnEngine.
                        Engine.runOnEngine(new JAVARuntime.Runnable() {
                            @Override
                            public void run() {
                                Laser laser = new Laser();
                                // Casts straight down from above the terrain's top; brushLocation
                                // is 2D, with its y used as world z. Example: maxHeight 50 and
                                // object Y 10 start the ray at height 60.
                                LaserHit hit = laser.traceColliders(new Ray(
                                        new RayDirection(
                                                new Vector3(terrain.brushLocation.x, terrain.maxHeight + terrain.gameObject.transform.getGlobalPositionY(), terrain.brushLocation.y),
                                                new Vector3(0, -1, 0)
                                        )
                                ));
                                // If the ray hits a collider, the view centers at the hit height;
                                // otherwise it falls back to height 0. The second argument is
                                // brushSize*1.5, for example 10 gives 15.
                                if (hit != null)
                                    Panel3DView.centerViewForAllPanels(new Vector3(terrain.brushLocation.x, hit.point.y, terrain.brushLocation.y), terrain.brushSize*1.5f);
                                else
                                    Panel3DView.centerViewForAllPanels(new Vector3(terrain.brushLocation.x, 0, terrain.brushLocation.y),  terrain.brushSize*1.5f);
                            }
                        });
                    }
                }, fatherActivity)
                .setDefaultColor(R.color.editor3d_v2_semi_panel)
                .setClickedColor(R.color.editor3d_v2_panel_tittle)
                .setWidth((int) fatherActivity.getResources().getDimension(R.dimen.view3d_button_width))
                .setHeight((int) fatherActivity.getResources().getDimension(R.dimen.view3d_button_height))
        );
    }

    @Override
    public MousePicker.FilterListener getMousePickFilter() {
        // Rejects every pick, in line with the mouse picker being disabled below.
        return MousePicker.BLOCK_ALL_FILTER;
    }

    @Override
    public boolean enableMousePicker() {
        // The mouse picker is turned off while this mode is active.
        return false;
    }

    @Override
    public String getTittle() {
        // Label shown for this mode.
        return "Terrain Smooth";
    }
}
