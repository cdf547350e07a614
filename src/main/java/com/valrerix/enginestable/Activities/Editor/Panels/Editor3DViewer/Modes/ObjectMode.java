/*
 * Builds the toolbars of the 3D viewer's object editing mode. Each inflate method is handed a list
 * and appends TB elements in display order, using the base class colours and the view3d button
 * dimensions. The top bar carries camera centring, a focus lock toggle mirroring
 * panel3DView.lockFocus, and duplicate and deselect controls; the left bar carries a toggle group
 * choosing the gizmo axis type; the bottom bar adds the shared delete button. Handlers act on
 * shared editor state through Core.editor, Core.eventListeners, WorldController.loadedWorld and
 * the panel, and each one also calls AdmobAds.wantEditorInterstitial.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Modes;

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

public class ObjectMode extends ViewMode {

    @Override
    public String getTittle() {
        return "Object Mode";
    }

    @Override
    public void inflateTopBarElements(List<TBElement> list, Activity activity, Panel3DView panel3DView) {
        super.inflateTopBarElements(list, activity, panel3DView);

        list.add(new TBSpace(Mathf.dpToPx(MICRO_SPACE_DP, activity)));

        // Centres the camera through the panel when tapped; this button uses Connector.Left and
        // the focus toggle after it uses Connector.Right.
        list.add(new TBButton(R.drawable.camera_zoom, new TBButtonListener() {
            @Override
            public void onClick(View v, Context context, TBButton button) {
                panel3DView.centerCameraView();
                AdmobAds.wantEditorInterstitial();
            }
        }, TBButton.Connector.Left, activity)
                .setDefaultColor(BUTTONS_COLOR)
                .setClickedColor(PRESSED_BUTTONS_COLOR)
                .setWidth((int) activity.getResources().getDimension(R.dimen.view3d_button_width))
                .setHeight((int) activity.getResources().getDimension(R.dimen.view3d_button_height))
        );
        // Starts checked from the panel's current lockFocus, so the toggle matches that state each
        // time the bar is rebuilt, and writes every change straight back to that field.
        list.add(new TBToggle(R.drawable.camera_lock_focus, new TBToggleListener() {
            @Override
            public void onCheckedChange(boolean isChecked, View v, Context context, TBToggle toggle) {
                panel3DView.lockFocus = isChecked;
                AdmobAds.wantEditorInterstitial();
            }
        }, TBButton.Connector.Right, activity)
                .setChecked(panel3DView.lockFocus)
                .setUncheckedColor(BUTTONS_COLOR)
                .setCheckedColor(PRESSED_BUTTONS_COLOR)
                .setWidth((int) activity.getResources().getDimension(R.dimen.view3d_button_width))
                .setHeight((int) activity.getResources().getDimension(R.dimen.view3d_button_height))
        );
        list.add(new TBSpace(Mathf.dpToPx(MICRO_SPACE_DP, activity)));
        // Duplicates the selected object: the clone is not inserted immediately but queued on the
        // loaded world's toInstantiate list, then selected in place of the original.
        list.add(new TBButton(R.drawable.paste, new TBButtonListener() {
            @Override
            public void onClick(View v, Context context, TBButton button) {
                AdmobAds.wantEditorInterstitial();
                // When ObjectUtils.notGarbage rejects the current selection, nothing is copied and
                // no message is shown.
                if (ObjectUtils.notGarbage(Core.editor.inspectorConfig.selectedGameObject)) {
                    GameObject clone = null;
                    // A failing clone is only logged, leaving clone null so the else branch below
                    // reports the failure to the user.
                    try {
                        clone = Core.editor.inspectorConfig.selectedGameObject.clone();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    if (clone != null) {
                        // The clone's parent is cleared and the original's parent is passed
                        // alongside it in the InstantiateDic instead of being kept on the clone
                        // itself.
                        clone.parent = null;
                        WorldController.loadedWorld.toInstantiate.add(new InstantiateDic(clone, Core.editor.inspectorConfig.selectedGameObject.parent));
                        // Selection moves to the new copy through the shared event listeners.
                        Core.eventListeners.selectGameObject(clone);
                    } else {
                        try {
                            // Context may be null, and any Exception or Error raised while showing
                            // the toast is caught and logged, so a failure while showing the
                            // message is only logged.
                            if (context != null) {
                                Toast.makeText(context, "Something went wrong :(", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception | Error ex2) {
                            ex2.printStackTrace();
                        }
                    }
                }
            }
        }, TBButton.Connector.Left, activity)
                .setDefaultColor(BUTTONS_COLOR)
                .setClickedColor(PRESSED_BUTTONS_COLOR)
                .setWidth((int) activity.getResources().getDimension(R.dimen.view3d_button_width))
                .setHeight((int) activity.getResources().getDimension(R.dimen.view3d_button_height))
        );
        // The handler ignores isChecked, so every change of this toggle, on or off, clears the
        // selection by passing null to selectGameObject.
        list.add(new TBToggle(R.drawable.unselect, new TBToggleListener() {
            @Override
            public void onCheckedChange(boolean isChecked, View v, Context context, TBToggle toggle) {
                Core.eventListeners.selectGameObject(null);
                AdmobAds.wantEditorInterstitial();
            }
        }, TBButton.Connector.Right, activity)
                .setUncheckedColor(BUTTONS_COLOR)
                .setCheckedColor(PRESSED_BUTTONS_COLOR)
                .setWidth((int) activity.getResources().getDimension(R.dimen.view3d_button_width))
                .setHeight((int) activity.getResources().getDimension(R.dimen.view3d_button_height))
        );

        list.add(new TBSpace(Mathf.dpToPx(MICRO_SPACE_DP, activity)));

        ViewUtils.inflateCursorButton(list, activity, panel3DView);
    }

    @Override
    public void inflateLeftBarElements(List<TBElement> list, Activity activity, Panel3DView panel3DView) {
        super.inflateLeftBarElements(list, activity, panel3DView);

        list.add(new TBSpace(Mathf.dpToPx(MICRO_SPACE_DP, activity)));

        // The axis toggles follow the small gap added after the inherited left bar contents.
        createEditorAxis(list, activity, panel3DView);
    }

    /**
     * Creates four toggles for the Disable, Position, Rotation and Scale axis types and places
     * them in one TBToggleGroup, which is the only element this method adds to the list.
     */
    private void createEditorAxis(List<TBElement> list, Activity activity, Panel3DView panel3DView) {

        TBToggle disabled = new TBToggle(R.drawable.axis_disabled, new TBToggleListener() {
            @Override
            public void onCheckedChange(boolean isChecked, View v, Context context, TBToggle toggle) {
                // Only a change to checked calls setAxis; a change to unchecked is ignored, as in
                // the three toggles below.
                if (isChecked) {
                    panel3DView.setAxis(Panel3DView.AxisType.Disable, false, true);
                    AdmobAds.wantEditorInterstitial();
                }
            }
        }, TBButton.Connector.Disconnected, activity);
        disabled.setUncheckedColor(BUTTONS_COLOR)
                .setCheckedColor(PRESSED_BUTTONS_COLOR)
                .setWidth((int) activity.getResources().getDimension(R.dimen.view3d_button_width))
                .setHeight((int) activity.getResources().getDimension(R.dimen.view3d_button_height));


        // The Top, Middle and Bottom connectors match the order in which these three toggles are
        // added to the group after the gap.
        TBToggle position = new TBToggle(R.drawable.axis_position, new TBToggleListener() {
            @Override
            public void onCheckedChange(boolean isChecked, View v, Context context, TBToggle toggle) {
                if (isChecked) {
                    panel3DView.setAxis(Panel3DView.AxisType.Position, false, true);
                    AdmobAds.wantEditorInterstitial();
                }
            }
        }, TBButton.Connector.Top, activity);
        position.setUncheckedColor(BUTTONS_COLOR)
                .setCheckedColor(PRESSED_BUTTONS_COLOR)
                .setWidth((int) activity.getResources().getDimension(R.dimen.view3d_button_width))
                .setHeight((int) activity.getResources().getDimension(R.dimen.view3d_button_height));

        TBToggle rotation = new TBToggle(R.drawable.axis_rotation, new TBToggleListener() {
            @Override
            public void onCheckedChange(boolean isChecked, View v, Context context, TBToggle toggle) {
                if (isChecked) {
                    panel3DView.setAxis(Panel3DView.AxisType.Rotation, false, true);
                    AdmobAds.wantEditorInterstitial();
                }
            }
        }, TBButton.Connector.Middle, activity);
        rotation.setUncheckedColor(BUTTONS_COLOR)
                .setCheckedColor(PRESSED_BUTTONS_COLOR)
                .setWidth((int) activity.getResources().getDimension(R.dimen.view3d_button_width))
                .setHeight((int) activity.getResources().getDimension(R.dimen.view3d_button_height));

        TBToggle scale = new TBToggle(R.drawable.axis_scale, new TBToggleListener() {
            @Override
            public void onCheckedChange(boolean isChecked, View v, Context context, TBToggle toggle) {
                if (isChecked) {
                    panel3DView.setAxis(Panel3DView.AxisType.Scale, false, true);
                    AdmobAds.wantEditorInterstitial();
                }
            }
        }, TBButton.Connector.Bottom, activity);
        scale.setUncheckedColor(BUTTONS_COLOR)
                .setCheckedColor(PRESSED_BUTTONS_COLOR)
                .setWidth((int) activity.getResources().getDimension(R.dimen.view3d_button_width))
                .setHeight((int) activity.getResources().getDimension(R.dimen.view3d_button_height));

        TBToggleGroup toggleGroup = new TBToggleGroup(activity);
        toggleGroup.setSpaceBetweenElements(false);

        toggleGroup.addElement(disabled);
        toggleGroup.addElement(new TBSpace(Mathf.dpToPx(MICRO_SPACE_DP, activity)));
        toggleGroup.addElement(position);
        toggleGroup.addElement(rotation);
        toggleGroup.addElement(scale);

        // Marks the toggle matching the panel's current axis type before the group is added, so a
        // rebuilt bar shows the active gizmo; an axis value outside these four cases leaves no
        // toggle selected.
        switch (panel3DView.getAxis()) {
            case Disable:
                toggleGroup.setSelected(disabled);
                break;
            case Position:
                toggleGroup.setSelected(position);
                break;
            case Rotation:
                toggleGroup.setSelected(rotation);
                break;
            case Scale:
                toggleGroup.setSelected(scale);
                break;
        }

        list.add(toggleGroup);
    }

    @Override
    public void inflateBottomBarElements(List<TBElement> list, Activity activity, Panel3DView panel3DView) {
        super.inflateBottomBarElements(list, activity, panel3DView);

        // Apart from what the parent adds, the bottom bar gets only the shared delete button,
        // which is built without the panel.
        ViewUtils.inflateDeleteButton(list, activity);
    }

    @Override
    public void inflateRightBarElements(List<TBElement> list, Activity activity, Panel3DView panel3DView) {
        // The right bar gets a small gap followed by the shared right-side button, the same as in
        // the mode with no object tools.
        super.inflateTopBarElements(list, activity, panel3DView);

        list.add(new TBSpace(Mathf.dpToPx(MICRO_SPACE_DP, activity)));

        ViewUtils.inflateRightSideButton(list, activity, panel3DView);
    }
}
