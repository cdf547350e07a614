/*
 * A 3D viewer panel that adds editing modes, each of which fills four toolbars around the view.
 * The inspector's selected object decides which modes are offered: an ObjectMode first, plus any
 * modes the object adds, or a single non-object mode when nothing is selected. Switching modes
 * closes the old mode, opens the new one and refills the top, left, bottom and right bars from
 * lists the mode supplies. A touch test lets the base view ignore touches that land on the mode
 * button or the bars. onAttach must run first, because it creates the controllers everything else
 * uses.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer;

import android.graphics.Rect;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrerix.enginestable.Activities.Editor.Interface.FloatingPanel.FloatingPanelArea;
import com.valrerix.enginestable.Activities.Editor.Interface.Objects.EditorPanel;
import com.valrerix.enginestable.Activities.Editor.Interface.Objects.EngineUpdateData;
import com.valrerix.enginestable.Activities.Editor.Interface.Popups.PopupUtils;
import com.valrerix.enginestable.Activities.Editor.InterfaceComponents.TBElement;
import com.valrerix.enginestable.Activities.Editor.InterfaceComponents.TBElementsController;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Axis.MousePicker.MousePicker;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Components.Cursor3D;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Modes.NonObjectMode;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Modes.ObjectMode;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Modes.ViewMode;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Utils.SceneHierarchy;
import com.valrerix.enginestable.Activities.Editor.Panels.PopupMenu.FloatingPopupMenu;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Transform.Transform;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Input.VOS.Touch;
import com.valrerix.enginestable.R;
import com.valrerix.enginestable.Utils.PopupMenu.MenuItem;
import com.valrerix.enginestable.Utils.PopupMenu.OnSelectedListener;

import java.util.ArrayList;
import java.util.List;

public class Editor3DPanel extends Panel3DView {

    private View view = null;
    private TextView currentModeTittle;
    private View modeSelectorButton;

    /**
     * Rebuilt whenever the selection changes. The non-object mode is never put in this list.
     */
    private final List<ViewMode> availableModes = new ArrayList<>();
    /**
     * The object the modes were built for. It is null when nothing is selected and after detach,
     * which forces a rebuild.
     */
    private GameObject modesForObject = null;

    private TBElementsController topController;
    private TBElementsController leftController;
    private TBElementsController bottomController;
    private TBElementsController rightController;

    /**
     * One instance is reused every time nothing is selected.
     */
    private final ViewMode nonObjectMode = new NonObjectMode();
    private ViewMode selectedViewMode;

    private Cursor3D cursor3d;

    {
        // Registered in the instance initializer, so the base class has the listener before any
        // attach.
        super.setViewModeListener(new ViewModeListener() {
            // Gives each thread one reused Rect for the visible-rect queries, so touches do not
            // allocate.
            private final ThreadLocal<Rect> rectTL = new ThreadLocal<Rect>() {
                @Override
                protected Rect initialValue() {
                    return new Rect();
                }
            };

            @Override
            public boolean isTouchOnElement(Touch touch) {
                // Only inflateMode sets a mode, and it runs after onAttach has created the button
                // and the controllers, so those fields are set here.
                if (selectedViewMode != null) {
                    final Rect rect = rectTL.get();
                    modeSelectorButton.getGlobalVisibleRect(rect);
                    final Vector2 pos = touch.getPosition();
                    // Bounds are inclusive on all four edges in global coordinates. The same rect
                    // is then handed to each bar controller as scratch.
                    if (pos.x >= rect.left && pos.x <= rect.right && pos.y >= rect.top && pos.y <= rect.bottom)
                        return true;

                    if (topController.isTouchInElement(touch, rect))
                        return true;

                    if (leftController.isTouchInElement(touch, rect))
                        return true;

                    if (bottomController.isTouchInElement(touch, rect))
                        return true;
                    return rightController.isTouchInElement(touch, rect);
                }
                return false;
            }
        });
    }

    @Override
    public void engineUpdate(EngineUpdateData data) {
        super.engineUpdate(data);
        if (view != null) {
            if (cursor3d != null) {
                // The cursor's camera is re-synced on every update, and its enabled flag follows
                // enable3DCursor.
                cursor3d.camera = sceneHierarchy.camera;
                cursor3d.enabled = enable3DCursor;
            }
            if (selectedViewMode != null)
                selectedViewMode.engineUpdate();
        }
    }

    @Override
    public void updateUIVisible() {
        super.updateUIVisible();

        // A non-null leftController means onAttach has run. Comparing by reference rebuilds the
        // modes only when the selection changes.
        if (leftController != null && Core.editor.inspectorConfig.selectedGameObject != modesForObject) {
            searchViewModes();
            modesForObject = Core.editor.inspectorConfig.selectedGameObject;
        }
    }

    private void searchViewModes() {
        availableModes.clear();

        if (Core.editor.inspectorConfig.selectedGameObject != null) {
            availableModes.add(new ObjectMode());
            Core.editor.inspectorConfig.selectedGameObject.propagateEditorViewModes(availableModes);
            // Index 0 is the ObjectMode added just above, so a newly selected object opens in that
            // mode.
            inflateMode(availableModes.get(0));
        } else
            nonObjectMode();
    }

    private void inflateMode(ViewMode mode) {
        // Reselecting the current mode does nothing. Otherwise the old mode's onClose runs before
        // the new mode's onSelected.
        if (selectedViewMode != null) {
            if (selectedViewMode == mode)
                return;

            selectedViewMode.onClose(activity, this);
            selectedViewMode = null;
        }

        selectedViewMode = mode;
        modeSelectorButton.setVisibility(View.VISIBLE);
        currentModeTittle.setText(mode.getTittle());

        mode.onSelected(activity, this);

        {
            // Each bar gets a fresh list that the mode fills and the controller then inflates, in
            // the order top, left, bottom, right.
            final List<TBElement> elements = new ArrayList<>();
            mode.inflateTopBarElements(elements, activity, this);
            topController.inflate(elements);
        }

        {
            final List<TBElement> elements = new ArrayList<>();
            mode.inflateLeftBarElements(elements, activity, this);
            leftController.inflate(elements);
        }

        {
            final List<TBElement> elements = new ArrayList<>();
            mode.inflateBottomBarElements(elements, activity, this);
            bottomController.inflate(elements);
        }

        {
            final List<TBElement> elements = new ArrayList<>();
            mode.inflateRightBarElements(elements, activity, this);
            rightController.inflate(elements);
        }
    }

    private void nonObjectMode() {
        inflateMode(nonObjectMode);
        // With only one mode there is nothing to choose, so the button that inflateMode just
        // showed is hidden again.
        modeSelectorButton.setVisibility(View.GONE);
    }

    @Override
    public void createExtraObjects(List<GameObject> objects, SceneHierarchy hierarchy, Panel3DView panel) {
        create3DCursor(objects, hierarchy, panel);
    }

    private void create3DCursor(List<GameObject> objects, SceneHierarchy hierarchy, Panel3DView panel) {
        final GameObject cursor = new GameObject(new Transform("3DCursor"));
        // Also stores the component in cursor3d, so engineUpdate can sync it later.
        cursor.addComponent(cursor3d = new Cursor3D(hierarchy.camera, this));
        objects.add(cursor);
    }

    /**
     * This checks only the four bars, using each controller's own overload, and not the mode
     * button.
     */
    @Override
    public boolean isTouchOnUIElements(Touch touch) {
        if (topController.isTouchInElement(touch))
            return true;

        if (leftController.isTouchInElement(touch))
            return true;

        if (bottomController.isTouchInElement(touch))
            return true;

        return rightController.isTouchInElement(touch);
    }

    @Override
    public View onAttach() {
        super.onAttach();
        view = layoutInflater.inflate(R.layout.panel_3d_panel, null);

        modeSelectorButton = view.findViewById(R.id.modeSelectorButton);
        currentModeTittle = modeSelectorButton.findViewById(R.id.text);

        final View topBar = view.findViewById(R.id.topBar);
        topController = new TBElementsController((LinearLayout) topBar, context);

        final View leftBar = view.findViewById(R.id.leftBar);
        leftController = new TBElementsController((LinearLayout) leftBar, context);

        final View bottomBar = view.findViewById(R.id.bottomBar);
        bottomController = new TBElementsController((LinearLayout) bottomBar, context);

        final View rightBar = view.findViewById(R.id.rightBar);
        rightController = new TBElementsController((LinearLayout) rightBar, context);

        // The panel starts in non-object mode. The next updateUIVisible rebuilds the modes if the
        // selection differs from modesForObject.
        nonObjectMode();

        modeSelectorButton.setOnClickListener(new View.OnClickListener() {
            // A second tap detaches the previous popup before the new one is shown.
            public FloatingPanelArea openPopup;

            @Override
            public void onClick(View v) {
                if (openPopup != null) {
                    openPopup.requestDetach();
                    openPopup = null;
                }

                final List<MenuItem> items = new ArrayList<>();
                for (int i = 0; i < availableModes.size(); i++) {
                    // A final local, so each menu item's callback inflates its own mode.
                    final ViewMode mode = availableModes.get(i);
                    items.add(new MenuItem(mode.getTittle(), new OnSelectedListener() {
                        @Override
                        public void onSelected() {
                            inflateMode(mode);
                        }
                    }));
                }

                openPopup = FloatingPopupMenu.show(v, PopupUtils.AnchorSide.Below, items, context);
            }
        });

        return view;
    }

    @Override
    public void onDetach() {
        // The selected mode is closed so onAttach inflates a mode into the new bars again.
        if (selectedViewMode != null) {
            selectedViewMode.onClose(activity, this);
            selectedViewMode = null;
        }
        // Cleared so the next attach rebuilds the modes for the current selection.
        modesForObject = null;
        super.onDetach();
        // The view reference is dropped. The controllers are kept.
        view = null;
    }

    public ViewMode getSelectedViewMode() {
        return selectedViewMode;
    }

    @Override
    public MousePicker.FilterListener getMousePickFilter() {
        // The selected mode supplies the pick filter. With no mode selected, the result is null.
        if (selectedViewMode != null)
            return selectedViewMode.getMousePickFilter();
        return null;
    }

    @Override
    public EditorPanel copy() {
        // The copy starts with no mode, view or controllers.
        return new Editor3DPanel();
    }
}
