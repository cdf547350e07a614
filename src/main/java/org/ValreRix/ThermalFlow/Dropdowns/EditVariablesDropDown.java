/*
 * Shows a floating panel that lists every variable of a script, each with rows to rename it,
 * toggle its visibility, edit its initial value, change its type or delete it, followed by a
 * button that adds a new variable. inflateEditorPanel builds the rows on the UI thread with
 * getEditorEntries and keeps the shown panel in a field. onDetach and destroy set that field back
 * to null. After an edit, a delayed task calls refreshEntries, which rebuilds every row from the
 * script's current state, but only while the panel field is still set. An initial value is kept as
 * two strings: initValue, the form shown in the inspector, and initValueCode, the form written as
 * code. intializeDefaultValue and createEntryFor fill both strings for each supported type.
 */
package org.ValreRix.ThermalFlow.Dropdowns;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.valrerix.enginestable.Activities.Editor.Interface.Popups.PopupUtils;
import com.valrerix.enginestable.Activities.Editor.Panels.ClassPanel.EntriesClassPanel;
import com.valrerix.enginestable.Activities.Editor.Panels.ClassPanel.EntriesClassPanelCallbacks;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.ButtonViewCallBack;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.CustomViewCallbacks;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.InsEntryCallBack;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsComponent;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;
import com.valrerix.enginestable.Engines.Utils.Variable;
import com.valrerix.enginestable.R;
import com.valrerix.enginestable.Utils.Task.DelayedRun;
import com.valrerix.enginestable.Utils.Task.DelayedRunListener;

import java.util.LinkedList;
import java.util.List;

import org.ValreRix.ThermalFlow.EditorListener;
import org.ValreRix.ThermalFlow.ThermalFlowScript;
import org.ValreRix.ThermalFlow.Variable.ThermalFlowVariable;

public class EditVariablesDropDown {

    /**
     * Holds the panel that is currently shown, or null when no panel is shown. The delayed refresh
     * tasks test it so that a panel that has been closed is never rebuilt. refreshEntries uses it
     * without a check, so callers must be sure it is set.
     */
    private EntriesClassPanel panel = null;

