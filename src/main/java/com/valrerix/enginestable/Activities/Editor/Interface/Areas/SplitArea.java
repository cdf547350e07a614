/*
 * Keeps the editor layout as a binary tree of panel areas. update walks the tree top down, gives
 * each node a rect in screen fractions, and splits a split node's extent between its two children
 * and a divider, with folded sides kept to a title bar. Children reach their parent only through
 * connectors: connectorFor serves a child node's slot, panelAreaConnector serves a leaf's
 * PanelArea, and divisionConnector serves the divider. These connectors fold sides, report
 * directions and swap subtrees. Drag and drop runs as a pair of calls: attachDropElements shows
 * the targets, then detachDropElements on the root moves the dragged panel into a tab, a new
 * side-by-side split or a new floating area. update must run before removal or dropping, because
 * parent, listener, screenArea and depth are only set there.
 */
package com.valrerix.enginestable.Activities.Editor.Interface.Areas;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.valrerix.enginestable.Activities.Editor.Editor3DFragment;
import com.valrerix.enginestable.Activities.Editor.Interface.Editor3DScreen;
import com.valrerix.enginestable.Activities.Editor.Interface.FloatingPanel.FloatingDropPanelLocation;
import com.valrerix.enginestable.Activities.Editor.Interface.FloatingPanel.FloatingPanelArea;
import com.valrerix.enginestable.Activities.Editor.Interface.Intents.PanelIntent;
import com.valrerix.enginestable.Activities.Editor.Interface.Objects.EditorPanel;
import com.valrerix.enginestable.Activities.Editor.Interface.Objects.EngineUpdateData;
import com.valrerix.enginestable.Activities.Editor.Interface.Panel.DivisionAreaToSplitArea;
import com.valrerix.enginestable.Activities.Editor.Interface.Panel.Panel;
import com.valrerix.enginestable.Activities.Editor.Interface.Panel.PanelArea;
import com.valrerix.enginestable.Activities.Editor.Interface.Panel.PanelAreaToSplitArea;
import com.valrerix.enginestable.Activities.Editor.Interface.PanelsControllerListener;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;
import com.valrerix.enginestable.R;

/**
 * A node of the editor layout tree: either a leaf holding one PanelArea, or a split of its rect
 * into two child SplitAreas (side by side for Horizontal, one over the other for Vertical) with a
 * draggable DivisionArea between them. Rects are fractions of the editor screen.
 */
public class SplitArea {

    /**
     * None marks a leaf. Horizontal puts first to the left of second, and Vertical puts first
     * above second.
     */
    public enum SplitDirection {
        None, Horizontal, Vertical
    }

    /**
     * Side a folded child shrinks towards.
     */
    public enum CloseDirection {
        /**
         * A leaf reports None for itself. connectorFor maps Horizontal to Left/Right and Vertical
         * to Top/Bottom.
         */
        None, Left, Right, Top, Bottom
    }

    /**
     * Bounds for the divider percentage when it is dragged. A percentage passed to the constructor
     * is not clamped.
     */
    private static final float MIN_PERCENTAGE = 0.05f, MAX_PERCENTAGE = 0.95f;

    /**
     * Fraction of the available extent (the node's width or height minus the divider) that goes to
     * first; second gets the rest.
     */
    private float percentage;
    private SplitDirection splitDirection;
    /**
     * Both are set on a split node. update lays out nothing below a split node while either is
     * null.
     */
    private SplitArea first, second;
    /**
     * Non-null only on a leaf, and isLeaf depends on it alone.
     */
    private PanelArea panelArea;
    private DivisionArea divisionArea;
    /**
     * Folded state of this node as a child. Only the parent's connector or divider flips it.
     */
    private boolean closed = false;

    /**
     * Rect in fractions of the editor screen, rewritten by every update.
     */
    public float x, y, width, height;
    /**
     * Zero on the root. Drop handling keys root-only work off it, and since it defaults to 0 a
     * node that was never updated also counts as the root.
     */
    private int depth;
    private FrameLayout screenArea;
    private Editor3DScreen editor3DScreen;
    private PanelsControllerListener listener;
    /**
     * Connector to the parent's slot for this node. It is null on the root, which stops upward
     * calls there.
     */
    private SplitAreaToParentSplitArea parent;

