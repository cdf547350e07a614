/*
 * Manages the editor's panel layout inside one FrameLayout: a tree of SplitArea nodes rooted at
 * totalArea, an optional maximized PanelArea shown full screen, and a list of floating panel areas
 * kept on top. init must run first; it installs drag handling, creates the inflater, loads the
 * default template and lays it out. After that, update does the per-frame UI layout and
 * engineUpdate the engine-side work, each going over the tree, the maximized area and the floating
 * areas. Child areas call back through the shared listener to start drags, add or remove panels,
 * maximize and reorder views. Floating additions and removals are queued and applied inside
 * update, and z-order is rebuilt by raising the tree, then the maximized area, then each floating
 * area.
 */
package com.valrerix.enginestable.Activities.Editor.Interface;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.graphics.Point;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.valrerix.enginestable.Activities.Editor.Editor3DFragment;
import com.valrerix.enginestable.Activities.Editor.Extensions.NonConnectionPanel.NonConnectionPanel;
import com.valrerix.enginestable.Activities.Editor.Interface.Areas.ReOrderListener;
import com.valrerix.enginestable.Activities.Editor.Interface.Areas.SplitArea;
import com.valrerix.enginestable.Activities.Editor.Interface.Areas.SplitAreaToParentSplitArea;
import com.valrerix.enginestable.Activities.Editor.Interface.FloatingPanel.FloatingPanelArea;
import com.valrerix.enginestable.Activities.Editor.Interface.Intents.PanelIntent;
import com.valrerix.enginestable.Activities.Editor.Interface.Objects.EditorPanel;
import com.valrerix.enginestable.Activities.Editor.Interface.Objects.EngineUpdateData;
import com.valrerix.enginestable.Activities.Editor.Interface.Objects.OnDetachListener;
import com.valrerix.enginestable.Activities.Editor.Interface.Panel.Panel;
import com.valrerix.enginestable.Activities.Editor.Interface.Panel.PanelArea;
import com.valrerix.enginestable.Activities.Editor.Interface.Panel.PanelAreaToSplitArea;
import com.valrerix.enginestable.Activities.Editor.Interface.Popups.PopupUtils;
import com.valrerix.enginestable.Activities.Editor.Panels.AnimationEditor.AnimationEditor;
import com.valrerix.enginestable.Activities.Editor.Panels.AnimationTimeLine.AnimationTimeLine;
import com.valrerix.enginestable.Activities.Editor.Panels.ArmatureEditor.ArmatureEditor;
import com.valrerix.enginestable.Activities.Editor.Panels.Console.ConsolePanel;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Editor3DPanel;
import com.valrerix.enginestable.Activities.Editor.Panels.Files.Files;
import com.valrerix.enginestable.Activities.Editor.Panels.GameView.GameView;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Inspector;
import com.valrerix.enginestable.Activities.Editor.Panels.InspectorEntryEditors.RotationSlidersPanel;
import com.valrerix.enginestable.Activities.Editor.Panels.Objects.Objects;
import com.valrerix.enginestable.Activities.Editor.Panels.Profiler.ProfilerV2;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Utls.CustomDragShadowBuilder;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Scripting;
import com.valrerix.enginestable.Activities.Editor.Panels.ThermalFlowEditor.ThermalFlowEditor;
import com.valrerix.enginestable.Activities.Editor.Panels.WeightPainter.WeightPainter;
import com.valrerix.enginestable.Core.Components.ConnectionHandler.ConnectionHandler;
import com.valrerix.enginestable.Engines.Graphics.Utils.GPUPlatform;
import com.valrerix.enginestable.Engines.Input.Input;
import com.valrerix.enginestable.Engines.Input.VOS.Touch;
import com.valrerix.enginestable.Utils.PopupMenu.MenuItem;
import com.valrerix.enginestable.Utils.PopupMenu.OnSelectedListener;

import java.util.LinkedList;
import java.util.List;

public class PanelsController {
    /**
     * Container whose children are raised by bringToFront; set by init.
     */
    private FrameLayout screenArea;
    private Activity activity;
    private Context context;
    /**
     * Created in init from the given context; update and the drag code pass it to areas, so init
     * must come before them.
     */
    private LayoutInflater layoutInflater;