    /**
     * The rows are built inside the Runnable, so the script is read on the UI thread at the moment
     * the panel opens, not when this method is called.
     */
    public void inflateEditorPanel(final String tittle, final EditorListener editorListener, final ThermalFlowScript script, final Listener listener) {

        editorListener.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                panel = PopupUtils.inflateFloatingPanel(getEditorEntries(editorListener, editorListener.getContext(), script, listener), tittle, PopupUtils.AnchorSide.Below, new EntriesClassPanelCallbacks() {
                    @Override
                    public void onDetach(EntriesClassPanel entriesClassPanel) {
                        // Clearing the field here makes any refresh task still pending from a
                        // recent edit do nothing once the user closes the panel.
                        panel = null;
                    }

                    @Override
                    public void onValueChange(EntriesClassPanel entriesClassPanel) {

                    }
                }, 0.3f, 0.099999994f, 0.4f, 0.8f);
            }
        });
    }

    /**
     * Rebuilds the whole list from scratch on each call, one collapsible component per variable in
     * index order. Each component holds Name, Visible, an optional Value, Type and Delete rows, in
     * that order. Because every refresh calls this method again, a row never keeps state of its
     * own: every getter reads straight from the variable.
     */
    private List<InsEntry> getEditorEntries(final EditorListener editorListener, final Context context, final ThermalFlowScript script, final Listener listener) {

        final List<InsEntry> list = new LinkedList<>();

        //LOOP FOR EACH VARIABLE, PREPARING AN ENTRY FOR EACH
        for (int a = 0; a < script.variableCount(); a++) {

            final ThermalFlowVariable variable = script.variableAt(a);

            // The component title is the variable's name at build time, so a rename shows in the
            // title only after the next refresh.
            final InsEntry variableEntry = new InsEntry(new InsComponent(variable.getName().toString(), true, variable.getInspectorEditor()));
            {
                variableEntry.insComponent.topbarColor = R.color.interface_panel;

                //NAME ENTRIES
                {
                    final List<InsEntry> entries = variableEntry.insComponent.entries;
                    entries.add(new InsEntry(new InsEntryCallBack() {
                        @Override
                        public void set(Variable variableAsString) {

                            if (variableAsString != null) {

                                // Only literal spaces are removed, because the pattern " " matches
                                // a single space and nothing else. For example "my var" becomes
                                // "myvar", while tabs and other characters stay.
                                String proposedName = variableAsString.str_value.replaceAll(" ", "");

                                boolean ok = true;

                                //IGNORE IF NAME EMPTY
                                if (proposedName.isEmpty()) {
                                    ok = false;
                                    Toast.makeText(context, "Name can't be empty.", Toast.LENGTH_SHORT).show();
                                }

                                //IDENTIFIER FIRST CHAR MUST BE ALPHABETIC
                                if (ok) {

                                    // Character.isAlphabetic rejects digits and symbols as the
                                    // first character. "1x" and "_x" are both refused, while "x1"
                                    // passes.
                                    if (!Character.isAlphabetic(proposedName.charAt(0))) {
                                        ok = false;
                                        Toast.makeText(context, "The first letter must be an alphabetic letter.", Toast.LENGTH_SHORT).show();
                                    }
                                }

                                if (ok) {

                                    // When the lookup finds this same variable, the name has not
                                    // really changed, and neither a rename nor a refresh happens.
                                    ThermalFlowVariable variable2 = script.findVariable(proposedName);

                                    if (variable2 != null) {
                                        if (variable2 != variable) {
                                            //VARIABLE WITH SAME NAME EXISTS AND ITS NOT FROM THIS ENTRY
                                            Toast.makeText(context, "Name already in use by another variable", Toast.LENGTH_SHORT).show();
                                            // Waits 1000 ms and then rebuilds the rows, so the
                                            // Name field reloads the stored name from get() and
                                            // the rejected text disappears. The empty-name and
                                            // first-letter rejections above do not trigger this
                                            // refresh.
                                            new DelayedRun().exec(1000, new DelayedRunListener() {
                                                @Override
                                                public void run() {
                                                    if (null != panel) {
                                                        refreshEntries(editorListener, context, script, listener);//Force refresh to force UI to flash
                                                    }
                                                }
                                            });
                                        } else {
                                            //IGNORE, SAME VARIABLE
                                        }
                                    } else {
                                        //free name, apply name
                                        script.renameVariable(editorListener, variable, proposedName);

                                        // The refresh after a rename is what moves the new name
                                        // into the component title, which was fixed when the rows
                                        // were built.
                                        new DelayedRun().exec(1000, new DelayedRunListener() {
                                            @Override
                                            public void run() {
                                                if (null != panel) {
                                                    refreshEntries(editorListener, context, script, listener);//Force refresh to force UI to flash
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                        }

                        @Override
                        public Variable get() {
                            // Always returns the stored name, not the text the user typed, so a
                            // rejected name shows up only until the next rebuild.
                            return new Variable("", variable.getName().toString());
                        }
                    }, "Name", InsEntry.Type.SLString));
                }


                //VISIBLE ENTRY
                {
                    final List<InsEntry> entries = variableEntry.insComponent.entries;
                    entries.add(new InsEntry(new InsEntryCallBack() {
                        @Override
                        public void set(Variable variableAsString) {
                            if (variableAsString != null) {
                                // Reads booolean_value from the incoming Variable. A null argument
                                // leaves visibility unchanged.
                                variable.setVisible(variableAsString.booolean_value);
                            }
                        }

                        @Override
                        public Variable get() {
                            // The flag is handed to the inspector as the text "true" or "false".
                            return new Variable("", variable.isVisible() + "");
                        }
                    }, "Visible", InsEntry.Type.SLBoolean));
                }

                //INITIAL VALUE ENTRY
                {
                    // Apart from building the row, createEntryFor may write default initial values
                    // into the variable. For a type it does not support it returns null, and the
                    // component then has no Value row.
                    InsEntry entry = createEntryFor(editorListener, variable);
                    if (entry != null) {
                        //ADD IF THE TYPE IS SUPPORTED TO HAVE A VALUE
                        variableEntry.insComponent.entries.add(entry);
                    }
                }


                //TYPE ENTRY
                {
                    final List<InsEntry> entries = variableEntry.insComponent.entries;
                    // The variable is passed as the entry's object, and onCreate reads it back
                    // from object.object to show its current type.
                    entries.add(new InsEntry(new CustomViewCallbacks() {
                        @Override
                        public void onCreate(View view, Context context, InsEntry object) {

                            TextView tittle = view.findViewById(R.id.tittle);
                            TextView selectInfo = view.findViewById(R.id.textview);

                            View dropdownTouchArea = view.findViewById(R.id.dropdownTouchArea);

                            final ThermalFlowVariable entryVariable = (ThermalFlowVariable) object.object;

                            tittle.setText("Type");
                            tittle.setVisibility(View.VISIBLE);
                            // Shows the simple class name, for example "float" for float.class or
                            // "Integer" for Integer.class.
                            selectInfo.setText(entryVariable.getTypeClass(editorListener).getSimpleName());

                            dropdownTouchArea.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Each tap opens a new type picker. Only onSelected changes
                                    // anything, and cancelling leaves the type as it was.
                                    new ClassTypeDialogDropDown().inflateEditorPanel("Variable type", editorListener, new ClassTypeDialogDropDown.Listener() {
                                        @Override
                                        public void onSelected(Class type) {
                                            // When the user picks the same type again, the current
                                            // initial value is kept, because the reset below is
                                            // skipped.
                                            if (variable.getTypeClass(editorListener) != type) {
                                                variable.setTypeClassName(type.getName());
                                                // For a supported type, intializeDefaultValue
                                                // replaces both value strings with that type's
                                                // defaults, so the old value is lost. Switching from
                                                // float 2.5 to int, for example, leaves "0" and "0".
                                                intializeDefaultValue(editorListener, variable);
                                            }

                                            // Refreshes after 250 ms even when the type did not
                                            // change. On a change, the rebuild swaps the Value row
                                            // for one that fits the new type, or removes it when
                                            // the type is not supported.
                                            new DelayedRun().exec(250, new DelayedRunListener() {
                                                @Override
                                                public void run() {
                                                    if (null != panel) {
                                                        refreshEntries(editorListener, context, script, listener);//Force refresh to force UI to flash
                                                    }
                                                }
                                            });
                                        }

                                        @Override
                                        public void onCancel() {

                                        }
                                    });
                                }
                            });

                        }
                    }, R.layout.inspector_component_sldropdown, variable));
                }

                //DELETE ENTRY
                {
                    final List<InsEntry> entries = variableEntry.insComponent.entries;
                    entries.add(new InsEntry(new ButtonViewCallBack() {
                        @Override
                        public void set(View view) {

                            // Deletion happens only through onConfirm, that is through the "Yes"
                            // answer. "No" and cancelling both leave the script unchanged.
                            new PopupDialogDropDown().inflateEditorPanel("Delete", "Are you sure you would like to delete \"" + variable.getName() + "\"?", "No", "Yes", editorListener.getActivity(), new PopupDialogDropDown.Listener() {
                                @Override
                                public void onConfirm() {

                                    //CALL DELETE
                                    script.removeVariable(variable);

                                    //REFRESH DROPDOWN
                                    new DelayedRun().exec(250, new DelayedRunListener() {
                                        @Override
                                        public void run() {
                                            // The rebuild drops the deleted variable's component,
                                            // because the loop no longer finds it in the script.
                                            if (null != panel) {
                                                refreshEntries(editorListener, context, script, listener);//Force refresh to force UI to flash
                                            }
                                        }
                                    });

                                }

                                @Override
                                public void onCancel() {

                                }
                            });

                        }
                    }, "Delete", InsEntry.Type.Button));
                }
            }

            list.add(variableEntry);
        }


        //BUTTON TO ADD ANOTHER VARIABLE ENTRY
        {
            // The new variable gets a generated name and the type name float.class.getName(),
            // which is "float". Its initial values are not set here: the immediate rebuild calls
            // createEntryFor, which fills them with "0" and "0.0f". Unlike the other edits, this
            // refresh runs at once, with no delay and no check on the panel.
            InsEntry button = new InsEntry(new ButtonViewCallBack() {
                @Override
                public void set(View view) {
                    script.addVariable(new ThermalFlowVariable(script.generateNewVarName(), new OHString(float.class.getName())));
                    refreshEntries(editorListener, context, script, listener);
                }
            }, "Create new", InsEntry.Type.Button);

            list.add(button);
        }

        return list;
    }

    /**
     * Resets both initial-value strings to the defaults of the variable's current type. For float
     * it sets "0" and "0.0f", for int "0" and "0", for boolean "false" and "false", for short "0"
     * and "(short)0", for char "0" and "(char)0", for long "0" and "0L", for double "0" and "0d",
     * and for String "" and "null". Every supported branch replaces existing values; it does not
     * keep them.
     */
    private void intializeDefaultValue(EditorListener editorListener, ThermalFlowVariable var) {

        //IS INITIAL VALUE MISSING?
        if(var.initValue == null) {
            var.initValue = new OHString("0");
        }

        if(var.initValueCode == null) {
            var.initValueCode = new OHString("0");
        }

        // Each check compares against both the primitive class and its boxed class, so float and
        // Float get the same defaults.
        Class classbyType = var.getTypeClass(editorListener);

        if (classbyType == float.class || classbyType == Float.class) {
            var.initValue = new OHString("0");
            var.initValueCode = new OHString("0.0f");
            return;
        }

        if (classbyType == int.class || classbyType == Integer.class) {
            var.initValue = new OHString("0");
            var.initValueCode = new OHString("0");
            return;
        }

        if (classbyType == boolean.class || classbyType == Boolean.class) {
            var.initValue = new OHString("false");
            var.initValueCode = new OHString("false");
            return;
        }

        if (classbyType == short.class || classbyType == Short.class) {
            var.initValue = new OHString("0");
            var.initValueCode = new OHString("(short)0");
            return;
        }

        if (classbyType == char.class || classbyType == Character.class) {
            var.initValue = new OHString("0");
            var.initValueCode = new OHString("(char)0");
            return;
        }

        if (classbyType == long.class || classbyType == Long.class) {
            var.initValue = new OHString("0");
            var.initValueCode = new OHString("0L");
            return;
        }

        if (classbyType == double.class || classbyType == Double.class) {
            var.initValue = new OHString("0");
            var.initValueCode = new OHString("0d");
            return;
        }

        // Only String itself matches here. Other text-like types fall through to the final branch.
        if (classbyType == String.class) {
            var.initValue = new OHString("");
            var.initValueCode = new OHString("null");
            return;
        }

        // Any other type has no shown value and only the code literal "null".
        var.initValue = null;
        var.initValueCode = new OHString();
        var.initValueCode.set("null");
    }

    /**
     * Picks the Value row by the variable's type. Before building the row, it fills each missing
     * string with that type's default, but unlike intializeDefaultValue it keeps values that are
     * already there. Each returned row's set writes both the shown form and the code form, and its
     * get returns the shown form. For any other type it clears initValue, sets the code to "null"
     * and returns null.
     */
    private InsEntry createEntryFor(EditorListener editorListener, ThermalFlowVariable var) {
        Class type = var.getTypeClass(editorListener);

        if (type == float.class || type == Float.class) {

            if (var.initValue == null) {
                //Default init value
                var.initValue = new OHString("0");
            }

            if(var.initValueCode == null) {
                //Default code value
                var.initValueCode = new OHString("0.0f");
            }

            // set checks for null again because the variable's strings can be cleared after this
            // row is built. A type change to an unsupported type, for example, sets initValue to
            // null while the old row stays visible until the delayed refresh.
            return new InsEntry(new InsEntryCallBack() {
                @Override
                public void set(Variable variableAsString) {
                    if (variableAsString != null) {
                        if (var.initValue == null) {
                            //Default init value
                            var.initValue = new OHString("0");
                        }

                        if(var.initValueCode == null) {
                            //Default code value
                            var.initValueCode = new OHString("0.0f");
                        }

                        // For float the code form gets an f suffix: 1.5 is stored as "1.5" and
                        // "1.5f".
                        var.initValue.set(variableAsString.float_value + "");
                        var.initValueCode.set(variableAsString.float_value + "f");
                    }
                }

                @Override
                public Variable get() {
                    return new Variable("", var.initValue + "");
                }
            }, "Value", InsEntry.Type.SLFloat);
        }

        if (type == int.class || type == Integer.class) {

            if (var.initValue == null) {
                //Default init value
                var.initValue = new OHString("0");
            }

            if(var.initValueCode == null) {
                //Default code value
                var.initValueCode = new OHString("0");
            }

            return new InsEntry(new InsEntryCallBack() {
                @Override
                public void set(Variable variableAsString) {
                    if (variableAsString != null) {
                        if (var.initValue == null) {
                            //Default init value
                            var.initValue = new OHString("0");
                        }

                        if(var.initValueCode == null) {
                            //Default code value
                            var.initValueCode = new OHString("0");
                        }

                        // For int both forms are the same decimal text: 42 is stored as "42" and
                        // "42".
                        var.initValue.set(variableAsString.int_value + "");
                        var.initValueCode.set(variableAsString.int_value + "");
                    }
                }

                @Override
                public Variable get() {
                    return new Variable("", var.initValue + "");
                }
            }, "Value", InsEntry.Type.SLFloat);
        }

        if (type == boolean.class || type == Boolean.class) {

            if (var.initValue == null) {
                //Default init value
                var.initValue = new OHString("false");
            }

            if(var.initValueCode == null) {
                //Default code value
                var.initValueCode = new OHString("false");
            }

            return new InsEntry(new InsEntryCallBack() {
                @Override
                public void set(Variable variableAsString) {
                    if (variableAsString != null) {
                        if (var.initValue == null) {
                            //Default init value
                            var.initValue = new OHString("false");
                        }

                        if(var.initValueCode == null) {
                            //Default code value
                            var.initValueCode = new OHString("false");
                        }

                        // For boolean both forms are "true" or "false".
                        var.initValue.set(variableAsString.booolean_value + "");
                        var.initValueCode.set(variableAsString.booolean_value + "");
                    }
                }

                @Override
                public Variable get() {
                    return new Variable("", var.initValue + "");
                }
            }, "Value", InsEntry.Type.SLBoolean);
        }

        if (type == short.class || type == Short.class) {

            if (var.initValue == null) {
                //Default init value
                var.initValue = new OHString("0");
            }

            if(var.initValueCode == null) {
                //Default code value
                var.initValueCode = new OHString("(short)0");
            }

            return new InsEntry(new InsEntryCallBack() {
                @Override
                public void set(Variable variableAsString) {
                    if (variableAsString != null) {
                        if (var.initValue == null) {
                            //Default init value
                            var.initValue = new OHString("0");
                        }

                        if(var.initValueCode == null) {
                            //Default code value
                            var.initValueCode = new OHString("(short)0");
                        }

                        // The int is cast to short before it is turned into text, so values
                        // outside the short range wrap. 70000 becomes 4464, which is stored as
                        // "4464" and "(short)4464".
                        var.initValue.set((short)variableAsString.int_value + "");
                        var.initValueCode.set("(short)" + ((short)variableAsString.int_value));
                    }
                }

                @Override
                public Variable get() {
                    return new Variable("", var.initValue + "");
                }
            }, "Value", InsEntry.Type.SLShort);
        }

        if (type == char.class || type == Character.class) {

            if (var.initValue == null) {
                //Default init value
                var.initValue = new OHString("0");
            }

            if(var.initValueCode == null) {
                //Default code value
                var.initValueCode = new OHString("(char)0");
            }

            return new InsEntry(new InsEntryCallBack() {
                @Override
                public void set(Variable variableAsString) {
                    if (variableAsString != null) {
                        if (var.initValue == null) {
                            //Default init value
                            var.initValue = new OHString("0");
                        }

                        if(var.initValueCode == null) {
                            //Default code value
                            var.initValueCode = new OHString("(char)0");
                        }

                        // The int is cast to char. The display form holds the character itself and
                        // the code form a cast, so 65 is stored as "A" and "(char)65".
                        var.initValue.set((char)variableAsString.int_value + "");
                        var.initValueCode.set("(char)" + ((int)(char)variableAsString.int_value));
                    }
                }

                @Override
                public Variable get() {
                    return new Variable("", var.initValue + "");
                }
            }, "Value", InsEntry.Type.SLChar);
        }

        if (type == long.class || type == Long.class) {

            if (var.initValue == null) {
                //Default init value
                var.initValue = new OHString("0");
            }

            if(var.initValueCode == null) {
                //Default code value
                var.initValueCode = new OHString("0L");
            }

            return new InsEntry(new InsEntryCallBack() {
                @Override
                public void set(Variable variableAsString) {
                    if (variableAsString != null) {
                        if (var.initValue == null) {
                            //Default init value
                            var.initValue = new OHString("0");
                        }

                        if(var.initValueCode == null) {
                            //Default code value
                            var.initValueCode = new OHString("0L");
                        }

                        // For long the code form gets an L suffix: 5 is stored as "5" and "5L".
                        var.initValue.set(variableAsString.long_value + "");
                        var.initValueCode.set(variableAsString.long_value + "L");
                    }
                }

                @Override
                public Variable get() {
                    return new Variable("", var.initValue + "");
                }
            }, "Value", InsEntry.Type.SLLong);
        }

        if (type == double.class || type == Double.class) {

            if (var.initValue == null) {
                //Default init value
                var.initValue = new OHString("0");
            }

            if(var.initValueCode == null) {
                //Default code value
                var.initValueCode = new OHString("0d");
            }

            return new InsEntry(new InsEntryCallBack() {
                @Override
                public void set(Variable variableAsString) {
                    if (variableAsString != null) {
                        if (var.initValue == null) {
                            //Default init value
                            var.initValue = new OHString("0");
                        }

                        if(var.initValueCode == null) {
                            //Default code value
                            var.initValueCode = new OHString("0d");
                        }

                        // For double both forms are the plain Java text with no suffix: 2.0 is
                        // stored as "2.0" and "2.0".
                        var.initValue.set(variableAsString.double_value + "");
                        var.initValueCode.set(variableAsString.double_value + "");
                    }
                }

                @Override
                public Variable get() {
                    return new Variable("", var.initValue + "");
                }
            }, "Value", InsEntry.Type.SLDouble);
        }

        if (type == String.class) {

            if (var.initValue == null) {
                //Default init value
                var.initValue = new OHString("");
            }

            if(var.initValueCode == null) {
                //Default code value
                var.initValueCode = new OHString("null");
            }

            return new InsEntry(new InsEntryCallBack() {
                @Override
                public void set(Variable variableAsString) {
                    if (variableAsString != null) {

                        if (var.initValue == null) {
                            //Default init value
                            var.initValue = new OHString("");
                        }

                        if(var.initValueCode == null) {
                            //Default code value
                            var.initValueCode = new OHString("null");
                        }

                        var.initValue.set(variableAsString.str_value + "");
                        // The code form wraps the text in double quotes, escaping backslashes and
                        // quotes, so hi is stored as hi and "hi".
                        var.initValueCode.set("\"" + variableAsString.str_value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"");
                    }
                }

                @Override
                public Variable get() {
                    return new Variable("", var.initValue + "");
                }
            }, "Value", InsEntry.Type.SLString);
        }

        // This branch is reached only when no supported type matched. An existing code string is
        // reused rather than replaced.
        var.initValue = null;
        if(var.initValueCode == null) {
            var.initValueCode = new OHString();
        }
        var.initValueCode.set("null");
        return null;
    }

    /**
     * Replaces the panel's whole entry list with a fresh build. panel must be non-null here, which
     * is why the delayed callers test it first.
     */
    private void refreshEntries(final EditorListener editorListener, Context context, ThermalFlowScript script, Listener listener) {
        panel.setEntries(getEditorEntries(editorListener, context, script, listener));
    }

    /**
     * Runs on the UI thread. Setting panel to null right after the detach also makes any refresh
     * task still pending do nothing.
     */
    public void destroy(EditorListener editorListener) {
        editorListener.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (panel != null) {
                    panel.requestDetach();
                    panel = null;
                }
            }
        });
    }

    /**
     * Callback that carries a chosen variable.
     */
    public interface Listener {
        void onSelected(ThermalFlowVariable variable);
    }
}