    //Only used on the root while a panel is dragged
    private FloatingDropPanelLocation floatingDropLocation;

    /**
     * The children receive their rects on the next update, not here.
     */
    public SplitArea(float percentage, SplitDirection splitDirection, SplitArea first, SplitArea second) {
        this.percentage = percentage;
        this.splitDirection = splitDirection;
        this.first = first;
        this.second = second;
    }

    public SplitArea(PanelArea panelArea) {
        this.panelArea = panelArea;
        this.splitDirection = SplitDirection.None;
    }

    /**
     * A split node that lost a child still is not a leaf.
     */
    public boolean isLeaf() {
        return panelArea != null;
    }

    public PanelArea getPanelArea() {
        return panelArea;
    }

    public SplitArea getFirst() {
        return first;
    }

    public SplitArea getSecond() {
        return second;
    }

    public SplitDirection getSplitDirection() {
        return splitDirection;
    }

    public float getPercentage() {
        return percentage;
    }

    public boolean isClosed() {
        return closed;
    }

    //================================================================================ Connectors

    private SplitAreaToParentSplitArea connectorFor(final boolean isFirst) {
        // Each call makes a new connector bound to one slot. It reads first and second when
        // called, so after a swipe it refers to the new child of that slot.
        return new SplitAreaToParentSplitArea() {
            @Override
            public void toggle() {
                SplitArea child = isFirst ? first : second;
                SplitArea other = isFirst ? second : first;
                if (child == null) return;
                // Both children folded would leave nothing to show.
                if (!child.closed && other != null && other.closed) other.closed = false;
                child.closed = !child.closed;
            }

            @Override
            public SplitArea.CloseDirection getCloseDirection() {
                // Tells a folded child which edge it shrinks towards, e.g. the first child of a
                // Vertical split folds to the Top.
                if (splitDirection == SplitDirection.Horizontal) return isFirst ? CloseDirection.Left : CloseDirection.Right;
                if (splitDirection == SplitDirection.Vertical) return isFirst ? CloseDirection.Top : CloseDirection.Bottom;
                return CloseDirection.None;
            }

            @Override
            public SplitArea.SplitDirection getSplitDirection() {
                return splitDirection;
            }

            @Override
            public boolean isClosed() {
                SplitArea child = isFirst ? first : second;
                return child != null && child.closed;
            }

            @Override
            public void onPanelChange() {
                // Panel changes bubble from slot to slot up to the root, whose parent is null.
                if (parent != null) parent.onPanelChange();
            }

            @Override
            public void swipe(SplitArea template) {
                // A non-null template, such as the surviving sibling of a collapsing child split,
                // takes over the slot as it is.
                if (isFirst) first = template;
                else second = template;
                // A removal chain runs like this: the leaf's parent slot is emptied, this node
                // collapses to its other child, and that child fills this node's slot in the
                // grandparent.
                if (template == null) {
                    // A side left empty: this node is replaced by the other side.
                    collapseTo(isFirst ? second : first);
                }
            }
        };
    }

    /**
     * Shared by the leaf's PanelArea. It answers fold questions through the parent slot, since a
     * leaf has no split of its own.
     */
    private final PanelAreaToSplitArea panelAreaConnector = new PanelAreaToSplitArea() {
        @Override
        public void panelChange() {
            if (parent != null) parent.onPanelChange();
        }

        @Override
        public boolean isClosed() {
            // A leaf is folded when its parent's slot for it is closed. A root leaf never is.
            return parent != null && parent.isClosed();
        }

        @Override
        public void toggle() {
            if (parent != null) parent.toggle();
        }

        @Override
        public SplitDirection getSplitDirection() {
            return splitDirection;
        }

        @Override
        public SplitDirection getParentSplitDirection() {
            return parent != null ? parent.getSplitDirection() : SplitDirection.None;
        }

        @Override
        public CloseDirection getCloseDirection() {
            return CloseDirection.None;
        }

        @Override
        public CloseDirection getParentCloseDirection() {
            return parent != null ? parent.getCloseDirection() : CloseDirection.None;
        }
    };