    /**
     * Hidden only while a maximized area is shown with the keyboard open; every other update path
     * makes it visible.
     */
    private View topbar;

    /**
     * Shared size object, refreshed from screenArea by init and at the start of every update,
     * passed to every area and copied into engineUpdateData.
     */
    private final Editor3DScreen editor3DScreen = new Editor3DScreen();
    /**
     * Set by startDraggingPanel and cleared on drop, on drag end or when a drag cannot start;
     * areas read it through the listener.
     */
    private Panel draggingPanel = null;
    /**
     * Written only on ACTION_DROP; holds the drop point shifted by the left and top bar sizes.
     */
    private final Point dragPosition = new Point();

    /**
     * One callback object handed to every area so they can reach this controller's state and
     * actions.
     */
    private final PanelsControllerListener listener = new PanelsControllerListener() {
        @Override
        public void startDragging(Panel panel) {
            startDraggingPanel(panel);
        }

        @Override
        public Panel getDraggingPanel() {
            return draggingPanel;
        }

        @Override
        public Point getDragPosition() {
            return dragPosition;
        }

        @Override
        public void addFloating(FloatingPanelArea floatingPanelArea) {
            PanelsController.this.addFloating(floatingPanelArea);
        }

        @Override
        public void removePanel(PanelArea panelArea) {
            PanelsController.this.removePanel(panelArea);
        }

        // Builds a fresh list on each call; every item creates a new EditorPanel wrapped in a new
        // Panel when chosen, so picking the same entry twice gives two independent panels.
        @Override
        public List<MenuItem> listPanelsMenu(final InflatePanelListener inflatePanelListener) {
            // An anonymous LinkedList subclass filled in its instance initializer.
            return new LinkedList<MenuItem>() {{
                add(new MenuItem("3D Editor", new OnSelectedListener() {
                    @Override
                    public void onSelected() {
                        inflatePanelListener.inflatePanel(new Panel(new Editor3DPanel()));
                    }
                }));
                add(new MenuItem("Objects", new OnSelectedListener() {
                    @Override
                    public void onSelected() {
                        inflatePanelListener.inflatePanel(new Panel(new Objects()));
                    }
                }));
                add(new MenuItem("Files", new OnSelectedListener() {
                    @Override
                    public void onSelected() {
                        inflatePanelListener.inflatePanel(new Panel(new Files()));
                    }
                }));
                add(new MenuItem("Game", new OnSelectedListener() {
                    @Override
                    public void onSelected() {
                        inflatePanelListener.inflatePanel(new Panel(new GameView()));
                    }
                }));
                add(new MenuItem("Properties", new OnSelectedListener() {
                    @Override
                    public void onSelected() {
                        inflatePanelListener.inflatePanel(new Panel(new Inspector()));
                    }
                }));
                add(new MenuItem("Scripting", new OnSelectedListener() {
                    @Override
                    public void onSelected() {
                        inflatePanelListener.inflatePanel(new Panel(new Scripting()));
                    }
                }));
                add(new MenuItem("Profiler", new OnSelectedListener() {
                    @Override
                    public void onSelected() {
                        inflatePanelListener.inflatePanel(new Panel(new ProfilerV2()));
                    }
                }));
                add(new MenuItem("Rotate", new OnSelectedListener() {
                    @Override
                    public void onSelected() {
                        inflatePanelListener.inflatePanel(new Panel(new RotationSlidersPanel()));
                    }
                }));
                add(new MenuItem("Console", new OnSelectedListener() {
                    @Override
                    public void onSelected() {
                        inflatePanelListener.inflatePanel(new Panel(new ConsolePanel()));
                    }
                }));

                add(new MenuItem("WeightPainter", new OnSelectedListener() {
                    @Override
                    public void onSelected() {
                        inflatePanelListener.inflatePanel(new Panel(new WeightPainter()));
                    }
                }));

                add(new MenuItem("ArmatureEditor", new OnSelectedListener() {
                    @Override
                    public void onSelected() {
                        inflatePanelListener.inflatePanel(new Panel(new ArmatureEditor()));
                    }
                }));
                add(new MenuItem("AnimationTimeLine", new OnSelectedListener() {
                    @Override
                    public void onSelected() {
                        inflatePanelListener.inflatePanel(new Panel(new AnimationTimeLine()));
                    }
                }));
                add(new MenuItem("AnimationEditor", new OnSelectedListener() {
                    @Override
                    public void onSelected() {
                        inflatePanelListener.inflatePanel(new Panel(new AnimationEditor()));
                    }
                }));
                add(new MenuItem("ThermalFlowEditor", new OnSelectedListener() {
                    @Override
                    public void onSelected() {
                        inflatePanelListener.inflatePanel(new Panel(new ThermalFlowEditor()));
                    }
                }));
            }

            };
        }

        @Override
        public boolean isTouchInsideAnyFloatingPanel(Touch touch) {
            return PanelsController.this.isTouchInsideAnyFloatingPanel(touch);
        }

        @Override
        public void maximize(PanelArea panelArea) {
            maximizeArea(panelArea);
        }

        // Minimizing is maximizing nothing: maximizeArea(null) shows the tree again and rebuilds
        // z-order.
        @Override
        public void minimize() {
            maximizeArea(null);
        }

        @Override
        public boolean hasMaximizedPanel() {
            return maximizedArea != null;
        }

        // Compares by identity, so a null argument returns true when nothing is maximized.
        @Override
        public boolean compareMaximizedPanel(PanelArea panelArea) {
            return maximizedArea == panelArea;
        }

        @Override
        public void reOrderViews() {
            PanelsController.this.reOrderViews();
        }

        // Adding or removing panels changes which views exist, so z-order is rebuilt each time.
        @Override
        public void onPanelAdded() {
            reOrderViews();
        }

        @Override
        public void onPanelRemoved() {
            reOrderViews();
        }


    };

