/*
 * Represents a counted for-loop sentence in the node script: an iterator entry, a count entry, and
 * an ordered body of sentences. toJava emits "for(v=0;v<count;v++){ ... }", indenting four spaces
 * per depth level and rendering the body one level deeper. generateNonParental flattens the block
 * into the editor's flat adapter list in pre-order: the block itself, each body sentence
 * recursively, sentence-creation gizmos or a create button depending on the static controller's
 * state, and finally an enclosing element that closes the block. The transient parent and fixedTo
 * links exist only after that generation pass, and getParentType and getIndexInParent rely on
 * them.
 */
package org.ValreRix.NodeScriptV2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Gizmos.SentenceCreationGizmo;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Holders.EnclosingHolder;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Holders.EntryHolder;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Holders.SentenceHolder;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Interfaces.EntryInterface;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Interfaces.NS2AdapterHolder;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Interfaces.NS2NonParentalGenerator;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Interfaces.StaticController;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.NodeScriptV2Editor;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Utls.SentenceCreationListener;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Utls.SentenceCreationUtil;
import com.valrerix.enginestable.R;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class FORBlock extends Sentence implements Serializable, NS2NonParentalGenerator, NS2AdapterHolder {
    /**
     * Passed to the Sentence constructor as this sentence's serialized name.
     */
    public static final String SERIALIZED_NAME = "FORBlock";
    /**
     * FOR (
     * interatorVariable = 0;
     * interatorVariable < interationCount;
     * interatorVariable++
     * )
      */

    @Expose public Entry interatorVariable;
    /**
     * Upper bound of the loop; it is compared with "<", so the body runs count times when the
     * iterator starts at 0.
     */
    @Expose public Entry interationCount;
    /**
     * Final and serialized, so the list object is never replaced; body edits mutate it in place.
     */
    @Expose public final List<Sentence> sentenceList = new LinkedList<>();

    //NS2AdapterHolder & NonParental Generator
    private transient NS2AdapterHolder parent, fixedTo;
    public transient int depth = 0;

    /**
     * The iterator starts as an empty Result entry, so toJava prints "null" in its place until one
     * is chosen; the count defaults to the int literal 10.
     */
    public FORBlock(){
        super(SERIALIZED_NAME);

        interatorVariable = new Entry(Entry.Type.Result);
        interationCount = new Entry(Entry.Type.Result).setResult(new Result("10", Result.Type.PrimitiveDirect, Result.PrimitiveType.Int));
    }

    /**
     * Entries go into the inherited entries list, which toJava here does not read; only
     * renameAttributeUsage reaches them through super.
     */
    @Override public void addEntry(Entry entry) {
        super.entries.add(entry);
    }

    @Override public FORBlock appendEntry(Entry entry) {
        super.entries.add(entry);
        return this;
    }

    /**
     * Worked example: depth 1, an iterator rendering "i" and a count of 10 give "
     * for(i=0;i<10;i++){\n", then each body line at depth 2, then "    }\n". Entries are rendered
     * with descoped set to false.
     */
    @Override
    public String toJava(int depth) {
        String lineJava = tab(depth) + "for(";
        lineJava += interatorVariable.toJava(false) + "=0;";
        lineJava += interatorVariable.toJava(false) + "<" + interationCount.toJava(false) + ";";
        lineJava += interatorVariable.toJava(false) + "++";
        lineJava += "){\n";

        for (Sentence sentence : sentenceList) {
            String javaSentence = sentence.toJava(depth + 1);
            // Body sentences that produce null or empty text add no line, so they leave no blank
            // gaps.
            if (javaSentence != null&&!javaSentence.isEmpty())
                lineJava += javaSentence + "\n";
        }

        lineJava += tab(depth) + "}\n";

        // Each generation also prints the loop text to standard output.
        System.out.println("JAVA FOR " + lineJava);
        return lineJava;
    }

    /**
     * Four spaces per level; a depth of zero or less yields an empty string.
     */
    private String tab(int depth) {
        StringBuilder builder = new StringBuilder();
        for (int a = 0; a < depth; a++)
            builder.append("    ");
        return builder.toString();
    }

    /**
     * Appends to the end of the body and returns this for chaining.
     */
    public FORBlock appendSentence(Sentence sentence) {
        this.sentenceList.add(sentence);
        return this;
    }

    /**
     * The for body is reported as OnTrue; membership uses contains, so it relies on Sentence
     * equality.
     */
    public StaticUtils.SentenceLocation determineLocation(Sentence sentence) {
        if (sentenceList.contains(sentence))
            return StaticUtils.SentenceLocation.OnTrue;
        return StaticUtils.SentenceLocation.NotFound;
    }

    @Override
    public void renameAttributeUsage(String toBeReplaced, String substitution) {
        // Renames in this block's own entries, iterator and count first, then recurses into each
        // body sentence.
        super.renameAttributeUsage(toBeReplaced, substitution);
        interatorVariable.renameAttributeUsage(toBeReplaced, substitution);
        interationCount.renameAttributeUsage(toBeReplaced, substitution);

        for (Sentence sentence : sentenceList)
            sentence.renameAttributeUsage(toBeReplaced, substitution);
    }

    @Override
    public void generateNonParental(List<NS2AdapterHolder> allHolders, int depth, NS2AdapterHolder parent, Context context) {
        // The block is added before its children, so the list is in pre-order; children are
        // generated at depth + 1 with this block as their parent.
        this.parent = parent;
        allHolders.add(this);
        setDepth(depth);

        for (Sentence sentence : sentenceList) {
            sentence.generateNonParental(allHolders, depth + 1, this, context);
            // fixedTo is set after the child's own generation.
            sentence.setFixedTo(this);

            // While creating a sentence, a gizmo follows a child only if the list size falls in a
            // window around the visible rows, e.g. first 5, last 20, 16 visible: sizes 5 to 28
            // qualify, and the rest are skipped.
            if(NodeScriptV2Editor.staticController.getState()== StaticController.State.CreatingSentence&&allHolders.size()>=NodeScriptV2Editor.staticController.firstVisibleElement()&&allHolders.size()<=(NodeScriptV2Editor.staticController.lastVisibleElement()+NodeScriptV2Editor.staticController.visibleElementsCount()/2))
                allHolders.add(new SentenceCreationGizmo(depth+1, this));
        }

        // An empty body still gets one gizmo, with no visibility window, so the user can insert
        // into it.
        if(this.sentenceList.isEmpty()) {
            if (NodeScriptV2Editor.staticController.getState() == StaticController.State.CreatingSentence)
                allHolders.add(new SentenceCreationGizmo(depth + 1, this));
        }

        // In normal state, a create button follows the body; choosing a sentence appends it at the
        // end and regenerates the whole list.
        if(NodeScriptV2Editor.staticController.getState()==StaticController.State.Normal) //Adiciona um "CreateSentenceButton"
            allHolders.add(SentenceCreationUtil.create(depth + 1, this, context, new SentenceCreationListener() {
                @Override
                public void onSelected(Sentence sentence) {
                    appendSentence(sentence);
                    NodeScriptV2Editor.staticController.regenerateList();
                }
            }));

        // Closing row of the block; it is generated at the block's own depth with the block's
        // parent, then fixed to this block.
        EnclosingMethod enclosingElement = new EnclosingMethod(this) {
            @Override
            public void bind(RecyclerView.ViewHolder viewHolder, LayoutInflater layoutInflater, Context context) {
                EnclosingHolder holder = (EnclosingHolder) viewHolder;

                holder.textView.setText("                  ");
            }

            @Override
            public RecyclerView.ViewHolder newHolder(Context context, ViewGroup viewGroup) {
                return new EnclosingHolder(LayoutInflater.from(context), R.layout.nse_enclosing_for_block_sentence, context, viewGroup);
            }

            @Override
            public int getType() {
                return TYPE_ENCLOSING_BLOCK_SENTENCE;
            }
        };

        enclosingElement.generateNonParental(allHolders, depth, parent, context);
        enclosingElement.setFixedTo(this);
    }

    @Override
    public int getColor() {
        return R.color.nse_for_block_sentence_dark;
    }

    @Override
    public String getTittle() {
        return null;
    }

    /**
     * The holder may be recycled, so both entry containers are cleared before fresh EntryHolders
     * are built: the iterator in horizontalContent and the count in horizontalContent2, which is
     * found in the layout by id.
     */
    @Override
    public void bind(RecyclerView.ViewHolder viewHolder, LayoutInflater layoutInflater, Context context) {
        SentenceHolder holder = (SentenceHolder) viewHolder;

        holder.horizontalContent.removeAllViews();
        LinearLayout horizontalContent2 = holder.getRoot().findViewById(R.id.horizontalContent2);
        horizontalContent2.removeAllViews();

        interatorVariable.invalidateViews();
        if(interatorVariable.holder!=null)
            interatorVariable.invalidateViews();
        // Entry.bind reads holder, so the holder is assigned right before the call.
        interatorVariable.holder = new EntryHolder(layoutInflater, R.layout.nse_sentence_var_entrance, context, holder.horizontalContent);
        interatorVariable.bind(layoutInflater, context, new EntryInterface() {
            @Override
            public void replace(Entry entry) {
                // replace swaps the whole Entry, then refresh re-binds this block through the
                // static controller.
                interatorVariable = entry;
                refresh();
            }

            @Override
            public FORBlock getSentence() {
                return FORBlock.this;
            }

            @Override
            public void delete() {
                // delete keeps the Entry object but empties it to a Result with no result, so
                // toJava prints "null" for it.
                interatorVariable.type = Entry.Type.Result;
                interatorVariable.result = null;

                refresh();
            }

            @Override
            public void refresh() {
                NodeScriptV2Editor.staticController.refreshElement(FORBlock.this);
            }

            @Override
            public NodeScriptV2 getScript() {
                return NodeScriptV2Editor.staticController.getScript();
            }
        });

        interationCount.invalidateViews();
        if(interationCount.holder!=null)
            interationCount.invalidateViews();
        interationCount.holder = new EntryHolder(layoutInflater, R.layout.nse_block_sentence_var_entrance, context, horizontalContent2);
        interationCount.bind(layoutInflater, context, new EntryInterface() {
            @Override
            public void replace(Entry entry) {
                interationCount = entry;
                refresh();
            }

            @Override
            public FORBlock getSentence() {
                return FORBlock.this;
            }

            @Override
            public void delete() {
                interationCount.type = Entry.Type.Result;
                interationCount.result = null;

                refresh();
            }

            @Override
            public void refresh() {
                NodeScriptV2Editor.staticController.refreshElement(FORBlock.this);
            }

            @Override
            public NodeScriptV2 getScript() {
                return NodeScriptV2Editor.staticController.getScript();
            }
        });

        // Views were removed and added, so both rows and the item request a new layout.
        holder.horizontalContent.requestLayout();
        holder.horizontalContent.invalidate();

        horizontalContent2.requestLayout();
        horizontalContent2.invalidate();

        holder.itemView.requestLayout();

        holder.startText.setText("FOR");
        holder.endText.setText("DO");
    }

    @Override
    public RecyclerView.ViewHolder newHolder(Context context, ViewGroup viewGroup) {
        return new SentenceHolder(LayoutInflater.from(context), R.layout.nse_for_block_sentence, context, viewGroup);
    }

    @Override
    public int getType() {
        return TYPE_IF_BLOCK;
    }

    //NS2 Components
    @Override
    public int getParentType() {
        // Dereferences parent, which is only set by generateNonParental.
        return parent.getType();
    }

    @Override
    public int getDepth() {
        return depth;
    }

    @Override
    public void setDepth(int depth) {
        this.depth = depth;
    }

    /**
     * Parents of type 2, cast to Method, and type 7, cast to FORBlock, are resolved. Any other parent type, or any
     * failure, is logged and reported as index 0.
     */
    @Override
    public int getIndexInParent() {
        try {
            switch (getParentType()) {
                case 2:
                    // indexOf returns -1 when this block is not in the parent's body, and that -1
                    // is returned unchanged, not mapped to 0.
                    return ((Method) parent).sentenceList.indexOf(this);
                case 7:
                    return ((FORBlock) parent).sentenceList.indexOf(this);
                default:
                    throw new IllegalArgumentException("the type " + getParentType() + " was not registered here!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public NS2AdapterHolder getParent() {
        return parent;
    }

    @Override
    public NS2AdapterHolder fixedTo() {
        return fixedTo;
    }

    @Override
    public void setFixedTo(NS2AdapterHolder fixedTo) {
        this.fixedTo = fixedTo;
    }

    /**
     * A for block always produces its own Java line.
     */
    @Override
    public boolean countHasJavaLine() {
        return true;
    }
}
