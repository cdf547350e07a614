/*
 * Builds the 3D viewer's toolbar elements and appends them to the caller's list. These are a
 * cursor button that opens a popup of cursor actions, a bin button paired with a hidden confirm
 * button for deleting the selected object, and a group of toggles that mirror the panel's light,
 * fog, grid and 3D-cursor flags. Selection is read from
 * Core.editor.inspectorConfig.selectedGameObject and the cursor from the static Cursor3D.position,
 * both shared with the rest of the editor. Work on the scene is posted with Engine.runOnEngine,
 * and view changes made from engine code are posted back with Main.runOnUIThread. Every element
 * takes its width and height from the view3d_button dimensions.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Modes.Utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.valrerix.enginestable.Activities.Editor.Interface.FloatingPanel.FloatingPanelArea;
import com.valrerix.enginestable.Activities.Editor.Interface.Popups.PopupUtils;
import com.valrerix.enginestable.Activities.Editor.InterfaceComponents.TBButton;
import com.valrerix.enginestable.Activities.Editor.InterfaceComponents.TBButtonListener;
import com.valrerix.enginestable.Activities.Editor.InterfaceComponents.TBElement;
import com.valrerix.enginestable.Activities.Editor.InterfaceComponents.TBToggle;
import com.valrerix.enginestable.Activities.Editor.InterfaceComponents.TBToggleListener;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Components.Cursor3D;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Editor3DPanel;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Panel3DView;
import com.valrerix.enginestable.Activities.Editor.Panels.PopupMenu.FloatingPopupMenu;
import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.Engine;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.ObjectUtils;
import com.valrerix.enginestable.Engines.Engine.Runnables.EngineRunnable;
import com.valrerix.enginestable.Engines.Engine.Settings.GraphicsSettings;
import com.valrerix.enginestable.Engines.Engine.Vector.Matrix4;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Input.Input;
import com.valrerix.enginestable.Engines.Input.VOS.Touch;
import com.valrerix.enginestable.R;
import com.valrerix.enginestable.Utils.PopupMenu.MenuItem;
import com.valrerix.enginestable.Utils.PopupMenu.OnSelectedListener;

import java.util.ArrayList;
import java.util.List;

public class ViewUtils {
    /**
     * Adds one button whose listener keeps the popup it last opened, so a repeat click detaches
     * that one before a fresh menu is built and shown below the button.
     */
    public static void inflateCursorButton(List<TBElement> list, final Activity activity, final Panel3DView panel3DView) {
        list.add(
                new TBButton(R.drawable.cursor3d, new TBButtonListener() {
                    // Popup from the previous click, or null when none is open; it belongs to this
                    // one listener instance.
                    public FloatingPanelArea openPopup;

                    @Override
                    public void onClick(View v, Context context, TBButton button) {
                        if (openPopup != null) {
                            openPopup.requestDetach();
                            openPopup = null;
                        }


                        List<MenuItem> menu = new ArrayList<>();
                        menu.add(new MenuItem("Move object to cursor", new OnSelectedListener() {
                            @Override
                            public void onSelected() {
                                // Snapshot taken before anything else; the engine-thread runnable
                                // below writes it back, so the cursor ends at the value it had
                                // when the item was picked.
                                Vector3 oldCursorPos = new Vector3(Cursor3D.position);
                                // With no selection, or a garbage one, nothing moves, but the
                                // cursor write-back below still runs.
                                if (ObjectUtils.notGarbage(Core.editor.inspectorConfig.selectedGameObject)) {
                                    if (ObjectUtils.notGarbage(Core.editor.inspectorConfig.selectedGameObject.parent)) {
                                        // The position is local to the parent, so the world-space
                                        // cursor is carried through the inverse of the parent's
                                        // global matrix; e.g. a parent only translated by (5,0,0)
                                        // with the cursor at (7,2,0) gives a local position of
                                        // (2,2,0).
                                        Matrix4 parentInv = new Matrix4();
                                        parentInv.setCollumMajorQuick(Core.editor.inspectorConfig.selectedGameObject.parent.transform.getMatrixPack().getGlobalMatrix());
                                        parentInv.invertLocal();

                                        Vector3 localWorld = new Vector3(Cursor3D.position);
                                        parentInv.multQuick(localWorld, localWorld);

                                        Core.editor.inspectorConfig.selectedGameObject.transform.getPosition().set(localWorld);
                                    } else {
                                        // Without a valid parent, local and world space are
                                        // treated as the same, so the cursor is copied as is.
                                        Core.editor.inspectorConfig.selectedGameObject.transform.getPosition().set(Cursor3D.position);
                                    }
                                }

                                Engine.runOnEngine(new JAVARuntime.Runnable() {
                                    @Override
                                    public void run() {
                                        Cursor3D.position.set(oldCursorPos);
                                    }
                                });
                            }
                        }));

                        menu.add(new MenuItem("Move cursor to object", new OnSelectedListener() {
                            @Override
                            public void onSelected() {
                                if (ObjectUtils.notGarbage(Core.editor.inspectorConfig.selectedGameObject)) {
                                    // The cursor vector is passed as the output and receives the
                                    // object's world position, so no temporary is needed.
                                    Core.editor.inspectorConfig.selectedGameObject.transform.getGlobalPosition(Cursor3D.position);
                                }
                                // Taken after the move, so the engine-thread write keeps the cursor
                                // on the object.
                                Vector3 oldCursorPos = new Vector3(Cursor3D.position);

                                Engine.runOnEngine(new JAVARuntime.Runnable() {
                                    @Override
                                    public void run() {
                                        Cursor3D.position.set(oldCursorPos);
                                    }
                                });
                            }
                        }));

                        menu.add(new MenuItem("Focus on cursor", new OnSelectedListener() {
                            @Override
                            public void onSelected() {
                                Vector3 oldCursorPos = new Vector3(Cursor3D.position);
                                // Centres the view of all 3D panels on the cursor position;
                                // afterwards the snapshot is written back on the engine thread, as
                                // in the other items.
                                Editor3DPanel.centerViewForAllPanels(Cursor3D.position, 10);
                                Engine.runOnEngine(new JAVARuntime.Runnable() {
                                    @Override
                                    public void run() {
                                        Cursor3D.position.set(oldCursorPos);
                                    }
                                });
                            }
                        }));

                        // Kept so the next click can detach this menu before opening another.
                        openPopup = FloatingPopupMenu.show(v, PopupUtils.AnchorSide.Below, menu, context);
                    }
                }, TBButton.Connector.Disconnected, activity)
                        .setDefaultColor(R.color.editor3d_v2_semi_panel)
                        .setClickedColor(R.color.editor3d_v2_panel_tittle)
                        .setWidth((int) (activity.getResources().getDimension(R.dimen.view3d_button_width)))
                        .setHeight((int) activity.getResources().getDimension(R.dimen.view3d_button_height))
        );

    }
    /**
     * Adds the bin button and then its confirm button. Deleting takes two taps: the bin reveals
     * confirm and confirm destroys the object, while a touch anywhere else hides confirm again.
     */
    public static void inflateDeleteButton(List<TBElement> list, Activity activity){
        TBButton dButton = new TBButton(R.drawable.check_mark, new TBButtonListener() {
            @Override
            public void onClick(View v, Context context, TBButton button) {
                // Captured on the UI thread before the selection is cleared below, so the
                // engine-thread destroy still receives this object and not null.
                final GameObject obj = Core.editor.inspectorConfig.selectedGameObject;
                Engine.runOnEngine(new JAVARuntime.Runnable() {
                    @Override
                    public void run() {
                        ObjectUtils.destroy(obj);
                    }
                });
                // Selection is cleared at once rather than after the destroy runs, so nothing
                // keeps the object being removed selected.
                Core.eventListeners.selectGameObject(null);
                // Confirm hides itself after use, so the next delete has to go through the bin
                // again.
                button.hide();
            }
        }, TBButton.Connector.Right, activity);
        dButton.setWidth((int) (activity.getResources().getDimension(R.dimen.view3d_button_width))).setHeight((int) activity.getResources().getDimension(R.dimen.view3d_button_height));
        dButton.setDefaultColor(R.color.interface_cv_buttons_green_selected);
        dButton.setDefaultColor(R.color.mp_item_cancel1);
        // Starts hidden; only the bin button reveals it.
        dButton.hide();

        list.add(new TBButton(R.drawable.bin, new TBButtonListener() {
            @Override
            public void onClick(View v, Context context, final TBButton button) {
                // The bin tap toggles: a second tap while confirm is showing just hides it without
                // deleting anything.
                if (dButton.isVisible()) dButton.hide();
                else {
                    dButton.show();
                    // Hides the confirm button as soon as a touch lands outside of it
                    Engine.runOnEngine(
                            new EngineRunnable(new EngineRunnable.Runnable() {
                                @Override
                                public boolean run() {
                                    // Confirm may already have been hidden by its own tap or by
                                    // the bin, and in that case the watcher ends.
                                    if (!dButton.isVisible()) return false;
                                    // Scans each current touch; the first pressed or down touch
                                    // outside confirm triggers the hide, and later touches are not
                                    // checked.
                                    for (int i = 0; i < Input.touchCount(); i++) {
                                        Touch t = Input.getTouch(i);
                                        if (t != null) {
                                            if (t.isPressed() || t.isDown()) {
                                                if (!dButton.isInside(t)) {
                                                    // This code runs on the engine thread, so the hide
                                                    // is posted to the UI thread, where Android views
                                                    // may be changed.
                                                    Main.runOnUIThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            dButton.hide();
                                                        }
                                                    });

                                                    // Ends the watcher right after posting, without
                                                    // waiting for the hide to take effect.
                                                    return false;
                                                }
                                            }
                                        }
                                    }
                                    // No touch has landed outside yet, so keep watching.
                                    return true;
                                }
                            })
                    );
                }
            }
        }, TBButton.Connector.Disconnected, activity)
                .setDefaultColor(R.color.editor3d_v2_semi_panel)
                .setClickedColor(R.color.editor3d_v2_panel_tittle)
                .setWidth((int) (activity.getResources().getDimension(R.dimen.view3d_button_width)))
                .setHeight((int) activity.getResources().getDimension(R.dimen.view3d_button_height))
        );

        // Appended after the bin button, so confirm follows it in the list.
        list.add(dButton);
    }
    /**
     * Adds a vertical group of toggles joined by Top, Middle and Bottom connectors. Each toggle
     * starts from a panel3DView flag and writes its new state straight back to that flag when it
     * changes.
     */
    public static void inflateRightSideButton(List<TBElement> list, Activity activity, final Panel3DView panel3DView){
        list.add(new TBToggle(R.drawable.editor_3d_light, new TBToggleListener() {
            @Override
            public void onCheckedChange(boolean is, View v, Context context, TBToggle toggle) {
                panel3DView.enableLight = is;
            }
        }, activity).setChecked(panel3DView.enableLight).setUncheckedColor(R.color.editor3d_v2_semi_panel).setCheckedColor(R.color.editor3d_v2_panel_tittle).setConnector(TBButton.Connector.Top)
                .setWidth((int) (activity.getResources().getDimension(R.dimen.view3d_button_width)))
                .setHeight((int) activity.getResources().getDimension(R.dimen.view3d_button_height))
        );
        list.add(new TBToggle(R.drawable.editor_3d_fog, new TBToggleListener() {
            @Override
            public void onCheckedChange(boolean is, View v, Context context, TBToggle toggle) {
                panel3DView.enableFog = is;
            }
        }, activity).setChecked(panel3DView.enableFog).setUncheckedColor(R.color.editor3d_v2_semi_panel).setCheckedColor(R.color.editor3d_v2_panel_tittle).setConnector(TBButton.Connector.Middle)
                .setWidth((int) (activity.getResources().getDimension(R.dimen.view3d_button_width)))
                .setHeight((int) activity.getResources().getDimension(R.dimen.view3d_button_height))
        );
        // The grid toggle exists only with the Advanced renderer; otherwise the group has three
        // toggles, still framed by the Top and Bottom ones.
        if (Engine.getGameSettings().getGraphicsSettings().renderer == GraphicsSettings.Renderer.Advanced) {
            list.add(new TBToggle(R.drawable.modeller_wireframe, new TBToggleListener() {
                @Override
                public void onCheckedChange(boolean is, View v, Context context, TBToggle toggle) {
                    panel3DView.enableGrid = is;
                }
            }, activity).setChecked(panel3DView.enableGrid).setUncheckedColor(R.color.editor3d_v2_semi_panel).setCheckedColor(R.color.editor3d_v2_panel_tittle).setConnector(TBButton.Connector.Middle)
                    .setWidth((int) (activity.getResources().getDimension(R.dimen.view3d_button_width)))
                    .setHeight((int) activity.getResources().getDimension(R.dimen.view3d_button_height))
            );
        }
        list.add(new TBToggle(R.drawable.cursor3d, new TBToggleListener() {
            @Override
            public void onCheckedChange(boolean is, View v, Context context, TBToggle toggle) {
                panel3DView.enable3DCursor = is;
            }
        }, activity).setChecked(panel3DView.enable3DCursor).setUncheckedColor(R.color.editor3d_v2_semi_panel).setCheckedColor(R.color.editor3d_v2_panel_tittle).setConnector(TBButton.Connector.Bottom)
                .setWidth((int) (activity.getResources().getDimension(R.dimen.view3d_button_width)))
                .setHeight((int) activity.getResources().getDimension(R.dimen.view3d_button_height))
        );
    }
}
