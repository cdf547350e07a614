/*
 * Builds the editor rows for a script's global variables block and emits those variables as Java.
 * generateNonParental appends rows in a fixed order: this header row, each Attribute's rows one
 * level deeper, a creation gizmo while the editor state is Normal, and a closing enclosing row at
 * the header's own depth. Tapping the gizmo opens a type picker. The picked type becomes a new
 * Attribute with a free name and a zero or empty default, and then the shared static controller
 * rebuilds the whole list. toJava joins each attribute's Java at one tab level.
 */
package org.ValreRix.NodeScriptV2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Gizmos.CustomCreationGizmo;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Gizmos.GizmoClickListener;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Holders.EnclosingHolder;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Holders.UndefinedHolder;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Interfaces.NS2AdapterHolder;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Interfaces.NS2NonParentalGenerator;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Interfaces.StaticController;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.NodeScriptV2Editor;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Utls.Disassembler.NS2ClassDisassembly;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Utls.Disassembler.SimpleResultReplace;
import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.R;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

//Used to define public class variables
public class ScriptAttributes implements Serializable, NS2NonParentalGenerator, NS2AdapterHolder {
    /**
     * The only persisted state here. parent, depth and fixedTo are transient and are set again
     * each time the list is generated.
     */
    @Expose
    public List<Attribute> attributes = new LinkedList<>();
    transient private NS2AdapterHolder parent;
    transient public int depth = 0;
    transient private NS2AdapterHolder fixedTo;


    public ScriptAttributes() {
    }

    /**
     * Adds at the end and returns this so calls can be chained. No name check is made here, so the
     * creation gizmo picks a free name before it calls this.
     */
    public ScriptAttributes append(Attribute attribute) {
        attributes.add(attribute);
        return this;
    }

    /**
     * Each attribute is rendered at indentation level 1 and the pieces are joined with no
     * separator, so any line breaks must come from Attribute.toJava itself. An empty list gives an
     * empty string.
     */
    public String toJava() {
        final StringBuilder stringBuilder = new StringBuilder();
        for (Attribute attribute : attributes) {
            stringBuilder.append(attribute.toJava(1));
        }
        return stringBuilder.toString();
    }

