/*
 * Keeps an ordered list of Panels and a selected index, and turns them into a tabbed area inside
 * the editor's FrameLayout. updateUI inflates the area layout when it is missing or sits under
 * another parent, sizes it from the screen fractions, then runs updatePanels. updatePanels
 * rebuilds the tabs when tabsDirty is set, binds the selected panel's content into the content
 * container and gives every other attached panel the minimized updates. Adding, removing and
 * selecting only change the list, the index and the dirty flag; the views catch up on the next UI
 * pass. While a panel is dragged, attachDropElements shows side and middle drop bars and
 * findDropTarget hit-tests screen points against them.
 */
package com.valrerix.enginestable.Activities.Editor.Interface.Panel;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.valrerix.enginestable.Activities.Editor.Editor3DFragment;
import com.valrerix.enginestable.Activities.Editor.Interface.Editor3DScreen;
import com.valrerix.enginestable.Activities.Editor.Interface.InflatePanelListener;
import com.valrerix.enginestable.Activities.Editor.Interface.Intents.PanelIntent;
import com.valrerix.enginestable.Activities.Editor.Interface.Objects.EditorPanel;
import com.valrerix.enginestable.Activities.Editor.Interface.Objects.EngineUpdateData;
import com.valrerix.enginestable.Activities.Editor.Interface.PanelsControllerListener;
import com.valrerix.enginestable.R;
import com.valrerix.enginestable.Utils.PopupMenu.PopupMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * A tabbed area of the editor: a title bar with one tab per Panel and the add / maximize / close
 * buttons, over the content of the selected panel. x, y, width and height are fractions of the
 * editor screen, set by its SplitArea (or by the controller when maximized).
 */
public class PanelArea {

    /**
     * Fractions of editor3DScreen's pixel size: with x = 0.25 on a 1080-pixel-wide screen, place
     * gives a left margin of 270.
     */
    public float x, y, width, height;

    protected final List<Panel> panels = new ArrayList<>();
    /**
     * Removals can leave this past the end of the list; getSelectedPanel clamps it back into range
     * before use.
     */
    protected int selectedIndex = 0;

    protected View rootView;
    protected LinearLayout tittleBar, tabs, content, dropArea;
    protected FrameLayout screenArea;
    protected Activity activity;
    protected Context context;
    protected LayoutInflater layoutInflater;
    protected Editor3DScreen editor3DScreen;
    protected PanelsControllerListener panelsControllerListener;
    protected PanelAreaToSplitArea panelAreaToSplitArea;

    /**
     * Set by any change to the panel list, the selection or the area layout; updatePanels then
     * rebuilds every tab before binding content.
     */
    private boolean tabsDirty = true;
    /**
     * Kept apart from the views so that a freshly inflated layout gets the same title bar and area
     * visibility again.
     */
    private boolean tittleBarHidden = false;
    private boolean hidden = false;
    /**
     * Time of the last visibleOncePerSecond call, in milliseconds.
     */
    private long lastOncePerSecond = 0;

    //Drop elements shown while a panel is dragged
    private DropPanel dropPanel;
    private LinearLayout dropLeft, dropMiddle, dropRight;
    /**
     * One Rect reused by every hits call.
     */
    private final Rect dropRect = new Rect();

    /**
     * None means there are no drop elements or the point misses them all; Tab is the middle bar,
     * Left and Right the side bars.
     */
    public enum DropTarget {
        None, Tab, Left, Right
    }

    public PanelArea() {
    }

    public PanelArea addPanel(EditorPanel editorPanel) {
        // A new Panel is made on each call, so the same EditorPanel added twice gives two tabs,
        // and findPanel returns the first one.
        return addPanel(new Panel(editorPanel));
    }

    public PanelArea addPanel(Panel panel) {
        // No duplicate check; the tab appears on the next updatePanels pass.
        panels.add(panel);
        tabsDirty = true;
        return this;
    }

    /**
     * Adds the panel and shows it as the selected tab.
     */
    public void addAndSelect(Panel panel) {
        addPanel(panel);
        // The previous selection is unbound now; the new panel is bound on the next UI pass.
        setSelected(panels.size() - 1);
    }

    public boolean hasPanels() {
        return !panels.isEmpty();
    }

    public int panelCount() {
        return panels.size();
    }

    public Panel panelAt(int index) {
        return panels.get(index);
    }

