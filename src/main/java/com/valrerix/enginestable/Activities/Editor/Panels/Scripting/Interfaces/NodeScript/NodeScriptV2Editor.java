/*
 * Edits a node-based script as a flat, drag-and-drop list. It loads a serialized NodeScriptV2 from
 * a project file, flattens it into NS2AdapterHolder rows shown in a RecyclerView, and lets the
 * user drag creation tiles (function, sentence, if) into the list, or drag a row onto a delete
 * view. onStart builds the static staticController, through which the adapter and drag helpers
 * read the script, holders, state and touch position and ask for refreshes, deletions and
 * rebuilds. onStart must run before inflateView, createView or loadScript, because those use its
 * context and controller. Every state change and every regenerateList rebuilds the holder list
 * through setAdapters. Saving writes JSON and then starts one recompile at a time, guarded by the
 * recompiling flag that the compile listener clears.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript;

import JAVARuntime.Point2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.asynclayoutinflater.view.AsyncLayoutInflater;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.InflateListener;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Gizmos.MethodCreationGizmo;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Interfaces.NS2AdapterHolder;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Interfaces.StaticController;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Utls.CustomTouchHelper;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Utls.Dragger;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Utls.NS2EditorUtils;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Utls.NS2HorizontalScrollView;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Utls.NS2RecyclerView;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Utls.NS2TouchEvents;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Utls.OnDragListener;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.SuperClasses.ScriptingInterface;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Scripting;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.UpperCommunication;
import com.valrerix.enginestable.Activities.Editor.Utils.PinchRecyclerView;
import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.Core.Components.JCompiler.CompilerOutput;
import com.valrerix.enginestable.Core.Components.JCompiler.Interfaces.JavaMetaListener;
import com.valrerix.enginestable.Core.Components.JCompiler.JavaMetaInfo;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;
import com.valrerix.enginestable.Engines.Utils.StringFunctions.StringUtils;
import com.valrerix.enginestable.R;
import com.valrerix.enginestable.Utils.FormatDictionaries;
import com.valrerix.enginestable.Utils.MultiLingualString.MLString;
import com.valrerix.enginestable.Utils.ProjectFile.PFile;

import java.util.LinkedList;
import java.util.List;

import org.ValreRix.NodeScriptV2.Attribute;
import org.ValreRix.NodeScriptV2.EnclosingMethod;
import org.ValreRix.NodeScriptV2.FORBlock;
import org.ValreRix.NodeScriptV2.IFBlock;
import org.ValreRix.NodeScriptV2.Method;
import org.ValreRix.NodeScriptV2.NodeScriptV2;
import org.ValreRix.NodeScriptV2.Sentence;
import org.ValreRix.NodeScriptV2.StaticUtils;

/**
 * All mutable editor state lives on the instance, but outside code reaches it through the static
 * staticController. That object is replaced on every onStart, so it always reflects the most
 * recently started editor.
 */
public class NodeScriptV2Editor implements ScriptingInterface {
    /**
     * Null until onStart runs. The drag tiles and the adapter call it as soon as they are used, so
     * onStart has to come first.
     */
    public static StaticController staticController;
    private Adapter adapter;
    private NS2RecyclerView recyclerView;
    private View view;
    private NS2HorizontalScrollView horizontalScrollView;
    PopupWindow attachmentPopup;
    private NodeScriptV2 loadedScript;
    private LinearLayoutManager linearLayoutManager;
    private View deleteNode;
    /**
     * Rebuilt as a new list on every setAdapters call. refreshElement and refreshGizmos pass
     * indexes from this list to the adapter as positions, so the list and the adapter's rows must
     * stay in the same order.
     */
    private List<NS2AdapterHolder> holderList;
    /**
     * Starts at Normal. Drag starts switch it to a Creating state, and drops switch it back. Each
     * switch goes through setState, which rebuilds the list.
     */
    private StaticController.State state = StaticController.State.Normal;
    private JavaMetaInfo javaMetaInfo;
    /**
     * The row being dragged, or null. While it is non-null the delete view is visible, and the
     * touch handlers delete it once a touch lands on that view.
     */
    private NS2AdapterHolder dragingElement;
    private Context context;
    /**
     * Raw screen coordinates of the latest touch, written in place by the touch handlers.
     * getTouchPosition hands out this same object, so a caller holding it sees later updates.
     */
    private Point2 touchPosition = new Point2();
    private String loadedFile;
    private ConstraintLayout viewParent;
    private DividerItemDecoration dividerItemDecoration;
    private PinchRecyclerView zoomableRecycler;
    /**
     * True from the moment a save starts a compile until the compile listener reports a finish or
     * errors. While it is true, later saves write the file but start no new compile. unload and
     * loadScript reset it.
     */
    private boolean recompiling = false;

