package com.valrerix.enginestable.Engines.Engine.ClassInspector;

import android.content.Context;

import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.InsEntryCallBack;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Core.Components.JCompiler.GhostList;
import com.valrerix.enginestable.Engines.Utils.Variable;

import java.lang.reflect.Field;

/**
 * ClassInterface of one value type (the JAVARuntime value types' inspectorController()): a field,
 * an array slot and a list slot are all handed to inflate() as a Slot, so each type writes its
 * entry once. Writing through a Slot tells the GetSetterListener.
 */
public abstract class SlotClassInterface implements ClassInterface {
    protected final Class type;

    public interface Slot {
        Object get();

        void set(Object value);
    }

    /**
     * Reads and writes one float of a value.
     */
    public interface FloatAccess {
        float get();

        void set(float value);
    }

    protected SlotClassInterface(Class type) {
        this.type = type;
    }

    /**
     * The entry that edits the value held by slot.
     */
    protected abstract InsEntry inflate(Context context, String name, Slot slot);

    @Override
    public boolean match(String classname, UserPointer userPointer) {
        return type.getName().equals(classname);
    }

    @Override
    public String getSimpleName(UserPointer userPointer) {
        return type.getSimpleName();
    }

    @Override
    public boolean isRestorable() {
        return true;
    }

    @Override
    public InsEntry getInspector(Context context, final Field field, final Object classinstance, String fname, final GetSetterListener getSetterListener, UserPointer userPointer) {
        return inflate(context, fname, new Slot() {
            @Override
            public Object get() {
                try {
                    return field.get(classinstance);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            public void set(Object value) {
                try {
                    field.set(classinstance, value);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    return;
                }
                if (getSetterListener != null) {
                    getSetterListener.onSet(value);
                }
            }
        });
    }

    @Override
    public InsEntry getInspectorForArray(Context context, final Object[] data, final int pos, Object userObject, String elementName, final GetSetterListener getSetterListener, UserPointer userPointer) {
        return inflate(context, elementName, new Slot() {
            @Override
            public Object get() {
                return data[pos];
            }

            @Override
            public void set(Object value) {
                data[pos] = value;
                if (getSetterListener != null) {
                    getSetterListener.onSet(value);
                }
            }
        });
    }

    @Override
    public InsEntry getInspectorForList(Context context, final GhostList data, final int pos, Object userObject, String elementName, final GetSetterListener getSetterListener, UserPointer userPointer) {
        return inflate(context, elementName, new Slot() {
            @Override
            public Object get() {
                return data.get(pos);
            }

            @Override
            public void set(Object value) {
                data.set(pos, value);
                if (getSetterListener != null) {
                    getSetterListener.onSet(value);
                }
            }
        });
    }

    /**
     * The slot's value, made with newInstance and stored first when the slot is empty.
     */
    protected Object require(Slot slot) {
        Object value = slot.get();
        if (value == null) {
            value = newInstance(null);
            slot.set(value);
        }
        return value;
    }

    /**
     * A number field; after each edit the slot is written again (with the same object), so the
     * owner hears of the change.
     */
    protected static InsEntry floatEntry(String tittle, InsEntry.Type entryType, final FloatAccess access, final Slot slot) {
        return new InsEntry(new InsEntryCallBack() {
            @Override
            public Variable get() {
                return new Variable("", access.get());
            }

            @Override
            public void set(Variable variable) {
                if (variable != null && !variable.isNull()) {
                    access.set(variable.float_value);
                    slot.set(slot.get());
                }
            }
        }, tittle, entryType);
    }

    /**
     * A row of number fields named by names, each editing one float of the value.
     */
    protected static InsEntry vectorEntry(String tittle, String[] names, FloatAccess[] accesses, Slot slot) {
        InsEntry entry = new InsEntry(tittle, InsEntry.Type.Vector, new InsEntry[names.length]);
        for (int i = 0; i < names.length; i++) {
            entry.vectorEntries[i] = floatEntry(names[i], InsEntry.Type.SLFloatWrap, accesses[i], slot);
        }
        return entry;
    }
}
