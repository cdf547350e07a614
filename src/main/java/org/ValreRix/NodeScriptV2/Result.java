/*
 * Represents one node of an expression: a name, a kind, optional call arguments, an optional
 * chained result, and a literal type. toJava renders the node recursively as Java text, adding
 * each chained result after a dot. bindInstance draws the node into a LinearLayout with a holder
 * cached for its kind, binds the chained result into the same layout, and links it back through
 * parentConnection. When the chain ends and the editor is in Normal state, it adds a gizmo that
 * lets the user attach the next level.
 */
package org.ValreRix.NodeScriptV2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Gizmos.EntryCreationGizmo;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Gizmos.GizmoClickListener;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Holders.NullVariableHolder;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Holders.ResultMethodHolder;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Holders.ResultNewConstructorHolder;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Holders.ResultPrimitiveHolder;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Holders.VariableHolder;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Interfaces.ResultInterface;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Interfaces.StaticController;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.NodeScriptV2Editor;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Utls.Disassembler.AbstractSimpleResultReplace;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Utls.Disassembler.NS2ClassDisassembly;
import com.valrerix.enginestable.R;

import java.io.Serializable;

public class Result implements Serializable {

    /**
     * Defaults to Attribute when a constructor does not set it.
     */
    @Expose
    public Type type = Type.Attribute;
    /**
     * Used by Method and NewConstructor nodes. Entries may be null, and null entries render as the
     * text null.
     */
    @Expose
    public Result[] arguments = null;
    /**
     * The next link in a member-access chain, rendered after a dot.
     */
    @Expose
    public Result subSequentResult = null;
    @Expose
    public String name;

    /**
     * Read only when type is PrimitiveDirect.
     */
    @Expose
    public PrimitiveType primitiveType;

    private VariableHolder variableHolder;
    private ResultMethodHolder resultMethodHolder;
    private ResultPrimitiveHolder resultPrimitiveHolder;
    private ResultNewConstructorHolder resultNewConstructorHolder;

    public Result(String name, Type type) {
        this.name = name;
        this.type = type;
    }

    public Result(String name, Type type, PrimitiveType primitiveType) {
        this.name = name;
        this.type = type;
        this.primitiveType = primitiveType;
    }

    public Result(String name, Type type, Result subSequentResult) {
        this.name = name;
        this.type = type;
        this.subSequentResult = subSequentResult;
    }

    public Result(String name, Type type, Result[] arguments) {
        this.name = name;
        this.type = type;
        this.arguments = arguments;
    }

    public Result(String name, Type type, Result[] arguments, Result subSequentResult) {
        this.name = name;
        this.type = type;
        this.arguments = arguments;
        this.subSequentResult = subSequentResult;
    }

    public ParentConnection parentConnection;

    public Result getParent() {
        if (parentConnection != null) {
            return parentConnection.get();
        }
        return null;
    }

    /**
     * Clears the cached holders of this node, then recurses through non-null arguments and the
     * chained result. The next bind then builds fresh holders.
     */
    public void invalidateViews() {
        variableHolder = null;
        resultMethodHolder = null;
        resultPrimitiveHolder = null;
        resultNewConstructorHolder = null;

        if (arguments != null) {
            for (Result a : arguments) {
                if (a != null)
                    a.invalidateViews();
            }
        }

        if (subSequentResult != null)
            subSequentResult.invalidateViews();
    }

    /**
     * Renames only this node's own name on an exact match. It does not recurse into arguments or
     * the chained result.
     */
    public void renameAttributeUsage(String last, String newV) {
        if (name.equals(last))
            name = newV;
    }

    /**
     * Binds with no prefix and no drag-replace listener.
     */
    public static void bind(Result rs, LayoutInflater inflater, Context context, LinearLayout layout, boolean canClick, boolean canDrag, ResultInterface resultInterface) {
        bind(null, rs, inflater, context, layout, canClick, canDrag, resultInterface, null);
    }

    public static void bind(Result rs, LayoutInflater inflater, Context context, LinearLayout layout, boolean canClick, boolean canDrag, ResultInterface resultInterface, View.OnClickListener dragReplaceListener) {
        bind(null, rs, inflater, context, layout, canClick, canDrag, resultInterface, dragReplaceListener);
    }

