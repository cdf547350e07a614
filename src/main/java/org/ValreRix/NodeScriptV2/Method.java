/*
 * Models a method of a node script, holding its modifier codes, name, return type, arguments and
 * an ordered body of Sentences. toJava turns it into a Java method declaration by rendering each
 * body sentence one level deeper. generateNonParental flattens it into editor rows, and the editor
 * state on NodeScriptV2Editor.staticController decides which gizmos and creation rows are
 * inserted. Modifier codes are plain ints that modifierToString maps to keyword text.
 */
package org.ValreRix.NodeScriptV2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Gizmos.SentenceCreationGizmo;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Holders.MethodHolder;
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

public class Method implements Serializable, NS2NonParentalGenerator, NS2AdapterHolder {
    /**
     * Defaults to public; the varargs constructor replaces the whole array, and calling it with no
     * modifiers leaves an empty array.
     */
    @Expose
    public int[] modifiers = {MODIFIER_PUBLIC};
    @Expose public String name;
    @Expose public String returnType = Attribute.VOID;
    @Expose public Argument arguments[];
    @Expose public List<Sentence> sentenceList = new LinkedList<>();
    private transient NS2AdapterHolder parent;
    public transient int depth = 0;
    private transient NS2AdapterHolder fixedTo;

    public Method(String name, int... modifiers){
        this.name = name;
        this.modifiers = modifiers;
    }

    public Method(String name){
        this.name = name;
    }

    public Method appendSentence(Sentence sentence){
        sentenceList.add(sentence);
        return this;
    }


    /**
     * With modifiers {2, 5}, name foo and depth 0, the modifiers give " public  static ", trimmed
     * to " public  static", then " void foo (". The leading and doubled spaces remain in the
     * output.
     */
    public String toJava(int depth){
        String r = tab(depth);
        if(modifiers != null){
            for(int modifier : modifiers){
                r += modifierToString(modifier);
            }
        }

        // This trim runs even when modifiers is null or empty, so the indentation from tab is
        // stripped as well and the header starts with a single space.
        while(r.endsWith(" ")){
            r = r.substring(0, r.length() -1);
        }

        r+= " " + returnType + " " + name + " (";

        // A null or empty argument array renders as "()".
        if(arguments == null || arguments.length <= 0){
            // nothing
        }else{
            // Each argument renders at depth 0, with ", " between them but not after the last one.
            for(int i = 0; i < arguments.length; i++) {
                r += arguments[i].toJava(0);
                if(i < arguments.length - 1)
                    r+=", ";
            }
        }
        r+= "){\n";

        for(Sentence sentence : sentenceList){
            String s = sentence.toJava(depth +1);
            if(s!= null && !s.isEmpty())
                r+=s + "\n";
        }
        // The closing brace keeps one extra space after the indentation and is followed by a blank
        // line.
        r+= tab(depth) + " }\n\n";
        return r;
    }

    /**
     * Only the body sentences are renamed; arguments and return type are left as they are.
     */
    public void renameAttributeUsage(String oldName, String newName){
        for(Sentence sentence : sentenceList){
            sentence.renameAttributeUsage(oldName, newName);
        }
    }

    private String tab(int tabs){
        StringBuilder builder = new StringBuilder();
        for(int i = 0; i < tabs; i++) builder.append("    ");
        return builder.toString();
    }