    /**
     * Lets the DivisionArea fold a side and move the split. The resulting sizes are applied on the
     * next update.
     */
    private final DivisionAreaToSplitArea divisionConnector = new DivisionAreaToSplitArea() {
        @Override
        public void setClosing(PanelArea area) {
            // Matching is by identity against the direct children's areas only, so an area nested
            // deeper is ignored.
            if (first != null && first.panelArea == area) connectorFor(true).toggle();
            else if (second != null && second.panelArea == area) connectorFor(false).toggle();
        }

        @Override
        public void setDivisionPercentage(float p, Context context) {
            // Example: p = 1.2 becomes 0.95 and p = 0.01 becomes 0.05, so neither side can be
            // dragged to nothing.
            percentage = Mathf.clamp(MIN_PERCENTAGE, p, MAX_PERCENTAGE);
            // Dragging the divider unfolds both sides.
            if (first != null) first.closed = false;
            if (second != null) second.closed = false;
        }

        @Override
        public float getDivisionPercentage() {
            return percentage;
        }

        @Override
        public PanelsControllerListener getPanelsControllerListener() {
            return listener;
        }

        @Override
        public int getSplitAreaSizeWidthInPixels() {
            // Converts the fractional width to pixels; for example, 0.5 on a 1080-pixel screen
            // gives 540. The result is kept at least 1.
            return Math.max(1, (int) (width * editor3DScreen.width));
        }

        @Override
        public int getSplitAreaSizeHeightInPixels() {
            return Math.max(1, (int) (height * editor3DScreen.height));
        }
    };

    /**
     * Replaces this node, in its parent, by the given node (the parent's other side).
     */
    private void collapseTo(SplitArea replacement) {
        // The divider views are removed before this node leaves the tree, because nothing would
        // reference them afterwards.
        if (divisionArea != null && screenArea != null) divisionArea.destroy(screenArea);
        divisionArea = null;
        if (parent != null) parent.swipe(replacement);
    }

    //================================================================================ UI

    public void update(FrameLayout screenArea, Activity activity, Context context, LayoutInflater layoutInflater, float x, float y, float width, float height, Editor3DScreen editor3DScreen, PanelsControllerListener listener, SplitAreaToParentSplitArea parent, int depth) {
        // Stored before laying out children so that connectors and the divider work with this
        // pass's screen, listener and parent.
        this.screenArea = screenArea;
        this.editor3DScreen = editor3DScreen;
        this.listener = listener;
        this.parent = parent;
        this.depth = depth;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;

        // A leaf passes its rect to its area and returns, since it has no children or divider.
        if (panelArea != null) {
            panelArea.x = x;
            panelArea.y = y;
            panelArea.width = width;
            panelArea.height = height;
            panelArea.updateUI(screenArea, activity, context, layoutInflater, editor3DScreen, listener, panelAreaConnector);
            return;
        }
        if (first == null || second == null) return;

        boolean horizontal = splitDirection == SplitDirection.Horizontal;
        float size = horizontal ? width : height;
        // Kept at least 1 so the pixel-to-fraction divisions below never divide by zero.
        int screenSize = Math.max(1, horizontal ? editor3DScreen.width : editor3DScreen.height);
        // The divider thickness is converted from pixels to a screen fraction; for example, 8
        // pixels on a 1000-pixel screen gives 0.008.
        float division = context.getResources().getDimension(R.dimen.editor3d_v2_division_size) / screenSize;
        // A folded side keeps the height (or width) of a title bar.
        float folded = context.getResources().getDimension(R.dimen.editor3d_v2_panel_tittle_height) / screenSize;

        // Example: width 0.5 and division 0.008 give an available extent of 0.492. With percentage
        // 0.3, firstSize is 0.1476 and secondSize is 0.3444. If first is folded with folded =
        // 0.04, first gets 0.04 and second gets 0.452.
        float available = Math.max(0, size - division);
        float firstSize = available * percentage;
        // If both sides are folded, the first-closed branch wins.
        if (first.closed) firstSize = Math.min(folded, available);
        else if (second.closed) firstSize = Math.max(0, available - Math.min(folded, available));
        float secondSize = available - firstSize;

        // Created on the first layout of a split. collapseTo and desInflate null it, so it is
        // recreated afterwards.
        if (divisionArea == null) divisionArea = new DivisionArea(divisionConnector);

        // second starts after firstSize plus the divider, and the divider fills the gap starting
        // at x + firstSize.
        if (horizontal) {
            first.update(screenArea, activity, context, layoutInflater, x, y, firstSize, height, editor3DScreen, listener, connectorFor(true), depth + 1);
            if (second != null) second.update(screenArea, activity, context, layoutInflater, x + firstSize + division, y, secondSize, height, editor3DScreen, listener, connectorFor(false), depth + 1);
            if (divisionArea != null) divisionArea.update(screenArea, activity, context, layoutInflater, x + firstSize, y, division, height, DivisionArea.Direction.Horizontal, editor3DScreen);
        } else {
            first.update(screenArea, activity, context, layoutInflater, x, y, width, firstSize, editor3DScreen, listener, connectorFor(true), depth + 1);
            if (second != null) second.update(screenArea, activity, context, layoutInflater, x, y + firstSize + division, width, secondSize, editor3DScreen, listener, connectorFor(false), depth + 1);
            if (divisionArea != null) divisionArea.update(screenArea, activity, context, layoutInflater, x, y + firstSize, width, division, DivisionArea.Direction.Vertical, editor3DScreen);
        }
    }

