/*
 * Builds the toolbars of the weight painter's 3D view. The top bar gets a button that recenters
 * the camera, a lock-focus toggle, a button that clones the selected object and a toggle that
 * clears the selection. The left bar gets a gizmo group that chooses between no axis and the
 * position axis, and the bottom bar gets the shared delete button. Every inflate method calls
 * super first, so the base ViewMode elements come before the ones added here. Every control here
 * also calls AdmobAds.wantEditorInterstitial as part of its action.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.WeightPainter;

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

public class WeightPainterMode extends ViewMode {

    @Override
    public String getTittle() {
        return "Object Mode";
    }


    @Override
    public void inflateTopBarElements(List<TBElement> elements, Activity activity, Panel3DView panel3DView) {
        super.inflateTopBarElements(elements, activity, panel3DView);

        // Recenters the panel camera. This button takes the Left connector and the following
        // toggle takes Right, and both are sized from the view3d dimension resources truncated to
        // int pixels.
        elements.add(new TBButton(R.drawable.camera_zoom, new TBButtonListener() {
            @Override
            public void onClick(View view, Context context, TBButton tbButton) {
                panel3DView.centerCameraView();
                AdmobAds.wantEditorInterstitial();
            }
        }, TBButton.Connector.Left, activity).setDefaultColor(R.color.editor3d_v2_semi_panel).setClickedColor(R.color.editor3d_v2_panel_tittle).setWidth((int) activity.getResources().getDimension(R.dimen.view3d_button_width)).setHeight((int) activity.getResources().getDimension(R.dimen.view3d_button_height)));
        // The toggle starts from panel3DView.lockFocus, and every change writes back to that
        // field, so the two stay in step.
        elements.add(new TBToggle(R.drawable.camera_lock_focus, new TBToggleListener() {
            @Override
            public void onCheckedChange(boolean checked, View view, Context context, TBToggle toggle) {
                panel3DView.lockFocus = checked;
                AdmobAds.wantEditorInterstitial();
            }
        }, TBButton.Connector.Right, activity).setChecked(panel3DView.lockFocus).setUncheckedColor(R.color.editor3d_v2_semi_panel).setCheckedColor(R.color.editor3d_v2_panel_tittle).setWidth((int) activity.getResources().getDimension(R.dimen.view3d_button_width)).setHeight((int) activity.getResources().getDimension(R.dimen.view3d_button_height)));


        // A 2 dp gap separates the camera pair from the selection pair.
        elements.add(new TBSpace(Mathf.dpToPx(2, activity)));


        // Duplicates the selected object. The clone is queued for instantiation with the
        // original's parent and then selected, and the original is left as it was.
        elements.add(new TBButton(R.drawable.paste, new TBButtonListener() {
            @Override
            public void onClick(View view, Context context, TBButton tbButton) {
                // The ad request is made on every press, even when nothing is selected.
                AdmobAds.wantEditorInterstitial();

                GameObject clonedInspectedGameObject = null;
                // When notGarbage rejects the current selection, the press does nothing beyond the
                // ad request.
                if(ObjectUtils.notGarbage(Core.editor.inspectorConfig.selectedGameObject)){
                    try {
                        // A clone failure is printed and leaves the reference null, which leads to
                        // the error toast below.
                        clonedInspectedGameObject = Core.editor.inspectorConfig.selectedGameObject.clone();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(clonedInspectedGameObject != null) {
                        // The clone is detached from the parent it copied; the original's parent
                        // is passed separately to InstantiateDic instead.
                        clonedInspectedGameObject.parent = null;

                        // The clone is added to the loaded world's toInstantiate list rather than
                        // being instantiated here, and is then made the selection.
                        WorldController.loadedWorld.toInstantiate.add(new InstantiateDic(clonedInspectedGameObject, Core.editor.inspectorConfig.selectedGameObject.parent));
                        Core.eventListeners.selectGameObject(clonedInspectedGameObject);
                    }else {
                        final String m = "Something went wrong :(";

                        // With no context a toast cannot be built, so the failure is dropped
                        // without a message.
                        if(context == null)return;
                        try {
                            Toast.makeText(context, m, Toast.LENGTH_SHORT).show();
                        }catch (Exception | Error exCloneError){
                            exCloneError.printStackTrace();
                        }
                    }
                }
            }
        }, TBButton.Connector.Left, activity).setDefaultColor(R.color.editor3d_v2_semi_panel).setClickedColor(R.color.editor3d_v2_panel_tittle).setWidth((int) activity.getResources().getDimension(R.dimen.view3d_button_width)).setHeight((int) activity.getResources().getDimension(R.dimen.view3d_button_height)));

        // Clears the selection on every state change, checked or unchecked; the toggle's state has
        // no other effect.
        elements.add(new TBToggle(R.drawable.unselect, new TBToggleListener() {
            @Override
            public void onCheckedChange(boolean checked, View view, Context context, TBToggle toggle) {
                Core.eventListeners.selectGameObject(null);
                AdmobAds.wantEditorInterstitial();
            }
        }, TBButton.Connector.Right, activity).setUncheckedColor(R.color.editor3d_v2_semi_panel).setCheckedColor(R.color.editor3d_v2_panel_tittle).setWidth((int) activity.getResources().getDimension(R.dimen.view3d_button_width)).setHeight((int) activity.getResources().getDimension(R.dimen.view3d_button_height)));

        elements.add(new TBSpace(Mathf.dpToPx(2, activity)));
    }

    @Override
    public void inflateLeftBarElements(List<TBElement> elements, Activity activity, Panel3DView panel3DView) {
        super.inflateLeftBarElements(elements, activity, panel3DView);

        elements.add(new TBSpace(Mathf.dpToPx(2, activity)));

        // Adds the axis toggle group after the base elements and a 2 dp spacer.
        createEditorAxis(elements, activity, panel3DView);
    }

    /**
     * Each listener acts only when its toggle becomes checked, so only a newly checked toggle
     * changes the panel axis.
     */
    private void createEditorAxis(List<TBElement> elements, Activity activity, Panel3DView panel3DView) {
        final TBToggle disableToggle = new TBToggle(R.drawable.axis_disabled, new TBToggleListener() {
            @Override
            public void onCheckedChange(boolean checked, View view, Context context, TBToggle toggle) {
                if (checked) {
                    panel3DView.setAxis(Panel3DView.AxisType.Disable, false, true);
                    AdmobAds.wantEditorInterstitial();
                }
            }
        }, TBButton.Connector.Top, activity);
        disableToggle.setUncheckedColor(R.color.editor3d_v2_semi_panel).setCheckedColor(R.color.editor3d_v2_panel_tittle).setWidth((int) activity.getResources().getDimension(R.dimen.view3d_button_width)).setHeight((int) activity.getResources().getDimension(R.dimen.view3d_button_height));

        final TBToggle translateToggle = new TBToggle(R.drawable.axis_position, new TBToggleListener() {
            @Override
            public void onCheckedChange(boolean checked, View view, Context context, TBToggle toggle) {
                if (checked) {
                    panel3DView.setAxis(Panel3DView.AxisType.Position, false, true);
                    AdmobAds.wantEditorInterstitial();
                }
            }
        }, TBButton.Connector.Bottom, activity);
        translateToggle.setUncheckedColor(R.color.editor3d_v2_semi_panel).setCheckedColor(R.color.editor3d_v2_panel_tittle).setWidth((int) activity.getResources().getDimension(R.dimen.view3d_button_width)).setHeight((int) activity.getResources().getDimension(R.dimen.view3d_button_height));


        final TBToggleGroup toggleGroup = new TBToggleGroup(activity);
        toggleGroup.setSpaceBetweenElements(false);
        toggleGroup.addElement(disableToggle);
        toggleGroup.addElement(new TBSpace(Mathf.dpToPx(2, activity)));
        toggleGroup.addElement(translateToggle);
        // Position is the starting mode: the group marks translateToggle and the panel axis is set
        // to match directly, so the panel and the toolbar agree before any tap.
        toggleGroup.setSelected(translateToggle);
        panel3DView.setAxis(Panel3DView.AxisType.Position, false, true);

        elements.add(toggleGroup);
    }

    @Override
    public void inflateBottomBarElements(List<TBElement> elements, Activity activity, Panel3DView panel3DView) {
        super.inflateBottomBarElements(elements, activity, panel3DView);

        // Appends the shared delete button after the base bottom-bar elements.
        ViewUtils.inflateDeleteButton(elements, activity);

    }
}