    @Override
    public void generateNonParental(List<NS2AdapterHolder> into, int depth, NS2AdapterHolder parent, Context context) {
        this.parent = parent;
        into.add(this);
        setDepth(depth);

        if(NodeScriptV2Editor.staticController.getState() != StaticController.State.CreatingMethod){
            if(NodeScriptV2Editor.staticController.getState() == StaticController.State.CreatingSentence){
                if(into.size() >= NodeScriptV2Editor.staticController.firstVisibleElement() &&
                        into.size() <= NodeScriptV2Editor.staticController.lastVisibleElement() + (NodeScriptV2Editor.staticController.visibleElementsCount() / 2)){
                    into.add(new SentenceCreationGizmo(depth + 1, this));
                }
            }

            for(Sentence sentence : sentenceList){
                sentence.generateNonParental(into, depth + 1, this, context);
                sentence.setFixedTo(this);


                if(NodeScriptV2Editor.staticController.getState() == StaticController.State.CreatingSentence){
                    if(into.size() >= NodeScriptV2Editor.staticController.firstVisibleElement() &&
                            into.size() <= NodeScriptV2Editor.staticController.lastVisibleElement() + (NodeScriptV2Editor.staticController.visibleElementsCount() / 2)){
                        into.add(new SentenceCreationGizmo(depth + 1, this));
                    }
                }

            }

            // Picking a sentence appends it to the end of the body and rebuilds the whole list.
            if(NodeScriptV2Editor.staticController.getState() == StaticController.State.Normal){
                into.add(SentenceCreationUtil.create(depth + 1, this, context, new SentenceCreationListener() {
                    @Override
                    public void onSelected(Sentence sentence) {
                        appendSentence(sentence);
                        NodeScriptV2Editor.staticController.regenerateList();
                    }
                }));
            }
        }




        // The enclosing row always follows, at this method's depth with the outer parent, whatever
        // the editor state.
        EnclosingMethod enclosingMethod = new EnclosingMethod(this);
        enclosingMethod.generateNonParental(into, depth, parent, context);
        enclosingMethod.setFixedTo(this);
    }

    @Override
    public void bind(RecyclerView.ViewHolder viewHolder, LayoutInflater inflater, Context context) {
        MethodHolder holder = (MethodHolder) viewHolder;
        holder.tittle.setText(name);
    }

    @Override
    public int getParentType() {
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

    @Override public RecyclerView.ViewHolder newHolder(Context context, ViewGroup viewGroup) {
        return new MethodHolder(LayoutInflater.from(context), context, viewGroup);
    }

    @Override
    public int getIndexInParent() {
        try {
            return ((NodeScriptV2) parent).methods.indexOf(this);
        }catch (Exception ex){
            ex.printStackTrace();
        }

        return 0;
    }

    @Override
    public NS2AdapterHolder getParent() {
        return parent;
    }

    @Override
    public int getType() {
        return TYPE_METHOD;
    }

    @Override
    public String getTittle() {
        return name;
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
    public boolean countHasJavaLine() {
        return true;
    }

    @Override
    public int getColor() {
        return R.color.nse2_method_dark;
    }

    /**
     * Codes 1 to 3 are access levels and 4 to 9 are other keywords; modifierToString maps any
     * other value to " invalid_modifier ".
     */
    public static final int MODIFIER_PRIVATE = 1;
    public static final int MODIFIER_PUBLIC = 2;
    public static final int MODIFIER_PROTECTED = 3;

    public static final int NA_MODIFIER_FINAL = 4;
    public static final int NA_MODIFIER_STATIC = 5;
    public static final int NA_MODIFIER_ABSTRACT = 6;
    public static final int NA_MODIFIER_TRANSIENT = 7;
    public static final int NA_MODIFIER_SYNCHRONIZED = 8;
    public static final int NA_MODIFIER_VOLATILE = 9;

    /**
     * Each keyword is padded with spaces on both sides, so adjacent modifiers produce double
     * spaces; toJava trims only the trailing ones.
     */
    public String modifierToString(int modifier){
        switch (modifier){
            case MODIFIER_PRIVATE :
                return " private ";
            case MODIFIER_PUBLIC :
                return " public ";
            case MODIFIER_PROTECTED :
                return " protected ";
            case NA_MODIFIER_FINAL :
                return " final ";
            case NA_MODIFIER_STATIC :
                return " static ";
            case NA_MODIFIER_ABSTRACT :
                return " abstract ";
            case NA_MODIFIER_TRANSIENT :
                return " transient ";
            case NA_MODIFIER_SYNCHRONIZED :
                return " synchronized ";
            case NA_MODIFIER_VOLATILE :
                return " volatile ";
        }
        return " invalid_modifier ";
    }
}
