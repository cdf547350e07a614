/*
 * Models one field of a node script: its name, type name, modifier codes and an optional
 * initializer Result, plus transient links used by the editor list. The list calls
 * generateNonParental to append the row and record its parent and depth, newHolder to create an
 * AttributeHolder, and bind to fill that row with an editable type, an editable name, a fixed '='
 * and the initializer editor. Each edit changes the attribute first and then asks
 * NodeScriptV2Editor.staticController to regenerate or refresh the list. toJava turns the same
 * state into a Java field declaration, resolving the type through getClassTypeName.
 */
package org.ValreRix.NodeScriptV2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Holders.AttributeHolder;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Holders.AttributeTypeHolder;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Holders.InputInterface;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Holders.InputTextHolder;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Holders.OperatorHolder;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Holders.TextViewHolder;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Holders.UndefinedEntryHolder;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Interfaces.NS2AdapterHolder;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Interfaces.NS2NonParentalGenerator;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Interfaces.ResultInterface;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Interfaces.StaticController;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.NodeScriptV2Editor;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Utls.Disassembler.JavaClassesSearcher;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Utls.Disassembler.NS2ClassDisassembly;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Utls.Disassembler.SimpleResultReplace;
import com.valrerix.enginestable.Core.Components.JCompiler.JCompillerUtils;
import com.valrerix.enginestable.R;
import com.valrerix.enginestable.Utils.MultiLingualString.MLString;

import java.io.Serializable;
import java.util.List;

public class Attribute implements Serializable, NS2NonParentalGenerator, NS2AdapterHolder {


    /**
     * Modifier codes stored in modifiers and rendered by modifierToString. Codes 1 to 3 are access
     * levels and 4 to 9 are the other keywords; any other value renders as invalid_modifier.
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
     * Fallback that getClassType uses when classTypeName is null or names void; VOID holds the
     * string "void".
     */
    public static final Class VOID_CLASS = Void.class;
    public static final String VOID = void.class.getSimpleName();
    /**
     * Collection kinds for collectionType, with the same values as in Argument.
     */
    public static final int COLLECTION_LIST = 0;
    public static final int COLLECTION_LINKEDLIST = 1;
    public static final int COLLECTION_ARRAYLIST = 2;

    @Expose
    public String name;
    @Expose
    public boolean isArray = false;
    @Expose
    public boolean isCollection = false;
    @Expose
    public int collectionType;
    /**
     * Defaults to public alone. The varargs constructors replace the whole array, so an explicit
     * empty modifier list leaves it empty and toJava then writes no modifier.
     */
    @Expose
    public int[] modifiers = {MODIFIER_PUBLIC};
    /**
     * Initializer written after '='; when it is null, toJava writes null instead.
     */
    @Expose
    public Result resultConstructor;
    @Expose
    public String classTypeName;
    /**
     * Cache of the resolved type and the name it was resolved from; getClassType reloads when the
     * two no longer match.
     */
    public transient Class classType;
    public transient String runningClassTypeName;
    /**
     * Set by generateNonParental. getParentType and getIndexInParent read it, so that call must
     * come first.
     */
    private transient NS2AdapterHolder parent;
    public transient int depth = 0;
    private transient NS2AdapterHolder fixedTo;

    public Attribute(String name) {
        this.name = name;
    }

    public Attribute(String name, String classTypeName) {
        this.name = name;
        this.classTypeName = classTypeName;
    }

    public Attribute(String name, String classTypeName, Result constructor) {
        this.name = name;
        this.classTypeName = classTypeName;
        this.resultConstructor = constructor;
    }

    public Attribute(String name, String classTypeName, Result constructor, int... modifiers) {
        this.name = name;
        this.modifiers = modifiers;
        this.classTypeName = classTypeName;
        this.resultConstructor = constructor;
    }

    public Attribute(String name, String classTypeName, int... modifiers) {
        this.name = name;
        this.modifiers = modifiers;
        this.classTypeName = classTypeName;
    }

    public Attribute(String name, int... modifiers) {
        this.name = name;
        this.modifiers = modifiers;
    }

    /**
     * Looks up the type with JCompillerUtils.search first, then with JavaClassesSearcher for the
     * given script when the first lookup misses and a script is present. A total miss returns null
     * without touching the cache, so a Class cached earlier is kept. A null or "void" type name
     * always yields Void.class.
     */
    public Class getClassType(NodeScriptV2 script) {
        if (classTypeName != null && !classTypeName.equals(VOID)) {
            if (classType == null || runningClassTypeName == null || !runningClassTypeName.equals(classTypeName)) {
                Class value = JCompillerUtils.search(classTypeName);
                if (value == null && script != null) {
                    value = JavaClassesSearcher.searchJavaRuntimeClassForScript(script, classTypeName);
                }
                if (value != null) {
                    classType = value;
                    runningClassTypeName = classTypeName;
                } else {
                    return null;
                }
            }
        } else {
            classType = VOID_CLASS;
            runningClassTypeName = VOID;
        }
        return classType;
    }

