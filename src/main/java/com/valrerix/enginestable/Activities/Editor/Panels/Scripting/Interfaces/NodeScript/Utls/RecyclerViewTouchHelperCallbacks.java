/*
 * Handles drag-and-drop reordering in the node-script editor list and applies each drop to the
 * script model. onSelectedChanged tells the shared static controller when a drag starts and when
 * it stops. The first onMove of a drag records the dragged holder and works out allowedLocations
 * from holder types. Later onMove calls accept only those positions and record swappedTo; for
 * methods they also move the rows together with their attached blocks in the adapter. clearView
 * then swaps methods or removes and reinserts the sentence in the model, regenerates the list, and
 * resets the shared fields movingItem, swappedTo, allowedLocations, removedFrom and idx.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Utls;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Adapter;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Interfaces.NS2AdapterHolder;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.NodeScriptV2Editor;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.ValreRix.NodeScriptV2.EnclosingMethod;
import org.ValreRix.NodeScriptV2.IFBlock;
import org.ValreRix.NodeScriptV2.Method;
import org.ValreRix.NodeScriptV2.NodeScriptV2;
import org.ValreRix.NodeScriptV2.Sentence;
import org.ValreRix.NodeScriptV2.StartingSubMethod;
import org.ValreRix.NodeScriptV2.StaticUtils;

/**
 * Swiping is always off whatever swipeDirs holds, so only the drag directions passed to the
 * constructor have any effect.
 */
public class RecyclerViewTouchHelperCallbacks extends ItemTouchHelper.SimpleCallback {

    private int dragDirs;
    private int swipeDirs;
    private Adapter adapter;

    /**
     * Holder picked up on the first onMove of a drag; while it is non-null, later onMove calls
     * treat the drag as already set up, and clearView sets it back to null.
     */
    public NS2AdapterHolder movingItem;
    /**
     * Adapter positions where the dragged holder may land, filled once per drag from holder types;
     * a LinkedList is enough because it is only scanned in order.
     */
    public List<Integer> allowedLocations = new LinkedList<>();
    /**
     * Last target that onMove accepted; clearView uses it as the drop target, and a rejected
     * position leaves the earlier value in place.
     */
    public NS2AdapterHolder swappedTo;

    /**
     * List from which checkSubMethods took the moving sentence; clearView puts the sentence back
     * here when the drop fails and compares the target list against it to choose the insert index.
     */
    private List<Sentence> removedFrom = null; // Just for moving sentences
    /**
     * Position the moving sentence had in removedFrom before it was removed.
     */
    private int idx = 0; // Just for moving sentences