    public Panel getSelectedPanel() {
        // Writes the clamped index back: with 3 panels and selectedIndex 3 it becomes 2; an empty
        // list returns null and leaves the index as it is.
        if (panels.isEmpty()) return null;
        if (selectedIndex >= panels.size()) selectedIndex = panels.size() - 1;
        if (selectedIndex < 0) selectedIndex = 0;
        return panels.get(selectedIndex);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelected(int index) {
        // An out-of-range index, including any index on an empty area, is ignored.
        if (index < 0 || index >= panels.size()) return;
        Panel old = getSelectedPanel();
        // Selecting the tab already shown keeps its content bound but still marks the tabs dirty
        // and notifies the split area.
        if (old != null && index != selectedIndex) old.unbind();
        selectedIndex = index;
        tabsDirty = true;
        if (panelAreaToSplitArea != null) panelAreaToSplitArea.panelChange();
    }

    public Panel findPanel(EditorPanel editorPanel) {
        for (Panel panel : panels) {
            if (panel.getEditorPanel() == editorPanel) return panel;
        }
        return null;
    }

    public boolean containsPanel(Panel panel) {
        return panels.contains(panel);
    }

    /**
     * Closes the panel of this area that shows the EditorPanel: it is unbound and detached.
     */
    public boolean removePanel(EditorPanel editorPanel) {
        Panel panel = findPanel(editorPanel);
        if (panel == null) return false;
        // Keeps the same panel selected when a tab before it goes: with A, B, C and C selected
        // (2), removing A leaves index 1, still C. Removing the selected tab moves the selection
        // to the next tab, or getSelectedPanel clamps it to the last one.
        if (panels.indexOf(panel) < selectedIndex) selectedIndex--;
        panels.remove(panel);
        // Detaching after the list removal runs onDetach and the panel's detach listener, so the
        // panel is gone for good.
        panel.detach();
        tabsDirty = true;
        if (panelAreaToSplitArea != null) panelAreaToSplitArea.panelChange();
        return true;
    }

    /**
     * Takes the panel out of this area without detaching it, so it can be shown in another one.
     */
    public boolean takePanel(Panel panel) {
        // The index is read before remove, since indexOf would return -1 afterwards.
        int index = panels.indexOf(panel);
        if (!panels.remove(panel)) return false;
        if (index < selectedIndex) selectedIndex--;
        // Only unbound and stripped of its bars: the panel stays attached with its content view,
        // ready to be bound in another area. The split area is not notified here, unlike
        // removePanel.
        panel.unbind();
        panel.detachBars();
        tabsDirty = true;
        return true;
    }

    public boolean sendIntent(PanelIntent panelIntent) {
        for (int i = 0; i < panels.size(); i++) {
            // Panels are asked in tab order and the first one that returns true takes the intent;
            // later panels never see it.
            if (panels.get(i).getEditorPanel().receivePanelIntent(panelIntent)) {
                // The panel that consumed the intent is brought to front.
                setSelected(i);
                return true;
            }
        }
        return false;
    }

    //================================================================================ UI

    /**
     * Inflates the area into the screen layout on the first call; later calls place it, refresh
     * its tabs and run the UI pass of its panels.
     */
    public void updateUI(FrameLayout screenArea, Activity activity, Context context, LayoutInflater layoutInflater, Editor3DScreen editor3DScreen, PanelsControllerListener listener, PanelAreaToSplitArea panelAreaToSplitArea) {
        this.panelsControllerListener = listener;
        this.panelAreaToSplitArea = panelAreaToSplitArea;
        // Inflates on the first call, after desInflate set rootView to null, or when the root was
        // moved off this screenArea.
        if (rootView == null || rootView.getParent() != screenArea) {
            inflateArea(screenArea, activity, context, layoutInflater, editor3DScreen, R.layout.editor_panel_area);
        }
        // Placement runs on every call; place sets new layout params only if a value changed.
        place(x, y, width, height, editor3DScreen);
        updatePanels();
    }

    protected void inflateArea(FrameLayout screenArea, Activity activity, Context context, LayoutInflater layoutInflater, Editor3DScreen editor3DScreen, int layout) {
        this.screenArea = screenArea;
        this.activity = activity;
        this.context = context;
        this.layoutInflater = layoutInflater;
        this.editor3DScreen = editor3DScreen;

        // The old root is removed before a new layout is inflated, so only one copy of the area is
        // on screen.
        if (rootView != null && rootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        rootView = layoutInflater.inflate(layout, screenArea, false);
        screenArea.addView(rootView);
        bindAreaViews();
        // A hidden area stays hidden after being inflated again.
        if (hidden) rootView.setVisibility(View.GONE);
    }

    /**
     * Looks up the title bar, tabs and content of the area layout and wires its buttons.
     */
    protected void bindAreaViews() {
        tittleBar = rootView.findViewById(R.id.tittleBar);
        tabs = rootView.findViewById(R.id.tabs);
        content = rootView.findViewById(R.id.content);
        dropArea = rootView.findViewById(R.id.dropArea);
        if (tittleBar != null) tittleBar.setVisibility(tittleBarHidden ? View.GONE : View.VISIBLE);

        View add = rootView.findViewById(R.id.addPanel);
        if (add != null) add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPanelsMenu(v);
            }
        });
        View maximize = rootView.findViewById(R.id.maximize);
        if (maximize != null) maximize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMaximized();
            }
        });
        View close = rootView.findViewById(R.id.close);
        if (close != null) close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSelected();
            }
        });
        // The new tabs container is empty, so the tabs must be rebuilt on the next pass.
        tabsDirty = true;
    }

    /**
     * The panels menu: the picked panel joins this area as the selected tab.
     */
    public void showPanelsMenu(View anchor) {
        // The controller listener is only set by updateUI, so the menu does nothing before the
        // first UI pass.
        if (panelsControllerListener == null) return;
        new PopupMenu(context, anchor).show(panelsControllerListener.listPanelsMenu(new InflatePanelListener() {
            @Override
            public void inflatePanel(Panel panel) {
                addAndSelect(panel);
                panelsControllerListener.onPanelAdded();
            }
        }));
    }

    public void toggleMaximized() {
        if (panelsControllerListener == null) return;
        // The same button maximizes this area, or minimizes it when it is the maximized one.
        if (panelsControllerListener.compareMaximizedPanel(this)) {
            panelsControllerListener.minimize();
        } else {
            panelsControllerListener.maximize(this);
        }
    }

    /**
     * Closes the selected tab through the controller (the same path as EditorPanel.requestDetach).
     */
    public void closeSelected() {
        Panel selected = getSelectedPanel();
        if (selected == null) return;
        // Removal goes through the panels controller, which is given the EditorPanel rather than
        // this area's Panel.
        Editor3DFragment.staticCalls.getPanelsController().removePanel(selected.getEditorPanel());
    }

    /**
     * Sets the root view's margins and size from screen fractions.
     */
    protected void place(float x, float y, float w, float h, Editor3DScreen editor3DScreen) {
        // The cast holds because rootView was added to the FrameLayout screenArea.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) rootView.getLayoutParams();
        int left = (int) (x * editor3DScreen.width);
        int top = (int) (y * editor3DScreen.height);
        // Fractions are truncated to pixels and sizes floored at zero: w = 0.5 on a 1080-pixel
        // screen gives 540, a negative fraction gives 0.
        int pw = Math.max(0, (int) (w * editor3DScreen.width));
        int ph = Math.max(0, (int) (h * editor3DScreen.height));
        // Avoids a layout request on each UI pass while the area keeps its place and size.
        if (lp.leftMargin != left || lp.topMargin != top || lp.width != pw || lp.height != ph) {
            lp.leftMargin = left;
            lp.topMargin = top;
            lp.width = pw;
            lp.height = ph;
            rootView.setLayoutParams(lp);
        }
    }

    private void refreshTabs() {
        if (tabs == null) return;
        tabs.removeAllViews();
        for (int i = 0; i < panels.size(); i++) {
            final Panel panel = panels.get(i);
            // Drops each panel's old tab and side bar references before new ones are inflated into
            // the emptied tabs container.
            panel.detachBars();
            // Each listener keeps the index from this rebuild; every change to the list or
            // selection sets tabsDirty, so the indices are renewed before they can go stale.
            final int index = i;
            panel.attachTopbar(tabs, activity, context, layoutInflater, editor3DScreen, new PanelToPanelArea() {
                @Override
                public void onClick() {
                    // A tap on the tab already shown folds or unfolds the area.
                    if (index == selectedIndex) {
                        // A tap on the tab already shown folds or unfolds the area through its
                        // split area.
                        if (panelAreaToSplitArea != null) panelAreaToSplitArea.toggle();
                    } else {
                        setSelected(index);
                    }
                }

                @Override
                public boolean onLongClick() {
                    if (panelsControllerListener == null) return false;
                    // Returning true consumes the long press so it does not also count as a tap.
                    panelsControllerListener.startDragging(panel);
                    return true;
                }

                @Override
                public void close() {
                    Editor3DFragment.staticCalls.getPanelsController().removePanel(panel.getEditorPanel());
                }

                @Override
                public float getX() {
                    // These getters read the fields when called, so they return the area's current
                    // position and size, not those at rebuild time.
                    return x;
                }

                @Override
                public float getY() {
                    return y;
                }

                @Override
                public float getW() {
                    return width;
                }

                @Override
                public float getH() {
                    return height;
                }
            });
            // Selected and unselected tabs differ only in background and text colours.
            if (i == selectedIndex) {
                panel.selected(tabs, activity, context, layoutInflater, editor3DScreen);
            } else {
                panel.unselected(tabs, activity, context, layoutInflater, editor3DScreen);
            }
        }
        tabsDirty = false;
    }

    /**
     * UI pass: the selected panel is bound and gets the visible updates, the others the minimized
     * one.
     */
    protected void updatePanels() {
        // Tabs are rebuilt first; attachTopbar also runs attach, so every panel's content exists
        // before the loop binds one.
        if (tabsDirty) refreshTabs();

        Panel selected = getSelectedPanel();
        // A split area can fold this area; then nothing is bound even though the area is shown.
        boolean closed = panelAreaToSplitArea != null && panelAreaToSplitArea.isClosed();
        for (int i = 0; i < panels.size(); i++) {
            Panel panel = panels.get(i);
            EditorPanel editorPanel = panel.getEditorPanel();
            // Every panel, selected or not, is given the area's current views, controller and
            // fractions on each pass.
            editorPanel.screenArea = screenArea;
            editorPanel.editor3DScreen = editor3DScreen;
            editorPanel.panelsControllerListener = panelsControllerListener;
            editorPanel.fullPanelArea = rootView;
            editorPanel.x = x;
            editorPanel.y = y;
            editorPanel.w = width;
            editorPanel.h = height;

            // Only the selected panel of a shown, unfolded area is bound; its global rect is
            // computed after binding, then its UI updates run.
            if (panel == selected && !hidden && !closed) {
                panel.bind(content, activity, context, layoutInflater);
                editorPanel.calculateGlobalRect();
                editorPanel.updateUI();
                editorPanel.updateUIVisible();
            } else {
                // A selected panel of a hidden or folded area loses its content view;
                // minimizedUpdate reaches only panels whose content was created.
                if (panel == selected) panel.unbind();
                if (panel.isAttached()) editorPanel.minimizedUpdate();
            }
        }

        long now = System.currentTimeMillis();
        // Throttled to one call per 1000 ms or more; the timestamp moves on even when no panel is
        // bound, so that second's call is skipped.
        if (now - lastOncePerSecond >= 1000) {
            lastOncePerSecond = now;
            if (selected != null && selected.isBound()) selected.getEditorPanel().visibleOncePerSecond();
        }
    }

    public void engineUpdate(EngineUpdateData engineUpdateData) {
        Panel selected = getSelectedPanel();
        for (int i = 0; i < panels.size(); i++) {
            Panel panel = panels.get(i);
            // Panels whose content was never created get no engine updates.
            if (!panel.isAttached()) continue;
            // The selected panel gets the full engine update only while bound; when the area is
            // hidden or folded it gets the minimized one like the others.
            if (panel == selected && panel.isBound()) {
                panel.getEditorPanel().engineUpdate(engineUpdateData);
            } else {
                panel.getEditorPanel().minimizedEngineUpdate(engineUpdateData);
            }
        }
    }

    /**
     * Engine pass for an area that is not shown: every attached panel gets the minimized update.
     */
    public void minimizedEngineUpdate(EngineUpdateData engineUpdateData) {
        for (int i = 0; i < panels.size(); i++) {
            Panel panel = panels.get(i);
            if (panel.isAttached()) panel.getEditorPanel().minimizedEngineUpdate(engineUpdateData);
        }
    }

    public void minimizedUpdate() {
        for (int i = 0; i < panels.size(); i++) {
            Panel panel = panels.get(i);
            if (panel.isAttached()) panel.getEditorPanel().minimizedUpdate();
        }
    }

    public View getRootView() {
        return rootView;
    }

    public void hide() {
        hidden = true;
        if (rootView != null) rootView.setVisibility(View.GONE);
        Panel selected = getSelectedPanel();
        // Unbinding here frees the selected content at once; show does not rebind it, the next
        // updatePanels does.
        if (selected != null) selected.unbind();
    }

    public void show() {
        hidden = false;
        if (rootView != null) rootView.setVisibility(View.VISIBLE);
    }

    public boolean isHidden() {
        return hidden;
    }

    public void hideTittleBar() {
        tittleBarHidden = true;
        if (tittleBar != null) tittleBar.setVisibility(View.GONE);
    }

    public void showTittleBar() {
        tittleBarHidden = false;
        if (tittleBar != null) tittleBar.setVisibility(View.VISIBLE);
    }

    public boolean isTittleBarHidden() {
        return tittleBarHidden;
    }

    /**
     * Height of the title bar in pixels (0 while hidden).
     */
    public int getTittleBarPixels() {
        // Returns 0 before the first inflate, when context is still null.
        if (tittleBarHidden || context == null) return 0;
        // getDimension returns pixels as a float; the fraction is truncated.
        return (int) context.getResources().getDimension(R.dimen.editor3d_v2_panel_tittle_height);
    }

    /**
     * Removes the area's views from the screen; its panels leave their containers but stay alive.
     */
    public void desInflate(FrameLayout screenArea) {
        // Panels keep their attached state and content; only their views leave the screen, and the
        // next updateUI inflates the area again.
        for (Panel panel : panels) {
            panel.unbind();
            panel.detachBars();
        }
        detachDropElements();
        if (rootView != null) screenArea.removeView(rootView);
        rootView = null;
        tabsDirty = true;
    }

    /**
     * The area is closed for good: every panel is detached and the views removed.
     */
    public void destroy(FrameLayout screenArea) {
        // Iterates over a copy of the list; panels is cleared only after every panel has been
        // detached.
        for (Panel panel : new ArrayList<>(panels)) {
            panel.detach();
        }
        panels.clear();
        detachDropElements();
        if (rootView != null) screenArea.removeView(rootView);
        rootView = null;
    }

    //================================================================================ Drag and drop

    /**
     * Shows the drop targets over the area: a left bar, the "Drop here" tab and a right bar.
     */
    public void attachDropElements() {
        // Only an area already on screen shows drop targets.
        if (dropArea == null || context == null || dropPanel != null) return;
        dropPanel = new DropPanel();
        dropArea.removeAllViews();
        dropArea.setVisibility(View.VISIBLE);
        // Drop bars ignore taps and long presses; close just takes the drop elements down.
        PanelToPanelArea noAction = new PanelToPanelArea() {
            @Override
            public void onClick() {
            }

            @Override
            public boolean onLongClick() {
                return false;
            }

            @Override
            public void close() {
                detachDropElements();
            }

            @Override
            public float getX() {
                return x;
            }

            @Override
            public float getY() {
                return y;
            }

            @Override
            public float getW() {
                return width;
            }

            @Override
            public float getH() {
                return height;
            }
        };
        // Width of each side drop bar in pixels.
        int side = (int) context.getResources().getDimension(R.dimen.editor3d_v2_drop_bar_width);
        dropLeft = dropPanel.attachHorizontalBar(dropArea, activity, context, layoutInflater, editor3DScreen, noAction, true);
        // The side bars keep a fixed width and the middle bar's weight of 1 fills the rest; the
        // left bar goes in at index 0 and the right bar at the end.
        dropLeft.setLayoutParams(new LinearLayout.LayoutParams(side, ViewGroup.LayoutParams.MATCH_PARENT));
        dropMiddle = dropPanel.attachTopbar(dropArea, activity, context, layoutInflater, editor3DScreen, noAction);
        dropMiddle.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        dropRight = dropPanel.attachHorizontalBar(dropArea, activity, context, layoutInflater, editor3DScreen, noAction, false);
        dropRight.setLayoutParams(new LinearLayout.LayoutParams(side, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void detachDropElements() {
        if (dropArea != null) {
            dropArea.removeAllViews();
            dropArea.setVisibility(View.GONE);
        }
        dropPanel = null;
        // Clearing dropPanel lets attachDropElements build the targets again and makes
        // findDropTarget return None.
        dropLeft = dropMiddle = dropRight = null;
    }

    /**
     * Which drop target lies under the point (screen pixels).
     */
    public DropTarget findDropTarget(int px, int py) {
        if (dropPanel == null) return DropTarget.None;
        // Side bars are tested before the middle one, so a point on a shared edge counts as Left
        // or Right.
        if (hits(dropLeft, px, py)) return DropTarget.Left;
        if (hits(dropRight, px, py)) return DropTarget.Right;
        if (hits(dropMiddle, px, py)) return DropTarget.Tab;
        return DropTarget.None;
    }

    private boolean hits(View view, int px, int py) {
        // getGlobalVisibleRect returns false when no part of the view is visible, which counts as
        // a miss.
        if (view == null || !view.getGlobalVisibleRect(dropRect)) return false;
        // Both edges are inclusive, so the border pixel between two bars matches whichever bar is
        // tested first.
        return px >= dropRect.left && px <= dropRect.right && py >= dropRect.top && py <= dropRect.bottom;
    }
}