    /**
     * Visits the leaves depth first, first side before second.
     */
    public void engineUpdate(EngineUpdateData engineUpdateData) {
        if (panelArea != null) {
            panelArea.engineUpdate(engineUpdateData);
        } else {
            if (first != null) first.engineUpdate(engineUpdateData);
            if (second != null) second.engineUpdate(engineUpdateData);
        }
    }

    public void minimizedEngineUpdate(EngineUpdateData engineUpdateData) {
        if (panelArea != null) {
            panelArea.minimizedEngineUpdate(engineUpdateData);
        } else {
            if (first != null) first.minimizedEngineUpdate(engineUpdateData);
            if (second != null) second.minimizedEngineUpdate(engineUpdateData);
        }
    }

    public void minimizedUpdate() {
        if (panelArea != null) {
            panelArea.minimizedUpdate();
        } else {
            if (first != null) first.minimizedUpdate();
            if (second != null) second.minimizedUpdate();
        }
    }

    /**
     * The listener receives each leaf's root view in tree order, skipping leaves that are not
     * inflated yet.
     */
    public void reOrderViews(ReOrderListener reOrderListener) {
        if (panelArea != null) {
            if (panelArea.getRootView() != null) reOrderListener.reOrder(panelArea.getRootView());
        } else {
            if (first != null) first.reOrderViews(reOrderListener);
            if (second != null) second.reOrderViews(reOrderListener);
            // Dividers stay above the areas they separate.
            // A division exists only once update has inflated it.
            if (divisionArea != null) divisionArea.reOrderViews(reOrderListener);
        }
    }

    public void hide() {
        if (panelArea != null) {
            panelArea.hide();
        } else {
            if (first != null) first.hide();
            if (second != null) second.hide();
            if (divisionArea != null) divisionArea.hide();
        }
    }

    public void show() {
        if (panelArea != null) {
            panelArea.show();
        } else {
            if (first != null) first.show();
            if (second != null) second.show();
            if (divisionArea != null) divisionArea.show();
        }
    }

    /**
     * Removes every view of the subtree from the screen layout.
     */
    public void desInflate(FrameLayout screenArea) {
        // A leaf removes its area's views. A split node recurses and then drops its divider so the
        // next update rebuilds it.
        if (panelArea != null) {
            panelArea.desInflate(screenArea);
        } else {
            if (first != null) first.desInflate(screenArea);
            if (second != null) second.desInflate(screenArea);
            if (divisionArea != null) divisionArea.destroy(screenArea);
            divisionArea = null;
        }
    }

    //================================================================================ Panels

    public PanelArea findPanelArea(EditorPanel editorPanel) {
        // Depth-first search in which the first side wins. A leaf matches when its area holds the
        // editor panel.
        if (panelArea != null) {
            return panelArea.findPanel(editorPanel) != null ? panelArea : null;
        }
        PanelArea found = first != null ? first.findPanelArea(editorPanel) : null;
        if (found == null && second != null) found = second.findPanelArea(editorPanel);
        return found;
    }