    @Override
    public void onStart(final Context context, LayoutInflater layoutInflater, UpperCommunication upperCommunication) {
        this.context = context;
        // The controller is an anonymous class, so it reads the editor's fields live. It also
        // captures this call's context for regenerateList.
        staticController = new StaticController() {
            @Override
            public int getNS2ToJavaHeaderLineCount() {
                // Offset between script lines and the generated Java lines. showLineTips adds it
                // to match compiler output lines and subtracts it when formatting tips.
                return 12;
            }

            @Override
            public float getRecyclerZoom() {
                return 1;
            }

            @Override
            public State getState() {
                return state;
            }

            @Override
            public NodeScriptV2 getScript() {
                return loadedScript;
            }

            @Override
            public void setState(State state) {
                // Setting the state always calls setAdapters, so the whole holder list is
                // regenerated, even when the new state equals the old one.
                NodeScriptV2Editor.this.state = state;
                setAdapters();
            }

            @Override
            public List<NS2AdapterHolder> getHolders() {
                return holderList;
            }

            @Override
            public List<NS2AdapterHolder> getFixedsTo(NS2AdapterHolder target) {
                // Collects, in list order, every holder that NS2EditorUtils.isHierarchyFixed
                // reports as fixed to target. The result is an empty list when there are no
                // holders.
                final List<NS2AdapterHolder> holders = new LinkedList<>();
                if (getHolders() == null || getHolders().isEmpty()) {
                    return holders;
                }

                for (NS2AdapterHolder adapterHolder : getHolders()) {
                    if (NS2EditorUtils.isHierarchyFixed(adapterHolder, target)) {
                        holders.add(adapterHolder);
                    }
                }

                return holders;
            }

            @Override
            public NS2AdapterHolder determineAbove(NS2AdapterHolder adapterHolder1) {
                if (getHolders() == null || getHolders().isEmpty()) {
                    return null;
                }

                if (getHolders().indexOf(adapterHolder1) > 0) {
                    return getHolders().get(getHolders().indexOf(adapterHolder1) - 1);
                } else {
                    return getHolders().get(0);
                }
            }

            @Override
            public NS2AdapterHolder determineBelow(NS2AdapterHolder adapterHolder1) {
                if (getHolders() == null || getHolders().isEmpty()) {
                    return null;
                }

                if (getHolders().indexOf(adapterHolder1) < getHolders().size() - 1) {
                    return getHolders().get(getHolders().indexOf(adapterHolder1) + 1);
                } else {
                    return getHolders().get(0);
                }
            }

            @Override
            public void refreshList() {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void refreshGizmos() {
                if (adapter != null) {
                    // The index counts every holder, not just gizmos, so it stays equal to the
                    // adapter position. Only rows holding a MethodCreationGizmo are notified.
                    int index = 0;
                    if (getHolders() == null || getHolders().isEmpty()) {
                        return;
                    }

                    for (NS2AdapterHolder adapterHolder : getHolders()) {
                        if (adapterHolder instanceof MethodCreationGizmo) {
                            adapter.notifyItemChanged(index);
                        }
                        index++;
                    }
                }
            }

            @Override
            public void clearFocus() {

            }

            @Override
            public void regenerateList() {
                // The file write runs on a background thread, while the list is rebuilt at once
                // from the in-memory script. The rebuild therefore does not wait for the write.
                saveScriptAsync(context);
                setAdapters();
            }

            @Override
            public Vector2 getRecyclerMove() {
                return new Vector2(1.0F);
            }

            @Override
            public Adapter getAdapter() {
                return adapter;
            }

            @Override
            public LinearLayoutManager getLayoutManager() {
                return linearLayoutManager;
            }

            @Override
            public int firstVisibleElement() {
                // Counts partially visible rows. lastVisibleElement counts only fully visible
                // ones, so visibleElementsCount is the gap between the two. For example, first 3
                // and last 8 gives 5.
                return getLayoutManager().findFirstVisibleItemPosition();
            }

            @Override
            public int lastVisibleElement() {
                return getLayoutManager().findLastCompletelyVisibleItemPosition();
            }

            @Override
            public int visibleElementsCount() {
                return lastVisibleElement() - firstVisibleElement();
            }

            @Override
            public int indexOf(NS2AdapterHolder adapterHolder) {
                // Returns -1 both when there are no holders and when the holder is absent.
                // refreshElement relies on this to skip unknown holders.
                if (getHolders() == null || getHolders().isEmpty()) {
                    return -1;
                }
                return getHolders().indexOf(adapterHolder);
            }

            @Override
            public Context getContext() {
                return context;
            }

            @Override
            public void refreshElement(NS2AdapterHolder adapterHolder) {
                final int index = indexOf(adapterHolder);
                if (index >= 0) {
                    getAdapter().notifyItemChanged(index);
                }
            }

            @Override
            public View getDeleteNodeView() {
                return deleteNode;
            }

            @Override
            public Point2 getTouchPosition() {
                return touchPosition;
            }

            @Override
            public boolean isOnDelete(int x, int y) {
                // Hit test in raw screen coordinates against the delete view's on-screen
                // rectangle, with edges included. A view at (100, 50) sized 40×40 accepts x from
                // 100 to 140 and y from 50 to 90. deleteNode is only set in createView.
                int deleteNodeWidth = deleteNode.getWidth();
                int deleteNodeHeight = deleteNode.getHeight();

                int[] location = new int[2];
                deleteNode.getLocationOnScreen(location);
                int deleteNodeX = location[0];
                int deleteNodeY = location[1];

                return x >= deleteNodeX && x <= deleteNodeX + deleteNodeWidth &&
                        y >= deleteNodeY && y <= deleteNodeY + deleteNodeHeight;
            }

            @Override
            public void deleteElement(NS2AdapterHolder adapterHolder) {
                // Changes only the model. The touch handlers call regenerateList afterwards so the
                // list shows the change.
                if (adapterHolder instanceof Method) {
                    getScript().methods.remove((Method) adapterHolder);
                } else if (adapterHolder instanceof Sentence) {
                    final Sentence sentenceToRemove = (Sentence) adapterHolder;

                    // A sentence is first looked for directly in each method's body. If it is not
                    // there, that method's sentences are searched recursively. The search stops
                    // after the first removal, so only one occurrence is deleted.
                    for (Method method : getScript().methods) {
                        if (method.sentenceList.contains(sentenceToRemove)) {
                            method.sentenceList.remove(sentenceToRemove);
                            return;
                        } else {
                            for (Sentence sentence : method.sentenceList) {
                                if (tryDeletingFromSentence(sentenceToRemove, sentence)) {
                                    return;
                                }
                            }
                        }
                    }
                } else if (adapterHolder instanceof Attribute) {
                    final Attribute attribute = (Attribute) adapterHolder;
                    getScript().scriptAttributes.attributes.remove(attribute);
                } else {
                    // Any holder other than a Method, Sentence or Attribute is rejected with this
                    // exception.
                    throw new IllegalArgumentException("Type not registered here!! tittle " + adapterHolder.getTittle() + " type " + NS2AdapterHolder.typeName(adapterHolder.getType()));
                }
            }

            @Override
            public void setDraggingElementMode(NS2AdapterHolder holder) {
                // The delete view is shown only while something is being dragged. Passing null
                // hides it again.
                dragingElement = holder;

                if (dragingElement != null) {
                    deleteNode.setVisibility(View.VISIBLE);
                } else {
                    deleteNode.setVisibility(View.GONE);
                }
            }

            @Override
            public NS2AdapterHolder getDraggingElement() {
                return dragingElement;
            }

            @Override
            public JavaMetaInfo getJMT() {
                return getJavaMetaInfo();
            }

            @Override
            public void showLineTipsForLine(int lineNumber, int x, int y) {
                // Forwards to the editor's popup helper with the recycler view as an extra
                // argument.
                NodeScriptV2Editor.this.showLineTips(lineNumber, recyclerView, x, y);
            }

            // Depth-first search for sentenceToRemove inside sentence. For an IFBlock, the true
            // branch is checked directly and then recursively, and after that the false branch in
            // the same way. For a FORBlock, its body is searched. It returns true once something
            // is removed.
            private boolean tryDeletingFromSentence(Sentence sentenceToRemove, Sentence sentence) {
                if (sentence instanceof IFBlock) {
                    final IFBlock ifBlock = (IFBlock) sentence;

                    if (ifBlock.onTrueSentenceList.contains(sentenceToRemove)) {
                        ifBlock.onTrueSentenceList.remove(sentenceToRemove);
                        return true;
                    } else {
                        for (Sentence s : ifBlock.onTrueSentenceList) {
                            if (tryDeletingFromSentence(sentenceToRemove, s)) {
                                return true;
                            }
                        }
                    }

                    if (ifBlock.onFalseSentenceList.contains(sentenceToRemove)) {
                        ifBlock.onFalseSentenceList.remove(sentenceToRemove);
                        return true;
                    } else {
                        for (Sentence s : ifBlock.onFalseSentenceList) {
                            if (tryDeletingFromSentence(sentenceToRemove, s)) {
                                return true;
                            }
                        }
                    }
                }

                if (sentence instanceof FORBlock) {
                    final FORBlock forBlock = (FORBlock) sentence;
                    if (forBlock.sentenceList.contains(sentenceToRemove)) {
                        forBlock.sentenceList.remove(sentenceToRemove);
                        return true;
                    } else {
                        for (Sentence s : forBlock.sentenceList) {
                            if (tryDeletingFromSentence(sentenceToRemove, s)) {
                                return true;
                            }
                        }
                    }
                    return false;
                }

                // Only a holder whose type is TYPE_SENTENCE ends the search here with false. Any
                // other type that reaches this point throws.
                if (sentence.getType() == NS2AdapterHolder.TYPE_SENTENCE) {
                    return false;
                }

                throw new IllegalArgumentException("Type not registered here!! tittle " + sentence.getTittle() + " type " + NS2AdapterHolder.typeName(sentence.getType()));
            }
        };
    }

    @Override
    public void inflateView(final ConstraintLayout modulesContent, AsyncLayoutInflater asyncLayoutInflater, Context context, final InflateListener inflateListener) {
        if (view != null) {
            modulesContent.addView(view);
            inflateListener.onFinish(view);
            createView();
        } else {
            // viewParent is stored only on the cache and inflate routes, not when the editor's own
            // view is reused.
            viewParent = modulesContent;
            View alreadyCreatedView = Main.pageToMainListener.findCachedView("scripting_editor_ns2");
            if (alreadyCreatedView != null) {
                try {
                    // Any exception from addView is swallowed, including Android's error for a
                    // child that already has a parent. Setup then continues with the cached view
                    // as it is.
                    modulesContent.addView(alreadyCreatedView);
                } catch (Exception e) {
                }

                alreadyCreatedView.setLayoutParams(new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                inflateListener.onFinish(alreadyCreatedView);
                view = alreadyCreatedView;
                createView();
            } else {
                // The layout is inflated with no parent. For that reason match-parent layout
                // params are set on it explicitly after it is added.
                asyncLayoutInflater.inflate(R.layout.codeview_ns2, null, new AsyncLayoutInflater.OnInflateFinishedListener() {
                    @Override
                    public void onInflateFinished(View view1, int i, ViewGroup viewGroup) {
                        modulesContent.addView(view1);
                        view1.setLayoutParams(new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        view = view1;
                        createView();
                        inflateListener.onFinish(view1);
                    }
                });
            }
        }
    }

    @Override
    public boolean saveScript(Context context) {
        if (loadedFile == null || loadedFile.isEmpty() || loadedScript == null) {
            return false;
        }
        boolean success = Core.classExporter.exportJson(loadedFile, loadedScript.serialize(), context);

        if (success && !recompiling) {
            // recompiling is set before the class info is looked up. If getJavaMetaInfo finds no
            // class, the flag stays true and later saves start no compile until unload or
            // loadScript clears it.
            recompiling = true;
            JavaMetaInfo metaInfo = getJavaMetaInfo();
            if (metaInfo != null) {
                Core.jCompiler.recompile(metaInfo);
            }
        }
        return success;
    }

    /**
     * This is the same work as saveScript, with the file write run on a minimum-priority thread.
     * The fields are read and the script serialized on the calling thread, and the compile is
     * started back on the main thread.
     */
    public void saveScriptAsync(final Context context) {
        if (loadedFile == null || loadedFile.isEmpty() || loadedScript == null) {
            return;
        }
        // The path and JSON are captured on the calling thread. Edits or a new load made after
        // this point do not change what gets written.
        final String file = loadedFile;
        final String json = loadedScript.serialize();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        Thread saveThread = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean success = Core.classExporter.exportJson(file, json, context);

                if (success) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The compile starts only if the same file is still loaded when the
                            // write finishes. After unload, loadedFile is null and equals returns
                            // false, so no compile starts.
                            if (file.equals(loadedFile) && !recompiling) {
                                recompiling = true;
                                JavaMetaInfo metaInfo = getJavaMetaInfo();
                                if (metaInfo != null) {
                                    Core.jCompiler.recompile(metaInfo);
                                }
                            }
                        }
                    });
                }
            }
        });
        // The thread is started right away with no join. Several quick calls can therefore write
        // the same file concurrently, in any order.
        saveThread.setPriority(Thread.MIN_PRIORITY);
        saveThread.start();
    }

    @Override
    public void replaceScript(PFile pFile, Context context) {
        // The current script is saved, and its compile started, before the new file replaces it.
        saveScript(context);
        loadScript(pFile);
    }

    @Override
    public void openScript(PFile pFile, Context context) {
        loadScript(pFile);
    }

    @Override
    public boolean hasScript() {
        return loadedScript != null;
    }

    @Override
    public void onClose(Context context) {
        // Saves first, because unload clears loadedFile and loadedScript, which saveScript needs.
        saveScript(context);
        unload();
    }

    @Override
    public void hideView() {
        // Assumes inflateView has already set view. showView below has the same requirement.
        view.setVisibility(View.GONE);
    }

    @Override
    public void showView() {
        view.setVisibility(View.VISIBLE);
    }

    public void createView() {
        // Runs after every inflateView, including when a view is reused. The lookups are repeated
        // each time.
        horizontalScrollView = view.findViewById(R.id.horizontalScrollView);
        deleteNode = view.findViewById(R.id.deleteNode);
        deleteNode.setVisibility(View.GONE);

        final LinearLayout scrollElements = view.findViewById(R.id.scrollElements);
        // Because createView runs again on reused views, the tile strip is cleared first so the
        // three tiles are not added twice.
        scrollElements.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(context);

        view.findViewById(R.id.toolbar).setVisibility(View.GONE);

        //create method
        final View createMethod = inflater.inflate(R.layout.nse_createnew_method, null);
        scrollElements.addView(createMethod);
        ((TextView) (createMethod.findViewById(R.id.name))).setText("Function");
        ((TextView) (createMethod.findViewById(R.id.text))).setText("End");
        // Dragging the function tile puts the list into CreatingMethod. The drop handler inserts a
        // method and returns to Normal in every branch.
        Dragger.prepareView(createMethod, context, new OnDragListener() {
            @Override
            public void onStart() {
                staticController.setState(StaticController.State.CreatingMethod);
            }

            @Override
            public void onDragFinish(NS2AdapterHolder adapterFrom, NS2AdapterHolder adapterTo, NS2AdapterHolder middleElement) {
                NodeScriptV2 parent;
                // The target script is adapterFrom's parent when that parent is a class. Otherwise
                // the loaded script is used.
                if (adapterFrom.getParentType() == NS2AdapterHolder.TYPE_CLASS) {
                    parent = (NodeScriptV2) adapterFrom.getParent();
                } else {
                    parent = staticController.getScript();
                }
                if (adapterFrom.getType() == NS2AdapterHolder.TYPE_ENCLOSING_METHOD) {
                    final int indexOfEnclosingMethodOnParentList = adapterFrom.getIndexInParent();

                    // Dropping on a function's closing row inserts the new method right after that
                    // function, at its index plus one. The name starts at the method count and is
                    // bumped past any name already taken.
                    parent.methods.add(indexOfEnclosingMethodOnParentList+1, new Method(newMethodName(parent, "newMethodAbove")));
                    staticController.setState(StaticController.State.Normal);
                } else if (middleElement.getType() == NS2AdapterHolder.TYPE_METHOD) {
                    final int indexOfEnclosingMethodOnParentList = middleElement.getIndexInParent();
                    // Dropping onto a method header inserts the new method at that header's index
                    // minus one, passed through Mathf.clampMin with 0.
                    parent.methods.add(Mathf.clampMin(0, indexOfEnclosingMethodOnParentList-1), new Method(newMethodName(parent, "newMethodBelow")));
                    staticController.setState(StaticController.State.Normal);
                } else {
                    // Any other drop target shows this toast and only resets the state.
                    Toast.makeText(NodeScriptV2Editor.this.context, "Can't create methods outside class scope", Toast.LENGTH_SHORT).show();
                    staticController.setState(StaticController.State.Normal);
                }
            }

            @Override
            public void onDragFinishWithoutResult() {
            }
        });

        final View createSentence = inflater.inflate(R.layout.nse_createnew_sentence, null);
        scrollElements.addView(createSentence);
        // The sentence tile and the if tile share the CreatingSentence state and the same
        // insertion logic in createNewSentence. They differ only in the object inserted.
        Dragger.prepareView(createSentence, context, new OnDragListener() {
            @Override
            public void onStart() {
                staticController.setState(StaticController.State.CreatingSentence);
            }

            @Override
            public void onDragFinish(NS2AdapterHolder adapterFrom, NS2AdapterHolder adapterTo, NS2AdapterHolder middleElement) {
                Sentence newVoid = new Sentence();
                createNewSentence(adapterFrom, middleElement, newVoid);

            }

            @Override
            public void onDragFinishWithoutResult() {
            }
        });

        final View createIf = inflater.inflate(R.layout.nse_createnew_if, null);
        scrollElements.addView(createIf);
        Dragger.prepareView(createIf, context, new OnDragListener() {
            @Override
            public void onStart() {
                staticController.setState(StaticController.State.CreatingSentence);
            }

            @Override
            public void onDragFinish(NS2AdapterHolder adapterFrom, NS2AdapterHolder adapterTo, NS2AdapterHolder middleElement) {
                IFBlock newIf = new IFBlock();
                createNewSentence(adapterFrom, middleElement, newIf);
            }

            @Override
            public void onDragFinishWithoutResult() {

            }
        });
    }

    /** The prefix numbered from the script's function count up to the first name no function of it has. */
    private static String newMethodName(NodeScriptV2 script, String prefix) {
        List<String> names = new LinkedList<>();
        for (Method method : script.methods) {
            names.add(method.name);
        }
        // The count starts at the number of existing methods and goes up until the name is free.
        // With two methods named "newMethodAbove2" and "x", it tries 2, which is taken, then 3,
        // and returns "newMethodAbove3".
        int number = script.methods.size();
        while (names.contains(prefix + number)) {
            number++;
        }
        return prefix + number;
    }

    /**
     * Inserts sentence according to the drop. The branches are tried in order: from a method
     * header, to a function's closing row, from a sentence, then to a sentence. Callers pass the
     * drag's middle element as adapterTo. Each successful branch returns the state to Normal.
     * Parents other than Method or IFBlock throw.
     */
    private void createNewSentence(final NS2AdapterHolder adapterFrom, final NS2AdapterHolder adapterTo, Sentence sentence) {
        if (adapterFrom.getType() == NS2AdapterHolder.TYPE_METHOD) {
            final Method method = (Method) adapterFrom;
            // Dropped from a method header, the sentence goes at the top of that method's body.
            method.sentenceList.add(0, sentence);
            staticController.setState(StaticController.State.Normal);
        } else if (adapterTo.getType() == NS2AdapterHolder.TYPE_ENCLOSING_METHOD) {
            final EnclosingMethod enclosingMethod = (EnclosingMethod) adapterTo;
            // Dropped onto a closing row, the sentence is appended to the end of the method that
            // row closes.
            final Method parent = (Method) enclosingMethod.closing;
            parent.sentenceList.add(sentence);
            staticController.setState(StaticController.State.Normal);
        } else if (adapterFrom.getType() == NS2AdapterHolder.TYPE_SENTENCE) {
            final int index = adapterFrom.getIndexInParent();
            if (adapterFrom.getParent() instanceof Method) {
                final Method foundParent = (Method) adapterFrom.getParent();
                // The sentence goes in at the index getIndexInParent reports for adapterFrom. If
                // that is 2, the new sentence takes slot 2 and the existing one moves to 3.
                foundParent.sentenceList.add(index, sentence);
                staticController.setState(StaticController.State.Normal);
            } else if (adapterFrom.getParent() instanceof IFBlock) {
                final IFBlock parent = (IFBlock) adapterFrom.getParent();
                // determineLocation picks which branch list of the IFBlock holds adapterFrom. The
                // insert then goes into that list.
                final StaticUtils.SentenceLocation location = parent.determineLocation((Sentence) adapterFrom);

                List<Sentence> sentenceList = null;
                if (location == StaticUtils.SentenceLocation.OnTrue) {
                    sentenceList = parent.onTrueSentenceList;
                } else if (location == StaticUtils.SentenceLocation.OnFalse) {
                    sentenceList = parent.onFalseSentenceList;
                } else if (location == StaticUtils.SentenceLocation.NotFound) {
                    // When the sentence is in neither branch, the method returns here without
                    // inserting and without resetting the state.
                    System.out.println("Sentence not found on IFBlock");
                    return;
                }

                sentenceList.add(index, sentence);
                staticController.setState(StaticController.State.Normal);
            } else {
                throw new IllegalArgumentException("The instance of sentenceTo.getParent()" +
                        " is not registered to type " + NS2AdapterHolder.typeName(adapterFrom.getParent().getType()));
            }
        } else if (adapterTo.getType() == NS2AdapterHolder.TYPE_SENTENCE) {
            final int index = adapterTo.getIndexInParent();
            if (adapterTo.getParent() instanceof Method) {
                final Method foundParent = (Method) adapterTo.getParent();
                // Inside a method body, the new sentence goes one slot before the target's index.
                // For index 3, it is inserted at 2.
                foundParent.sentenceList.add(index - 1, sentence);
                staticController.setState(StaticController.State.Normal);
            } else if (adapterTo.getParent() instanceof IFBlock) {
                final IFBlock parent = (IFBlock) adapterTo.getParent();
                final StaticUtils.SentenceLocation location = parent.determineLocation((Sentence) adapterTo);

                List<Sentence> sentenceList = null;
                if (location == StaticUtils.SentenceLocation.OnTrue) {
                    sentenceList = parent.onTrueSentenceList;
                } else if (location == StaticUtils.SentenceLocation.OnFalse) {
                    sentenceList = parent.onFalseSentenceList;
                } else if (location == StaticUtils.SentenceLocation.NotFound) {
                    System.out.println("Sentence not found on IFBlock");
                    return;
                }

                // Inside an IFBlock branch, the same index minus one is passed through
                // Mathf.clampMin with 0 before inserting.
                sentenceList.add(Mathf.clampMin(0, index - 1), sentence);
                staticController.setState(StaticController.State.Normal);
            } else {
                throw new IllegalArgumentException("The instance of sentenceTo.getParent()" +
                        " is not registered to type " + NS2AdapterHolder.typeName(adapterTo.getParent().getType()));
            }
        } else {
            // Drops outside any method body only show this toast and return to Normal.
            Toast.makeText(context, "Can't create if condition outside method scope", Toast.LENGTH_SHORT).show();
            staticController.setState(StaticController.State.Normal);
        }
    }

    public void unload() {
        loadedFile = null;
        loadedScript = null;

        // The listener is detached before the cached class info is dropped. A later compile
        // callback on that object then no longer changes this editor's recompiling flag.
        if (javaMetaInfo != null) {
            javaMetaInfo.javaMetaListener = null;
        }
        javaMetaInfo = null;
        recompiling = false;
    }

    public void loadScript(PFile pFile) {
        // The JSON is read and deserialized before anything else changes. The script name is then
        // set from the file path, because getJavaMetaInfo looks up the compiled class by that
        // name.
        String json = Core.classExporter.loadJson(pFile.getPath(), context);
        loadedFile = pFile.getPath();
        loadedScript = NodeScriptV2.deserialize(json, context);
        loadedScript.scriptName = StringUtils.getFileName(pFile.getPath(), true);
        // Clearing the cached class info makes the next getJavaMetaInfo look up the class for the
        // new script name. It also drops any compile-in-progress flag from the previous file.
        if (javaMetaInfo != null) {
            javaMetaInfo.javaMetaListener = null;
        }
        javaMetaInfo = null;
        recompiling = false;
        setAdapters();
    }

    public void setAdapters() {
        // Everything runs inside a catch for Exception and Error, which only prints the stack
        // trace. A missing view or script leaves the list unchanged instead of failing the caller.
        try {
            boolean isFromZero = false;
            if (recyclerView == null) {
                isFromZero = true;
            }
            recyclerView = view.findViewById(R.id.recyclerView);
            // On this editor's first call, a recycler reused from the cache may already carry an
            // adapter. Picking that adapter up sends the code to the setJoints branch below, which
            // means linearLayoutManager is only assigned when a new adapter is created here.
            if (isFromZero) {
                if (recyclerView.getAdapter() != null) {
                    adapter = (Adapter) recyclerView.getAdapter();
                }
            }

            holderList = new LinkedList<>();
            // The script flattens itself into holderList, starting at index 0 with no parent. Both
            // the adapter and the controller's index lookups use this order.
            loadedScript.generateNonParental(holderList, 0, null, context);

            // A new touch callback is installed on every rebuild. The intercept and touch paths
            // behave the same: they record the raw position, and if a dragged row is over the
            // delete view, they delete it, clear the drag and regenerate the list.
            recyclerView.setNs2TouchEvents(new NS2TouchEvents() {
                @Override
                public void onInterceptTouchEvent(MotionEvent motionEvent) {
                    touchPosition.setX((int) motionEvent.getRawX());
                    touchPosition.setY((int) motionEvent.getRawY());
                    if (dragingElement != null) {
                        final Point2 touch = staticController.getTouchPosition();

                        if (staticController.isOnDelete(touch.getX(), touch.getY())) {
                            staticController.deleteElement(dragingElement);
                            dragingElement = null;
                            staticController.regenerateList();
                        }
                    }
                }

                @Override
                public void onTouchEvent(MotionEvent motionEvent) {
                    touchPosition.setX((int) motionEvent.getRawX());
                    touchPosition.setY((int) motionEvent.getRawY());
                    if (dragingElement != null) {
                        final Point2 touch = staticController.getTouchPosition();

                        if (staticController.isOnDelete(touch.getX(), touch.getY())) {
                            System.out.println("Deleting !!! ");
                            staticController.deleteElement(dragingElement);
                            dragingElement = null;
                            staticController.regenerateList();
                        }
                    }
                }
            });

            // First-time setup: adapter, layout manager, divider and touch helper. Later calls
            // only hand the new list to the existing adapter.
            if (adapter == null) {
                adapter = new Adapter(holderList, context, LayoutInflater.from(context));
                linearLayoutManager = new LinearLayoutManager(context) {
                    @Override
                    public boolean supportsPredictiveItemAnimations() {
                        return true;
                    }
                };
                recyclerView.setLayoutManager(linearLayoutManager);
                recyclerView.setAdapter(adapter);
                recyclerView.setHasFixedSize(false);

                // This is a one-shot listener that removes itself before the first draw. It then
                // switches the height to WRAP_CONTENT. The cast requires the recycler's
                // parent to be a LinearLayout.
                recyclerView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        recyclerView.getViewTreeObserver().removeOnPreDrawListener(this);

                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
                        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        recyclerView.setLayoutParams(params);

                        return true;
                    }
                });

                dividerItemDecoration = new DividerItemDecoration(context, linearLayoutManager.getOrientation());
                dividerItemDecoration.setDrawable(context.getResources().getDrawable(R.drawable.nse2_divider_horizontal));
                recyclerView.addItemDecoration(dividerItemDecoration);

                // Attached only in this branch, so the helper is added once per created adapter
                // rather than on every rebuild.
                new CustomTouchHelper().attachToRecyclerView(recyclerView);
            } else {
                // Passes the freshly generated list to the existing adapter, which keeps its
                // layout manager and decorations.
                adapter.setJoints(holderList, true);
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    /**
     * The result is looked up lazily by scriptName and cached until unload or the next load. It
     * returns null when no script or name is loaded, or when the compiler has no class of that name.
     */
    public JavaMetaInfo getJavaMetaInfo() {
        if (javaMetaInfo == null) {
            if (loadedScript == null || loadedScript.scriptName == null || loadedScript.scriptName.isEmpty()) {
                return null;
            }
            javaMetaInfo = Core.jCompiler.findClass(loadedScript.scriptName);

            if (javaMetaInfo == null) {
                return null;
            }

            // Set once per lookup. Both a finished compile and a failed one clear recompiling, so
            // the next save can start a new compile.
            javaMetaInfo.javaMetaListener = new JavaMetaListener() {
                @Override
                public void onCompileFinish() {
                    recompiling = false;
                }

                @Override
                public void onCompileErrors() {
                    recompiling = false;
                }
            };
        }
        return javaMetaInfo;
    }

    private void showLineTips(final int line, View recyclerView, int x, int y) {
        // Only one tip popup is shown at a time. The previous one is dismissed before the text for
        // the new one is built.
        if (attachmentPopup != null) {
            attachmentPopup.dismiss();
        }

        String output = "";
        try {
            if (line <= 1) {
                output = new MLString("The first line of the script displays all errors and alerts", "A primeira linha do script exibe todos os erros e alertas") + "\n\n";

                for (CompilerOutput compilerOutput : getJavaMetaInfo().compilerOutputs) {
                    output += compilerOutput.toTipString(-staticController.getNS2ToJavaHeaderLineCount()) + "\n\n";
                }
            } else {
                for (CompilerOutput c : getJavaMetaInfo().compilerOutputs) {
                    if (c.line > line - 2 + staticController.getNS2ToJavaHeaderLineCount() && c.line < line + 2 + staticController.getNS2ToJavaHeaderLineCount()) {
                        output += c.toTipString(-staticController.getNS2ToJavaHeaderLineCount()) + "\n\n";
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Nothing matched, so no popup is created.
        if (output.isEmpty()) {
            return;
        }

        final View panel = LayoutInflater.from(context).inflate(R.layout.codeview_linetip, null);
        final TextView tv = panel.findViewById(R.id.textView);
        tv.setText(output);

        attachmentPopup = new PopupWindow(context);
        attachmentPopup.setFocusable(true);
        // -2 is WRAP_CONTENT for both dimensions. The popup is placed on the editor's view at x,
        // and 50 dp below y.
        attachmentPopup.setWidth(-2);
        attachmentPopup.setHeight(-2);
        attachmentPopup.setContentView(panel);
        attachmentPopup.showAtLocation(view, Gravity.TOP | Gravity.FILL_HORIZONTAL, x, y + Mathf.dpToPx(50, context));
    }

    @Override
    public boolean supportFile(PFile pFile) {
        // The file extension is checked against the NODESCRIPT_V2 entry of FormatDictionaries.
        return FormatDictionaries.formatMatch(pFile.getPath(), FormatDictionaries.NODESCRIPT_V2);
    }

    @Override
    public boolean matchState(Scripting.State state) {
        // Returns false for every Scripting state.
        return false;
    }
}