    public RecyclerViewTouchHelperCallbacks(int dragDirs, int swipeDirs,

                                            Adapter ad) {
        super(dragDirs, swipeDirs);
        this.adapter = ad;
        this.dragDirs = dragDirs;
        this.swipeDirs = swipeDirs;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        try {
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                if (viewHolder == null) return;
                // Adapter positions are used directly as indexes into the controller's holder
                // list; any exception here, such as from an out-of-range position, is only printed
                // and the drag mode is left unchanged.
                NS2AdapterHolder holder = NodeScriptV2Editor.staticController.getHolders().get(viewHolder.getAdapterPosition());
                System.out.println("Starting to drag cached element");
                NodeScriptV2Editor.staticController.setDraggingElementMode(holder);
            } else if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                System.out.println("Stopping to drag cached element");
                // Clearing the dragging element on idle is what clearView's ownership check
                // expects, because it then accepts a null dragging element while movingItem is
                // still in the list.
                NodeScriptV2Editor.staticController.setDraggingElementMode(null);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    /**
     * Always returns false, so ItemTouchHelper never treats a move as done; method rows are
     * reordered here through adapter.swapItens, and sentences change only in clearView.
     */
    @Override
    public boolean onMove(RecyclerView rv, RecyclerView.ViewHolder fromViewHolder, RecyclerView.ViewHolder toViewHolder) {
        if (adapter != null) {
            // A non-null movingItem means this drag's allowed locations already exist, so this
            // branch only checks the target.
            if (movingItem != null) {
                {// Getting a valid location type
                    NS2AdapterHolder previous = swappedTo;
                    try {
                        // If the lookup throws, swappedTo keeps its earlier value, and the check
                        // below still decides from the raw position.
                        swappedTo = NodeScriptV2Editor.staticController.getHolders().get(toViewHolder.getAdapterPosition());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    boolean isValidLocation = false;

                    // For example, with allowedLocations [0, 3], a hover over position 2 finds no
                    // match, so swappedTo goes back to its earlier value and the move is refused.
                    for (int f : allowedLocations) {
                        if (f == toViewHolder.getAdapterPosition()) {
                            isValidLocation = true;
                            break;
                        }
                    }

                    if (!isValidLocation) {
                        swappedTo = previous;
                        return false;
                    }
                }

                // 2: method, 4: enclosing method
                if (movingItem.getType() == NS2AdapterHolder.TYPE_METHOD || movingItem.getType() == NS2AdapterHolder.TYPE_ENCLOSING_METHOD) {
                    // Hovering back over the dragged method itself moves nothing.
                    boolean swap = swappedTo != null && swappedTo != movingItem;
                    if (swap) {
                        // Moving methods up and down
                        //Here we getting all the sub blocks to move with the method
                        List<NS2AdapterHolder> movingBlockElements = NodeScriptV2Editor.staticController.getFixedsTo(movingItem);
                        List<NS2AdapterHolder> swappedBlocks = NodeScriptV2Editor.staticController.getFixedsTo(swappedTo);

                        int method_fromPosition = fromViewHolder.getAdapterPosition();
                        int method_toPosition = toViewHolder.getAdapterPosition();
                        adapter.swapItens(method_fromPosition, method_toPosition, false);

                        // Offsets the target indexes by the difference in block sizes; for
                        // example, if the target block has 4 rows and the moving block 2, diff is
                        // 2, and the moving block's single attached row goes to method_toPosition
                        // + 0 + 1 + 2.
                        int diff = (swappedBlocks.size() - movingBlockElements.size());
                        int idx = 0;
                        for (NS2AdapterHolder holder : movingBlockElements) {
                            if (holder == movingItem) continue;
                            adapter.swapItens(holder, method_toPosition + idx + 1 + diff, false);
                            idx++;
                        }
                        idx = 0;
                        for (NS2AdapterHolder holder : swappedBlocks) {
                            if (holder == this.swappedTo) continue;
                            adapter.swapItens(holder, method_fromPosition + idx + diff, false);
                            idx++;
                        }

                        // Called once after all the individual swaps, which were each made with
                        // the false flag.
                        adapter.refreshAll();
                    }
                }

            } else {
                // Clears positions left over from an earlier drag before they are worked out
                // again.
                allowedLocations.clear();
                try {
                    movingItem = NodeScriptV2Editor.staticController.getHolders().get(fromViewHolder.getAdapterPosition());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // If the lookup failed, the move is refused and the next onMove tries again to
                // record the dragged holder.
                if (movingItem == null) return false;
                for (int i = 0; i < NodeScriptV2Editor.staticController.getHolders().size(); i++) {
                    NS2AdapterHolder holderAt = NodeScriptV2Editor.staticController.getHolders().get(i);

                    if (movingItem.getType() == NS2AdapterHolder.TYPE_METHOD || movingItem.getType() == NS2AdapterHolder.TYPE_ENCLOSING_METHOD) {
                        // Methods may only be dropped on holders of their own type
                        if (holderAt.getType() == movingItem.getType()) {
                            if (holderAt.getType() == NS2AdapterHolder.TYPE_ENCLOSING_METHOD) {
                                // For enclosing methods the allowed spot is the row after the
                                // holder; an enclosing row at 5 allows position 6.
                                allowedLocations.add(i + 1);
                            } else {
                                allowedLocations.add(i);
                            }
                        }
                    } else if (movingItem.getType() == NS2AdapterHolder.TYPE_SENTENCE || movingItem.getType() == NS2AdapterHolder.TYPE_IF_BLOCK) {
                        // 3 and 7 are sentences
                        if (holderAt.getType() == NS2AdapterHolder.TYPE_METHOD) {
                            allowedLocations.add(i);
                        } else if (holderAt.getType() == NS2AdapterHolder.TYPE_ENCLOSING_METHOD) {
                            // Sentences may land one row before a method's enclosing row; an
                            // enclosing row at 8 allows position 7, which is the last row inside
                            // that method.
                            allowedLocations.add(i - 1);
                        } else if (holderAt.getType() == NS2AdapterHolder.TYPE_SENTENCE) {
                            allowedLocations.add(i);
                        } else if (holderAt.getType() == NS2AdapterHolder.TYPE_IF_BLOCK) {
                            allowedLocations.add(i);
                        } else if (holderAt.getType() == NS2AdapterHolder.TYPE_ENCLOSING_BLOCK_SENTENCE) {
                            allowedLocations.add(i);
                        } else if (holderAt.getType() == NS2AdapterHolder.TYPE_ENCLOSING_ON_TRUE_IF_BLOCK) {
                            allowedLocations.add(i);
                        } else if (holderAt.getType() == NS2AdapterHolder.TYPE_ENCLOSING_ON_FALSE_IF_BLOCK) {
                            allowedLocations.add(i);
                        }
                    }

                }
            }
        }
        return false;
    }

    /**
     * Depth-first search of a sentence list and of both branches of any nested IFBlock; only
     * IFBlock children are searched. On the first match it records the list and index, removes the
     * sentence and returns true, so calling it changes the model.
     */
    private boolean checkSubMethods(List<Sentence> accessed, Sentence moving) {
        if (accessed.contains(moving)) {
            // The index is read before removal, so it is the slot the sentence held and the one
            // used to restore it.
            idx = accessed.indexOf(moving);
            accessed.remove(moving);
            removedFrom = accessed;
            return true;
        }
        for (Sentence sentence : accessed) {
            if (sentence instanceof IFBlock) {
                IFBlock ifBlock = (IFBlock) sentence;
                if (checkSubMethods(ifBlock.onTrueSentenceList, moving)) {
                    return true;
                }
                if (checkSubMethods(ifBlock.onFalseSentenceList, moving)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Acts only when the drag that just ended is the one tracked by movingItem. The idle state
        // change has usually cleared the dragging element already; an item no longer in the list
        // was deleted on the delete area. A drop without a different target changes nothing in the
        // model.
        final NS2AdapterHolder dragging = NodeScriptV2Editor.staticController.getDraggingElement();
        // Applies the drop only when this callback started the drag; in every case the trailing
        // reset at the end of the method still runs.
        if (movingItem != null)
            if (movingItem == dragging || (dragging == null && NodeScriptV2Editor.staticController.indexOf(movingItem) >= 0)) {
                NodeScriptV2Editor.staticController.setDraggingElementMode(null);

                // A drag that never reached an accepted target falls through to the reset with the
                // model unchanged.
                if (swappedTo != null) {
                    if (swappedTo != movingItem) {

                        if (movingItem.getType() == NS2AdapterHolder.TYPE_METHOD || movingItem.getType() == NS2AdapterHolder.TYPE_ENCLOSING_METHOD) {
                            // Movendo os metodos
                            int fromPos = movingItem.getIndexInParent();
                            int toPos = swappedTo.getIndexInParent();
                            // The swap is applied only when the method's parent is the class-level
                            // script; for any other parent only the list is regenerated.
                            NS2AdapterHolder scriptParent = movingItem.getParent();

                            // 5: the script itself
                            if (scriptParent.getType() == NS2AdapterHolder.TYPE_CLASS) {
                                NodeScriptV2 root = (NodeScriptV2) scriptParent;
                                Collections.swap(root.methods, fromPos, toPos);
                            }
                            movingItem = null;
                            // regenerateList is called after the model has changed so the rows
                            // shown follow the script.
                            NodeScriptV2Editor.staticController.regenerateList();
                            allowedLocations.clear();
                        } else if (movingItem.getType() == NS2AdapterHolder.TYPE_SENTENCE || movingItem.getType() == NS2AdapterHolder.TYPE_IF_BLOCK) {
                            // Sentence and if-block holders are the model Sentence objects
                            // themselves, so the cast reaches the object being moved.
                            Sentence movingSentence = (Sentence) movingItem;
                            {// Moving sentence from old location
                                // Removal happens before insertion, and the search stops at the
                                // first method that contained the sentence; if none did,
                                // removedFrom stays null and a failure has nothing to restore.
                                List<Method> methodList = NodeScriptV2Editor.staticController.getScript().methods;
                                for (Method method : methodList) {
                                    if (checkSubMethods(method.sentenceList, movingSentence)) {
                                        break;
                                    }
                                }
                            }
                            try {
                                {// Moving sentence to the new location
                                    if (swappedTo.getType() == NS2AdapterHolder.TYPE_METHOD) {
                                        Method to = (Method) swappedTo;
                                        // Dropping on a method header puts the sentence first in
                                        // that method.
                                        to.sentenceList.add(0, movingSentence);
                                    } else if (swappedTo.getType() == NS2AdapterHolder.TYPE_ENCLOSING_METHOD) {
                                        // Dropping on an enclosing method row appends the sentence
                                        // at the end of the method it closes.
                                        EnclosingMethod enclosingMethod = (EnclosingMethod) swappedTo;
                                        ((Method) enclosingMethod.closing).sentenceList.add(movingSentence);
                                    } else if (swappedTo.getType() == NS2AdapterHolder.TYPE_SENTENCE || swappedTo.getType() == NS2AdapterHolder.TYPE_IF_BLOCK) {
                                        Sentence sentenceTo = (Sentence) swappedTo;
                                        //Adds after the selected sentence
                                        if (sentenceTo.getParent() instanceof Method) {
                                            Method methodAt = (Method) sentenceTo.getParent();
                                            // newIdx is read after removal. In the same list,
                                            // moving up lands before the target and moving down
                                            // lands after it: with [A,B,C,D], dropping D (idx 3)
                                            // on B leaves [A,B,C], newIdx 1 < 3, giving [A,D,B,C];
                                            // dropping A (idx 0) on C leaves [B,C,D], newIdx 1,
                                            // inserted at 2, giving [B,C,A,D].
                                            int newIdx = methodAt.sentenceList.indexOf(sentenceTo);
                                            if (methodAt.sentenceList != removedFrom) {
                                                methodAt.sentenceList.add(newIdx + 1, movingSentence);
                                            } else {
                                                if (newIdx < this.idx) { // If is smaller then the current index
                                                    methodAt.sentenceList.add(newIdx, movingSentence);
                                                } else if (newIdx == this.idx) {
                                                    methodAt.sentenceList.add(newIdx + 1, movingSentence);
                                                } else { // Else if is bigger than the stored index
                                                    methodAt.sentenceList.add(newIdx + 1, movingSentence);
                                                }
                                            }
                                        } else if (sentenceTo.getParent() instanceof IFBlock) {
                                            IFBlock ifBlock = (IFBlock) sentenceTo.getParent();
                                            List<Sentence> toAdd = null;
                                            // Picks which branch of the enclosing IFBlock holds
                                            // the target; a NotFound result throws, and the catch
                                            // below puts the sentence back where it was.
                                            StaticUtils.SentenceLocation location = ifBlock.determineLocation(sentenceTo);
                                            if (location == StaticUtils.SentenceLocation.OnTrue) {
                                                toAdd = ifBlock.onTrueSentenceList;
                                            } else if (location == StaticUtils.SentenceLocation.OnFalse) {
                                                toAdd = ifBlock.onFalseSentenceList;
                                            } else if (location == StaticUtils.SentenceLocation.NotFound) {
                                                System.out.println("Sentence not found on IFBlock");
                                                throw new IllegalArgumentException("Sentence not found on IFBlock");
                                            }
                                            // toAdd also stays null if determineLocation returns
                                            // any value other than the three tested, and that case
                                            // throws as well.
                                            if (toAdd == null) {
                                                throw new IllegalArgumentException("List is null");
                                            }
                                            int newIdx = toAdd.indexOf(sentenceTo);
                                            // Uses the same index rule as the method-level case
                                            // above, so moving up inside one branch lands before
                                            // the target and moving down lands after it.
                                            if (toAdd != this.removedFrom) {
                                                toAdd.add(newIdx + 1, movingSentence);
                                            } else {
                                                if (newIdx < this.idx) { // If is smaller then the current index
                                                    toAdd.add(newIdx, movingSentence);
                                                } else if (newIdx == this.idx) {
                                                    toAdd.add(newIdx + 1, movingSentence);
                                                } else { // Else if is bigger than the stored index
                                                    toAdd.add(newIdx + 1, movingSentence);
                                                }
                                            }
                                        } else {
                                            throw new IllegalArgumentException("The instance of sentenceTo.getParent() is not registered to type " + NS2AdapterHolder.typeName(sentenceTo.getParent().getType()));
                                        }
                                    } else if (swappedTo.getType() == NS2AdapterHolder.TYPE_STARTING_ON_TRUE_IF_BLOCK) {
                                        // Start of the true branch
                                        StartingSubMethod subMethod = (StartingSubMethod) swappedTo;
                                        // The branch-start row carries the IFBlock it belongs to,
                                        // and the sentence is inserted at the front of that
                                        // block's true branch.
                                        Sentence sentenceTo = (Sentence) subMethod.sentence;
                                        if (sentenceTo instanceof IFBlock) {
                                            IFBlock ifBlock = (IFBlock) sentenceTo;
                                            ifBlock.onTrueSentenceList.add(0, movingSentence);
                                        } else {
                                            throw new IllegalArgumentException("The instance of sentenceTo is not registered to type " + NS2AdapterHolder.typeName(sentenceTo.getType()));
                                        }
                                    } else if (swappedTo.getType() == NS2AdapterHolder.TYPE_STARTING_ON_FALSE_IF_BLOCK) {
                                        // Start of the false branch
                                        StartingSubMethod subMethod = (StartingSubMethod) swappedTo;
                                        // Same as the true-branch start, but the sentence goes to
                                        // the front of the false branch.
                                        Sentence sentenceTo = (Sentence) subMethod.sentence;
                                        if (sentenceTo instanceof IFBlock) {
                                            IFBlock ifBlock = (IFBlock) sentenceTo;
                                            ifBlock.onFalseSentenceList.add(0, movingSentence);
                                        } else {
                                            throw new IllegalArgumentException("The instance of sentenceTo is not registered to type " + NS2AdapterHolder.typeName(sentenceTo.getType()));
                                        }
                                    } else if (swappedTo.getType() == NS2AdapterHolder.TYPE_ENCLOSING_ON_FALSE_IF_BLOCK) {
                                        // End of the false branch
                                        StartingSubMethod subMethod = (StartingSubMethod) swappedTo;
                                        // A branch-end row appends the sentence to the end of the
                                        // false branch of its IFBlock.
                                        Sentence sentenceTo = (Sentence) subMethod.sentence;
                                        if (sentenceTo instanceof IFBlock) {
                                            IFBlock ifBlock = (IFBlock) sentenceTo;
                                            ifBlock.onFalseSentenceList.add(movingSentence);
                                        } else {
                                            throw new IllegalArgumentException("The instance of sentenceTo.getParent() is not registered to type " + NS2AdapterHolder.typeName(sentenceTo.getParent().getType()));
                                        }
                                    } else if (swappedTo.getType() == NS2AdapterHolder.TYPE_ENCLOSING_ON_TRUE_IF_BLOCK) {
                                        // End of the true branch
                                        StartingSubMethod subMethod = (StartingSubMethod) swappedTo;
                                        // A branch-end row appends the sentence to the end of the
                                        // true branch of its IFBlock.
                                        Sentence sentenceTo = (Sentence) subMethod.sentence;
                                        if (sentenceTo instanceof IFBlock) {
                                            IFBlock ifBlock = (IFBlock) sentenceTo;
                                            ifBlock.onTrueSentenceList.add(movingSentence);
                                        } else {
                                            throw new IllegalArgumentException("The instance of sentenceTo is not registered to type " + NS2AdapterHolder.typeName(sentenceTo.getType()));
                                        }
                                    } else {
                                        // A target type with no handler puts the sentence back at
                                        // its old index, so the model ends as it was before the
                                        // drag.
                                        System.out.println("Failed to swape from " + NS2AdapterHolder.typeName(movingItem.getType()) + " to " + NS2AdapterHolder.typeName(swappedTo.getType()));
                                        if (removedFrom != null)
                                            removedFrom.add(this.idx, movingSentence);
                                    }
                                }
                            } catch (Exception ex) {
                                // Any failure during insertion, such as a failed cast or a missing
                                // branch list, likewise restores the sentence to removedFrom at
                                // its old index.
                                ex.printStackTrace();
                                if (removedFrom != null)
                                    removedFrom.add(this.idx, movingSentence);
                            }
                            movingItem = null;
                            NodeScriptV2Editor.staticController.regenerateList();
                            allowedLocations.clear();
                            removedFrom = null;
                            idx = 0;
                        }
                    }
                }
            }
        // Runs after every clearView, whether or not a drop was applied, so the next drag starts
        // from empty state.
        movingItem = null;
        swappedTo = null;
        allowedLocations.clear();
        removedFrom = null;
        idx = 0;
    }
}