    /**
     * A null result is drawn as a placeholder that shows the prefix. The prefix is used only in
     * that case.
     */
    public static void bind(String prefix, Result rs, LayoutInflater inflater, Context context, LinearLayout layout, boolean canClick, boolean canDrag, ResultInterface resultInterface, View.OnClickListener dragReplaceListener) {

        if (rs == null) {
            Result.bindNull(prefix, inflater, context, layout, canClick, canDrag, resultInterface, dragReplaceListener);
        } else {
            rs.bindInstance(inflater, context, layout, canClick, canDrag, resultInterface, dragReplaceListener);
        }
    }


    private static void bindNull(String prefix, LayoutInflater inflater, Context context, LinearLayout layout, boolean canClick, boolean canDrag, ResultInterface resultInterface, View.OnClickListener dragReplaceListener) {
        new NullVariableHolder(inflater, context, layout).bind(prefix, null, inflater, context, canClick, canDrag, resultInterface, dragReplaceListener);
    }

    public void bindInstance(LayoutInflater inflater, Context context, LinearLayout layout, boolean canClick, boolean canDrag, ResultInterface resultInterface, View.OnClickListener dragReplaceListener) {
        unbind(inflater, context);

        // Attribute and StaticClass share VariableHolder, and the flag marks the static form. A
        // holder is built on first bind with the layout given then. Later binds unbind and reuse
        // it, keeping that first layout, so call invalidateViews before binding into a different
        // layout.
        if (type == Type.Attribute || type == Type.StaticClass) {
            if (variableHolder == null)
                variableHolder = new VariableHolder(inflater, context, layout, type == Type.StaticClass);
            else
                variableHolder.unbind(this, inflater, context);

            variableHolder.bind(this, inflater, context, canClick, canDrag, resultInterface, dragReplaceListener);
        } else if (type == Type.Method) {
            if (resultMethodHolder == null)
                resultMethodHolder = new ResultMethodHolder(inflater, context, layout);
            else
                resultMethodHolder.unbind(this, inflater, context);

            resultMethodHolder.bind(this, inflater, context, canClick, canDrag, resultInterface, dragReplaceListener);
        } else if (type == Type.NewConstructor) {
            if (resultNewConstructorHolder == null)
                resultNewConstructorHolder = new ResultNewConstructorHolder(inflater, context, layout);
            else
                resultNewConstructorHolder.unbind(this, inflater, context);

            resultNewConstructorHolder.bind(this, inflater, context, canClick, canDrag, resultInterface, dragReplaceListener);
        } else if (type == Type.PrimitiveDirect) {
            if (resultPrimitiveHolder == null)
                resultPrimitiveHolder = new ResultPrimitiveHolder(inflater, context, layout);
            else
                resultPrimitiveHolder.unbind(this, inflater, context);

            // The primitive holder is not given the drag-replace listener.
            resultPrimitiveHolder.bind(this, inflater, context, canClick, canDrag, resultInterface);
        }


        // The chained result learns its parent, then binds into the same layout. It is always
        // clickable and draggable, whatever canClick and canDrag say. Replacing or deleting it
        // rewrites this node's subSequentResult and refreshes the outer interface.
        if (subSequentResult != null) {
            subSequentResult.parentConnection = new ParentConnection() {
                @Override
                public Result get() {
                    return Result.this;
                }
            };
            bind(subSequentResult, inflater, context, layout, true, true, new ResultInterface() {
                @Override
                public void replace(Result _new) {
                    subSequentResult = _new;
                    resultInterface.refresh();
                }

                @Override
                public void delete() {
                    subSequentResult = null;
                    resultInterface.refresh();
                }

                @Override
                public Result getParent() {
                    return Result.this;
                }

                @Override
                public void refresh() {
                    resultInterface.refresh();
                }

                @Override
                public NodeScriptV2 getScript() {
                    return resultInterface.getScript();
                }
            });
        } else {
            // Only at the end of a chain, and only in Normal state, a gizmo offers a new level.
            // The picked result becomes subSequentResult, and then the view refreshes.
            if (NodeScriptV2Editor.staticController.getState() == StaticController.State.Normal)
                new EntryCreationGizmo(inflater, context, R.layout.nse_deep_level_gizmo, layout, new GizmoClickListener() {
                    @Override
                    public void onClick(View view) {
                        NS2ClassDisassembly.showNewLevelResult(Result.this, context, view, NodeScriptV2Editor.staticController.getScript(), new AbstractSimpleResultReplace() {
                            @Override
                            public void replace(Result v) {
                                subSequentResult = v;
                                resultInterface.refresh();
                            }
                        });
                    }
                }).bind();
        }
    }