    @Override
    public void generateNonParental(List<NS2AdapterHolder> adapterList, int depth, NS2AdapterHolder parent, Context context) {
        this.parent = parent;
        // The header goes into the list before its children so it sits above them. The children
        // get this as their parent and depth + 1 as their indent.
        adapterList.add(this);
        setDepth(depth);

        for (Attribute attribute : attributes) {
            attribute.generateNonParental(adapterList, depth + 1, this, context);
        }

        // The gizmo is offered only in the Normal state, so in other controller states the
        // attributes are shown with no way to add one.
        if (NodeScriptV2Editor.staticController.getState() == StaticController.State.Normal) {
            adapterList.add(new CustomCreationGizmo(depth + 1, this, R.layout.nse_create_sentence_gizmo, new GizmoClickListener() {
                @Override
                public void onClick(View view) {
                    NS2ClassDisassembly.showAttributeType(Main.pageToMainListener.getContext(), view, null, new SimpleResultReplace() {
                        @Override
                        public void replace(Result result) {
                            final NodeScriptV2 script = NodeScriptV2Editor.staticController.getScript();

                            // Takes the first free name by probing the script. If "name" and
                            // "name1" already exist, the loop tries "name", then "name1", then
                            // stops at "name2" with i left at 3.
                            String attributeName = "name";
                            int i = 1;
                            while (script.hasAttribute(attributeName)) {
                                attributeName = "name" + i;
                                i++;
                            }

                            // The numeric types, char and byte start with the literal "0", while
                            // boolean and String start with an empty value. Any other type name
                            // uses the two-argument Attribute constructor with no initial Result.
                            if (result.name.equals("float")) {
                                append(new Attribute(attributeName, result.name, new Result("0", Result.Type.PrimitiveDirect, Result.PrimitiveType.Float)));
                            } else if (result.name.equals("int")) {
                                append(new Attribute(attributeName, result.name, new Result("0", Result.Type.PrimitiveDirect, Result.PrimitiveType.Int)));
                            } else if (result.name.equals("long")) {
                                append(new Attribute(attributeName, result.name, new Result("0", Result.Type.PrimitiveDirect, Result.PrimitiveType.Long)));
                            } else if (result.name.equals("double")) {
                                append(new Attribute(attributeName, result.name, new Result("0", Result.Type.PrimitiveDirect, Result.PrimitiveType.Double)));
                            } else if (result.name.equals("char")) {
                                append(new Attribute(attributeName, result.name, new Result("0", Result.Type.PrimitiveDirect, Result.PrimitiveType.Char)));
                            } else if (result.name.equals("byte")) {
                                append(new Attribute(attributeName, result.name, new Result("0", Result.Type.PrimitiveDirect, Result.PrimitiveType.Byte)));
                            } else if (result.name.equals("boolean")) {
                                append(new Attribute(attributeName, result.name, new Result("", Result.Type.PrimitiveDirect, Result.PrimitiveType.Boolean)));
                            } else if (result.name.equals("String")) {
                                append(new Attribute(attributeName, result.name, new Result("", Result.Type.PrimitiveDirect, Result.PrimitiveType.String)));
                            } else {
                                append(new Attribute(attributeName, result.name));
                            }

                            // Forcing list regeneration
                            NodeScriptV2Editor.staticController.regenerateList();
                        }

                        // The picker's delete callback is ignored, so only replace changes the
                        // script.
                        @Override
                        public void delete() {

                        }
                    });
                }
            }));
        }

        // Creates the enclosing method
        final EnclosingMethod enclosingMethod = new EnclosingMethod(this) {
            @Override
            public RecyclerView.ViewHolder newHolder(Context context, ViewGroup viewGroup) {
                return new EnclosingHolder(LayoutInflater.from(context), R.layout.nse_attributes_method_enclosing, context, viewGroup);
            }

            @Override
            public int getType() {
                return TYPE_ENCLOSING_ATTRIBUTES_METHOD;
            }

            // Returns false, matching the header's own countHasJavaLine.
            @Override
            public boolean countHasJavaLine() {
                return false;
            }
        };
        // The enclosing row is generated after the gizmo, with the header's own depth and parent,
        // so it lines up with the header and closes the block. setFixedTo then ties it to this
        // header.
        enclosingMethod.generateNonParental(adapterList, depth, parent, context);
        enclosingMethod.setFixedTo(this);
    }

    @Override
    public void bind(RecyclerView.ViewHolder holder, LayoutInflater layoutInflater, Context context) {
        // Assumes the holder came from newHolder below. Any other holder type makes this cast
        // throw ClassCastException.
        final View row = ((UndefinedHolder) holder).getRoot();

        ((TextView) row.findViewById(R.id.name)).setText("Global variables");
    }

    @Override
    public RecyclerView.ViewHolder newHolder(Context context, ViewGroup viewGroup) {
        return new UndefinedHolder(LayoutInflater.from(context), R.layout.nse_attributes_method, context, viewGroup);
    }

    @Override
    public int getParentType() {
        // Throws NullPointerException if called before generateNonParental has stored a parent.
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

    @Override
    public int getIndexInParent() {
        // Returns 0 whatever the parent is, unlike Sentence, which looks itself up in its parent's
        // list.
        return 0;
    }

    @Override
    public NS2AdapterHolder getParent() {
        return parent;
    }

    /**
     * Stays null unless setFixedTo is called. generateNonParental sets it on the enclosing row,
     * not on this header.
     */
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
        return TYPE_ATTRIBUTES_METHOD;
    }

    @Override
    public String getTittle() {
        return "Global variables";
    }

    @Override
    public boolean countHasJavaLine() {
        return false;
    }

    @Override
    public int getColor() {
        return R.color.nse_attributes_method_dark;
    }
}