    /**
     * Root of the docked layout; it becomes null when removePanel tears it down or a swipe passes
     * null, and update reloads the default template once no floating areas remain either.
     */
    private SplitArea totalArea;
    /**
     * Parent connector of the root split area; swiping replaces the total area
     * */
    private final SplitAreaToParentSplitArea totalAreaConnector = new SplitAreaToParentSplitArea() {
        // The root has no parent to close into or split with, so it answers None and its toggle
        // does nothing.
        @Override
        public SplitArea.CloseDirection getCloseDirection() {
            return SplitArea.CloseDirection.None;
        }

        @Override
        public void toggle() {

        }

        @Override
        public boolean isClosed() {
            return false;
        }

        // Any template, null included, becomes the new root; with null there is no docked layout
        // until update reloads the default.
        @Override
        public void swipe(SplitArea template) {
            if (template != null){
                totalArea = template;
            }else {
                totalArea = null;
            }
        }

        @Override
        public SplitArea.SplitDirection getSplitDirection() {
            return SplitArea.SplitDirection.None;
        }

        @Override
        public void onPanelChange() {

        }
    };
    /**
     * Parent connector of the maximized panel area, which has no split parent
     * */
    private final PanelAreaToSplitArea maximizedPanelToController = new PanelAreaToSplitArea() {
        // The maximized area fills the screen by itself, so every direction query answers None,
        // toggle does nothing and it never reports closed.
        @Override
        public SplitArea.CloseDirection getParentCloseDirection() {
            return SplitArea.CloseDirection.None;
        }

        @Override
        public SplitArea.SplitDirection getParentSplitDirection() {
            return SplitArea.SplitDirection.None;
        }

        @Override
        public SplitArea.CloseDirection getCloseDirection() {
            return SplitArea.CloseDirection.None;
        }

        @Override
        public SplitArea.SplitDirection getSplitDirection() {
            return SplitArea.SplitDirection.None;
        }

        @Override
        public void toggle() {

        }

        @Override
        public boolean isClosed() {
            return false;
        }

        @Override
        public void panelChange() {

        }
    };

