/*
 * Fills the 3D viewer's top, left and bottom toolbars for this view mode and wires each control to
 * the viewer, the current selection or the loaded world. The top bar gets camera centring, a focus
 * lock, a duplicate-selection button and a deselect toggle. The left bar gets a toggle group that
 * switches between no axis and the position axis, and the bottom bar gets the delete button from
 * ViewUtils. Each override first lets ViewMode add its own elements, so these controls come after
 * them. Every handler requests an editor interstitial ad; the axis toggles do so only when
 * switched on.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.ArmatureEditor;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.valrerix.enginestable.Activities.Editor.InterfaceComponents.TBButton;
import com.valrerix.enginestable.Activities.Editor.InterfaceComponents.TBButtonListener;
import com.valrerix.enginestable.Activities.Editor.InterfaceComponents.TBElement;
import com.valrerix.enginestable.Activities.Editor.InterfaceComponents.TBSpace;
import com.valrerix.enginestable.Activities.Editor.InterfaceComponents.TBToggle;
import com.valrerix.enginestable.Activities.Editor.InterfaceComponents.TBToggleGroup;
import com.valrerix.enginestable.Activities.Editor.InterfaceComponents.TBToggleListener;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Modes.Utils.ViewUtils;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Modes.ViewMode;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Panel3DView;
import com.valrerix.enginestable.Core.Components.Ads.Admob.AdmobAds;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.ObjectUtils;
import com.valrerix.enginestable.Engines.Engine.World.Instantiates.InstantiateDic;
import com.valrerix.enginestable.Engines.Engine.World.WorldController;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;
import com.valrerix.enginestable.R;

import java.util.List;

public class ArmatureEditorMode extends ViewMode {

    /**
     * Elements are appended in display order: two pairs of controls, each built with a Left then a
     * Right connector and each followed by a 2 dp spacer; every control takes the shared view3d
     * button width and height.
     */
    @Override
    public void inflateTopBarElements(List<TBElement> array, Activity activity, Panel3DView panel3DView) {
        super.inflateTopBarElements(array, activity, panel3DView);

        array.add(new TBButton(R.drawable.camera_zoom, new TBButtonListener() {
            @Override
            public void onClick(View view, Context context, TBButton button) {
                // Re-centres the viewer's camera; the button keeps no state of its own.
                panel3DView.centerCameraView();

                //Ads
                AdmobAds.wantEditorInterstitial();
            }
        }, TBButton.Connector.Left, activity)
                .setDefaultColor(R.color.editor3d_v2_semi_panel)
                .setClickedColor(R.color.editor3d_v2_panel_tittle)
                .setWidth((int) activity.getResources().getDimension(R.dimen.view3d_button_width))
                .setHeight((int) activity.getResources().getDimension(R.dimen.view3d_button_height)));

        array.add(new TBToggle(R.drawable.camera_lock_focus, new TBToggleListener() {
            @Override
            public void onCheckedChange(boolean b, View view, Context context, TBToggle button) {
                // The checked state is read from this same field when the toggle is built, so
                // rebuilding the bar keeps the current lock setting.
                panel3DView.lockFocus = b;

                //Ads
                AdmobAds.wantEditorInterstitial();
            }
        }, TBButton.Connector.Right, activity).setChecked(panel3DView.lockFocus)
                .setUncheckedColor(R.color.editor3d_v2_semi_panel)
                .setCheckedColor(R.color.editor3d_v2_panel_tittle)
                .setWidth((int) activity.getResources().getDimension(R.dimen.view3d_button_width))
                .setHeight((int) activity.getResources().getDimension(R.dimen.view3d_button_height)));

        array.add(new TBSpace(Mathf.dpToPx(2, activity)));
        array.add(new TBButton(R.drawable.paste, new TBButtonListener() {
            @Override
            public void onClick(View view, Context context, TBButton button) {
                //Ads
                AdmobAds.wantEditorInterstitial();

                // Acts only when a selected object exists and passes notGarbage; otherwise the
                // click does nothing beyond the ad request.
                if (ObjectUtils.notGarbage(Core.editor.inspectorConfig.selectedGameObject)) {
                    GameObject clone = null;
                    try {
                        // A failing clone is logged and leaves clone null, which the else branch
                        // reports with a toast.
                        clone = Core.editor.inspectorConfig.selectedGameObject.clone();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (clone != null) {
                        // The clone's own parent link is cleared, and the original's parent goes
                        // into the InstantiateDic instead, so the copy is queued in toInstantiate
                        // rather than added to the world at once.
                        clone.parent = null;
                        WorldController.loadedWorld.toInstantiate.add(new InstantiateDic(clone, Core.editor.inspectorConfig.selectedGameObject.parent));
                        // Selection moves to the new copy as soon as it is queued.
                        Core.eventListeners.selectGameObject(clone);
                    } else {
                        if (context != null) {
                            // The toast is guarded against both exceptions and errors, so a
                            // failure to show it is only logged.
                            try {
                                Toast.makeText(context, "Something went wrong :(", Toast.LENGTH_SHORT).show();
                            } catch (Exception | Error e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }, TBButton.Connector.Left, activity).setDefaultColor(R.color.editor3d_v2_semi_panel)
                .setClickedColor(R.color.editor3d_v2_panel_tittle)
                .setWidth((int) activity.getResources().getDimension(R.dimen.view3d_button_width))
                .setHeight((int) activity.getResources().getDimension(R.dimen.view3d_button_height)));

        array.add(new TBToggle(R.drawable.unselect, new TBToggleListener() {
            @Override
            public void onCheckedChange(boolean b, View view, Context context, TBToggle button) {
                // Clears the selection on every state change, whether the toggle turns checked or
                // unchecked.
                Core.eventListeners.selectGameObject(null);

                //Ads
                AdmobAds.wantEditorInterstitial();
            }
        }, TBButton.Connector.Right, activity)
                .setUncheckedColor(R.color.editor3d_v2_semi_panel)
                .setCheckedColor(R.color.editor3d_v2_panel_tittle)
                .setWidth((int) activity.getResources().getDimension(R.dimen.view3d_button_width))
                .setHeight((int) activity.getResources().getDimension(R.dimen.view3d_button_height)));
        array.add(new TBSpace(Mathf.dpToPx(2, activity)));

    }

    @Override
    public void inflateLeftBarElements(List<TBElement> array, Activity activity, Panel3DView panel3DView) {
        super.inflateLeftBarElements(array, activity, panel3DView);
        array.add(new TBSpace(Mathf.dpToPx(2, activity)));

        // The axis toggles follow a 2 dp spacer placed after the base mode's left-bar elements.
        createEditorAxis(array, activity, panel3DView);
    }

    /**
     * Builds the axis group. Each listener ignores b == false, so only the toggle that is switched
     * on changes the viewer's axis.
     */
    private void createEditorAxis(final List<TBElement> array, final Activity activity, final Panel3DView panel3DView) {
        TBToggle off = new TBToggle(R.drawable.axis_disabled, new TBToggleListener() {
            @Override
            public void onCheckedChange(boolean b, View view, Context context, TBToggle toggle) {
                if (b) {
                    panel3DView.setAxis(Panel3DView.AxisType.Disable, false, true);
                    AdmobAds.wantEditorInterstitial();
                }
            }
        }, TBButton.Connector.Top, activity);
        off.setUncheckedColor(R.color.editor3d_v2_semi_panel)
                .setCheckedColor(R.color.editor3d_v2_panel_tittle)
                .setWidth((int) activity.getResources().getDimension(R.dimen.view3d_button_width))
                .setHeight((int) activity.getResources().getDimension(R.dimen.view3d_button_height));

        TBToggle position = new TBToggle(R.drawable.axis_position, new TBToggleListener() {
            @Override
            public void onCheckedChange(boolean b, View view, Context context, TBToggle toggle) {
                if (b) {
                    panel3DView.setAxis(Panel3DView.AxisType.Position, false, true);
                    AdmobAds.wantEditorInterstitial();
                }
            }
        }, TBButton.Connector.Bottom, activity);
        position.setUncheckedColor(R.color.editor3d_v2_semi_panel)
                .setCheckedColor(R.color.editor3d_v2_panel_tittle)
                .setWidth((int) activity.getResources().getDimension(R.dimen.view3d_button_width))
                .setHeight((int) activity.getResources().getDimension(R.dimen.view3d_button_height));


        TBToggleGroup group = new TBToggleGroup(activity);
        // Turns off the group's automatic spacing; the 2 dp TBSpace added between the two toggles
        // sets the gap instead.
        group.setSpaceBetweenElements(false);
        group.addElement(off);
        group.addElement(new TBSpace(Mathf.dpToPx(2, activity)));
        group.addElement(position);
        // Position is preselected and the viewer's axis is set to Position directly, so the view
        // matches the highlighted toggle each time the bar is built.
        group.setSelected(position);
        panel3DView.setAxis(Panel3DView.AxisType.Position, false, true);


        array.add(group);
    }

    @Override
    public void inflateBottomBarElements(List<TBElement> array, Activity activity, Panel3DView panel3DView) {
        super.inflateBottomBarElements(array, activity, panel3DView);
        // The delete button comes after the base mode's bottom-bar elements.
        ViewUtils.inflateDeleteButton(array, activity);
    }

    @Override
    public String getTittle() {
        return "Object Mode";
    }
}
