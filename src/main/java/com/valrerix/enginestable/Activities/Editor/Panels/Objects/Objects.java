/*
 * Shows the loaded world's game objects as an expandable tree inside a RecyclerView. TreeListView
 * does the drawing, and the TreeInterface callbacks set up in onAttach supply root rows, children
 * on demand, and selection, open/close and long-press events. Scene changes arrive through the
 * static notify methods, which pass them to the listener of every attached panel; each listener
 * reposts the work to the UI thread, where the element list is patched or rebuilt. While visible,
 * updateUIVisible and visibleOncePerSecond poll the world, the inspector selection and each
 * object's children and open state, and correct the tree when they drift. Long-pressing a row
 * opens a popup of object actions, merged with menu items from JavaInjections object panels.
 * treeListView is null until onAttach runs, and the add, remove and selection helpers skip their
 * work while it is null.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Objects;

import android.view.SubMenu;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.abdeveloper.library.MultiSelectDialog;
import com.abdeveloper.library.MultiSelectModel;
import com.valrerix.enginestable.Activities.Editor.Interface.Objects.EditorPanel;
import com.valrerix.enginestable.Activities.Editor.Panels.Files.Files;
import com.valrerix.enginestable.Activities.Editor.Utils.TreeList.TreeElement;
import com.valrerix.enginestable.Activities.Editor.Utils.TreeList.TreeInterface;
import com.valrerix.enginestable.Activities.Editor.Utils.TreeList.TreeListView;
import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.Activities.UtilsClasses.InterfaceUtils;
import com.valrerix.enginestable.Activities.UtilsClasses.ShadersCallBack;
import com.valrerix.enginestable.Core.Components.JCompiler.JavaInjections.JavaInjections;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.SkeletonBone.SkinJoint;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.SkinnedModelRenderer.HumanSkeletonGenerator;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.ObjectUtils;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Transform.Transform;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Engine.World.Instantiates.InstantiateDic;
import com.valrerix.enginestable.Engines.Engine.World.World;
import com.valrerix.enginestable.Engines.Engine.World.WorldController;
import com.valrerix.enginestable.Engines.Utils.Interator;
import com.valrerix.enginestable.Engines.Utils.ListInterator;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.RandomF;
import com.valrerix.enginestable.R;
import com.valrerix.enginestable.Utils.FileSelectorUtil.FileSelector;
import com.valrerix.enginestable.Utils.FileSelectorUtil.SelectorInterface;
import com.valrerix.enginestable.Utils.FormatDictionaries;
import com.valrerix.enginestable.Utils.PopupMenu.MenuItem;
import com.valrerix.enginestable.Utils.ProjectFile.PFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class Objects extends EditorPanel {
    /**
     * Found in the inflated tree_list_panel layout in onAttach and handed to TreeListView, which
     * fills it.
     */
    private RecyclerView recyclerView;
    /**
     * Shared by every Objects panel. Each panel adds its listener in onAttach and removes it in
     * onDetach, so the static notify methods reach every attached panel. The list is synchronized
     * and each notify walks a snapshot, because these methods can be called from outside the UI
     * thread.
     */
    private static final List<ObjectsListener> listeners = Collections.synchronizedList(new LinkedList<>());

    /**
     * Returns a fresh panel rather than sharing state: the copy has no tree and registers its own
     * listener only when it is attached.
     */
    @Override
    public EditorPanel copy() {
        return new Objects();
    }

    /**
     * Tells every attached panel that gameObject was added. Null entries are not called but
     * flagged, and once all listeners have run, the cleanup below strips them from the shared
     * list. The panel listeners only post work to the UI thread, so this returns before any tree
     * has changed.
     */
    public static void addObject(GameObject gameObject) {
        boolean needClean = false;
        for (ObjectsListener listener : listeners.toArray(new ObjectsListener[0])) {
            if (listener != null) {
                listener.addObject(gameObject);
            } else {
                needClean = true;
            }
        }
        if (needClean) {
            // Removes one null per pass. remove(i) shifts later entries, so the scan breaks and
            // restarts from index 0 until a full pass finds none. For [A, null, B, null], pass one
            // removes index 1 giving [A, B, null], pass two removes index 2, and pass three finds
            // nothing and ends the loop.
            boolean rerun = true;
            while (rerun) {
                rerun = false;
                for (int i = 0; i < listeners.size(); i++) {
                    ObjectsListener listener = listeners.get(i);
                    if(listener == null) {
                        listeners.remove(i);
                        rerun = true;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Announces that gameObject moved from parent to newParent. Both parents are passed because
     * each panel's list first drops the object under the old parent and then adds it under the new
     * one. Snapshot use and null cleanup work as in addObject.
     */
    public static void swapObject(GameObject gameObject, GameObject parent, GameObject newParent){
        boolean needClean = false;
        for (ObjectsListener listener : listeners.toArray(new ObjectsListener[0])) {
            if (listener != null) {
                listener.swapObject(gameObject, parent, newParent);
            } else {
                needClean = true;
            }
        }
        if (needClean) {
            boolean rerun = true;
            while (rerun) {
                rerun = false;
                for (int i = 0; i < listeners.size(); i++) {
                    ObjectsListener listener = listeners.get(i);
                    if(listener == null) {
                        listeners.remove(i);
                        rerun = true;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Announces that gameObject left the scene. Each panel removes its row using the object's
     * parent as read when the UI-thread task runs, not when this is called. Null listeners are
     * cleaned as in addObject.
     */
    public static void removeObject(GameObject gameObject) {
        boolean needClean = false;
        for (ObjectsListener listener : listeners.toArray(new ObjectsListener[0])) {
            if (listener != null) {
                listener.removeObject(gameObject);
            } else {
                needClean = true;
            }
        }
        if (needClean) {
            boolean rerun = true;
            while (rerun) {
                rerun = false;
                for (int i = 0; i < listeners.size(); i++) {
                    ObjectsListener listener = listeners.get(i);
                    if(listener == null) {
                        listeners.remove(i);
                        rerun = true;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Makes every attached panel rebuild its root rows from whatever world is loaded when its
     * UI-thread task runs, rather than patching single rows.
     */
    public static void refreshAll() {
        boolean needClean = false;
        for (ObjectsListener listener : listeners.toArray(new ObjectsListener[0])) {
            if (listener != null) {
                listener.reloadAll();
            } else {
                needClean = true;
            }
        }
        if (needClean) {
            boolean rerun = true;
            while (rerun) {
                rerun = false;
                for (int i = 0; i < listeners.size(); i++) {
                    ObjectsListener listener = listeners.get(i);
                    if(listener == null) {
                        listeners.remove(i);
                        rerun = true;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Asks every attached panel to redraw the row showing gameObject; panels where the object is
     * destroyed or has no row do nothing.
     */
    public static void refreshObject(GameObject gameObject) {
        boolean needClean = false;
        for (ObjectsListener listener : listeners.toArray(new ObjectsListener[0])) {
            if (listener != null) {
                listener.refreshObject(gameObject);
            } else {
                needClean = true;
            }
        }
        if (needClean) {
            boolean rerun = true;
            while (rerun) {
                rerun = false;
                for (int i = 0; i < listeners.size(); i++) {
                    ObjectsListener listener = listeners.get(i);
                    if(listener == null) {
                        listeners.remove(i);
                        rerun = true;
                        break;
                    }
                }
            }
        }
    }

    /**
     * World the current root rows were built from. createRoot stores it, and updateUIVisible
     * compares it by reference with WorldController.loadedWorld to spot a world switch and
     * rebuild.
     */
    private World loadedWorld;

    public Objects() {
        super(null, "Objects");
    }

    /**
     * One listener per panel instance, added to the static list in onAttach and removed in
     * onDetach. Every callback wraps its work in Main.runOnUIThread, so notifications may come
     * from any thread while the tree is changed on the UI thread. Because the work runs later, the
     * object may already be destroyed by then; addObjectToList and refreshObjectFromList check
     * notGarbage at that point.
     */
    private final ObjectsListener objectsListener = new ObjectsListener() {

        @Override
        public void addObject(GameObject gameObject) {
            Main.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    addObjectToList(gameObject);
                }
            });
        }
        @Override
        public void removeObject(GameObject gameObject) {

            Main.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    removeObjectFromList(gameObject);
                }

            });
        }
        @Override
        public void reloadAll() {
            Main.runOnUIThread(new Runnable(){
                @Override
                public void run() {
                    // Replaces every row with fresh roots from createRoot, which also records the
                    // world they came from.
                    treeListView.setElements(createRoot());
                }
            });
        }
        @Override
        public void swapObject(GameObject gameObject, GameObject parent, GameObject newParent) {
            Main.runOnUIThread(new Runnable(){
                @Override
                public void run(){
                    // Removal under the old parent runs before the add under the new one, inside
                    // swapObjectFoList.
                    swapObjectFoList(gameObject, parent, newParent);
                }
            });
        }
        @Override
        public void refreshObject(GameObject gameObject) {
            Main.runOnUIThread(new Runnable(){
                @Override
                public void run() {
                    refreshObjectFromList(gameObject);
                }
            });
        }
    };

    /**
     * Null until onAttach builds it. updateUIVisible, visibleOncePerSecond and
     * refreshObjectFromList use it without a null check, so they rely on the panel having been
     * attached first.
     */
    private TreeListView treeListView = null;

    /**
     * Runs while the panel is visible. It first rebuilds the roots when another world has been
     * loaded, then brings the tree selection in line with the inspector's selectedGameObject.
     * refreshSelected is called only when the two disagree. Example: row A is selected and the
     * inspector switches to B, so refreshSelected moves the highlight to B's row if B is listed.
     */
    @Override
    public void updateUIVisible() {
        if(loadedWorld != WorldController.loadedWorld){
            loadedWorld = WorldController.loadedWorld;
            treeListView.setElements(createRoot());
        }

        // A row is selected: refresh when the inspector has nothing selected, or when the selected
        // row shows a different object.
        if(treeListView.getSelected() != null) {
            if (Core.editor.inspectorConfig.selectedGameObject == null) {
                refreshSelected();
            } else {
                if (treeListView.getSelected() instanceof ObjectElement) {
                    ObjectElement LObjectElement = (ObjectElement) treeListView.getSelected();
                    if (LObjectElement.getGameObject() != Core.editor.inspectorConfig.selectedGameObject) {
                        refreshSelected();
                    }
                }
            }
        } else {
            // No row is selected: look for a row only when the inspector holds an object that is
            // not destroyed.
            if (ObjectUtils.notGarbage(Core.editor.inspectorConfig.selectedGameObject)) {
                refreshSelected();
            }
        }
    }

    /**
     * Once a second while visible, checks each listed row against its object and applies the first
     * mismatch found. Each branch that changes the tree breaks out of the loop, so at most one
     * change is made per call and further mismatches wait for later calls. Example: if two rows
     * both gained children, the first is expanded now and the second one call later.
     */
    @Override
    public void visibleOncePerSecond() {
        for (int i = 0; i < treeListView.getElements().size(); i++) {
            TreeElement element = treeListView.getElements().get(i);

            if (element instanceof ObjectElement) {
                ObjectElement LObjectElement = (ObjectElement) element;
                GameObject LGameObject = LObjectElement.getGameObject();

                // A destroyed object anywhere in the list triggers a full reload of the rows
                // instead of removing just that row.
                if (!ObjectUtils.notGarbage(LGameObject)) {
                    //Object destroyed
                    treeListView.reloadAll();
                    break;
                } else {

                    // Children appeared since the row was built: mark the row expandable and open
                    // it.
                    if(!element.isHaveChildren()){
                        if(!LGameObject.getChildren().isEmpty()){
                            element.setHaveChildren(true);
                            treeListView.requestOpen(element);
                            break;
                        }
                    } else {
                        // Last child gone: mark the row as a leaf and close it.
                        if(LGameObject.getChildren().isEmpty()){
                            element.setHaveChildren(false);
                            treeListView.requestClose(element);
                            break;
                        } else {
                            // Both sides have children: make the row's open state follow the
                            // object's editor open flag, which onOpenCloseElement also writes.
                            if(!element.adapterData.open && LGameObject.getEditor().isOpen()){
                                treeListView.requestOpen(element);
                                break;
                            }
                            if(element.adapterData.open && !LGameObject.getEditor().isOpen()){
                                treeListView.requestClose(element);
                                break;
                            }
                        }
                    }

                }

            }

        }
    }

    /**
     * Builds one row per non-null top-level object of the loaded world, or an empty list when no
     * world is loaded. Each row takes its expandable flag from whether the object has children and
     * its open state from the object's editor flag, so branches left open are open again after a
     * rebuild. It also records the world so updateUIVisible does not rebuild again for it.
     */
    private List<TreeElement> createRoot() {
        List<TreeElement> returnList = new LinkedList<TreeElement>();
        if (WorldController.loadedWorld != null) {
            this.loadedWorld = WorldController.loadedWorld;
            List<GameObject> gameObjectList = WorldController.loadedWorld.getObjects();
            for (int i = 0; i < gameObjectList.size(); i++) {
                GameObject gameObjectBee = gameObjectList.get(i);
                if (gameObjectBee != null) {
                    ObjectElement LObjectElement = new ObjectElement(gameObjectBee);
                    LObjectElement.setHaveChildren(!gameObjectBee.getChildren().isEmpty());
                    LObjectElement.adapterData.open = gameObjectBee.getEditor().isOpen();
                    returnList.add(LObjectElement);
                }
            }
        }
        return returnList;
    }

    /**
     * Supplies a row's children for TreeListView: one row per live child of the object, placed one
     * level deeper than the parent row. For example, a row at depth 2 yields children at depth 3.
     * Rows that are not ObjectElement get an empty list.
     */
    private List<TreeElement> listChildrenAtElement(TreeElement element) {
        List<TreeElement> returnList = new LinkedList<TreeElement>();
        if (element instanceof ObjectElement) {
            ObjectElement LObjectElement = (ObjectElement) element;
            GameObject LGameObject = LObjectElement.getGameObject();
            listChildren(LGameObject, returnList);
        }
        for(int i=0;i < returnList.size();i++) {
            returnList.get(i).setDepth(element.getDepth() + 1);
        }
        return returnList;
    }

    /**
     * Appends rows for those of parent's children that pass notGarbage, with the same expandable
     * and open presets as createRoot. A null parent adds nothing.
     */
    private void listChildren(GameObject parent, List<TreeElement> returnList) {
        if (parent != null) {
            List<GameObject> childList = parent.getChildren();
            for (int ib = 0; ib < childList.size(); ib++) {
                GameObject LGameObject = childList.get(ib);
                if (ObjectUtils.notGarbage(LGameObject)) {
                    ObjectElement LObjectElement = new ObjectElement(LGameObject);
                    LObjectElement.setHaveChildren(!LGameObject.getChildren().isEmpty());
                    LObjectElement.adapterData.open = LGameObject.getEditor().isOpen();
                    returnList.add(LObjectElement);
                }
            }
        }
    }

    /**
     * Moves a row: the old parent's branch is handled first, then the new parent's branch, or a
     * new root row when the object's current parent is null.
     */
    public void swapObjectFoList(GameObject gameObject, GameObject parent, GameObject newParent) {
        removeObjectFromList(gameObject, parent);
        addObjectToList(gameObject, newParent);
    }

    /**
     * Adds the row under the object's current parent; a destroyed object is ignored.
     */
    public void addObjectToList(GameObject gameObject) {
        if (ObjectUtils.notGarbage(gameObject)) {
            addObjectToList(gameObject, gameObject.parent);
        }
    }

    /**
     * Root objects get a new row appended, with the usual expandable and open presets. For a
     * child, no row is inserted directly: the parent's row is looked up, and if it is open,
     * requestOpen is called on it with true. A closed parent is left alone, and the child is
     * listed by listChildrenAtElement once the parent opens. Which branch runs depends on
     * gameObject.parent, while the row looked up is the one for the parent argument.
     */
    public void addObjectToList(GameObject gameObject, GameObject parent) {
        if (treeListView != null) {
            if (ObjectUtils.notGarbage(gameObject)) {
                //adding
                if (gameObject.parent != null) {
                    //adding to parent
                    List<TreeElement> elements = treeListView.getElements();
                    // Stops at the first row showing parent. A parent inside a closed branch has
                    // no row, so the loop then finds nothing.
                    for (int i = 0; i < elements.size(); i++) {
                        ObjectElement LObjectElement = (ObjectElement) elements.get(i);
                        GameObject LGameObject = LObjectElement.getGameObject();

                        if (LGameObject != null) {
                            if (LGameObject == parent) {
                                if(LObjectElement.adapterData.open) {
                                    treeListView.requestOpen(LObjectElement, true);
                                }
                                break;
                            }
                        }
                    }
                } else {
                    ObjectElement LObjectElement = new ObjectElement(gameObject);
                    LObjectElement.setHaveChildren(!gameObject.getChildren().isEmpty());
                    LObjectElement.adapterData.open = gameObject.getEditor().isOpen();
                    treeListView.addElement(LObjectElement);
                }
            }

        }
    }

    /**
     * Removes the row, using the object's current parent as the branch to handle.
     */
    public void removeObjectFromList(GameObject gameObject) {
        removeObjectFromList(gameObject, gameObject.parent);
    }

    /**
     * Walks the rows in order. A row showing gameObject is removed, and on reaching parent's row
     * the scan ends after calling requestOpen with true if that row is open. With a null parent no
     * row matches it, so the whole list is searched for gameObject.
     */
    public void removeObjectFromList(GameObject gameObject, GameObject parent) {
        if(treeListView != null) {
            List<TreeElement> elements = treeListView.getElements();
            for (int i = 0; i < elements.size(); i++) {
                ObjectElement LObjectElement = (ObjectElement) elements.get(i);
                GameObject LGameObject = LObjectElement.getGameObject();

                if (LGameObject != null) {
                    if (LGameObject == parent) {
                        if (LObjectElement.adapterData.open) {
                            treeListView.requestOpen(LObjectElement, true);
                        }
                        break;
                    } else if (LGameObject == gameObject) {
                        treeListView.removeElement(LObjectElement);
                    }
                }

            }
        }
    }

    /**
     * Redraws the first row showing gameObject through refreshElement. Destroyed objects and
     * objects with no row are skipped.
     */
    public void refreshObjectFromList(GameObject gameObject) {
        if (ObjectUtils.notGarbage(gameObject)) {
            List<TreeElement> elements = treeListView.getElements();
            for (int i = 0; i < elements.size(); i++) {
                ObjectElement LObjectElement = (ObjectElement) elements.get(i);
                GameObject LGameObject = LObjectElement.getGameObject();

                if (LGameObject != null) {
                    if (LGameObject == gameObject) {
                        //refresh this element
                        treeListView.refreshElement(LObjectElement);
                        break;
                    }
                }

            }
        }
    }

    /**
     * Copies the inspector selection into the tree: it clears the tree selection when nothing is
     * selected, otherwise it selects the first row showing that object. When the object has no
     * row, for instance because its branch is closed, the previous tree selection stays.
     */
    private void refreshSelected() {
        if(treeListView != null) {
            if (Core.editor.inspectorConfig.selectedGameObject == null) {
                treeListView.setSelected(null);
            } else {
                for (int i = 0; i < treeListView.getElements().size(); i++) {
                    TreeElement element = treeListView.getElements().get(i);
                    if (element instanceof ObjectElement) {
                        ObjectElement LObjectElement = (ObjectElement) element;
                        GameObject LGameObject = LObjectElement.getGameObject();

                        if (LGameObject != null) {
                            if (LGameObject == Core.editor.inspectorConfig.selectedGameObject) {
                                treeListView.setSelected(element);
                                break;
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * Builds the panel view. It inflates the list layout, registers this panel's listener so the
     * static notify methods reach it, and creates the TreeListView whose callbacks below connect
     * rows to game objects and to the inspector.
     */
    @Override
    public View onAttach() {
        View returnView = layoutInflater.inflate(R.layout.tree_list_panel, null);
        this.recyclerView = returnView.findViewById(R.id.recyclerView);

        listeners.add(objectsListener);

        treeListView = new TreeListView(
                this.activity,
                this.recyclerView,
                new TreeInterface() {
                    @Override
                    public List<TreeElement> listChildren(TreeElement element) {
                        return listChildrenAtElement(element);
                    }

                    @Override
                    public List<TreeElement> listRoot() {
                        return createRoot();
                    }

                    // Forwards a user pick to Core.eventListeners only when it names a different
                    // object, so the current selection is not sent again.
                    @Override
                    public void onSelected(TreeElement element) {
                        if (element instanceof ObjectElement) {
                            ObjectElement LObjectElement = (ObjectElement) element;
                            GameObject LGameObject = LObjectElement.getGameObject();

                            if (LGameObject != null && LGameObject != Core.editor.inspectorConfig.selectedGameObject) {
                                Core.eventListeners.selectGameObject(LGameObject);
                            }

                        }
                    }

                    @Override
                    public void onOpenCloseElement(TreeElement element, boolean newState) {
                        if (element instanceof ObjectElement) {
                            ObjectElement LObjectElement = (ObjectElement) element;
                            GameObject LGameObject = LObjectElement.getGameObject();

                            if (ObjectUtils.notGarbage(LGameObject)) {
                                LGameObject.getEditor().setOpen(newState);
                            }

                        }
                    }

                    @Override
                    public void afterDraw() {
                        if(treeListView != null) {
                            if (treeListView.getSelected() != null) {
                                if (Objects.this.treeListView.getSelected() instanceof ObjectElement) {
                                    ObjectElement LObjectElement = (ObjectElement) Objects.this.treeListView.getSelected();
                                    if (LObjectElement.getGameObject() != Core.editor.inspectorConfig.selectedGameObject) {
                                        refreshSelected();
                                    }
                                }
                            } else {
                                if (ObjectUtils.notGarbage(Core.editor.inspectorConfig.selectedGameObject)) {
                                    refreshSelected();
                                }
                            }
                        }
                    }

                    // Builds and shows a context menu for the row's object. The menu holds bone
                    // entries for joint or bone objects, then fixed entries, Utils and Batch
                    // submenus, and finally items from JavaInjections object panels. All clicks go
                    // to the single listener below.
                    @Override
                    public void onLongClick(TreeElement element, View view) {
                        //Called when item longclicked;
                        if (element instanceof ObjectElement) {
                            ObjectElement LObjectElement = (ObjectElement) element;
                            GameObject LGameObject = LObjectElement.getGameObject();

                            if(LGameObject != null) {
                                LGameObject.findComponent(Component.Type.SkeletonBone);

                                // PopUp menu instance
                                PopupMenu popup = new PopupMenu(context, view);
                                // Bone entries appear only when the object already carries a
                                // SkinJoint or SkeletonBone component.
                                if (ObjectUtils.hasComponentFromType(LGameObject, Component.Type.SkinJoint) || ObjectUtils.hasComponentFromType(LGameObject, Component.Type.SkeletonBone)) {
                                    popup.getMenu().add(context.getResources().getString(R.string.activity_editor_sceneobjects_newchildbone));
                                    popup.getMenu().add("Add human skeleton");
                                }

                                popup.getMenu().add(context.getResources().getString(R.string.activity_editor_sceneobjects_newchild));
                                popup.getMenu().add(context.getResources().getString(R.string.activity_editor_sceneobjects_setparnt));
                                popup.getMenu().add(context.getResources().getString(R.string.aactivity_editor_sceneobjects_export));
                                SubMenu utils = popup.getMenu().addSubMenu("Utils");
                                utils.add("Randomize child rotation Y");
                                utils.add("Delete all children");
                                utils.add("Detach children");
                                utils.add("Collapse children components");
                                utils.add("Merge identical materials");
                                utils.add("Force merge identical materials, based on texture name");
                                SubMenu batchUtils = popup.getMenu().addSubMenu("Batch");
                                batchUtils.add("Set all static");
                                batchUtils.add("Set all semi static");
                                batchUtils.add("Set all dynamic");
                                batchUtils.add("Change all shaders");
                                batchUtils.add("Change all materials");

                                // Untitled folder that collects the injected items; its childs
                                // list is created on first use. An injected item whose tittle and
                                // type both match an existing top-level entry is merged into it
                                // with mergeChilds; otherwise it is appended. Example: two panels
                                // each returning a Folder titled Tools give one Tools entry
                                // holding both sets of children, while items of different types
                                // with the same title stay separate.
                                MenuItem MainMenuItem = new MenuItem(MenuItem.Type.Folder, "");

                                for (int i = 0; i < JavaInjections.objectPanelCount(); i++) {
                                    MenuItem IMenuItem = JavaInjections.objectPanelAt(i).getMenuItem(LGameObject);

                                    if (IMenuItem != null) {
                                        if (MainMenuItem.childs != null) {
                                            boolean merged = false;
                                            for (int im = 0; im < MainMenuItem.childs.size(); im++) {
                                                MenuItem item = MainMenuItem.childs.get(im);
                                                if (item.tittle.equals(IMenuItem.tittle)) {
                                                    if(item.type == IMenuItem.type){
                                                        item.mergeChilds(IMenuItem.childs);

                                                        merged = true;
                                                        break;
                                                    }
                                                }
                                            }
                                            if(!merged){
                                                MainMenuItem.childs.add(IMenuItem);
                                            }
                                        } else {
                                            MainMenuItem.childs = new LinkedList<>();
                                            MainMenuItem.childs.add(IMenuItem);
                                        }
                                    }
                                }

                                // Only the merged top-level entries are passed to
                                // propagateMenuItem, which receives each entry along with its
                                // children.
                                if(MainMenuItem.childs != null) {
                                    for(int i=0;i < MainMenuItem.childs.size();i++){
                                        MenuItem IMenuItem = MainMenuItem.childs.get(i);
                                        com.valrerix.enginestable.Utils.PopupMenu.PopupMenu.propagateMenuItem(popup, IMenuItem);
                                    }
                                }

                                // Injected items are checked first. If the clicked item maps to
                                // one with a listener, that listener runs and the click ends
                                // there; otherwise the item is matched by its title text against
                                // the built-in entries.
                                popup.setOnMenuItemClickListener(item -> {
                                    if(MainMenuItem != null) {
                                        if(MainMenuItem.childs != null) {
                                            for(int i=0;i < MainMenuItem.childs.size();i++) {
                                                MenuItem IMenuItem = MainMenuItem.childs.get(i);
                                                MenuItem find = IMenuItem.find(item);
                                                if(find != null) {
                                                    if (find.onSelectedListener != null) {
                                                        find.onSelectedListener.onSelected();
                                                        return true;
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    // The bone entry is a standalone if, separate from the chain
                                    // below. Its title matches none of the later entries, so only
                                    // this branch runs for it.
                                    if (item.getTitle().equals(context.getResources().getString(R.string.activity_editor_sceneobjects_newchildbone))) {

                                        // New bones start at position (0, 0.5, 0). When the object
                                        // has a SkinJoint and findComponents on its parent returns
                                        // non-null, the position becomes half of the object's
                                        // global position minus the parent's. Example: the object
                                        // at (0, 3, 0) and the parent at (0, 1, 0) give (0, 2, 0)
                                        // times 0.5, that is (0, 1, 0).
                                        Vector3 pos = new Vector3(0, 0.5f, 0);
                                        GameObject newObject = null;
                                        if (ObjectUtils.hasComponentFromType(LGameObject, Component.Type.SkinJoint)) {
                                            if(LGameObject.parent != null) {
                                                if(LGameObject.parent.findComponents(Component.Type.SkinJoint) != null){
                                                    pos = LGameObject.transform.getGlobalPosition();
                                                    pos = pos.sub(LGameObject.parent.transform.getGlobalPosition()).mul(0.5f);
                                                }
                                            }
                                        }
                                        newObject = new GameObject(new Transform("Bone", pos));
                                        newObject.addComponent(new SkinJoint());

                                        // The bone is not attached here. It is queued on
                                        // toInstantiate as an InstantiateDic, with LGameObject as
                                        // the second argument.
                                        Core.worldController.loadedWorld.toInstantiate.add(new InstantiateDic(newObject, LGameObject));
                                    }
                                    // Builds a whole skeleton with HumanSkeletonGenerator and
                                    // queues it under the object in the same way.
                                    if(item.getTitle().equals("Add human skeleton")){
                                        GameObject newObject = HumanSkeletonGenerator.generateHumanSkeleton();
                                        Core.worldController.loadedWorld.toInstantiate.add(new InstantiateDic(newObject, LGameObject));
                                    } else if (item.getTitle().equals(context.getResources().getString(R.string.activity_editor_sceneobjects_newchild))) {
                                        // Queues an empty child named New Child under the object.
                                        Core.worldController.loadedWorld.toInstantiate.add(new InstantiateDic(new GameObject(new Transform("New Child")), LGameObject));
                                    } else if (item.getTitle().equals(context.getResources().getString(R.string.activity_editor_sceneobjects_setparnt))) {
                                        // Builds the choices for the new parent. With a parent, id
                                        // 0 clears it, id 1 moves the object up one level, and
                                        // each sibling at child index i gets id i + 2. Without a
                                        // parent, each world object gets its own list index as its
                                        // id. Example: children [A, self, C] give ids 2, 3 and 4,
                                        // and picking 4 reads child index 2, which is C.
                                        ArrayList<MultiSelectModel> list = new ArrayList<MultiSelectModel>();
                                        if (LGameObject.parent != null) {
                                            list.add(new MultiSelectModel(0, context.getResources().getString(R.string.activity_editor_sceneobjects_removeparent)));
                                            list.add(new MultiSelectModel(1, context.getResources().getString(R.string.activity_editor_sceneobjects_moveup)));

                                            ListInterator listInterator = new ListInterator();
                                            listInterator.interate(LGameObject.parent.getChildren(), new Interator() {
                                                @Override
                                                public void onObject(Object object, int index) {
                                                    GameObject LGameObjectBee = (GameObject) object;
                                                    list.add(new MultiSelectModel(index + 2, LGameObjectBee.transform.getNameString()));
                                                }

                                                // Null entries get no choice; the ids of later
                                                // entries still follow the index passed in.
                                                @Override
                                                public void onNull(int i) {

                                                }
                                            });

                                        } else {
                                            ListInterator listInterator = new ListInterator();
                                            listInterator.interate(Core.worldController.loadedWorld.objects, new Interator() {
                                                @Override
                                                public void onObject(Object object, int index) {
                                                    GameObject LGameObjectBee = (GameObject) object;
                                                    list.add(new MultiSelectModel(index, LGameObjectBee.transform.getNameString()));
                                                }

                                                @Override
                                                public void onNull(int i) {

                                                }
                                            });
                                        }

                                        // Minimum and maximum selection limits of 1 leave one
                                        // chosen id, read in the callback as arrayList.get(0).
                                        MultiSelectDialog multiSelectDialog = new MultiSelectDialog()
                                                .title(context.getResources().getString(R.string.activity_editor_sceneobjects_selectparent))
                                                .titleSize(14)
                                                .positiveText(context.getResources().getString(R.string.activity_editor_ok))
                                                .negativeText(context.getResources().getString(R.string.activity_editor_cancel))
                                                .setMinSelectionLimit(1)
                                                .setMaxSelectionLimit(1)
                                                .multiSelectList(list)
                                                .onSubmit(new MultiSelectDialog.SubmitCallbackListener() {
                                                    @Override
                                                    public void onSelected(ArrayList<Integer> arrayList, ArrayList<String> arrayList1, String s) {
                                                        // Reads LGameObject.parent again at submit time,
                                                        // decoding the id with the same scheme used to build
                                                        // the list. Choosing the object itself, whether as a
                                                        // world root or as its own sibling, changes nothing.
                                                        if(LGameObject.parent == null){
                                                            if(Core.worldController.loadedWorld.objects.get(arrayList.get(0)) != LGameObject){
                                                                LGameObject.setParent(Core.worldController.loadedWorld.objects.get(arrayList.get(0)));
                                                            }
                                                        } else if(arrayList.get(0) == 0){
                                                            LGameObject.setParent(null);
                                                        } else if(arrayList.get(0) == 1){
                                                            LGameObject.setParent(LGameObject.parent.parent);
                                                        } else if(LGameObject.parent.getChildren().get(arrayList.get(0)-2) != LGameObject){
                                                            LGameObject.setParent(LGameObject.parent.getChildren().get(arrayList.get(0)-2));
                                                        }
                                                    }

                                                    @Override
                                                    public void onCancel() {

                                                    }
                                                });

                                        multiSelectDialog.show(Main.pageToMainListener.getFragmentManager(), "multiSelectDialog");
                                    } else if (item.getTitle().equals(context.getResources().getString(R.string.aactivity_editor_sceneobjects_export))) {
                                        // Export needs a folder chosen in the Files panel, and a
                                        // null or empty path shows an error toast. Otherwise the
                                        // object's serialize() output is written as JSON, named
                                        // after its transform name plus .go.
                                        if (Files.selectedDirectoryFolder == null) {
                                            Toast.makeText(context, context.getResources().getString(R.string.activity_editor_sceneobjects_setparent_error1), Toast.LENGTH_SHORT).show();
                                        } else if (Files.selectedDirectoryFolder.equals("")) {
                                            Toast.makeText(context, context.getResources().getString(R.string.activity_editor_sceneobjects_setparent_error1), Toast.LENGTH_SHORT).show();
                                        } else {
                                            Core.classExporter.exportJson(Files.selectedDirectoryFolder, LGameObject.transform.name + ".go", LGameObject.serialize().toString(), context);
                                        }
                                    } else if(item.getTitle().equals("Randomize child rotation Y")){
                                        // Keeps each child's X and Z Euler angles and replaces Y
                                        // with a random value from 0 to 360, reusing one vector
                                        // that getEuler fills. Any exception is printed and ends
                                        // the loop for the remaining children.
                                        try {
                                            Vector3 euler = new Vector3();
                                            for (GameObject child : LGameObject.getChildren()) {
                                                child.transform.getRotation().getEuler(euler);
                                                child.transform.getRotation().fromEuler(euler.x, RandomF.floatRange(0, 360), euler.z);
                                            }
                                        } catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    } else if(item.getTitle().equals("Delete all children")){
                                        // Destroys every child that the iterator passes to
                                        // onObject.
                                        ListInterator iterator = new ListInterator();

                                        iterator.interate(LGameObject.getChildren(), new Interator() {
                                            @Override
                                            public void onObject(Object object, int i) {
                                                GameObject child = (GameObject) object;
                                                ObjectUtils.destroy(child);
                                            }

                                            @Override
                                            public void onNull(int i) {

                                            }
                                        });
                                    } else if(item.getTitle().equals("Detach children")){
                                        // Clears each child's parent, turning the children into
                                        // world roots.
                                        ListInterator iterator = new ListInterator();
                                        iterator.interate(LGameObject.getChildren(), new Interator() {
                                            @Override
                                            public void onObject(Object object, int i) {
                                                GameObject child = (GameObject) object;
                                                child.setParent(null);
                                            }

                                            @Override
                                            public void onNull(int i) {

                                            }
                                        });
                                    } else if(item.getTitle().equals("Collapse children components")){

                                        // Runs collapseComponents on the object first, then asks
                                        // whether to delete the child objects. Yes dismisses the
                                        // dialog and destroys each child; No only dismisses it.
                                        ObjectUtils.collapseComponents(LGameObject, context);

                                        SweetAlertDialog dialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE);
                                        dialog.setTitle("Success");

                                        dialog.setContentText("Delete all child objects?");
                                        dialog.setConfirmButton("Yes", new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                dialog.dismissWithAnimation();
                                                for (GameObject child : LGameObject.getChildren()) {
                                                    ObjectUtils.destroy(child);
                                                }
                                            }
                                        });

                                        dialog.setCancelButton("No", new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                dialog.dismissWithAnimation();
                                            }
                                        });
                                        dialog.show();

                                    } else if(item.getTitle().equals("Merge identical materials")){
                                        // The boolean picks the forced variant, which matches
                                        // materials by texture name according to the menu title.
                                        ObjectUtils.mergeIdenticalMaterials(LGameObject, context, false);
                                    } else if(item.getTitle().equals("Force merge identical materials, based on texture name")){
                                        ObjectUtils.mergeIdenticalMaterials(LGameObject, context, true);
                                    } else if (item.getTitle().equals("Set all static")) {
                                        // Applies one Transform.State through setAllStatic; the
                                        // three batch entries differ only in the state passed.
                                        ObjectUtils.setAllStatic(LGameObject, Transform.State.STATIC);
                                    } else if (item.getTitle().equals("Set all semi static")) {
                                        ObjectUtils.setAllStatic(LGameObject, Transform.State.SEMI_STATIC);
                                    } else if (item.getTitle().equals("Set all dynamic")) {
                                        ObjectUtils.setAllStatic(LGameObject, Transform.State.DYNAMIC);
                                    } else if (item.getTitle().equals("Change all shaders")) {
                                        // The shader list pops up anchored to the long-pressed row
                                        // view, and the chosen shader name goes to
                                        // changeAllShaders.
                                        InterfaceUtils.showShadersPopup(context, view, new ShadersCallBack() {
                                            @Override
                                            public void onSelected(String shader) {
                                                ObjectUtils.changeAllShaders(LGameObject, shader);
                                            }
                                        });

                                    } else if (item.getTitle().equals("Change all materials")) {
                                        // Opens a material file picker and applies the picked
                                        // file's path with changeAllMaterials; any exception is
                                        // printed.
                                        FileSelector.showInput(FormatDictionaries.MATERIAL, Main.pageToMainListener.getActivity(), new SelectorInterface() {
                                            @Override
                                            public void select(PFile file) {
                                                try {
                                                    ObjectUtils.changeAllMaterials(LGameObject, file.getPath());
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                    }
                                    // Returning true marks every click as handled, including
                                    // titles that matched no branch.
                                    return true;
                                });
                                // Showing the popup menu
                                popup.show();
                            }





                        }

                    }
                });


        return returnView;
    }

    /**
     * Unregisters this panel so later notifications skip it; the tree itself is left as it was.
     */
    @Override
    public void onDetach() {
        listeners.remove(objectsListener);
    }
}
