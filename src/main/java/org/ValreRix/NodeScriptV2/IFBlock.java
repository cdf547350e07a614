/*
 * Represents an if/else statement inside a node-script method and lets the editor both display it
 * and turn it into Java source. The condition is a list of Entry items inherited from Sentence,
 * and each branch is an ordered list of nested Sentences. toJava walks the condition and both
 * branches recursively to build text. generateNonParental flattens the block into rows for a
 * RecyclerView and records parent, depth and fixedTo as it goes. Those transient fields stay unset
 * until generateNonParental runs, so getParentType and getIndexInParent depend on it having been
 * called first.
 */
package org.ValreRix.NodeScriptV2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Gizmos.EntryCreationGizmo;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Gizmos.GizmoClickListener;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Gizmos.SentenceCreationGizmo;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Holders.EnclosingHolder;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Holders.EntryHolder;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Holders.SentenceHolder;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Interfaces.EntryInterface;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Interfaces.NS2AdapterHolder;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Interfaces.NS2NonParentalGenerator;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Interfaces.StaticController;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.NodeScriptV2Editor;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Utls.Disassembler.AbstractSimpleEntryResultReplace;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Utls.Disassembler.NS2ClassDisassembly;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Utls.SentenceCreationListener;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Utls.SentenceCreationUtil;
import com.valrerix.enginestable.R;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class IFBlock extends Sentence implements Serializable, NS2NonParentalGenerator , NS2AdapterHolder {
    public static final String SERIALIZED_NAME = "IFBlock";


    /**
     * Branch bodies, in source order; Expose marks them for Gson serialization, and the final
     * references mean callers mutate these lists in place rather than replacing them.
     */
    @Expose public final List<Sentence> onTrueSentenceList = new LinkedList<>();
    @Expose public final List<Sentence> onFalseSentenceList = new LinkedList<>();

    /**
     * Transient, so it is never serialized; generateNonParental assigns it, and until then it is
     * null and getParentType throws a NullPointerException.
     */
    private transient NS2AdapterHolder parent;
    /**
     * Indent level this block occupies in the flattened editor list; generateNonParental sets it,
     * and the branch rows are placed one and two levels deeper.
     */
    public transient int depth = 0;
    /**
     * Holder this row is attached to, assigned from outside through setFixedTo by whoever
     * generated this block.
     */
    private transient NS2AdapterHolder fixedTo;

    /**
     * A new block starts with a three-entry condition in the order Result, EqualTo, Result, so it
     * already has the shape of a comparison.
     */
    public IFBlock(){
        super(SERIALIZED_NAME);
        appendEntry(new Entry(Entry.Type.Result));
        appendEntry(new Entry(Entry.Type.EqualTo));
        appendEntry(new Entry(Entry.Type.Result));
    }

    @Override
    public void addEntry(Entry entry) {
        entries.add(entry);
    }

    /**
     * Same effect as addEntry (append at the end of the condition) but returns this so
     * construction calls can be chained.
     */
    @Override
    public IFBlock appendEntry(Entry entry) {
        entries.add(entry);
        return this;
    }

    /**
     * Builds the header from each entry's toString concatenated with no separator, then renders
     * the true sentences and the false sentences one level deeper, each followed by a newline; a
     * sentence that renders null or empty is skipped entirely.
     */
    @Override
    public String toJava(int depth) {
        String r = tab(depth) +"if(";
        if(entries != null && !entries.isEmpty()){
            for(Entry entry : entries){
                r += entry.toString();
            }

            // Trailing spaces from the last entry are removed so the closing parenthesis sits
            // directly after the condition text.
            if(r.length() > 0)
                while(r.endsWith(" "))
                    r = r.substring(0, r.length() -1);
        }
        r += "){\n";

        for(Sentence sentence : onTrueSentenceList){
            String s2 = sentence.toJava(depth + 1);

            if(s2 != null && !s2.isEmpty())
                r += s2 + "\n";
        }
        // The else part is always emitted, so an empty false list still produces "} else {"
        // followed immediately by its closing brace.
        r += tab(depth) +"} else {\n";

        for(Sentence sentence : onFalseSentenceList){
            String s2 = sentence.toJava(depth + 1);
            if(s2 != null && !s2.isEmpty())
                r += s2 + "\n";
        }

        r += tab(depth) +"}\n";
        return r;
    }

    /**
     * Four spaces per level, so depth 2 gives eight spaces; zero or a negative count gives an
     * empty string.
     */
    private String tab(int tabs){
        StringBuilder builder = new StringBuilder();
        for(int i = 0; i < tabs; i++) builder.append("    ");
        return builder.toString();
    }

    public IFBlock appendOnTrueSentence(Sentence sentence){
        onTrueSentenceList.add(sentence);
        return this;
    }

    public IFBlock appendOnFalseSentence(Sentence sentence){
        onFalseSentenceList.add(sentence);
        return this;
    }

    /**
     * The true list is checked first, so a sentence present in both lists reports OnTrue; contains
     * compares with equals, not identity.
     */
    public StaticUtils.SentenceLocation determineLocation(Sentence sentence){
        if(onTrueSentenceList.contains(sentence))
            return StaticUtils.SentenceLocation.OnTrue;
        if(onFalseSentenceList.contains(sentence))
            return StaticUtils.SentenceLocation.OnFalse;

        return StaticUtils.SentenceLocation.NotFound;
    }

    /**
     * Renames in this block's own condition entries through super first, then recurses into every
     * nested sentence of both branches.
     */
    @Override public void renameAttributeUsage(String oldName, String newName) {
        super.renameAttributeUsage(oldName, newName);
        for(Sentence sentence : onTrueSentenceList){
            sentence.renameAttributeUsage(oldName, newName);
        }

        for(Sentence sentence : onFalseSentenceList){
            sentence.renameAttributeUsage(oldName, newName);
        }
    }

    /**
     * Rows are appended in this order: this block, "On True" header, true sentences, true footer,
     * "On False" header, false sentences, false footer, then the block footer at this block's own
     * depth. Marker rows receive the outer parent, while nested sentences receive this block as
     * their parent.
     */
    @Override
    public void generateNonParental(List<NS2AdapterHolder> into, int depth, NS2AdapterHolder parent, Context context) {
        this.parent = parent;
        into.add(this);
        setDepth(depth);

        StartingSubMethod startOnTrue = new StartingSubMethod(this) {
            @Override
            public int getType() {
                return TYPE_STARTING_ON_TRUE_IF_BLOCK;
            }

            @Override
            public void bind(RecyclerView.ViewHolder viewHolder, LayoutInflater inflater, Context context) {
                EnclosingHolder holder = (EnclosingHolder) viewHolder;
                holder.textView.setText("On True");
            }

            @Override
            public RecyclerView.ViewHolder newHolder(Context context, ViewGroup viewGroup) {
                return new EnclosingHolder(LayoutInflater.from(context), R.layout.nse_starting_sub_method, context, viewGroup);
            }

            @Override
            public boolean countHasJavaLine() {
                return false;
            }
        };

        // Header and footer rows sit one level deeper than the block, and nested sentences sit two
        // levels deeper.
        startOnTrue.generateNonParental(into, depth + 1, parent, context);
        startOnTrue.setFixedTo(this);

        for(Sentence sentence : onTrueSentenceList){
            sentence.generateNonParental(into, depth + 2, this, context);
            sentence.setFixedTo(this);

            // A gizmo follows a sentence only when the current list size falls inside the visible
            // window extended by half a screen. For example, with first 10, last 20 and 10 visible
            // rows, sizes 10 through 25 qualify.
            if(NodeScriptV2Editor.staticController.getState() == StaticController.State.CreatingSentence){
                if(into.size() >= NodeScriptV2Editor.staticController.firstVisibleElement() &&
                        into.size() <= NodeScriptV2Editor.staticController.lastVisibleElement() + (NodeScriptV2Editor.staticController.visibleElementsCount() / 2)){
                    into.add(new SentenceCreationGizmo(depth + 2, this));
                }
            }
        }

        if(onTrueSentenceList.isEmpty() && NodeScriptV2Editor.staticController.getState() == StaticController.State.CreatingSentence){
            into.add(new SentenceCreationGizmo(depth + 2, this));

            into.add(SentenceCreationUtil.create(depth + 1, this, context, new SentenceCreationListener() {
                @Override
                public void onSelected(Sentence sentence) {
                    appendOnTrueSentence(sentence);


                    NodeScriptV2Editor.staticController.regenerateList();
                }
            }));
        }

        // In Normal state a creation row ends the branch; choosing a sentence appends it to the
        // true list and asks the controller to rebuild the whole list, because the rows already
        // generated will not pick up the change on their own.
        if(NodeScriptV2Editor.staticController.getState() == StaticController.State.Normal){
            into.add(SentenceCreationUtil.create(depth + 2, this, context, new SentenceCreationListener() {
                @Override
                public void onSelected(Sentence sentence) {
                    appendOnTrueSentence(sentence);
                    NodeScriptV2Editor.staticController.regenerateList();
                }
            }));
        }

        // Footer rows bind nothing and report no Java line; only the layout marks where the branch
        // ends.
        EnclosingMethod endOnTrue = new EnclosingMethod(this) {
            @Override
            public int getType() {
                return TYPE_ENCLOSING_ON_TRUE_IF_BLOCK;
            }


            @Override
            public void bind(RecyclerView.ViewHolder viewHolder, LayoutInflater inflater, Context context) {

            }

            @Override
            public RecyclerView.ViewHolder newHolder(Context context, ViewGroup viewGroup) {
                return new EnclosingHolder(LayoutInflater.from(context), R.layout.nse_enclosing_sub_method, context, viewGroup);
            }

            @Override
            public boolean countHasJavaLine() {
                return false;
            }
        };

        endOnTrue.generateNonParental(into, depth + 1, parent, context);
        endOnTrue.setFixedTo(this);

        // Unlike startOnTrue, this header does not override countHasJavaLine, so it uses whatever
        // StartingSubMethod returns.
        StartingSubMethod startOnFalse = new StartingSubMethod(this) {
            @Override
            public int getType() {
                return TYPE_STARTING_ON_FALSE_IF_BLOCK;
            }

            @Override
            public void bind(RecyclerView.ViewHolder viewHolder, LayoutInflater inflater, Context context) {
                EnclosingHolder holder = (EnclosingHolder) viewHolder;
                holder.textView.setText("On False");
            }

            @Override
            public RecyclerView.ViewHolder newHolder(Context context, ViewGroup viewGroup) {
                return new EnclosingHolder(LayoutInflater.from(context), R.layout.nse_starting_sub_method, context, viewGroup);
            }
        };

        startOnFalse.generateNonParental(into, depth + 1, parent, context);
        startOnFalse.setFixedTo(this);

        for(Sentence sentence : onFalseSentenceList){
            sentence.generateNonParental(into, depth + 2, this, context);
            sentence.setFixedTo(this);

            if(NodeScriptV2Editor.staticController.getState() == StaticController.State.CreatingSentence){
                if(into.size() >= NodeScriptV2Editor.staticController.firstVisibleElement() &&
                        into.size() <= NodeScriptV2Editor.staticController.lastVisibleElement() + (NodeScriptV2Editor.staticController.visibleElementsCount() / 2)){
                    into.add(new SentenceCreationGizmo(depth + 2, this));
                }
            }
        }

        if(onFalseSentenceList.isEmpty() && NodeScriptV2Editor.staticController.getState() == StaticController.State.CreatingSentence){
            into.add(new SentenceCreationGizmo(depth + 2, this));
        }

        // Same Normal-state creation row as the true branch, except the chosen sentence goes into
        // the false list.
        if(NodeScriptV2Editor.staticController.getState() == StaticController.State.Normal){
            into.add(SentenceCreationUtil.create(depth + 2, this, context, new SentenceCreationListener() {
                @Override
                public void onSelected(Sentence sentence) {
                    appendOnFalseSentence(sentence);
                    NodeScriptV2Editor.staticController.regenerateList();
                }
            }));
        }

        EnclosingMethod endOnFalse = new EnclosingMethod(this) {
            @Override
            public int getType() {
                return TYPE_ENCLOSING_ON_FALSE_IF_BLOCK;
            }

            @Override
            public void bind(RecyclerView.ViewHolder viewHolder, LayoutInflater inflater, Context context) {

            }

            @Override
            public RecyclerView.ViewHolder newHolder(Context context, ViewGroup viewGroup) {
                return new EnclosingHolder(LayoutInflater.from(context), R.layout.nse_enclosing_sub_method, context, viewGroup);
            }

            @Override
            public boolean countHasJavaLine() {
                return false;
            }
        };

        endOnFalse.generateNonParental(into, depth + 1, parent, context);
        endOnFalse.setFixedTo(this);


        // Closes the whole if/else at the block's own depth; bind fills the label with blank
        // spaces rather than text.
        EnclosingMethod endOfBlock = new EnclosingMethod(this) {
            @Override
            public int getType() {
                return TYPE_ENCLOSING_BLOCK_SENTENCE;
            }

            @Override
            public void bind(RecyclerView.ViewHolder viewHolder, LayoutInflater inflater, Context context) {
                EnclosingHolder enclosingHolder = (EnclosingHolder) viewHolder;
                enclosingHolder.textView.setText("                  ");
            }

            @Override
            public RecyclerView.ViewHolder newHolder(Context context, ViewGroup viewGroup) {
                return new EnclosingHolder(LayoutInflater.from(context), R.layout.nse_enclosing_block_sentence, context, viewGroup);
            }
        };

        endOfBlock.generateNonParental(into, depth, parent, context);
        endOfBlock.setFixedTo(this);
    }

    /**
     * Rebuilds the row from scratch on every bind. The container is emptied, each entry gets a
     * fresh EntryHolder inflated into it, and an entry-creation gizmo is added after them in
     * Normal state. Start and end labels are set at the end.
     */
    @Override
    public void bind(RecyclerView.ViewHolder holder, LayoutInflater inflater, Context context) {
        SentenceHolder sentenceHolder = (SentenceHolder) holder;
        sentenceHolder.horizontalContent.removeAllViews();

        // Old entry views are invalidated before the container is refilled; this first pass skips
        // null entries.
        for(Entry entry : entries){
            if(entry != null)
                entry.invalidateViews();
        }

        for(int i = 0; i < entries.size(); i++) {
            Entry entry = entries.get(i);
            final int finalI = i;
            if(entry.holder != null) entry.invalidateViews();

            entry.holder = new EntryHolder(inflater, R.layout.nse_block_sentence_var_entrance, context, sentenceHolder.horizontalContent);
            entry.bind(inflater, context, new EntryInterface() {
                @Override
                public void refresh() {
                    NodeScriptV2Editor.staticController.refreshElement(IFBlock.this);
                }

                @Override
                public void replace(Entry entry) {
                    // finalI is the position captured when this row was bound, so the replacement
                    // lands in that slot; delete instead removes by object.
                    entries.set(finalI, entry);
                    refresh();
                }

                @Override
                public void delete() {
                    entries.remove(entry);
                    refresh();
                }

                @Override
                public NodeScriptV2 getScript() {
                    return NodeScriptV2Editor.staticController.getScript();
                }

                @Override
                public IFBlock getSentence() {
                    return IFBlock.this;
                }
            });
        }

        // The add-entry gizmo appears only in Normal state, and an entry picked from the result
        // dialog is appended to the end of the condition.
        if(NodeScriptV2Editor.staticController.getState() == StaticController.State.Normal) {
            new EntryCreationGizmo(inflater, context, R.layout.nse_create_block_entry_gizmo, sentenceHolder.horizontalContent, new GizmoClickListener() {
                @Override
                public void onClick(View view) {
                    NS2ClassDisassembly.showEntryLevelResult(context, view, NodeScriptV2Editor.staticController.getScript(), false, new AbstractSimpleEntryResultReplace() {
                        @Override
                        public void replace(Entry entry) {
                            appendEntry(entry);
                            NodeScriptV2Editor.staticController.refreshElement(IFBlock.this);
                        }
                    });
                }
            }).bind();
        }

        sentenceHolder.horizontalContent.requestLayout();
        sentenceHolder.horizontalContent.invalidate();
        sentenceHolder.itemView.requestLayout();


        sentenceHolder.startText.setText("If");
        sentenceHolder.endText.setText("Then");
    }

    @Override
    public RecyclerView.ViewHolder newHolder(Context context, ViewGroup viewGroup) {
        return new SentenceHolder(LayoutInflater.from(context), R.layout.nse_block_sentence, context, viewGroup);
    }

    @Override
    public int getType() {
        return TYPE_IF_BLOCK;
    }

    @Override
    public int getParentType() {
        // Delegates to the parent's type, so it needs generateNonParental to have run first.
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
     * Only a parent of type 2 is handled here. Any other type throws inside the try, is logged,
     * and the method returns -1. An indexOf miss returns -1 as well.
     */
    @Override
    public int getIndexInParent() {
        try {
            // only method parents (type 2) are supported
            if(getParentType() == 2){
                // The cast assumes any parent reporting type 2 is a Method; indexOf uses equals
                // and returns -1 when this block is absent from that list.
                return ((Method) parent).sentenceList.indexOf(this);
            }else{
                throw new IllegalArgumentException("the type " + getParentType() + " was not registered here!");
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return -1;
    }

    @Override public NS2AdapterHolder getParent() {
        return parent;
    }

    @Override
    public NS2AdapterHolder fixedTo() {
        return fixedTo;
    }

    @Override
    public void setFixedTo(NS2AdapterHolder objectModel) {
        this.fixedTo = objectModel;
    }

    @Override
    public String getTittle() {
        // Returns null, meaning this block supplies no title.
        return null;
    }

    @Override
    public boolean countHasJavaLine() {
        // Counts as a Java line, unlike the header and footer rows, which return false.
        return true;
    }

    @Override
    public int getColor() {
        return R.color.nse_block_sentence_dark;
    }
}
