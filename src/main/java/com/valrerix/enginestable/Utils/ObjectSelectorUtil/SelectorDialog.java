/*
 * An Android activity that shows game objects as a flat list of rows and lets the user pick one,
 * sharing state with ObjectSelector through its static fields parent, listener, selectedObject,
 * componentSearch and brakeLoops. On creation it builds the row list nonParentObjects either from
 * ObjectSelector.parent and its children or from the loaded world's objects, walking into the
 * children of every object whose editor is open. The Adapter receives that list along with
 * callbacks that expand or collapse rows in place, record the selection and filter by component.
 * The send buttons hand the selection, or null, to the listener and then leave through
 * onBackPressed, which clears parent and sets brakeLoops.
 */
package com.valrerix.enginestable.Utils.ObjectSelectorUtil;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.World.World;
import com.valrerix.enginestable.Engines.Engine.World.WorldController;
import com.valrerix.enginestable.Engines.Utils.Interator;
import com.valrerix.enginestable.Engines.Utils.ListInterator;
import com.valrerix.enginestable.R;
import com.valrerix.enginestable.Utils.MultiLingualString.MLString;

import java.util.LinkedList;
import java.util.List;

public class SelectorDialog extends Activity {
    private Activity activity;
    private Adapter adapter;
    private boolean pendingUpdates;
    private Context context;
    private boolean garbage = false;
    private RecyclerView recyclerView;
    private boolean visible;
    private List<GameObject> nonParentObjects;
    private TextView tittleTV;
    private View topbarBack;
    public View send;

    @Override
    public void onBackPressed() {
        // Every exit path (top bar back, send and send none) ends here, so the shared parent is
        // reset and brakeLoops is raised whenever the dialog closes.
        ObjectSelector.brakeLoops = true;
        ObjectSelector.parent = null;
        super.onBackPressed();
    }