    /**
     * Fills classTypeName only when it is null. In that case getClassType(null) takes the void
     * branch and returns Void.class, so the stored name becomes "Void".
     */
    public String getClassTypeName() {
        if (classTypeName == null) {
            Class value = getClassType(null);
            if (value != null) {
                classTypeName = value.getSimpleName();
            }
        }
        return classTypeName;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Example: with tabs 1, modifiers {2}, type int, name x and an initializer whose toJava() is
     * 0, the text goes "    " + " public " and is trimmed to "     public". Then " int x = " and "
     * 0" are appended, followed by ";", so there are two spaces before the value.
     */
    public String toJava(int tabs) {
        String total = tab(tabs);

        if (modifiers != null) {
            for (int od : modifiers) {
                total += modifierToString(od);
            }
        }
        // Only the final trailing space is cut. Consecutive modifiers still leave double spaces
        // between them, which Java accepts.
        if (total.endsWith(" ")) {
            total = total.substring(0, total.length() - 1);
        }
        total += " " + getClassTypeName() + " " + name + " = ";

        if (resultConstructor != null) {
            total += " " + resultConstructor.toJava();
        } else {
            total += " null";
        }

        total += ";\n";

        return total;
    }

    private String tab(int value) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < value; i++) {
            b.append("    ");
        }
        return b.toString();
    }


    public void invalidateViews() {
        if (resultConstructor != null)
            resultConstructor.invalidateViews();
    }

    /**
     * Adds exactly one row: it records the parent, appends itself, stores the depth and
     * invalidates the initializer's views.
     */
    @Override
    public void generateNonParental(List<NS2AdapterHolder> list, int depth, NS2AdapterHolder parent, Context context) {
        this.parent = parent;
        list.add(this);
        setDepth(depth);
        invalidateViews();
    }

    @Override
    public void bind(RecyclerView.ViewHolder holder, LayoutInflater inflater, Context context) {
        // The cast assumes the holder came from newHolder. Every bind clears the row and rebuilds
        // its four segments in order: type, name, operator and initializer.
        AttributeHolder attributeHolder = (AttributeHolder) holder;

        attributeHolder.horizontalContent.removeAllViews();

        // tipo de variavel

        UndefinedEntryHolder varType = new UndefinedEntryHolder(inflater, R.layout.nse_attribute_var_entrance);
        attributeHolder.horizontalContent.addView(varType.getRoot());

        LinearLayout entryContentT = varType.getRoot().findViewById(R.id.entryContent);
        AttributeTypeHolder attributeTypeHolder = new AttributeTypeHolder(inflater, context, entryContentT);


        // Tapping the type opens a type picker. Picking a type sets classTypeName and replaces the
        // initializer with a default literal for that type.
        attributeTypeHolder.bind(classTypeName, inflater, context, new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                NS2ClassDisassembly.showAttributeType(context, view, null, new SimpleResultReplace() {
                    @Override
                    public void replace(Result value) {
                        classTypeName = value.name;

                        // Numeric and char types get "0", boolean and String get an empty literal,
                        // and any other type drops the initializer, so toJava then writes null.
                        if (value.name.equals("float")) {
                            resultConstructor = new Result("0", Result.Type.PrimitiveDirect, Result.PrimitiveType.Float);
                        } else if (value.name.equals("int")) {
                            resultConstructor = new Result("0", Result.Type.PrimitiveDirect, Result.PrimitiveType.Int);
                        } else if (value.name.equals("long")) {
                            resultConstructor = new Result("0", Result.Type.PrimitiveDirect, Result.PrimitiveType.Long);
                        } else if (value.name.equals("double")) {
                            resultConstructor = new Result("0", Result.Type.PrimitiveDirect, Result.PrimitiveType.Double);
                        } else if (value.name.equals("char")) {
                            resultConstructor = new Result("0", Result.Type.PrimitiveDirect, Result.PrimitiveType.Char);
                        } else if (value.name.equals("byte")) {
                            resultConstructor = new Result("0", Result.Type.PrimitiveDirect, Result.PrimitiveType.Byte);
                        } else if (value.name.equals("boolean")) {
                            resultConstructor = new Result("", Result.Type.PrimitiveDirect, Result.PrimitiveType.Boolean);
                        } else if (value.name.equals("String")) {
                            resultConstructor = new Result("", Result.Type.PrimitiveDirect, Result.PrimitiveType.String);
                        } else {
                            resultConstructor = null;
                        }

                        // Regenerates the whole list so that every row shows the new type and
                        // initializer.
                        NodeScriptV2Editor.staticController.regenerateList();
                    }

                    @Override
                    public void delete() {

                    }
                });
            }
        });

        // nome da variavel

        UndefinedEntryHolder varName = new UndefinedEntryHolder(inflater, R.layout.nse_attribute_var_entrance);
        attributeHolder.horizontalContent.addView(varName.getRoot());

        LinearLayout entryContentV = varName.getRoot().findViewById(R.id.entryContent);
        // The name is editable only in the Normal state; in any other state it is shown read-only.
        if (NodeScriptV2Editor.staticController.getState() == StaticController.State.Normal) {
            InputTextHolder textHolder = new InputTextHolder(inflater, context, entryContentV);
            textHolder.bind(InputTextHolder.Type.NonSpaceString, name, inflater, context, new InputInterface() {
                @Override
                public void onChanged(String value) {
                    // Blank input is rejected with a toast and the old name is kept; an unchanged
                    // name does nothing.
                    if (value != null && !value.isEmpty()) {
                        if (!name.equals(value)) {
                            // A duplicate name is refused: a toast is shown, the input is unbound
                            // and the list is regenerated while name stays unchanged.
                            if (NodeScriptV2Editor.staticController.getScript().hasAttribute(value)) {
                                Toast.makeText(context, new MLString("You cannot have two variables with the same name \"" + value + "\"", "Voc\u00ea n\u00e3o pode ter duas variaveis com o mesmo nome \"" + value + "\"").toString(), Toast.LENGTH_SHORT).show();
                                textHolder.unbind();
                                NodeScriptV2Editor.staticController.regenerateList();
                            } else {
                                // Usages are renamed while name still holds the old value, so this
                                // call must come before the assignment.
                                NodeScriptV2Editor.staticController.getScript().renameAttributeUsage(name, value);
                                name = value;
                                textHolder.unbind();
                                NodeScriptV2Editor.staticController.regenerateList();
                            }
                        }
                    } else {
                        Toast.makeText(context, new MLString("Variable names cannot be blank", "Nomes de variaveis n\u00e3o podem ficar em brancos").toString(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public boolean onLongClick(View view) {
                    return false;
                }
            });
        } else {
            TextViewHolder holder1 = new TextViewHolder(inflater, context, entryContentV);
            holder1.bind(name);
        }


        // operador

        UndefinedEntryHolder operator = new UndefinedEntryHolder(inflater, R.layout.nse_attribute_var_entrance);
        attributeHolder.horizontalContent.addView(operator.getRoot());

        LinearLayout entryContentO = operator.getRoot().findViewById(R.id.entryContent);
        // A fixed '=' that matches the " = " written by toJava.
        new OperatorHolder(inflater, context, entryContentO).bind("=");

        // constructor

        if (resultConstructor != null) {
            resultConstructor.invalidateViews();
        }
        // Binds the initializer editor against the declared type. replace and delete set or clear
        // resultConstructor and then refresh only this element through staticController instead of
        // regenerating the whole list. getParent reports null, so there is no enclosing Result.
        Result.bind(classTypeName, resultConstructor, inflater, context, attributeHolder.horizontalContent, true, true, new ResultInterface() {
            @Override
            public void replace(Result value) {

                resultConstructor = value;
                refresh();
            }

            @Override
            public void delete() {
                resultConstructor = null;
                refresh();
            }

            @Override
            public void refresh() {
                NodeScriptV2Editor.staticController.refreshElement(Attribute.this);
            }

            @Override
            public NodeScriptV2 getScript() {
                return NodeScriptV2Editor.staticController.getScript();
            }

            @Override
            public Result getParent() {
                return null;
            }
        }, null);
    }

    /**
     * Throws a NullPointerException if called before generateNonParental has set parent.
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
    public void setDepth(int depth) {
        this.depth = depth;
    }

    @Override
    public RecyclerView.ViewHolder newHolder(Context context, ViewGroup parent) {
        return new AttributeHolder(LayoutInflater.from(context), context, parent);
    }

    @Override
    public String getTittle() {
        return name;
    }

    /**
     * Returns the position among the script's attributes: -1 if this attribute is absent, and 0 if
     * the cast or lookup throws, for example when the parent is null or is not a NodeScriptV2.
     */
    @Override
    public int getIndexInParent() {
        try {
            return ((NodeScriptV2) parent).scriptAttributes.attributes.indexOf(this);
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
    public void setFixedTo(NS2AdapterHolder attribute) {
        fixedTo = attribute;
    }

    @Override
    public boolean countHasJavaLine() {
        return true;
    }

    @Override
    public int getColor() {
        return R.color.nse2_sentence;
    }

    @Override
    public int getType() {
        return TYPE_ATTRIBUTE;
    }

    /**
     * Each keyword is padded on both sides so that concatenated modifiers stay separated; toJava
     * trims only the final space.
     */
    public String modifierToString(int modifier) {
        switch (modifier) {
            case MODIFIER_PRIVATE:
                return " private ";
            case MODIFIER_PUBLIC:
                return " public ";
            case MODIFIER_PROTECTED:
                return " protected ";
            case NA_MODIFIER_FINAL:
                return " final ";
            case NA_MODIFIER_STATIC:
                return " static ";
            case NA_MODIFIER_ABSTRACT:
                return " abstract ";
            case NA_MODIFIER_TRANSIENT:
                return " transient ";
            case NA_MODIFIER_SYNCHRONIZED:
                return " synchronized ";
            case NA_MODIFIER_VOLATILE:
                return " volatile ";
        }

        // Unknown codes, including 0, fall through to this marker, which toJava copies into the
        // generated text.
        return " invalid_modifier ";
    }
}
