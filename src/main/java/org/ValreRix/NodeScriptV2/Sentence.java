/*
 * Models one statement of a node script as an ordered list of Entry objects, renders it as a
 * horizontal editor row and emits it as one line of Java. generateNonParental records the parent
 * and depth and adds one row. bind rebuilds every entry view inside that row and wires each entry
 * to an EntryInterface whose replace, delete and refresh go through the shared static controller.
 * In the Normal state bind also appends an entry-creation gizmo. serializedSentenceType is
 * persisted with the entries so SentenceDeserializer can choose the concrete class when loading.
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
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Holders.EntryHolder;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Holders.SentenceHolder;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Interfaces.EntryInterface;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Interfaces.NS2AdapterHolder;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Interfaces.NS2NonParentalGenerator;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Interfaces.StaticController;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.NodeScriptV2Editor;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Utls.Disassembler.AbstractSimpleEntryResultReplace;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Utls.Disassembler.NS2ClassDisassembly;
import com.valrerix.enginestable.R;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

//Used to store entries
public class Sentence implements Serializable, NS2NonParentalGenerator, NS2AdapterHolder {
    @Expose
    public List<Entry> entries = new LinkedList<>();
    transient private NS2AdapterHolder parent;
    transient private NS2AdapterHolder fixedTo;

    transient public int depth = 0;

    /**
     * The tag SentenceDeserializer reads back. It maps "IFBlock", "FORBlock", "sentence", an empty
     * tag or a missing one to a class and rejects anything else.
     */
    @Expose
    public String serializedSentenceType;

    public Sentence() {
        serializedSentenceType = "sentence";
    }

    public Sentence(String serializedSentenceType) {
        this.serializedSentenceType = serializedSentenceType;
    }

    /**
     * Keeps the given list itself rather than a copy, so later addEntry calls also change the
     * caller's list.
     */
    public Sentence(String serializedSentenceType, List<Entry> entries) {
        this.serializedSentenceType = serializedSentenceType;
        this.entries = entries;
    }

    public void addEntry(Entry entry) {
        entries.add(entry);
    }

    public Sentence appendEntry(Entry entry) {
        entries.add(entry);
        return this;
    }

    public String toJava(int tabs) {
        // A null or empty entry list yields the marker comment with no indentation and no
        // semicolon.
        if (entries == null) {
            return "//EMPTY_SENTENCE";
        }
        if (entries.isEmpty()) {
            return "//EMPTY_SENTENCE";
        }
        // The indent is four spaces per tab level, each entry's Java follows with no separator,
        // trailing spaces are stripped and a semicolon is added. With tabs 1 and entries giving
        // "x" and " = 1 ", the result is "    x = 1;".
        String temp = tab(tabs);
        for (Entry entry : entries) {
            temp += entry.toJava();
        }
        if (temp.length() > 0) {
            //Ensure there's no end spaces
            while (temp.endsWith(" ")) {
                // The indent is also made of spaces, so a sentence whose entries produce only
                // blanks is stripped down to ";" with no indent.
                temp = temp.substring(0, temp.length() - 1);
            }
        }
        return temp + ";";
    }

    private String tab(int tabs) {
        final StringBuilder tabbed = new StringBuilder();
        for (int i = 0; i < tabs; i++) {
            tabbed.append("    ");
        }
        return tabbed.toString();
    }

    /**
     * Passes the rename on to each entry, since this list holds no names itself.
     */
    public void renameAttributeUsage(String oldName, String newName) {
        for (Entry entry : entries) {
            entry.renameAttributeUsage(oldName, newName);
        }
    }

    @Override
    public void generateNonParental(List<NS2AdapterHolder> adapterList, int depth, NS2AdapterHolder parent, Context context) {
        this.parent = parent;
        adapterList.add(this);
        setDepth(depth);

        // Calls invalidateViews on each non-null entry. bind calls it again before giving each
        // entry a new holder.
        for (Entry entry : entries) {
            if (entry != null)
                entry.invalidateViews();
        }
    }

    @Override
    public void bind(RecyclerView.ViewHolder holder, LayoutInflater layoutInflater, Context context) {
        final SentenceHolder sentenceHolder = (SentenceHolder) holder;

        // The row is rebuilt from scratch on every bind. Old entry views are removed from
        // horizontalContent before new ones are inflated into it; otherwise rebinding a recycled
        // holder would stack duplicates.
        sentenceHolder.horizontalContent.removeAllViews();
        for (Entry entry : entries) {
            if (entry != null)
                entry.invalidateViews();
        }

        for (int i = 0; i < entries.size(); i++) {
            final Entry entry = entries.get(i);
            // An entry that already has a view holder is invalidated once more before its holder
            // is replaced.
            if (entry.holder != null) {
                entry.invalidateViews();
            }

            // Captured for replace, which writes to the position this entry had when the row was
            // bound. delete instead removes the first element equal to the entry, so it does not
            // depend on the index.
            final int entryIndex = i;

            entry.holder = new EntryHolder(layoutInflater, R.layout.nse_sentence_var_entrance, context, sentenceHolder.horizontalContent);
            entry.bind(layoutInflater, context, new EntryInterface() {

                @Override
                public void replace(Entry entry) {
                    entries.set(entryIndex, entry);
                    refresh();
                }

                @Override
                public Sentence getSentence() {
                    return Sentence.this;
                }

                @Override
                public void delete() {
                    entries.remove(entry);
                    refresh();
                }

                @Override
                public void refresh() {
                    NodeScriptV2Editor.staticController.refreshElement(Sentence.this);
                }

                @Override
                public NodeScriptV2 getScript() {
                    return NodeScriptV2Editor.staticController.getScript();
                }
            });
        }

        // The creation gizmo is added after all entries, so it sits at the end of the row, and
        // only in the Normal state. Its result is appended as the last entry, and only this
        // sentence's row is refreshed, not the whole list.
        if (NodeScriptV2Editor.staticController.getState() == StaticController.State.Normal) {
            new EntryCreationGizmo(layoutInflater, context, R.layout.nse_create_entry_gizmo, sentenceHolder.horizontalContent, new GizmoClickListener() {
                @Override
                public void onClick(View view) {
                    NS2ClassDisassembly.showEntryLevelResult(context, view, NodeScriptV2Editor.staticController.getScript(), false, new AbstractSimpleEntryResultReplace() {
                        @Override
                        public void replace(Entry newEntry) {
                            Sentence.this.appendEntry(newEntry);
                            NodeScriptV2Editor.staticController.refreshElement(Sentence.this);
                        }
                    });
                }
            }).bind();
        }

        // Layout is requested on both the content strip and the item view because child views were
        // removed and added after the holder was created.
        sentenceHolder.horizontalContent.requestLayout();
        sentenceHolder.horizontalContent.invalidate();

        sentenceHolder.itemView.requestLayout();

        sentenceHolder.startText.setText("Do");
        sentenceHolder.endText.setText("End");
    }

    @Override
    public RecyclerView.ViewHolder newHolder(Context context, ViewGroup viewGroup) {
        return new SentenceHolder(LayoutInflater.from(context), R.layout.nse_sentence, context, viewGroup);
    }

    /**
     * Throws NullPointerException until generateNonParental has set the parent. getIndexInParent
     * catches that and returns 0.
     */
    @Override
    public int getParentType() {
        return parent.getType();
    }

    @Override
    public int getDepth() {
        return depth;
    }

    @Override
    public void setDepth(int i) {
        depth = i;
    }

    /**
     * A Method parent (type 2) is searched in its sentenceList, an IFBlock parent in the branch
     * list holding this sentence; indexOf gives -1 if it is absent. Any other parent, or a failed
     * cast, gives 0.
     */
    @Override
    public int getIndexInParent() {
        try {
            if (getParentType() == 2) {
                return ((Method) parent).sentenceList.indexOf(this);
            } else if (parent instanceof IFBlock) {
                int index = ((IFBlock) parent).onTrueSentenceList.indexOf(this);
                return index >= 0 ? index : ((IFBlock) parent).onFalseSentenceList.indexOf(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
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
    public void setFixedTo(NS2AdapterHolder ns2AdapterHolder) {
        fixedTo = ns2AdapterHolder;
    }

    @Override
    public int getType() {
        return TYPE_SENTENCE;
    }

    @Override
    public String getTittle() {
        return null;
    }

    @Override
    public boolean countHasJavaLine() {
        // Returns true, whereas ScriptAttributes and its enclosing row return false.
        return true;
    }

    @Override
    public int getColor() {
        return R.color.nse2_sentence;
    }
}