    public PanelArea findPanelArea(Panel panel) {
        if (panelArea != null) {
            return panelArea.containsPanel(panel) ? panelArea : null;
        }
        PanelArea found = first != null ? first.findPanelArea(panel) : null;
        if (found == null && second != null) found = second.findPanelArea(panel);
        return found;
    }

    /**
     * Finds the leaf node whose area is this exact instance.
     */
    private SplitArea findLeaf(PanelArea area) {
        if (panelArea != null) return panelArea == area ? this : null;
        SplitArea found = first != null ? first.findLeaf(area) : null;
        if (found == null && second != null) found = second.findLeaf(area);
        return found;
    }

    /**
     * Closes the panel wherever it is in the tree. An area left without panels is removed through
     * the controller. Returns whether the panel was found.
     */
    public boolean removePanel(EditorPanel editorPanel) {
        PanelArea area = findPanelArea(editorPanel);
        if (area == null) return false;
        area.removePanel(editorPanel);
        // When the listener is null, before any update, an emptied area stays in the tree.
        if (!area.hasPanels() && listener != null) {
            listener.removePanel(area);
        }
        return true;
    }

    /**
     * Removes the area from the tree; its side of the split is taken by the other side. Returns
     * true only when the area was the whole tree, which is then left empty.
     */
    public boolean removePanel(PanelArea area) {
        // A leaf root does not destroy itself. It only tells the caller whether the whole tree was
        // this area.
        if (panelArea != null) {
            return panelArea == area;
        }
        SplitArea leaf = findLeaf(area);
        if (leaf == null) return false;
        // The area's views are removed only once this node has been laid out and knows its screen.
        if (screenArea != null) area.destroy(screenArea);
        // Emptying the leaf's slot makes its parent split hand its other child to the grandparent
        // through collapseTo.
        if (leaf.parent != null) leaf.parent.swipe(null);
        return false;
    }

    public boolean sendIntent(PanelIntent panelIntent) {
        // The search stops at the first leaf that accepts the intent, first side before second.
        if (panelArea != null) return panelArea.sendIntent(panelIntent);
        if (first != null && first.sendIntent(panelIntent)) return true;
        return second != null && second.sendIntent(panelIntent);
    }

    //================================================================================ Drag and drop

    /**
     * Shows drop targets on every area, and on the root a floating "Split panel" location that
     * takes the panel out into a floating area.
     */
    public void attachDropElements(FrameLayout screenArea, Activity activity, Context context, LayoutInflater layoutInflater, float x, float y, float width, float height, Editor3DScreen editor3DScreen, PanelsControllerListener listener) {
        if (panelArea != null) {
            panelArea.attachDropElements();
        } else {
            if (first != null) first.attachDropElements(screenArea, activity, context, layoutInflater, x, y, width, height, editor3DScreen, listener);
            if (second != null) second.attachDropElements(screenArea, activity, context, layoutInflater, x, y, width, height, editor3DScreen, listener);
        }
        // Only the root creates the location, and only once per drag because detach resets it. At
        // x 0.35 and width 0.3, in screen fractions, it spans 0.35 to 0.65 across, centred near
        // the bottom at y 0.8.
        if (depth == 0 && floatingDropLocation == null) {
            floatingDropLocation = new FloatingDropPanelLocation(0.35f, 0.8f, 0.3f, 0.1f);
            floatingDropLocation.setResizeable(false);
            listener.addFloating(floatingDropLocation);
        }
    }

    /**
     * Hides the drop targets. On the root, a panel dropped (listener's drag position, screen
     * pixels) on a target is moved there: a tab of that area, a new area beside it, or a floating
     * area.
     */
    public void detachDropElements(FrameLayout screenArea, Activity activity, Context context, LayoutInflater layoutInflater, float x, float y, float width, float height, Editor3DScreen editor3DScreen, PanelsControllerListener listener) {
        if (depth == 0) {
            // The drop is resolved only at the root, where the whole tree can be searched.
            Panel dragging = listener.getDraggingPanel();
            Point drop = listener.getDragPosition();
            // A negative coordinate means no drop position was recorded.
            if (dragging != null && drop.x >= 0 && drop.y >= 0) {
                dropPanel(dragging, drop.x, drop.y, editor3DScreen, listener);
            }
            // Used once: a drag that ends without a drop must not reuse it.
            drop.set(-1, -1);
            floatingDropLocation = null;
        }
        // Every node hides its drop targets, whether or not a drop happened.
        clearDropElements();
    }

