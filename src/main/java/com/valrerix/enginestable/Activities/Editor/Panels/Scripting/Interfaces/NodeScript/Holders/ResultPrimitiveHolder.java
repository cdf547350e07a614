/*
 * Shows a literal primitive value inside a script row, either as an editable input or as plain
 * text. In the Normal editor state, the value's primitive type selects an input holder. Each edit
 * writes a normalized string back into result.name and then asks the static controller to
 * regenerate the list. A long press on any input opens a first-level result picker whose replace
 * or delete is forwarded to the owning ResultInterface. In any other state only a read-only text
 * view is added.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Holders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Interfaces.ResultInterface;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Interfaces.StaticController;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.NodeScriptV2Editor;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Utls.Disassembler.NS2ClassDisassembly;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Utls.Disassembler.SimpleResultReplace;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;
import com.valrerix.enginestable.Engines.Utils.StringFunctions.StringUtils;

import org.ValreRix.NodeScriptV2.Result;
import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Unlike the other holders it owns no view of its own; each bind adds a fresh input or text holder
 * to parent.
 */
public class ResultPrimitiveHolder {
    private LinearLayout parent;

    public ResultPrimitiveHolder(LayoutInflater inflater, Context context, LinearLayout parent){
        this.parent = parent;
    }

    /**
     * Each call creates and appends a new child holder, so binding twice into the same parent
     * shows the value twice. Any type outside the six handled ones throws.
     */
    public void bind(final Result result, final LayoutInflater inflater, final Context context, final boolean allowDelete, boolean mainScope, final ResultInterface resultEntryInterface){
        if(NodeScriptV2Editor.staticController.getState() == StaticController.State.Normal) {
            if (result.primitiveType == Result.PrimitiveType.String) {
                final InputTextHolder inputTextHolder = new InputTextHolder(inflater, context, parent);
                // The stored name is kept Java-escaped and shown unescaped. Typing a quote
                // character therefore stores backslash-quote, and a typed backslash is stored as
                // two backslashes.
                inputTextHolder.bind(InputTextHolder.Type.NonSpaceString, StringEscapeUtils.unescapeJava(result.name), inflater, context, new InputInterface() {
                    @Override
                    public void onChanged(String text) {
                        // Every branch writes result.name before calling regenerateList, so the
                        // list is regenerated from the updated value.
                        if (text != null && !text.isEmpty()) {
                            result.name = StringEscapeUtils.escapeJava(text);
                            inputTextHolder.unbind();
                            NodeScriptV2Editor.staticController.regenerateList();
                        } else {
                            // Clearing a string input stores an empty name rather than leaving the
                            // old text.
                            result.name = "";
                            inputTextHolder.unbind();
                            NodeScriptV2Editor.staticController.regenerateList();
                        }
                    }

                    @Override
                    public boolean onLongClick(View v) {
                        return longClick(context, v, allowDelete, resultEntryInterface);
                    }
                });
            } else if (result.primitiveType == Result.PrimitiveType.Float) {
                final InputTextHolder inputTextHolder = new InputTextHolder(inflater, context, parent);
                inputTextHolder.bind(InputTextHolder.Type.Float, result.name, inflater, context, new InputInterface() {
                    @Override
                    public void onChanged(String text) {
                        if (text != null && !text.isEmpty()) {
                            // The text is parsed through Mathf and re-stringified, so result.name
                            // holds the parsed value's string form rather than the raw input.
                            result.name = "" + Mathf.stringToFloat(text);
                            inputTextHolder.unbind();
                            NodeScriptV2Editor.staticController.regenerateList();
                        } else {
                            // An emptied numeric field falls back to zero, written as "0.0" for
                            // the floating types and as "0" for the integer types.
                            result.name = "0.0";
                            inputTextHolder.unbind();
                            NodeScriptV2Editor.staticController.regenerateList();
                        }
                    }

                    @Override
                    public boolean onLongClick(View v) {
                        return longClick(context, v, allowDelete, resultEntryInterface);
                    }
                });
            } else if (result.primitiveType == Result.PrimitiveType.Double) {
                final InputTextHolder inputTextHolder = new InputTextHolder(inflater, context, parent);
                inputTextHolder.bind(InputTextHolder.Type.Double, result.name, inflater, context, new InputInterface() {
                    @Override
                    public void onChanged(String text) {
                        if (text != null && !text.isEmpty()) {
                            result.name = "" + Mathf.stringToDouble(text);
                            inputTextHolder.unbind();
                            NodeScriptV2Editor.staticController.regenerateList();
                        } else {
                            result.name = "0.0";
                            inputTextHolder.unbind();
                            NodeScriptV2Editor.staticController.regenerateList();
                        }
                    }

                    @Override
                    public boolean onLongClick(View v) {
                        return longClick(context, v, allowDelete, resultEntryInterface);
                    }
                });
            } else if (result.primitiveType == Result.PrimitiveType.Int) {
                final InputTextHolder inputTextHolder = new InputTextHolder(inflater, context, parent);
                inputTextHolder.bind(InputTextHolder.Type.Int, result.name, inflater, context, new InputInterface() {
                    @Override
                    public void onChanged(String text) {
                        if (text != null && !text.isEmpty()) {
                            // Int and Long follow the same parse-and-store pattern as the floating
                            // types.
                            result.name = "" + Mathf.stringToInt(text);
                            inputTextHolder.unbind();
                            NodeScriptV2Editor.staticController.regenerateList();
                        } else {
                            result.name = "0";
                            inputTextHolder.unbind();
                            NodeScriptV2Editor.staticController.regenerateList();
                        }
                    }

                    @Override
                    public boolean onLongClick(View v) {
                        return longClick(context, v, allowDelete, resultEntryInterface);
                    }
                });
            } else if (result.primitiveType == Result.PrimitiveType.Long) {
                final InputTextHolder inputTextHolder = new InputTextHolder(inflater, context, parent);
                inputTextHolder.bind(InputTextHolder.Type.Long, result.name, inflater, context, new InputInterface() {
                    @Override
                    public void onChanged(String text) {
                        if (text != null && !text.isEmpty()) {
                            result.name = "" + Mathf.stringToLong(text);
                            inputTextHolder.unbind();
                            NodeScriptV2Editor.staticController.regenerateList();
                        } else {
                            result.name = "0";
                            inputTextHolder.unbind();
                            NodeScriptV2Editor.staticController.regenerateList();
                        }
                    }

                    @Override
                    public boolean onLongClick(View v) {
                        return longClick(context, v, allowDelete, resultEntryInterface);
                    }
                });
            } else if (result.primitiveType == Result.PrimitiveType.Boolean) {
                final InputBooleanHolder inputTextHolder = new InputBooleanHolder(inflater, context, parent);
                // Only a case-insensitive "true" starts checked, so "TRUE" is checked while "yes"
                // or an empty name is unchecked.
                inputTextHolder.bind(result.name.equalsIgnoreCase("true"), inflater, context, new BooleanInputInterface() {
                    @Override
                    public void onChanged(boolean text) {
                        // The value is written back in lowercase; this branch calls no unbind
                        // before regenerating.
                        result.name = text ? "true" : "false";
                        NodeScriptV2Editor.staticController.regenerateList();
                    }

                    @Override
                    public boolean onLongClick(View v) {
                        return longClick(context, v, allowDelete, resultEntryInterface);
                    }
                });
            } else {
                // The message names the unhandled type.
                throw new IllegalArgumentException("The type " + result.primitiveType + " was not registered here!!!");
            }
        }
        else{
            // In any state other than Normal the value cannot be edited and is only displayed.
            TextViewHolder textViewHolder = new TextViewHolder(inflater, context, parent);
            // The name is passed through StringUtils.setMinimalLength with a space and 5 before it
            // is shown.
            textViewHolder.bind(StringUtils.setMinimalLength(result.name," ",5));
        }
    }
    /**
     * Shared long-press handler for every input type. The picker receives no script, and its
     * replace or delete goes straight to the given interface.
     */
    public boolean longClick(Context context, View v, boolean allowDelete, final ResultInterface resultInterface){
        NS2ClassDisassembly.showFirstLevelResult(context, v, null, allowDelete, new SimpleResultReplace() {
            @Override
            public void replace(Result result) {
                resultInterface.replace(result);
            }

            @Override
            public void delete() {
                resultInterface.delete();
            }
        });

        // Returning true marks the long press as consumed for Android's listener contract.
        return true;
    }
    public void unbind(Result result, LayoutInflater inflater, Context context){

    }
}
