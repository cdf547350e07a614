/*
 * Turns an object's reflected fields into inspector entries for the editor, and into Variable
 * lists for saving and loading. getInspector walks getFields and passes each field to fieldEntry,
 * which tries scalar, enum, ClassInspectorDic interface, displayable card, array and List in that
 * order, and returns null for anything else. Cards and list elements recurse back into
 * getInspector with the same Listener and UserPointer. Entry callbacks read the field again on
 * every call and write through write, which reports each accepted change to the Listener with the
 * field's declaring class as owner. storeVariables and restoreVariables use the same type tests,
 * with arrays and lists tested first, and match values by field name and, inside arrays and lists,
 * by element position.
 */
package com.valrerix.enginestable.Engines.Engine.ClassInspector;

import android.content.Context;

import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.InsEntryCallBack;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.EntryUtils.EntryUtils;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.EntryUtils.ListListener;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsComponent;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Core.Components.JCompiler.GhostList;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.InspectorEditor;
import com.valrerix.enginestable.Engines.Utils.Variable;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import JAVARuntime.Hide;
import JAVARuntime.InspectorMemory;
import JAVARuntime.Order;
import JAVARuntime.ReadOnly;

/**
 * Builds inspector entries for the fields of an object by reflection (script components, shader
 * binders, tool options), and saves/restores those fields as Variables. The fields are the
 * class's own declared fields (not inherited ones), static and @Hide ones left out, sorted by
 * @Order idx (0 when absent; ties keep declaration order). Primitives, Strings and enums get
 * plain entries; a type that ClassInspectorDic knows gets its ClassInterface's entry; a class
 * marked @InternalDisplayableClass is shown as a card of its own fields; arrays and Lists of
 * those types are shown as lists. @ReadOnly fields are shown but not written.
 */
public class ClassInspector {

    public static List<InsEntry> getInspector(Class cls, Object instance, Context context, Listener listener) {
        // The UserPointer is built once from the top-level instance and listener. It is then
        // passed unchanged through every nested card, array and list, so nested ClassInterfaces
        // receive the outermost object, not the nested one.
        return getInspector(cls, instance, context, listener, new UserPointer(instance, listener));
    }

    private static List<InsEntry> getInspector(Class cls, Object instance, Context context, Listener listener, UserPointer userPointer) {
        List<InsEntry> entries = new LinkedList<>();
        // Returning an empty list rather than null lets card add the result directly; a null
        // nested value simply yields a card with no rows.
        if (cls == null || instance == null) {
            return entries;
        }
        // Fields whose type fieldEntry cannot handle, such as primitive arrays or Lists without a
        // resolvable element type, produce null and are left out without any message.
        for (Field field : getFields(cls)) {
            InsEntry entry = fieldEntry(cls, field, instance, context, listener, userPointer);
            if (entry != null) {
                entries.add(entry);
            }
        }
        return entries;
    }

    /**
     * Declared, non-static, non-synthetic fields without @Hide, made accessible, in @Order.
     */
    public static List<Field> getFields(Class cls) {
        List<Field> fields = new ArrayList<>();
        for (Field field : cls.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            // These filters decide which fields appear in the inspector and which are saved, since
            // storeVariables and restoreVariables use this same list.
            if (Modifier.isStatic(modifiers) || field.isSynthetic() || field.getAnnotation(Hide.class) != null) {
                continue;
            }
            try {
                // setAccessible can throw a RuntimeException when the runtime refuses access. Such
                // a field is dropped rather than aborting the whole inspector.
                field.setAccessible(true);
            } catch (RuntimeException e) {
                continue;
            }
            fields.add(field);
        }
        // Collections.sort is stable, so fields with equal order keep the order getDeclaredFields
        // returned. Example: a (no @Order), b (@Order idx -1) and c (@Order idx 2) come out as b,
        // a, c.
        Collections.sort(fields, new Comparator<Field>() {
            @Override
            public int compare(Field a, Field b) {
                return Integer.compare(orderOf(a), orderOf(b));
            }
        });
        return fields;
    }