    /**
     * Floating areas that are laid out and updated; orderFloatings raises them in list order, so
     * the last one ends up on top.
     */
    private final List<FloatingPanelArea> floatingPanels = new LinkedList<>();
    /**
     * Pending additions, moved into floatingPanels during update, so that calls made while the
     * floatingPanels loops run do not change the list being iterated.
     */
    private final List<FloatingPanelArea> appendFloatingPanelAreaList = new LinkedList<>();
    /**
     * Pending removals: removePanel destroys an area's views at once but only drops it from
     * floatingPanels on the next update.
     */
    private final List<FloatingPanelArea> removeFloatingPanelAreaList = new LinkedList<>();
    /**
     * Area shown full screen instead of the tree; it may be a floating area, which the floating
     * layout pass in update then skips.
     */
    private PanelArea maximizedArea = null;
    /**
     * Blocking popup kept open while ConnectionHandler.requestUserBlock is set; cleared by its
     * detach callback or by update.
     */
    private FloatingPanelArea nonConnectionPanel;


    /**
     * Reused on every engineUpdate; its context and screen fields are overwritten each call.
     */
    private final EngineUpdateData engineUpdateData = new EngineUpdateData();

    public void init(FrameLayout screenArea, View topbar, Activity activity, Context context){
        this.screenArea = screenArea;
        this.topbar = topbar;
        this.activity = activity;
        this.context = context;

        // A drop anywhere in screenArea ends the drag: it records the drop point, removes drop
        // targets and clears draggingPanel.
        screenArea.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                if (event.getAction() == DragEvent.ACTION_DROP) {
                    // Event coordinates are relative to screenArea, and the bar sizes are added on
                    // top; e.g. a drop at (100, 50) with a 40 px left bar and a 60 px top bar
                    // records (140, 110).
                    dragPosition.x = (int) event.getX();
                    dragPosition.y = (int) event.getY();
                    dragPosition.x += Editor3DFragment.staticCalls.measureLeftBarPixels();
                    dragPosition.y += Editor3DFragment.staticCalls.measureTopBarPixels();


                    // The position is stored before detaching, so an area reading getDragPosition
                    // during detach sees this drop.
                    if (totalArea != null) {
                        totalArea.detachDropElements(screenArea, activity, context,
                                layoutInflater, 0, 0, 1, 1, editor3DScreen, listener);
                    }

                    draggingPanel = null;
                }
                // Returning true for every action keeps this view receiving the drag's later
                // events, including the drop.
                return true;
            }
        });

        layoutInflater = LayoutInflater.from(context);
        // getWidth and getHeight return 0 before the view is laid out; update refreshes these
        // sizes every call.
        editor3DScreen.width = screenArea.getWidth();
        editor3DScreen.height = screenArea.getHeight();

        loadDefaultTemplate();
        // loadDefaultTemplate has just assigned totalArea, so it is non-null here; the tree is
        // laid out over the unit rectangle (0, 0, 1, 1).
        totalArea.update(screenArea, activity, context, layoutInflater,
                0,0, 1, 1, editor3DScreen, listener, totalAreaConnector, 0);
    }

    public void engineUpdate(Context oglContext){
        // Until GPUPlatform reports loaded, the call does nothing.
        if (!GPUPlatform.isLoaded()){
            return;
        }

        engineUpdateData.oglContext = oglContext;
        engineUpdateData.editor3DScreen = editor3DScreen;

        if (this.totalArea != null){
            // With a maximized area the tree gets minimizedEngineUpdate and the maximized area a
            // full engineUpdate; the maximized area is updated only while totalArea exists.
            if (maximizedArea != null){
                totalArea.minimizedEngineUpdate(engineUpdateData);
                if (maximizedArea != null){
                    maximizedArea.engineUpdate(engineUpdateData);
                }
            }else {
                totalArea.engineUpdate(engineUpdateData);
            }
        }

        // Every floating area is engine-updated, even one that is also maximizedArea, unlike the
        // floating pass in update.
        for (FloatingPanelArea floatingPanelArea : floatingPanels){
            floatingPanelArea.engineUpdate(engineUpdateData);
        }

    }

    /**
     * Per-frame layout pass that must follow init: it refreshes the screen size, shows or
     * dismisses the blocking popup, restores a default layout if nothing is left, lays out the
     * maximized area or the tree, applies queued floating changes, then lays out floating areas.
     * It always returns 0.
     */
    public int update(FrameLayout screenArea, Activity activity, Context context, int colorBits){
        editor3DScreen.width = screenArea.getWidth();
        editor3DScreen.height = screenArea.getHeight();

        // While a user block is requested, a popup that exists but is no longer open is detached
        // and replaced with a new NonConnectionPanel floating area.
        if (ConnectionHandler.requestUserBlock.get()){

            if (nonConnectionPanel == null || !nonConnectionPanel.isOpen()) {
                if (nonConnectionPanel != null) {
                    nonConnectionPanel.requestDetach();
                    nonConnectionPanel = null;
                }

                nonConnectionPanel = PopupUtils.inflateFloatingPanel((new NonConnectionPanel())
                                .setOnDetachListener(new OnDetachListener() {
                                    @Override
                                    public void onDetach() {
                                        // Clearing the field here means the next update with the
                                        // block still set inflates a new popup.
                                        nonConnectionPanel = null;
                                    }
                                })
                        , 0.19999999f, 0.050000012f, .6f, .9f);
                nonConnectionPanel.setResizeable(false);
            }
        }else {
            // Once the block is lifted, the popup is detached and forgotten.
            if (nonConnectionPanel != null){
                nonConnectionPanel.requestDetach();
                nonConnectionPanel = null;
            }
        }

        // Floating areas alone keep the screen from being reset; only when both the tree and the
        // floating list are empty is the default template rebuilt.
        if (totalArea == null && floatingPanels.isEmpty()){
            //Create default template
            loadDefaultTemplate();
        }

        // In maximized mode the tree gets only minimizedUpdate, and the maximized area is forced
        // to the whole unit rectangle.
        if (maximizedArea != null){
            if (totalArea != null) totalArea.minimizedUpdate();

            maximizedArea.x = 0;
            maximizedArea.y = 0;
            maximizedArea.width = 1;
            maximizedArea.height = 1;
            maximizedArea.updateUI(screenArea, activity, context, layoutInflater, editor3DScreen,
                    listener, maximizedPanelToController);

            // With the keyboard open, both the top bar and the area's title bar are hidden; they
            // come back once it closes.
            if (Input.isKeyboardOpenThreadSafe()){
                topbar.setVisibility(View.GONE);
                maximizedArea.hideTittleBar();
            }else {
                topbar.setVisibility(View.VISIBLE);
                maximizedArea.showTittleBar();
            }

            if (!maximizedArea.hasPanels()){
                //Leave maximized mode if the area is empty
                maximizeArea(null);
            }
        }else {
            // Outside maximized mode the top bar is always visible and the whole tree is laid out
            // over the unit rectangle.
            topbar.setVisibility(View.VISIBLE);

            if (totalArea != null){
                totalArea.update(screenArea, activity, context, layoutInflater,
                        0,0, 1, 1, editor3DScreen, listener, totalAreaConnector, 0);
            }
        }

        if (!appendFloatingPanelAreaList.isEmpty()){
            // Each queued area is taken from the front and dequeued only after it is added, so the
            // order of additions is kept.
            while (!appendFloatingPanelAreaList.isEmpty()){
                FloatingPanelArea floatingPanelArea = appendFloatingPanelAreaList.get(0);

                try {
                    floatingPanels.add(floatingPanelArea);
                    appendFloatingPanelAreaList.remove(0);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }

        if (!removeFloatingPanelAreaList.isEmpty()){
            while (!removeFloatingPanelAreaList.isEmpty()){
                FloatingPanelArea remFloatingPanelAreaList = removeFloatingPanelAreaList.get(0);
                try {
                    // List.remove(Object) returns false without throwing when the area is absent,
                    // so the entry is still dequeued.
                    floatingPanels.remove(remFloatingPanelAreaList);
                    removeFloatingPanelAreaList.remove(0);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }

        for (FloatingPanelArea floatingPanelArea : floatingPanels){
            // A floating area that is also maximized was already laid out full screen above, so it
            // is skipped here.
            if (floatingPanelArea != maximizedArea){
                floatingPanelArea.updateFloatingUI(screenArea, activity, context, layoutInflater,
                        editor3DScreen, listener);
            }
        }

        return 0;
    }

    //Functional methods
    public void startDraggingPanel(final Panel panel){
        draggingPanel = panel;

        if (totalArea != null) {
            totalArea.attachDropElements(screenArea, activity, context, layoutInflater, 0, 0, 1, 1,
                    editor3DScreen, listener);
        }

        // Leaving maximized mode shows the tree again, so the drop targets just attached are
        // shown.
        if (maximizedArea != null){
            maximizeArea(null);
        }

        View activerBar = panel.getActiverBarView();
        if (activerBar == null) {
            System.out.println("Failed to initialize DRAG, panel has no active top bar view");
            if (totalArea != null) {
                totalArea.detachDropElements(screenArea, activity, context, layoutInflater, 0, 0, 1, 1,
                        editor3DScreen, listener);
            }
            draggingPanel = null;
            return;
        }

        // The drag carries an empty plain-text clip, a shadow built from the bar by
        // CustomDragShadowBuilder, and the bar view as local state.
        activerBar.startDrag(ClipData.newPlainText("",""),
                new CustomDragShadowBuilder(activerBar),
                activerBar, 0);

        activerBar.setVisibility(View.VISIBLE);
        // When this view receives ACTION_DRAG_ENDED it detaches drop targets and clears
        // draggingPanel; on a drop, detachDropElements can run twice for one drag, once in the
        // screenArea listener and once here.
        activerBar.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                if (event.getAction() == DragEvent.ACTION_DRAG_ENDED){
                    if (totalArea != null){
                        totalArea.detachDropElements(screenArea, activity, context, layoutInflater, 0, 0, 1, 1,
                                editor3DScreen, listener);
                    }

                    draggingPanel = null;
                }

                return true;
            }
        });
    }

    /**
     * Only queues the area; it joins floatingPanels at the next update, while onPanelAdded
     * reorders views at once, before the new area is in the list.
     */
    public void addFloating(FloatingPanelArea floatingPanelArea){
        appendFloatingPanelAreaList.add(floatingPanelArea);
        listener.onPanelAdded();
    }

    /**
     * Tries the tree first: when totalArea.removePanel returns true, the whole tree's views are
     * removed and totalArea is set to null. Otherwise a matching floating area, compared by
     * identity, has its views destroyed now and is queued for removal, and that path returns
     * before onPanelRemoved. The tree case and the no-match case both end with a reorder.
     */
    public void removePanel(PanelArea panelArea){
        if (totalArea != null && totalArea.removePanel(panelArea)){
            totalArea.desInflate(screenArea);
            totalArea = null;
        }else {
            for (FloatingPanelArea floatingPanelArea : floatingPanels){
                if (floatingPanelArea == panelArea){
                    floatingPanelArea.destroy(screenArea);
                    removeFloatingPanelAreaList.add(floatingPanelArea);
                    return;
                }
            }
        }


        listener.onPanelRemoved();
    }
    /**
     * Removes one EditorPanel from the tree first, then from floating areas in list order. A
     * successful removal returns without onPanelRemoved, so views are reordered only when nothing
     * matched.
     */
    public void removePanel(EditorPanel editorPanel){
        if (totalArea != null && totalArea.removePanel(editorPanel)){
            return;
        }else {
            for (FloatingPanelArea floatingPanelArea : floatingPanels){
                if (floatingPanelArea.removePanel(editorPanel)){
                    return;
                }
            }
        }

        listener.onPanelRemoved();
    }

    /**
     * Search order is the tree, then floating areas in list order; null when no area holds the
     * panel.
     */
    public PanelArea findPanelArea(EditorPanel editorPanel){
        if (totalArea != null){
            PanelArea totalAreaFound = totalArea.findPanelArea(editorPanel);
            if (totalAreaFound != null){
                return totalAreaFound;
            }
        }

        for (FloatingPanelArea floatingPanelArea : floatingPanels){
            if (floatingPanelArea.findPanel(editorPanel) != null){
                return floatingPanelArea;
            }
        }

        return null;
    }

    /**
     * A floating area set to capture outside clicks claims any touch outside it, and every area
     * claims touches inside it or on its title bar. So one capturing area in the list makes every
     * touch return true.
     */
    public boolean isTouchInsideAnyFloatingPanel(Touch touch){
        for (int i = 0; i < floatingPanels.size(); i++){
            FloatingPanelArea floatingPanelArea = floatingPanels.get(i);
            if (floatingPanelArea.isCaptureTouchWhenClickOutside() && !floatingPanelArea.isTouchInside(touch)){
                return true;
            }else if (floatingPanelArea.isTouchInside(touch) || floatingPanelArea.isTouchInsideTittleBar(touch)){
                return true;
            }
        }
        return false;
    }

    /**
     * Offers the intent to the tree, then to floating areas in list order, and stops at the first
     * that accepts it.
     */
    public boolean sendIntent(PanelIntent panelIntent){
        if (totalArea != null && totalArea.sendIntent(panelIntent)){
            return true;
        }

        for (int i = 0; i < floatingPanels.size(); i++){
            if (floatingPanels.get(i).sendIntent(panelIntent)){
                return true;
            }
        }

        return false;
    }

    //Utils methods

    public void maximizeArea(PanelArea area){
        // A non-null area hides the tree, is shown and raised, and the floating areas are raised
        // above it; null shows the tree again and rebuilds the full z-order.
        maximizedArea = area;

        if (maximizedArea != null){
            if (totalArea != null) totalArea.hide();

            area.show();
            bringToFront(area);
            orderFloatings();
        }else {
            if (totalArea != null) totalArea.show();
            reOrderViews();
        }
    }

    public void bringToFront(PanelArea panelArea){
        bringToFront(panelArea.getRootView());
    }

    public void bringToFront(View view){
        // bringChildToFront only acts when the view is a direct child of screenArea.
        screenArea.bringChildToFront(view);
    }

    /**
     * Rebuilds z-order from bottom to top: the tree raises its views through reOrderListener, then
     * the maximized area, then each floating area, so floating areas finish on top.
     */
    public void reOrderViews(){
        if (totalArea != null){
            totalArea.reOrderViews(reOrderListener);
        }

        if (maximizedArea != null){
            bringToFront(maximizedArea);
        }

        orderFloatings();
    }

    public void orderFloatings(){
        for (int i = 0; i < floatingPanels.size(); i++){
            bringToFront(floatingPanels.get(i).getRootView());
        }
    }

    /**
     * Lets the tree raise its own views in screenArea without a reference to this controller.
     */
    private final ReOrderListener reOrderListener = new ReOrderListener() {
        @Override
        public void reOrder(View view) {
            bringToFront(view);
        }
    };

    private void loadDefaultTemplate(){
        // Builds the starting layout: a horizontal 0.7 split whose first side is a vertical 0.6
        // split and whose second side holds the Inspector. The vertical split pairs a horizontal
        // 0.3 split (Objects beside the 3D editor, game, scripting, thermal flow, weight painter
        // and armature panels) with an area of Files, Console and AnimationTimeLine.
        totalArea = (new SplitArea(0.7f, SplitArea.SplitDirection.Horizontal,
                new SplitArea(0.6f, SplitArea.SplitDirection.Vertical,
                        /**01**/new SplitArea(0.3f, SplitArea.SplitDirection.Horizontal,
                            new SplitArea( new PanelArea().addPanel(new Objects())),
                            new SplitArea( new PanelArea().addPanel(new Editor3DPanel()).addPanel(new GameView())
                                    .addPanel(new Scripting())
                                    .addPanel(new ThermalFlowEditor())
                                    .addPanel(new WeightPainter())
                                    .addPanel(new ArmatureEditor()))
                        ),
                        /**02**/new SplitArea( new PanelArea().addPanel(new Files())
                                .addPanel(new ConsolePanel())
                                .addPanel(new AnimationTimeLine()))
                    ),
                    //inspector PanelArea Area
                    /**03**/new SplitArea( new PanelArea().addPanel(new Inspector()))

                ));

        // Runs right after the tree is built, before the next layout pass.
        reOrderViews();
    }

    public FrameLayout getScreenArea() {
        return screenArea;
    }

    /**
     * Returns the shared instance, so callers see the sizes refreshed by each update.
     */
    public Editor3DScreen getEditor3DScreen() {
        return editor3DScreen;
    }
}