    private void clearDropElements() {
        if (panelArea != null) {
            panelArea.detachDropElements();
        } else {
            if (first != null) first.clearDropElements();
            if (second != null) second.clearDropElements();
        }
    }

    /**
     * Returns the first leaf, depth first, whose area reports any drop target under the point.
     */
    private SplitArea findDropLeaf(int px, int py) {
        if (panelArea != null) {
            return panelArea.findDropTarget(px, py) != PanelArea.DropTarget.None ? this : null;
        }
        SplitArea found = first != null ? first.findDropLeaf(px, py) : null;
        if (found == null && second != null) found = second.findDropLeaf(px, py);
        return found;
    }

    private void dropPanel(Panel panel, int px, int py, Editor3DScreen editor3DScreen, PanelsControllerListener listener) {
        // A panel dragged from outside this tree is looked up through the panels controller.
        PanelArea source = findPanelArea(panel);
        if (source == null) {
            source = Editor3DFragment.staticCalls.getPanelsController().findPanelArea(panel.getEditorPanel());
        }

        // The floating location is checked before the tree, so it wins where both lie under the
        // point. The new area spans 0.25 to 0.75 across, centred horizontally.
        if (floatingDropLocation != null && floatingDropLocation.isPointInside(px, py)) {
            if (source != null) source.takePanel(panel);
            FloatingPanelArea floating = new FloatingPanelArea(0.25f, 0.2f, 0.5f, 0.6f);
            floating.addPanel(panel);
            listener.addFloating(floating);
            removeIfEmpty(source, listener);
            return;
        }

        SplitArea target = findDropLeaf(px, py);
        if (target == null) return;
        PanelArea.DropTarget where = target.panelArea.findDropTarget(px, py);
        // Dropping on a tab of the panel's own area changes nothing.
        if (where == PanelArea.DropTarget.Tab) {
            if (source == target.panelArea) return;
            if (source != null) source.takePanel(panel);
            target.panelArea.addAndSelect(panel);
        } else {
            // Splitting an area by its only panel would leave the old side empty, so that drop is
            // ignored.
            if (source == target.panelArea && source.panelCount() <= 1) return;
            if (source != null) source.takePanel(panel);
            PanelArea created = new PanelArea().addPanel(panel);
            PanelArea old = target.panelArea;
            // The leaf becomes a split of its own rect: the new area on the side it was dropped.
            target.panelArea = null;
            // Always a horizontal half split. Only a Left target puts the new area first; any
            // other non-tab target puts it second.
            target.splitDirection = SplitDirection.Horizontal;
            target.percentage = 0.5f;
            target.closed = false;
            if (where == PanelArea.DropTarget.Left) {
                // Both areas get fresh leaf nodes, whose rects and parent links are set on the
                // next update.
                target.first = new SplitArea(created);
                target.second = new SplitArea(old);
            } else {
                target.first = new SplitArea(old);
                target.second = new SplitArea(created);
            }
        }
        // If the source was the target's old area, it still holds panels here because the count
        // was above 1.
        removeIfEmpty(source, listener);
        listener.onPanelAdded();
    }

    private void removeIfEmpty(PanelArea source, PanelsControllerListener listener) {
        // An area left with no panels is handed to the controller for removal.
        if (source != null && !source.hasPanels()) listener.removePanel(source);
    }

    public int getDepth() {
        return depth;
    }

    /**
     * Whether the view of this subtree lies under the point (screen pixels).
     */
    public boolean isPointInside(int px, int py) {
        if (panelArea != null) {
            View v = panelArea.getRootView();
            Rect r = new Rect();
            // A leaf counts only while its root view is visible on screen and its global rect
            // contains the point. A split node asks its children instead.
            return v != null && v.getGlobalVisibleRect(r) && r.contains(px, py);
        }
        return (first != null && first.isPointInside(px, py)) || (second != null && second.isPointInside(px, py));
    }
}