    /**
     * A missing annotation counts as 0, so negative idx values sort ahead of unannotated fields
     * and positive ones after them.
     */
    private static int orderOf(Field field) {
        Order order = field.getAnnotation(Order.class);
        return order != null ? order.idx() : 0;
    }

    /**
     * The ClassInterface that handles the named class, or null.
     */
    public static ClassInterface findInterface(Class type, UserPointer userPointer) {
        // A null type arrives from listEntry when the List's element type cannot be resolved.
        if (type == null) {
            return null;
        }
        // The first matching entry in ClassInspectorDic order wins. Matching is by the fully
        // qualified class name together with the pointer, and null entries or entries without an
        // interface are skipped.
        for (ClassInspectorEntry entry : ClassInspectorDic.getClasses()) {
            if (entry != null && entry.classInterface != null && entry.classInterface.match(type.getName(), userPointer)) {
                return entry.classInterface;
            }
        }
        return null;
    }

    private static boolean isDisplayable(Class type) {
        return type != null && type.getAnnotation(InternalDisplayableClass.class) != null;
    }

    /**
     * A failed read is logged and reported as null, so callers treat it like an unset field.
     */
    private static Object read(Field field, Object instance) {
        try {
            return field.get(instance);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void write(Class owner, Field field, Object instance, Object value, Listener listener) {
        if (field.getAnnotation(ReadOnly.class) != null || Modifier.isFinal(field.getModifiers())) {
            return;
        }
        try {
            field.set(instance, value);
        } catch (IllegalAccessException | IllegalArgumentException e) {
            e.printStackTrace();
            return;
        }
        if (listener != null) {
            listener.onValueChanged(field, value, owner);
        }
    }

    private static InsEntry fieldEntry(final Class owner, final Field field, final Object instance, final Context context, final Listener listener, final UserPointer userPointer) {
        final Class type = field.getType();
        final String name = field.getName();

        InsEntry.Type scalar = scalarType(type);
        if (scalar != null) {
            return new InsEntry(new InsEntryCallBack() {
                @Override
                public Variable get() {
                    // The field is read on every get, so the entry always shows the current value,
                    // including changes made by scripts.
                    return toVariable(name, type, read(field, instance));
                }

                @Override
                public void set(Variable variable) {
                    // A null or null-valued Variable is ignored, so a boxed scalar field cannot be
                    // cleared to null from the inspector.
                    if (variable != null && !variable.isNull()) {
                        write(owner, field, instance, fromVariable(type, variable), listener);
                    }
                }
            }, name, scalar);
        }

        if (type.isEnum()) {
            // The enum's initial value is read only once, here; later changes go through set, and
            // refresh asks the listener to rebuild the inspector.
            return EntryUtils.createEnum(name, type, read(field, instance), new EntryUtils.EnumListener() {
                @Override
                public void set(Object value) {
                    write(owner, field, instance, value, listener);
                }

                @Override
                public void refresh() {
                    if (listener != null) {
                        listener.refreshInspector();
                    }
                }
            });
        }

        // The ClassInterface gets the field and the instance and handles the value itself. This
        // callback only forwards the change notification to the listener.
        final ClassInterface classInterface = findInterface(type, userPointer);
        if (classInterface != null) {
            return classInterface.getInspector(context, field, instance, name, new GetSetterListener() {
                @Override
                public void onSet(Object value) {
                    if (listener != null) {
                        listener.onValueChanged(field, value, owner);
                    }
                }
            }, userPointer);
        }

        // A null displayable field gets a new instance from its no-arg constructor and is stored
        // first, so edits made in the card land on the field's object. Without such a constructor
        // the field gets no entry.
        if (isDisplayable(type)) {
            Object value = read(field, instance);
            if (value == null) {
                value = newInstance(type);
                if (value == null) {
                    return null;
                }
                write(owner, field, instance, value, listener);
            }
            // The card recurses with the same listener, so a change to a nested field is reported
            // with the nested field and the nested class as owner.
            return new InsEntry(card(name, type, value, context, listener, userPointer));
        }

        if (type.isArray()) {
            return arrayEntry(owner, field, instance, context, listener, userPointer);
        }

        if (List.class.isAssignableFrom(type)) {
            return listEntry(owner, field, instance, context, listener, userPointer);
        }
        return null;
    }

    private static InsComponent card(String name, Class type, Object value, Context context, Listener listener, UserPointer userPointer) {
        // Values that implement InspectorMemory supply their own InspectorEditor; any other value
        // gets a new InspectorEditor(false) each time the card is built.
        InspectorEditor editor = value instanceof InspectorMemory ? ((InspectorMemory) value).getInspectorEditor() : new InspectorEditor(false);
        InsComponent component = new InsComponent(name, true, editor);
        component.entries.addAll(getInspector(type, value, context, listener, userPointer));
        return component;
    }

    /**
     * getDeclaredConstructor also finds private no-arg constructors. A missing constructor, an
     * abstract type or a throwing constructor all end in null after the stack trace.
     */
    private static Object newInstance(Class type) {
        try {
            java.lang.reflect.Constructor constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Known types are created by their ClassInterface, and everything else by its no-arg
     * constructor.
     */
    private static Object newElement(Class elementType, ClassInterface classInterface, UserPointer userPointer) {
        if (classInterface != null) {
            return classInterface.newInstance(userPointer);
        }
        return newInstance(elementType);
    }

    private static InsEntry arrayEntry(final Class owner, final Field field, final Object instance, final Context context, final Listener listener, final UserPointer userPointer) {
        final Class elementType = field.getType().getComponentType();
        final ClassInterface classInterface = findInterface(elementType, userPointer);
        // Primitive arrays are skipped because array() casts to Object[]. Arrays of other types
        // are listed only when a ClassInterface matches the element type or the element type is
        // displayable.
        if (elementType.isPrimitive() || (classInterface == null && !isDisplayable(elementType))) {
            return null;
        }
        final String name = field.getName();
        return new InsEntry(new ListListener() {
            // The field is read again on each call. A null or non-Object[] value is treated as an
            // empty array but is not written back until an item is added.
            private Object[] array() {
                Object value = read(field, instance);
                return value instanceof Object[] ? (Object[]) value : (Object[]) Array.newInstance(elementType, 0);
            }

            @Override
            public int itemCount() {
                return array().length;
            }

            @Override
            public InsEntry inflateIndex(int index) {
                final Object[] data = array();
                String elementName = name + " " + index;
                if (classInterface != null) {
                    // The interface edits the slot data[index] itself. The notification reports
                    // the whole array as the field's new value.
                    return classInterface.getInspectorForArray(context, data, index, instance, elementName, new GetSetterListener() {
                        @Override
                        public void onSet(Object value) {
                            if (listener != null) {
                                listener.onValueChanged(field, data, owner);
                            }
                        }
                    }, userPointer);
                }
                // A null slot is filled in place inside the live array, without write and without
                // a listener call. If creation fails, the card is built from null and has no rows.
                if (data[index] == null) {
                    data[index] = newInstance(elementType);
                }
                return new InsEntry(card(elementName, elementType, data[index], context, listener, userPointer));
            }

            // Arrays cannot grow, so adding means copying into a new array one longer and writing
            // that back. Example: length 2 becomes length 3, with old[0] and old[1] copied and
            // grown[2] set to a new element.
            @Override
            public void notifyItemAdded() {
                Object[] old = array();
                Object[] grown = (Object[]) Array.newInstance(elementType, old.length + 1);
                System.arraycopy(old, 0, grown, 0, old.length);
                grown[old.length] = newElement(elementType, classInterface, userPointer);
                write(owner, field, instance, grown, listener);
            }

            // An out-of-range index is ignored. Example: deleting index 1 from length 3 copies
            // old[0] to shrunk[0] and then old[2] to shrunk[1].
            @Override
            public void notifyItemDeleted(int index) {
                Object[] old = array();
                if (index < 0 || index >= old.length) {
                    return;
                }
                Object[] shrunk = (Object[]) Array.newInstance(elementType, old.length - 1);
                System.arraycopy(old, 0, shrunk, 0, index);
                System.arraycopy(old, index + 1, shrunk, index, old.length - index - 1);
                write(owner, field, instance, shrunk, listener);
            }

            @Override
            public void refresh() {
                if (listener != null) {
                    listener.refreshInspector();
                }
            }
        }, name);
    }

    /**
     * Only a single type argument that is a plain class resolves. A raw List, a type variable, a
     * wildcard or a nested generic such as List<List<X>> gives null.
     */
    private static Class listElementType(Field field) {
        Type generic = field.getGenericType();
        if (generic instanceof ParameterizedType) {
            Type[] arguments = ((ParameterizedType) generic).getActualTypeArguments();
            if (arguments.length == 1 && arguments[0] instanceof Class) {
                return (Class) arguments[0];
            }
        }
        return null;
    }

    private static InsEntry listEntry(final Class owner, final Field field, final Object instance, final Context context, final Listener listener, final UserPointer userPointer) {
        final Class elementType = listElementType(field);
        final ClassInterface classInterface = findInterface(elementType, userPointer);
        // findInterface is called before the null check, which is why it accepts null.
        if (elementType == null || (classInterface == null && !isDisplayable(elementType))) {
            return null;
        }
        final String name = field.getName();
        return new InsEntry(new ListListener() {
            @SuppressWarnings("unchecked")
            private List<Object> list() {
                Object value = read(field, instance);
                if (value == null) {
                    value = new ArrayList<>();
                    write(owner, field, instance, value, listener);
                }
                return (List<Object>) value;
            }

            @Override
            public int itemCount() {
                return list().size();
            }

            @Override
            public InsEntry inflateIndex(int index) {
                final List<Object> data = list();
                String elementName = name + " " + index;
                if (classInterface != null) {
                    // The ClassInterface receives the live list wrapped in a GhostList. The
                    // notification reports the whole list as the field's value.
                    return classInterface.getInspectorForList(context, new GhostList(data), index, instance, elementName, new GetSetterListener() {
                        @Override
                        public void onSet(Object value) {
                            if (listener != null) {
                                listener.onValueChanged(field, data, owner);
                            }
                        }
                    }, userPointer);
                }
                // A null element is replaced in the live list before its card is built, and the
                // listener is not told.
                if (data.get(index) == null) {
                    data.set(index, newInstance(elementType));
                }
                return new InsEntry(card(elementName, elementType, data.get(index), context, listener, userPointer));
            }

            // The list is changed in place and the field is not reassigned, so the listener is
            // called directly instead of through write.
            @Override
            public void notifyItemAdded() {
                List<Object> data = list();
                data.add(newElement(elementType, classInterface, userPointer));
                if (listener != null) {
                    listener.onValueChanged(field, data, owner);
                }
            }

            @Override
            public void notifyItemDeleted(int index) {
                List<Object> data = list();
                if (index >= 0 && index < data.size()) {
                    data.remove(index);
                    if (listener != null) {
                        listener.onValueChanged(field, data, owner);
                    }
                }
            }

            @Override
            public void refresh() {
                if (listener != null) {
                    listener.refreshInspector();
                }
            }
        }, name);
    }

    ///Scalars///

    private static InsEntry.Type scalarType(Class type) {
        // byte and Byte share the int entry type; the narrowing back to byte happens in
        // fromVariable.
        if (type == float.class || type == Float.class) return InsEntry.Type.SLFloat;
        if (type == int.class || type == Integer.class || type == byte.class || type == Byte.class) return InsEntry.Type.SLInt;
        if (type == boolean.class || type == Boolean.class) return InsEntry.Type.SLBoolean;
        if (type == String.class) return InsEntry.Type.SLString;
        if (type == double.class || type == Double.class) return InsEntry.Type.SLDouble;
        if (type == long.class || type == Long.class) return InsEntry.Type.SLLong;
        if (type == short.class || type == Short.class) return InsEntry.Type.SLShort;
        if (type == char.class || type == Character.class) return InsEntry.Type.SLChar;
        return null;
    }

    /**
     * A null value becomes a Variable holding a null String, which restore reads as isNull. Byte,
     * Short and Character are widened to int; for example, the char 'A' is saved as 65.
     */
    private static Variable toVariable(String name, Class type, Object value) {
        if (value == null) {
            return new Variable(name, (String) null);
        }
        if (value instanceof Float) return new Variable(name, (float) (Float) value);
        if (value instanceof Integer) return new Variable(name, (int) (Integer) value);
        if (value instanceof Byte) return new Variable(name, (int) (Byte) value);
        if (value instanceof Short) return new Variable(name, (int) (Short) value);
        if (value instanceof Boolean) return new Variable(name, (boolean) (Boolean) value);
        if (value instanceof Double) return new Variable(name, (double) (Double) value);
        if (value instanceof Long) return new Variable(name, (long) (Long) value);
        if (value instanceof Character) {
            // The char field shows its code, as the inspector's char entry reads and writes it.
            return new Variable(name, (int) (Character) value);
        }
        return new Variable(name, value.toString());
    }

    /**
     * The value of a scalar field of the given type that the Variable holds.
     */
    private static Object fromVariable(Class type, Variable variable) {
        // The Variable field read depends on the target type, not on variable.type. Narrowing
        // wraps around: an int_value of 300 becomes the byte 44, and 70000 becomes the short 4464.
        if (type == float.class || type == Float.class) return variable.float_value;
        if (type == int.class || type == Integer.class) return variable.int_value;
        if (type == byte.class || type == Byte.class) return (byte) variable.int_value;
        if (type == short.class || type == Short.class) return (short) variable.int_value;
        if (type == boolean.class || type == Boolean.class) {
            // A boolean can also come from a String Variable. "TRUE" and "true" give true, and any
            // other text gives false.
            return variable.type == Variable.Type.String ? "true".equalsIgnoreCase(variable.str_value) : variable.booolean_value;
        }
        if (type == double.class || type == Double.class) return variable.double_value;
        if (type == long.class || type == Long.class) return variable.long_value;
        if (type == char.class || type == Character.class) {
            return (char) variable.int_value;
        }
        // Only String fields reach this line, since scalarType admits no other type.
        return variable.str_value;
    }

    ///Save and restore///

    /**
     * One Variable per field: scalars and enums by value (an enum by its name), known types
     * through their ClassInterface's save, @InternalDisplayableClass objects as a list of their
     * own fields' Variables.
     */
    public static List<Variable> storeVariables(Class cls, Object instance) {
        // The pointer here has no listener, so saving never triggers change notifications.
        return storeVariables(cls, instance, new UserPointer(instance, null));
    }

    private static List<Variable> storeVariables(Class cls, Object instance, UserPointer userPointer) {
        List<Variable> variables = new ArrayList<>();
        if (cls == null || instance == null) {
            return variables;
        }
        for (Field field : getFields(cls)) {
            // The List element type is passed along so that generic Lists can be saved element by
            // element.
            Variable variable = storeValue(field.getName(), field.getType(), listElementType(field), read(field, instance), userPointer);
            if (variable != null) {
                variables.add(variable);
            }
        }
        return variables;
    }

    /**
     * elementType is the element class when type is a List (null otherwise).
     */
    private static Variable storeValue(String name, Class type, Class elementType, Object value, UserPointer userPointer) {
        // Arrays of any element type, primitive ones included, are saved here, unlike in the
        // inspector. Lists are saved only when their element type resolved. A null collection
        // produces no Variable, so restoring leaves that field as it is.
        if (type.isArray() || (elementType != null && List.class.isAssignableFrom(type))) {
            if (value == null) {
                return null;
            }
            Class element = type.isArray() ? type.getComponentType() : elementType;
            List<Variable> elements = new ArrayList<>();
            int count = type.isArray() ? Array.getLength(value) : ((List) value).size();
            for (int i = 0; i < count; i++) {
                Object item = type.isArray() ? Array.get(value, i) : ((List) value).get(i);
                // Elements are named by index. Null or unsavable items become null Variables so
                // that positions hold; for example, [a, null, b] saves as "0", "1" and "2", with
                // "1" null.
                Variable saved = item == null ? null : storeValue(String.valueOf(i), element, null, item, userPointer);
                elements.add(saved != null ? saved : new Variable(String.valueOf(i), (String) null));
            }
            return new Variable(name, elements);
        }
        if (scalarType(type) != null) {
            Variable variable = toVariable(name, type, value);
            variable.name = name;
            return variable;
        }
        if (type.isEnum()) {
            // Enums are saved by constant name, and a null enum is saved as a null String.
            return new Variable(name, value == null ? null : ((Enum) value).name());
        }
        ClassInterface classInterface = findInterface(type, userPointer);
        if (classInterface != null) {
            // Types whose interface is not restorable are left out of the save completely.
            return classInterface.isRestorable() ? classInterface.save(name, value, userPointer) : null;
        }
        if (isDisplayable(type)) {
            // A nested object becomes a list Variable of its own fields' Variables, saved
            // recursively with the same pointer.
            return value == null ? null : new Variable(name, storeVariables(type, value, userPointer));
        }
        return null;
    }

    /**
     * Writes back what storeVariables saved, matching Variables to fields by name; Variables
     * with no field of that name, and fields with no Variable, are left alone.
     */
    public static void restoreVariables(List<Variable> variables, Class cls, Object instance) {
        // As with saving, the pointer has no listener, so restoring notifies nothing.
        restoreVariables(variables, cls, instance, new UserPointer(instance, null));
    }

    private static void restoreVariables(List<Variable> variables, Class cls, Object instance, UserPointer userPointer) {
        if (variables == null || cls == null || instance == null) {
            return;
        }
        for (Field field : getFields(cls)) {
            // The first Variable with a matching name wins if names repeat.
            Variable variable = find(variables, field.getName());
            // && binds tighter than ||. A field is skipped when there is no Variable for it, or
            // when it is final and is neither displayable nor a resolvable List. Final displayable
            // objects and Lists can still be filled in place, but final arrays cannot.
            if (variable == null || Modifier.isFinal(field.getModifiers()) && !isDisplayable(field.getType())
                    && !(List.class.isAssignableFrom(field.getType()) && listElementType(field) != null)) {
                continue;
            }
            try {
                // A failure in one field is logged and skipped so that the remaining fields still
                // restore.
                restoreField(field, instance, variable, userPointer);
            } catch (IllegalAccessException | RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * One list or array element as storeVariables saved it; null when it cannot be rebuilt.
     */
    private static Object restoreValue(Class type, Variable variable, UserPointer userPointer) {
        // A null element comes back as null, which leaves the default value in a primitive array
        // slot.
        if (variable == null || variable.isNull()) {
            return null;
        }
        if (scalarType(type) != null) {
            return fromVariable(type, variable);
        }
        if (type.isEnum()) {
            // A saved name with no matching constant gives null.
            for (Object constant : type.getEnumConstants()) {
                if (((Enum) constant).name().equals(variable.str_value)) {
                    return constant;
                }
            }
            return null;
        }
        ClassInterface classInterface = findInterface(type, userPointer);
        if (classInterface != null) {
            return classInterface.isRestorable() ? classInterface.restore(variable, userPointer) : null;
        }
        // A nested object is rebuilt from its no-arg constructor. If construction fails,
        // restoreVariables returns at once and the result is null.
        if (isDisplayable(type) && variable.list_value != null) {
            Object value = newInstance(type);
            restoreVariables(variable.list_value, type, value, userPointer);
            return value;
        }
        return null;
    }

    private static Variable find(List<Variable> variables, String name) {
        for (Variable variable : variables) {
            // Matching is exact and case-sensitive, so a renamed field loses its saved value.
            if (variable != null && name.equals(variable.name)) {
                return variable;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static void restoreField(Field field, Object instance, Variable variable, UserPointer userPointer) throws IllegalAccessException {
        Class type = field.getType();
        // The element type is the array's component type or the List's generic argument. A raw
        // List gives null and falls through to the later branches.
        Class elementType = type.isArray() ? type.getComponentType() : List.class.isAssignableFrom(type) ? listElementType(field) : null;
        // The collection path runs only when the Variable really holds a list. A mismatched
        // Variable, such as one saved before the field became an array, falls through to the
        // checks below.
        if (elementType != null && variable.type == Variable.Type.List && variable.list_value != null) {
            List<Variable> elements = variable.list_value;
            if (type.isArray()) {
                // A new array sized to the saved count replaces the old one. Example: a field
                // holding 5 elements and a save of 3 ends with length 3.
                Object array = Array.newInstance(elementType, elements.size());
                for (int i = 0; i < elements.size(); i++) {
                    Object item = restoreValue(elementType, elements.get(i), userPointer);
                    // Array.set with null on a primitive array throws IllegalArgumentException.
                    // The null is skipped so the slot keeps 0 or false.
                    if (item != null || !elementType.isPrimitive()) {
                        Array.set(array, i, item);
                    }
                }
                field.set(instance, array);
            } else {
                // The existing list object is reused and cleared rather than replaced, which is
                // what lets final List fields restore.
                List<Object> list = (List<Object>) field.get(instance);
                if (list == null) {
                    list = new ArrayList<>();
                    field.set(instance, list);
                }
                list.clear();
                for (Variable element : elements) {
                    list.add(restoreValue(elementType, element, userPointer));
                }
            }
            return;
        }
        if (scalarType(type) != null) {
            // Null cannot go into a primitive field, so a null Variable leaves a primitive field
            // unchanged and clears only a boxed one.
            if (variable.isNull()) {
                if (!type.isPrimitive()) {
                    field.set(instance, null);
                }
            } else {
                field.set(instance, fromVariable(type, variable));
            }
            return;
        }
        if (type.isEnum()) {
            // A missing or unknown name leaves the enum field unchanged.
            if (variable.str_value != null) {
                for (Object constant : type.getEnumConstants()) {
                    if (((Enum) constant).name().equals(variable.str_value)) {
                        field.set(instance, constant);
                    }
                }
            }
            return;
        }
        ClassInterface classInterface = findInterface(type, userPointer);
        if (classInterface != null) {
            if (classInterface.isRestorable()) {
                // The interface's result is assigned even when it is null.
                field.set(instance, classInterface.restore(variable, userPointer));
            }
            return;
        }
        // The existing nested object is filled in place, or a new one is made first. If
        // construction fails, the field is set to null and restoreVariables returns without doing
        // anything.
        if (isDisplayable(type) && variable.list_value != null) {
            Object value = field.get(instance);
            if (value == null) {
                value = newInstance(type);
                field.set(instance, value);
            }
            restoreVariables(variable.list_value, type, value, userPointer);
        }
    }
}
