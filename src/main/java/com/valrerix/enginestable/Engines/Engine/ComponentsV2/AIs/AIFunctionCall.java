/*
 * Stores a function name and one typed argument, calls that function on a GameObject, and builds
 * inspector entries for editing both. The argument type picks which of the four value fields is
 * passed by call() and which value entry the inspector shows. The three values not in use are kept
 * but ignored. Edits from the inspector's Name and Value entries run on the engine thread through
 * Engine.runOnEngine, and any exception is shown as a toast on the UI thread. The value entry is
 * chosen once, when the list is built, so after a type change it only appears once the entries are
 * built again.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.AIs;

import android.content.Context;
import android.widget.Toast;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.InsEntryCallBack;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.EntryUtils.EntryUtils;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsComponent;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.Engines.Engine.Engine;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.InspectorEditor;
import com.valrerix.enginestable.Engines.Utils.Variable;
import com.valrerix.enginestable.R;

import java.util.LinkedList;
import java.util.List;

public class AIFunctionCall {
    @Expose
    private String functionName = "Method";
    /**
     * This picks the live value. The no-arg state is a Float call with value 0.
     */
    @Expose
    private ArgumentType argumentType = ArgumentType.Float;
    @Expose
    private float floatValue = 0;
    @Expose
    private int intValue = 0;
    @Expose
    private boolean booleanValue = false;
    @Expose
    private String stringValue = "";
    /**
     * Editor state for this instance, passed to the InsComponent made in getInspectorComponent.
     * Each new instance, clones included, gets its own.
     */
    private final InspectorEditor compEditor = new InspectorEditor();


    /**
     * The defaults apply: the name "Method", type Float, and zero, false and empty for the values.
     */
    public AIFunctionCall() {
    }

    /**
     * Each typed constructor sets the name, its own value and the matching argumentType, and
     * leaves the other values at their defaults. Overload choice follows the argument's static
     * type, so 3 picks the int version and 3f the float one.
     */
    public AIFunctionCall(String functionName, float floatValue) {
        this.functionName = functionName;
        this.floatValue = floatValue;
        argumentType = ArgumentType.Float;
    }

    public AIFunctionCall(String functionName, int intValue) {
        this.functionName = functionName;
        this.intValue = intValue;
        argumentType = ArgumentType.Int;
    }

    public AIFunctionCall(String functionName, String stringValue) {
        this.functionName = functionName;
        this.stringValue = stringValue;
        argumentType = ArgumentType.String;
    }

    public AIFunctionCall(String functionName, boolean booleanValue) {
        this.functionName = functionName;
        this.booleanValue = booleanValue;
        argumentType = ArgumentType.Boolean;
    }

    /**
     * Copies the name, the argument type and every value; the copy has its own inspector editor.
     */
    @Override
    public AIFunctionCall clone() {
        // The float constructor sets the type to Float, so the next line must restore the real
        // type. Without it, an Int call would be cloned as a Float call and pass floatValue.
        AIFunctionCall c = new AIFunctionCall(functionName, floatValue);
        c.argumentType = argumentType;
        c.intValue = intValue;
        c.booleanValue = booleanValue;
        c.stringValue = stringValue;
        return c;
    }

    /**
     * Passes only the value that matches argumentType to the matching callFunction overload, so
     * the other stored values have no effect. argumentType must not be null, because a switch on a
     * null enum throws NullPointerException.
     */
    public void call(GameObject gameObject) {
        switch (argumentType) {
            case Float:
                gameObject.callFunction(functionName, floatValue);
                break;
            case Int:
                gameObject.callFunction(functionName, intValue);
                break;
            case String:
                gameObject.callFunction(functionName, stringValue);
                break;
            case Boolean:
                gameObject.callFunction(functionName, booleanValue);
                break;
        }
    }

    /**
     * Puts the entries from getInspectorEntries into one titled InsComponent that shares this
     * instance's compEditor, and colors its top bar with the panel color resource.
     */
    public InsEntry getInspectorComponent(String title, final Context context, final Listener listener) {
        InsEntry insEntry = new InsEntry(new InsComponent(title, true, compEditor));
        insEntry.insComponent.topbarColor = R.color.interface_panel;
        insEntry.insComponent.entries.addAll(getInspectorEntries(context, listener));
        return insEntry;
    }

    /**
     * Builds the entries in a fixed order: Name, then Argument type, then at most one Value entry
     * for the current argumentType. For example, an Int call gives three entries, and the last one
     * is an SLInt field.
     */
    public List<InsEntry> getInspectorEntries(final Context context, final Listener listener) {
        List<InsEntry> entries = new LinkedList<>();

        // A null Variable is ignored. The write is posted with Engine.runOnEngine, and if it
        // throws, the message is shown as a short toast through Main.runOnUIThread, since Toast
        // must be shown from the UI thread.
        entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(final Variable t) {
                if (t != null) {
                    Engine.runOnEngine(new JAVARuntime.Runnable() {
                        @Override
                        public void run() {
                            try {
                                setFunctionName(t.str_value);
                            } catch (Exception e) {
                                Main.runOnUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    });
                }
            }

            @Override
            public Variable get() {
                // The value is returned as text in a Variable with an empty name. Concatenating
                // with "" turns a null name into the text "null".
                return new Variable("", "" + functionName);
            }
        }
                , "Name", InsEntry.Type.SLString));
        // Unlike the other entries, this set writes argumentType at once on the calling thread,
        // with no engine-thread posting. refresh is passed on to listener, so listener must not be
        // null when the entry triggers refresh.
        entries.add(EntryUtils.createEnum("Argument type", ArgumentType.class, argumentType, new EntryUtils.EnumListener() {
            @Override
            public void refresh() {
                listener.refresh();
            }

            @Override
            public void set(Object t) {
                argumentType = (ArgumentType) t;
            }
        }));

        // The switch is checked once while building. A later type change does not swap this entry
        // until the list is rebuilt. A null argumentType throws NullPointerException here, too.
        switch (argumentType) {
            case Float:
                entries.add(new InsEntry(new InsEntryCallBack() {
                    @Override
                    public void set(final Variable t) {
                        if (t != null) {
                            Engine.runOnEngine(new JAVARuntime.Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        setFloatValue(t.float_value);
                                    } catch (Exception e) {
                                        Main.runOnUIThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public Variable get() {
                        // get returns the value as text, for example 0.5f becomes "0.5", while set
                        // reads the typed float_value field of the incoming Variable.
                        return new Variable("", "" + floatValue);
                    }
                }
                        , "Value", InsEntry.Type.SLFloat));
                break;
            case Int:
                entries.add(new InsEntry(new InsEntryCallBack() {
                    @Override
                    public void set(final Variable t) {
                        if (t != null) {
                            Engine.runOnEngine(new JAVARuntime.Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        setIntValue(t.int_value);
                                    } catch (Exception e) {
                                        Main.runOnUIThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public Variable get() {
                        // As with the float entry, the int goes out as text, for example 7 becomes
                        // "7", and comes back through the int_value field.
                        return new Variable("", "" + intValue);
                    }
                }
                        , "Value", InsEntry.Type.SLInt));
                break;
            case String:
                entries.add(new InsEntry(new InsEntryCallBack() {
                    @Override
                    public void set(final Variable t) {
                        if (t != null) {
                            Engine.runOnEngine(new JAVARuntime.Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        setStringValue(t.str_value);
                                    } catch (Exception e) {
                                        Main.runOnUIThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public Variable get() {
                        // A null stringValue would show as "null" because of the concatenation.
                        // The edited text comes back through str_value.
                        return new Variable("", "" + stringValue);
                    }
                }
                        , "Value", InsEntry.Type.SLString));
                break;
            case Boolean:
                entries.add(new InsEntry(new InsEntryCallBack() {
                    @Override
                    public void set(final Variable t) {
                        if (t != null) {
                            Engine.runOnEngine(new JAVARuntime.Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        setBooleanValue(t.booolean_value);
                                    } catch (Exception e) {
                                        Main.runOnUIThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public Variable get() {
                        // The boolean goes out as "true" or "false", and the edit is read from the
                        // Variable's boolean field.
                        return new Variable("", "" + booleanValue);
                    }
                }
                        , "Value", InsEntry.Type.SLBoolean));
                break;
        }

        return entries;
    }

    public ArgumentType getArgumentType() {
        return argumentType;
    }

    /**
     * Changes which value call() passes at once, but inspector entries that are already built keep
     * the old Value entry.
     */
    public void setArgumentType(ArgumentType argumentType) {
        this.argumentType = argumentType;
    }

    public float getFloatValue() {
        return floatValue;
    }

    /**
     * These setters only assign the field. A value's type does not have to match argumentType, and
     * a value that does not match is just stored unused.
     */
    public void setFloatValue(float floatValue) {
        this.floatValue = floatValue;
    }

    public int getIntValue() {
        return intValue;
    }

    public void setIntValue(int intValue) {
        this.intValue = intValue;
    }

    public boolean isBooleanValue() {
        return booleanValue;
    }

    public void setBooleanValue(boolean booleanValue) {
        this.booleanValue = booleanValue;
    }

    public String getStringValue() {
        return stringValue;
    }

    public void setStringValue(String stringValue) {
        this.stringValue = stringValue;
    }

    public String getFunctionName() {
        return functionName;
    }

    /**
     * The name is stored as given and is not checked. The inspector's Name entry calls this from
     * the engine thread.
     */
    public void setFunctionName(String functionName) {
        this.functionName = functionName;
    }


    /**
     * Each constant picks one value field and one callFunction overload in call(), and one kind of
     * Value entry in getInspectorEntries.
     */
    public enum ArgumentType {
        Float,
        Int,
        String,
        Boolean
    }

    /**
     * Called only from the Argument type entry's refresh, so the owner can rebuild the entries
     * after the argument type changes.
     */
    public interface Listener {
        void refresh();
    }
}
