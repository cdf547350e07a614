/*
 * Displays the folder tree as one flat list in which each open entry is followed by its visible
 * descendants, so list order matches the tree as drawn on screen. When the view is created, a
 * FragmentListener is registered in FolderSelectorCore so that show and refresh rebuild the list.
 * Opening or closing a row from the adapter inserts or removes its children in place, sends range
 * notifications, and then flips the row's open flag. Selections go to FolderSelectorCore.listener,
 * and onDestroyView unregisters the listener.
 */
package com.valrerix.enginestable.AttachFragments.FolderSelector;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valrerix.enginestable.Activities.Editor.Panels.Files.Callbacks;
import com.valrerix.enginestable.Core.Components.ProjectController.PFOptions;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.R;
import com.valrerix.enginestable.Utils.ProjectFile.PFile;

import java.util.LinkedList;
import java.util.List;

public class FolderSelectorFragment extends Fragment {

    private Context context;

    private FolderSelectorAdapter adapter;

    private RecyclerView recyclerView;
    private LinearLayout options;

    /**
     * Flattened visible rows; the adapter holds this same object, so every edit here must be
     * followed by a notification.
     */
    private List<PFile> nonParentObjects;

    private OptionsChangedListener optionsChangedListener;

    private FragmentListener fragmentListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pfile_fragment, container, false);
        createView(view);
        return view;
    }

    private void createView(View view) {
        context = getContext();
        recyclerView = view.findViewById(R.id.recycler);

        // Each push from FolderSelectorCore rebuilds the whole flat list and hands it to the
        // adapter.
        fragmentListener = new FragmentListener() {
            @Override
            public void setFolders(List<PFile> folders) {
                generateNonParental(folders);
                setList();
            }
        };
        // Registering replaces any listener an earlier view left behind.
        FolderSelectorCore.fragmentListener = fragmentListener;

        // Picks up folders given to show before this view existed; with no folders, the adapter is
        // first built on the next setFolders.
        if(FolderSelectorCore.folders != null && FolderSelectorCore.folders.size() > 0) {
            generateNonParental(FolderSelectorCore.folders);
            setList();
        }
    }

    /**
     * Remove Obj from LIST
     **/
    private void removeObj(PFile objects) {
        if (nonParentObjects.contains(objects)) {
            List<PFile> remove = new LinkedList<>();
            if (objects.getSettings().open) {
                remove.add(objects);
                List<PFile> childs = addOpenChilds(objects);
                remove.addAll(childs);
            }
            destroy(remove);
        }
    }

    /**
     * Scroll offset saved before the list is swapped and restored afterwards.
     */
    int lastScroll = 0;

    /**
     * Collects in tree order each open child followed by its open descendants; a closed child and
     * its subtree are skipped.
     */
    private List<PFile> addOpenChilds(final PFile pFile) {
        List<PFile> t = new LinkedList<>();
        for (PFile object : pFile.getFiles()) {
            if (object.getSettings().open) {
                t.add(object);
                t.addAll(addOpenChilds(object));
            }
        }
        return t;
    }

    private void createObj(PFile objects) {
        if (objects == null) return;
        nonParentObjects.add(objects);
        adapter.notifyItemInserted(nonParentObjects.size() - 1);
    }

    /**
     * Inserts directly after the given entry, and does nothing if that entry is not shown.
     */
    private void createObj(PFile objects, PFile after) {
        if (after == null) {
            createObj(objects);
            return;
        }
        if (nonParentObjects.contains(after)) {
            int pos = nonParentObjects.indexOf(after);
            nonParentObjects.add(pos + 1, objects);
            adapter.notifyItemInserted(nonParentObjects.size() - 1);
            adapter.notifyItemChanged(pos);
        }
    }

    /**
     * The first call builds the layout manager and adapter; later calls swap in the list and
     * restore the scroll offset.
     */
    private void setList() {
        if (recyclerView != null) lastScroll = recyclerView.getScrollY();
        if (adapter == null) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context) {
                @Override
                public boolean supportsPredictiveItemAnimations() {
                    return false;
                }
            };
            recyclerView.setLayoutManager(linearLayoutManager);

            FragmentManager fragmentManager = null;
            // getParentFragmentManager throws IllegalStateException when the fragment is not
            // attached; then no adapter is built and a later setList tries again.
            try {
                fragmentManager = getParentFragmentManager();
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            adapter = new FolderSelectorAdapter(context, fragmentManager, nonParentObjects, new Callbacks() {
                @Override
                public void openClose(final PFile objects) {
                    if (objects == null) return;

                    // Children are spliced in or out before the flag flips; the parent's change
                    // notification takes effect at the next layout, after the flip, so its arrow
                    // shows the new state.
                    if (objects.getSettings().open) removeAllChilds(objects, 0);
                    else openAllChilds(objects, 0);
                    objects.getSettings().open = !objects.getSettings().open;
                    // Toggling a project also reports it as a selection.
                    if(objects.type == PFile.Type.Project && FolderSelectorCore.listener != null) FolderSelectorCore.listener.OnUserSelected(objects);
                }

                @Override
                public void destroy(int pos) {
                    FolderSelectorFragment.this.destroy(pos);
                }

                @Override
                public void select(PFile object) {
                    if(FolderSelectorCore.listener != null) FolderSelectorCore.listener.OnUserSelected(object);
                }

                @Override
                public void refresh() {

                }

                @Override
                public boolean openFile(PFile file) {
                    return false;
                }
            });

            recyclerView.setAdapter(adapter);
        } else {
            adapter.setObjects(nonParentObjects);
            recyclerView.setScrollY(lastScroll);
        }
    }

    /**
     * An open object marks itself plus every child and open subtree as changed, e.g. two children,
     * one open with three, marks rows start to start+4; a closed object marks only its own row.
     */
    private void refreshObject(GameObject objects) {

        if (nonParentObjects.contains(objects)) {
            int start = nonParentObjects.indexOf(objects);
            if (objects.getEditor().isOpen()) {
                int count = 0;
                for (GameObject o : objects.getChildren()) {
                    count++;
                    count += addOpenChildQuantity(o);
                }
                notifyChangedRange(start, count);
            } else {
                notifyChanged(start);
            }
        }

    }

    private int addOpenChildQuantity(final GameObject pFile) {
        int count = 0;
        if (pFile != null && pFile.getEditor().isOpen()) {
            for (GameObject object : pFile.getChildren()) {
                count++;
                count += addOpenChildQuantity(object);
            }
        }
        return count;
    }

    /**
     * Refills the existing list object instead of creating a new one, so the adapter holding it
     * sees the result; a null input yields an empty list. Example: roots A (open, children B and
     * C) and D give A, B, C, D.
     */
    private void generateNonParental(List<PFile> t) {

        if (nonParentObjects == null) nonParentObjects = new LinkedList<>();
        else nonParentObjects.clear();

        if (t == null) t = new LinkedList<>();

        for (PFile o : t) {
            nonParentObjects.add(o);
            if (o.getSettings().open) getChilds(o);
        }

    }

    private void getChilds(PFile t) {
        for (PFile o : t.getFiles()) {
            nonParentObjects.add(o);
            if (o.getSettings().open) getChilds(o);
        }
    }

    /**
     * Removes each present entry without individual notifications, then redraws everything once.
     */
    private void destroy(List<PFile> t) {
        for (PFile o : t) if (nonParentObjects.contains(o)) destroy(o, false);
        notifyAllAdapter();
    }

    private interface OptionsChangedListener {
        void onChanged(PFOptions pfOptions);
    }

    /**
     * The caller must check that the entry is present first, as destroy(List) does, because
     * indexOf returns -1 for a missing entry.
     */
    private void destroy(PFile objects, boolean notify) {
        int pos = nonParentObjects.indexOf(objects);
        nonParentObjects.remove(pos);
        setObjectsToAdapter(nonParentObjects);
        if (notify) notifyRemoved(pos);
    }

    /**
     * Positions past the end are ignored.
     */
    private void destroy(int pos) {
        if (nonParentObjects.size() > pos) {
            nonParentObjects.remove(pos);
            notifyRemoved(nonParentObjects, pos);
        }
    }

    /**
     * Removes each shown child and, recursively, its shown descendants, and returns how many were
     * removed; only the top call (step 0) sends one range removal and refreshes the parent row.
     * Example: P at 3 with X (open, child Y) at 4 and 5, and Z at 6: X gives start 4, Y adds 1, Z
     * adds 1, so the removal is 3 rows from 4.
     */
    private int removeAllChilds(PFile pFile, int step) {

        int removeStart = 0, removeQuantity = 0;
        for (int i = 0; i < pFile.getFiles().size(); i++) {
            PFile pF = pFile.getFiles().get(i);
            if (pF != null && nonParentObjects.contains(pF)) {
                int pos = nonParentObjects.indexOf(pF);
                nonParentObjects.remove(pF);
                if (i == 0) removeStart = pos;
                removeQuantity++;
                removeQuantity = removeQuantity + removeAllChilds(pF, step + 1);
            }
            // Every child is closed, so reopening the parent shows its children collapsed.
            pF.getSettings().open = false;
        }

        if (step == 0) {
            notifyRemoved(nonParentObjects, removeStart, removeQuantity);
            if (nonParentObjects.contains(pFile)) notifyChanged(nonParentObjects.indexOf(pFile));
        }

        return removeQuantity;

    }

    /**
     * Inserts each child that is not yet shown right after the rows already inserted, recurses
     * into open children so their subtrees follow them, and returns the count. Example: P at 2
     * with X (open, child Y) and Z: X goes to 3, Y to 4, Z to 5, and one range insert of 3 from 3
     * is sent.
     */
    private int openAllChilds(PFile pFile, int step) {
        // A parent that is not in the list puts its children at the top.
        int insertStart = nonParentObjects.contains(pFile) ? nonParentObjects.indexOf(pFile) + 1 : 0;

        int t = 0;
        for (int i = 0; i < pFile.getFiles().size(); i++) {
            PFile pF = pFile.getFiles().get(i);
            if (pF != null) {
                if (!nonParentObjects.contains(pF)) {
                    t++;
                    nonParentObjects.add(insertStart + t - 1, pF);
                }
                if (pF.getSettings().open) t = t + openAllChilds(pF, step + 1);
            }
        }

        if (step == 0) {
            notifyInserted(nonParentObjects, insertStart, t);
            if (nonParentObjects.contains(pFile)) {
                int pos = nonParentObjects.indexOf(pFile);
                notifyChanged(pos);
            }
        }

        return t;

    }

    /**
     * These helpers hand the list over without a full refresh, then send one precise notification.
     */
    private void notifyInserted(List<PFile> list, int start, int add) {
        adapter.setObjects(list, false);
        adapter.notifyItemRangeInserted(start, add);
    }

    private void notifyRemoved(List<PFile> list, int start, int remove) {
        adapter.setObjects(list, false);
        adapter.notifyItemRangeRemoved(start, remove);
    }

    private void notifyRemoved(List<PFile> list, int pos) {
        adapter.setObjects(list, false);
        adapter.notifyItemRemoved(pos);
    }

    private void notifyRemoved(int pos) {
        adapter.notifyItemRemoved(pos);
    }

    private void notifyChanged(int pos) {
        adapter.notifyItemChanged(pos);
    }

    private void notifyChangedRange(int start, int changed) {
        adapter.notifyItemRangeChanged(start, changed);
    }

    private void setObjectsToAdapter(List<PFile> objects) {
        adapter.setObjects(objects, false);
    }

    private void notifyAllAdapter() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the static listener only if it is still this view's, so a newer view's
        // registration survives; the adapter is dropped so a new view builds a fresh one.
        if (FolderSelectorCore.fragmentListener == fragmentListener) FolderSelectorCore.fragmentListener = null;
        fragmentListener = null;
        adapter = null;
        recyclerView = null;
    }

}