    /**
     * Scroll offset that setList saves before rebuilding and restores when the adapter already
     * exists.
     */
    int lastScroll = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_object_selector);

        // With outside touches ignored and the window filling the screen, the buttons and the back
        // key are the only ways to close the dialog.
        setFinishOnTouchOutside(false);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        };

        send = findViewById(R.id.send);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // selectedObject is written by the adapter's select callback, so this passes null
                // if no row was picked.
                if (ObjectSelector.listener != null) {
                    ObjectSelector.listener.select(ObjectSelector.selectedObject);
                }
                onBackPressed();
            }
        });

        findViewById(R.id.sendNone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ObjectSelector.listener != null) {
                    ObjectSelector.listener.select(null);
                }
                onBackPressed();
            }
        });
        context = this;
        activity = this;
        topbarBack = findViewById(R.id.backTopbar2);
        topbarBack.setOnClickListener(onClickListener);

        tittleTV = findViewById(R.id.tittleTopbar2);
        // When a component filter is active, the title names that component's title.
        if (ObjectSelector.componentSearch == null) {
            tittleTV.setText(new MLString("Select any object", "Selecione qualquer objeto").toString());
        } else {
            tittleTV.setText(new MLString("Select any " + ObjectSelector.componentSearch.getTittle(), "Selecione qualquer " + ObjectSelector.componentSearch.getTittle()).toString());
        }

        recyclerView = findViewById(R.id.recycler);

        // init must run after recyclerView is looked up, because setList returns early while it is
        // null.
        init();
    }

    private void init() {
        // Dropping the old adapter makes setList build a new one instead of only swapping its
        // list.
        if (adapter != null) {
            adapter.destroy();
            adapter = null;
        }

        // A set parent shows that object's subtree. Otherwise the loaded world's objects are
        // shown, and a null world leaves no list and no adapter.
        if (ObjectSelector.parent != null) {
            setFocus(ObjectSelector.parent);
        } else {
            setScene(WorldController.loadedWorld);
        }
    }

    private void setScene(World world) {
        if (world != null) {
            generateNonParental(world.getObjects());
            setList();
        }
    }

    private void setFocus(GameObject parental) {
        if (parental != null && !parental.isGarbage()) {
            generateNonParental(parental);
            setList();
        }
    }


    /**
     * The parent is always row 0, followed by each direct child, and open children are followed by
     * their descendants. Example: parent P with children A (open, child A1) and B gives [P, A, A1,
     * B].
     */
    private void generateNonParental(GameObject parental) {
        getNonParentObjects().clear();

        if (parental == null) {
            return;
        }

        getNonParentObjects().add(parental);

        for (GameObject c : parental.getChildren()) {
            nonParentObjects.add(c);

            if (c.getEditor().isOpen()) {
                getChilds(c);
            }
        }
    }

    /**
     * A null list is treated as empty. onNull does nothing, so only objects passed to onObject
     * become rows.
     */
    private void generateNonParental(List<GameObject> list) {
        getNonParentObjects().clear();

        if (list == null) {
            list = new LinkedList<>();
        }

        new ListInterator().interate(list, new Interator() {
            @Override
            public void onObject(Object o, int i) {
                GameObject object = (GameObject) o;
                if (applyMasterFilter(object)) {
                    getNonParentObjects().add(object);

                    if (object.getEditor().isOpen()) {
                        getChilds(object);
                    }
                }
            }

            @Override
            public void onNull(int i) {

            }
        });

    }

    /**
     * Appends descendants depth-first, parent before children, and skips the whole subtree of any
     * closed object.
     */
    private void getChilds(GameObject g) {
        for (GameObject g2 : g.getChildren()) {
            if (applyHierarchyFilter(g2)) {
                getNonParentObjects().add(g2);

                if (g2.getEditor().isOpen()) {
                    getChilds(g2);
                }
            }
        }
    }

    /**
     * Rows are collected only when the object is open: the object itself and its open descendants.
     * For a closed object, destroy gets an empty list and only refreshes the whole adapter.
     */
    private void removeObj(GameObject object) {
        if (getNonParentObjects().contains(object)) {
            List<GameObject> gameObjectList = new LinkedList<>();

            if (object.getEditor().isOpen()) {
                gameObjectList.add(object);
                gameObjectList.addAll(addOpenChilds(object));
            }

            destroy(gameObjectList);
        }
    }

    private List<GameObject> addOpenChilds(GameObject object) {
        List<GameObject> rtn = new LinkedList<>();

        for (GameObject g : object.getChildren()) {
            if (g.getEditor().isOpen()) {
                rtn.add(g);
                rtn.addAll(addOpenChilds(g));
            }
        }

        return rtn;
    }


    private void createObj(GameObject object) {
        if (object == null) {
            return;
        }
        getNonParentObjects().add(object);
        setObjectsToAdapter(nonParentObjects);
        adapter.notifyItemInserted(nonParentObjects.size() - 1);
    }

    /**
     * The new row is placed at the index of on plus its direct child count. Example: on at row 3
     * with 2 children inserts at 5. Any exception from the insert is printed and swallowed, and
     * on's row is still refreshed. If on is not listed, nothing changes.
     */
    private void createObj(GameObject object, GameObject on) {
        if (on == null) {
            createObj(object);
            return;
        }

        if (getNonParentObjects().contains(on)) {
            int ind = nonParentObjects.indexOf(on);

            if (on.getEditor().isOpen()) {
                int postCount = on.getChildren().size() + ind;
                try {
                    nonParentObjects.add(postCount, object);

                    setObjectsToAdapter(nonParentObjects);
                    adapter.notifyItemInserted(postCount);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            notifyChanged(ind);
        }
    }


    /**
     * The scroll offset is captured first. The first call installs a layout manager with
     * predictive animations off and creates the adapter, and later calls only hand over the new
     * list and restore the scroll.
     */
    private void setList() {
        if (recyclerView != null) {
            lastScroll = recyclerView.getScrollY();
        }

        if (recyclerView == null) {
            return;
        }

        if (adapter == null) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context) {
                @Override
                public boolean supportsPredictiveItemAnimations() {
                    return false;
                }
            };
            recyclerView.setLayoutManager(linearLayoutManager);

            // The adapter receives the same list instance that the expand, collapse and removal
            // methods edit in place, and they pass it again through setObjects before each
            // notification.
            adapter = new Adapter(context, Main.pageToMainListener.getFragmentManager(), nonParentObjects, new Callbacks() {
                @Override
                public void openClose(GameObject object) {
                    if (object == null) {
                        return;
                    }

                    // Rows are updated first and the open flag is flipped afterwards, so a
                    // collapse or expand runs against the state shown before the click.
                    if (object.getEditor().isOpen()) {
                        removeAllChilds(object, 0);
                    } else {
                        openAllChilds(object, 0);
                    }

                    object.getEditor().setOpen(!object.getEditor().isOpen());
                }

                @Override
                public void enableDisableObject(GameObject object, boolean yon) {
                    if (object == null) {
                        return;
                    }

                    object.setEnabled(yon);
                }

                @Override
                public void destroy(int position) {
                    SelectorDialog.this.destroy(position);
                }

                @Override
                public void select(GameObject object) {
                    ObjectSelector.selectedObject = object;
                }

                @Override
                public void refreshObject(GameObject object) {
                    if (object != null) {
                        SelectorDialog.this.refreshObject(object);
                    }
                }

                @Override
                public boolean filter(GameObject object) {
                    // With no component search, every object passes. Otherwise an object passes
                    // only if one of its components matches, and a null object fails.
                    if (ObjectSelector.componentSearch != null) {
                        if (object != null) {
                            for (int c = 0; c < object.componentCount(); c++) {
                                Component component = object.componentAt(c);

                                if (ObjectSelector.componentSearch.match(component)) {
                                    return true;
                                }
                            }
                        }
                        return false;
                    } else {
                        return true;
                    }
                }
            });
            recyclerView.setAdapter(adapter);
            recyclerView.setNestedScrollingEnabled(false);
        } else {
            adapter.setObjects(nonParentObjects);
            recyclerView.setScrollY(lastScroll);
        }
    }


    /**
     * An open object refreshes its own row plus every visible row below it. Example: two children,
     * the first open with 3 children, gives qnt = 1 + 3 + 1 = 5 and a range of 6 starting at ind.
     */
    private void refreshObject(GameObject object) {
        if (object == null) {
            return;
        }

        if (getNonParentObjects().contains(object)) {
            int ind = nonParentObjects.indexOf(object);

            if (object.getEditor().isOpen()) {
                int qnt = 0;
                for (GameObject g : object.getChildren()) {
                    qnt++;
                    qnt += addOpenChildQuantity(g);
                }

                notifyChangedRange(ind, qnt + 1);
            } else {
                notifyChanged(ind);
            }
        }
    }

    /**
     * Counts the rows shown beneath g, which is 0 when g is null or closed, recursing only into
     * open descendants.
     */
    private int addOpenChildQuantity(GameObject g) {
        if (g == null) {
            return 0;
        }

        int rtn = 0;
        if (g.getEditor().isOpen()) {
            for (GameObject g2 : g.getChildren()) {
                rtn++;
                rtn += addOpenChildQuantity(g2);
            }
        }

        return rtn;
    }

    /**
     * Rows are removed without individual notifications, then the whole data set is announced as
     * changed once.
     */
    private void destroy(List<GameObject> list) {
        for (GameObject o : list) {
            if (getNonParentObjects().contains(o)) {
                destroy(o, false);
            }
        }
        notifyAllAdapter();
    }

    /**
     * indexOf returns -1 for an absent object, so callers check contains first.
     */
    private void destroy(GameObject object, boolean notify) {
        int ind = getNonParentObjects().indexOf(object);
        nonParentObjects.remove(ind);
        setObjectsToAdapter(nonParentObjects);
        if (notify) {
            notifyRemoved(ind);
        }
    }

    /**
     * Position from the adapter's destroy callback. Positions at or beyond the list size are
     * ignored.
     */
    private void destroy(int ind) {
        if (getNonParentObjects().size() > ind) {

            nonParentObjects.remove(ind);

            notifyRemoved(nonParentObjects, ind);
        }
    }

    /**
     * Removes each listed direct child and, recursively, its rows. finalVal is the first child's
     * index taken before its removal, which works as the range start because an object's visible
     * descendants follow it contiguously. Example: object at row 2 with children A (open, child
     * A1) and B removes rows 3 to 5, so finalVal = 3 and qnt = 3. Only the top call (r == 0)
     * notifies.
     */
    private int removeAllChilds(GameObject object, int r) {
        int finalVal = 0, qnt = 0;

        for (int i = 0; i < object.getChildren().size(); i++) {
            GameObject get = object.getChildren().get(i);

            if (get != null) {

                if (getNonParentObjects().contains(get)) {
                    int ind = nonParentObjects.indexOf(get);
                    nonParentObjects.remove(get);

                    if (i == 0) {
                        finalVal = ind;
                    }

                    qnt++;
                    qnt += removeAllChilds(get, r + 1);
                }
            }
            // Every child is marked closed, so expanding again shows only direct children.
            get.getEditor().setOpen(false);
        }

        if (r == 0) {
            notifyRemoved(nonParentObjects, finalVal, qnt);

            if (getNonParentObjects().contains(object)) {
                notifyChanged(nonParentObjects.indexOf(object));
            }
        }

        return qnt;
    }


    /**
     * finalVal is the row just after the object, or 0 if it is absent. Each missing child goes at
     * finalVal + qnt. Open children recurse, inserting their own rows right after themselves and
     * adding to qnt, so the next sibling follows them. Example: object at row 2, children A (open,
     * A1) and B gives A=3, A1=4, B=5 and notifies a range (3, 3).
     */
    private int openAllChilds(GameObject object, int r) {
        int finalVal = getNonParentObjects().contains(object) ? nonParentObjects.indexOf(object) + 1 : 0;
        int qnt = 0;


        for (int i = 0; i < object.getChildren().size(); i++) {
            GameObject get = object.getChildren().get(i);

            if (get != null) {

                if (!nonParentObjects.contains(get)) {
                    // Each child lands after the rows already inserted for earlier siblings.
                    nonParentObjects.add(finalVal + qnt, get);
                    qnt++;
                }
                if (get.getEditor().isOpen()) {
                    qnt += openAllChilds(get, r + 1);
                }
            }


        }

        if (r == 0) {
            notifyInserted(nonParentObjects, finalVal, qnt);

            if (nonParentObjects.contains(object)) {
                notifyChanged(nonParentObjects.indexOf(object));
            }

        }

        return qnt;
    }

    /**
     * Each range notification first re-passes the edited list, so the adapter reads the same rows
     * the notification describes.
     */
    private void notifyInserted(List<GameObject> nonParentObjects, int finalVal, int qnt) {
        adapter.setObjects(nonParentObjects, false);
        adapter.notifyItemRangeInserted(finalVal, qnt);
    }


    private void notifyRemoved(List<GameObject> nonParentObjects, int finalVal, int qnt) {
        adapter.setObjects(nonParentObjects, false);
        adapter.notifyItemRangeRemoved(finalVal, qnt);
    }

    private void notifyRemoved(List<GameObject> nonParentObjects, int finalVal) {
        adapter.setObjects(nonParentObjects, false);
        adapter.notifyItemRemoved(finalVal);
    }

    private void notifyRemoved(int finalVal) {
        adapter.notifyItemRemoved(finalVal);
    }

    private void notifyChanged(int ind) {
        adapter.notifyItemChanged(ind);
    }

    private void notifyChangedRange(int ind, int qnt) {
        adapter.notifyItemRangeChanged(ind, qnt);
    }

    private void setObjectsToAdapter(List<GameObject> gameObjects) {
        adapter.setObjects(gameObjects, false);
    }

    private void notifyAllAdapter() {
        adapter.notifyDataSetChanged();
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////Getters and Setters//////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////

    public List<GameObject> getNonParentObjects() {
        // Created lazily so that clear and add work before any list exists. Methods that then use
        // the field directly call this first.
        if (nonParentObjects == null) {
            nonParentObjects = new LinkedList<>();
        }
        return nonParentObjects;
    }

    /**
     * Both filters accept every object, so no rows are dropped while building. Component filtering
     * happens only in the adapter's filter callback.
     */
    private boolean applyHierarchyFilter(GameObject object) {
        return true;
    }

    private boolean applyMasterFilter(GameObject object) {
        return true;
    }

}