    public String toJava() {
        return toJava(true);
    }

    /**
     * spaceAtEnd appends one trailing space. For example, Method "f" with arguments {Int "1",
     * null} renders as "f(1, null) ".
     */
    public String toJava(boolean spaceAtEnd) {
        switch (type) {
            // A null type throws NullPointerException at the switch before it reaches this
            // default.
            default:
                throw new IllegalArgumentException("Type " + type + " was not registered here!!");
            case Attribute:
            case StaticClass:
                String x = "";

                x += name;

                if (subSequentResult != null) {
                    // The chained result renders with its own trailing space, so chained output
                    // can end in more than one space.
                    x += "." + subSequentResult.toJava();
                }

                if (spaceAtEnd) x += " ";
                return x;
            case Method:
                String y = name + "(";

                if (arguments != null && arguments.length > 0) {
                    for (int i = 0; i < arguments.length; i++) {
                        if (arguments[i] != null) {
                            y += arguments[i].toJava();
                        } else {
                            y += "null";
                        }

                        // Removes the single trailing space that an argument's toJava adds, so
                        // arguments read "a, b".
                        if (y.endsWith(" ")) {
                            y = y.substring(0, y.length() - 1);
                        }

                        if (i < arguments.length - 1) {
                            y += ", ";
                        }
                    }
                }

                y += ")";

                if (subSequentResult != null) {
                    y += "." + subSequentResult.toJava();
                }

                if (spaceAtEnd) y += " ";
                return y;
            // Rendered like Method, with "new " in front of the name.
            case NewConstructor:
                String z = "new " + name + "(";

                if (arguments != null && arguments.length > 0) {
                    for (int i = 0; i < arguments.length; i++) {
                        if (arguments[i] != null) {
                            z += arguments[i].toJava();
                        } else {
                            z += "null";
                        }

                        if (z.endsWith(" ")) {
                            z = z.substring(0, z.length() - 1);
                        }

                        if (i < arguments.length - 1) {
                            z += ", ";
                        }
                    }
                }

                z += ")";

                if (subSequentResult != null) {
                    z += "." + subSequentResult.toJava();
                }

                if (spaceAtEnd) z += " ";
                return z;
            case PrimitiveDirect:
                String f = "";

                // The name goes between double quotes as it is.
                if (primitiveType == PrimitiveType.String) {
                    f += "\"" + name + "\"";
                } else if (primitiveType == PrimitiveType.Float) {
                    f += name + "f";
                } else if (primitiveType == PrimitiveType.Double) {
                    f += name + "d";
                } else if (primitiveType == PrimitiveType.Int) {
                    f += name;
                } else if (primitiveType == PrimitiveType.Long) {
                    f += name + "l";
                } else if (primitiveType == PrimitiveType.Char) {
                    f += name;
                } else if (primitiveType == PrimitiveType.Byte) {
                    f += name;
                } else if (primitiveType == PrimitiveType.Boolean) {
                    f += name;
                } else {
                    // Reached when primitiveType is null, since every enum value has a branch.
                    throw new IllegalArgumentException("The type " + primitiveType + " was not registered here!!!");
                }

                if (spaceAtEnd) f += " ";
                return f;
        }
    }

    public void unbind(LayoutInflater inflater, Context context) {

    }

    /**
     * Each kind selects both the holder used in bindInstance and the branch used in toJava.
     */
    public enum Type {
        Attribute,
        Method,
        StaticClass,
        NewConstructor,
        PrimitiveDirect,
    }

    public enum PrimitiveType {
        String, Float, Int, Boolean, Long, Double, Char, Byte
    }
}
