/*
 * Base of script components and of engine component wrappers; it links each one to its engine
 * component and to the object it sits on. A wrapper passes its engine component to the
 * constructor, which runs setEngineComponent and so fills myObject and myTransform; a script is
 * built empty and is linked later by the same method. isEnabled and setEnabled go through
 * Thread.requestEngineThread() and fall back to false or a no-op while unlinked.
 * inspectorController lets a script field, array cell or list item typed Component pick a world
 * object: Slot hides where the value lives, entry builds the shared picker, and save and restore
 * keep the component's unique GUID as a string.
 */
package JAVARuntime;

import android.content.Context;

import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.ObjectEntryCallback;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;
import com.valrerix.enginestable.Core.Components.JCompiler.GhostList;
import com.valrerix.enginestable.Core.Components.JCompiler.JCompiler;
import com.valrerix.enginestable.Engines.Engine.ClassInspector.ClassInspectorEntry;
import com.valrerix.enginestable.Engines.Engine.ClassInspector.ClassInterface;
import com.valrerix.enginestable.Engines.Engine.ClassInspector.GetSetterListener;
import com.valrerix.enginestable.Engines.Engine.ClassInspector.UserPointer;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.World.WorldController;
import com.valrerix.enginestable.Engines.Engine.World.WorldUtils;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;
import com.valrerix.enginestable.Engines.Utils.Variable;

import java.lang.reflect.Field;

/**
 * Base of every script and of the script-side wrapper of each engine component. A script
 * overrides the events (start, repeat, ...); the engine calls them through the JavaComponent
 * that hosts the script. myObject and myTransform are the object the component is on.
 */
@ClassCategory(cat = {"Components"})
public class Component {
    // Null until setObject runs with a game object; cleared again when it runs with null.
    public SpatialObject myObject;
    public Transform myTransform;

    // Set only through setEngineComponent; wrappers also keep their own typed field and override
    // getEngineComponent to return it.
    private com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component engineComponent;

    public Component() {
    }

    @IgnoreAutoComplete
    public Component(com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component engineComponent) {
        // Going through setEngineComponent means a wrapper already has myObject and myTransform
        // when its own constructor body runs.
        setEngineComponent(engineComponent);
    }

    //EVENTS
    /**
     * First frame the component runs.
     */
    public void start() {
    }

    /**
     * Every frame after start.
     */
    public void repeat() {
    }

    /**
     * Every frame before the components' repeat.
     */
    public void preRepeat() {
    }

    /**
     * Every frame, on a worker thread, in parallel with other components.
     */
    public void parallelRepeat() {
    }

    /**
     * Every frame after all repeats.
     */
    public void posRepeat() {
    }

    /**
     * Every frame while the component or its object is disabled.
     */
    public void disabledRepeat() {
    }

    /**
     * When the component leaves its object or the object is destroyed.
     */
    public void onDestroy() {
    }

    //ENGINE LINKS
    /**
     * The engine component behind this one: the wrapped component, or for a script the
     * JavaComponent hosting it.
     */
    @IgnoreAutoComplete
    public com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component getEngineComponent() {
        // The base version returns the stored field; wrappers such as BlinkLight override it to
        // return their typed field, and save calls the override.
        return engineComponent;
    }

    /**
     * Called by the hosting JavaComponent and by a wrapper when made: links it to the engine component and its object.
     */
    @IgnoreAutoComplete
    public void setEngineComponent(com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component engineComponent) {
        this.engineComponent = engineComponent;
        // A null engine component leaves myObject and myTransform as they were, because setObject
        // is skipped.
        if (engineComponent != null) setObject(engineComponent.gameObject);
    }

    /**
     * Points myObject and myTransform at the object this component is on.
     */
    @IgnoreAutoComplete
    public void setObject(GameObject gameObject) {
        // A null object clears both references, so the component reads as detached.
        if (gameObject == null) {
            myObject = null;
            myTransform = null;
        } else {
            myObject = gameObject.toJAVARuntime();
            // Both are the runtime wrappers taken from the game object and its transform.
            myTransform = gameObject.transform.toJAVARuntime();
        }
    }

    /**
     * True when the component is of the same class as the required one.
     */
    @IgnoreAutoComplete
    public boolean componentClassMatch(Component component, Component required) {
        // Uses the runtime class of required, so any instance of that class or a subclass matches.
        // For example, if required is a plain Component, any non-null component gives true, but
        // the reverse order is not symmetric; a null on either side gives false.
        return component != null && required != null && required.getClass().isInstance(component);
    }

    @IgnoreAutoComplete
    public boolean componentClassMatch(Component component, Component required, Class type) {
        // Both arguments must be instances of type; isInstance rejects null, so a null on either
        // side gives false.
        return type.isInstance(component) && type.isInstance(required);
    }

    @IgnoreAutoComplete
    public boolean isEnabled() {
        Thread.requestEngineThread();
        // An unlinked component reports disabled.
        return engineComponent != null && engineComponent.enabled;
    }

    @IgnoreAutoComplete
    public void setEnabled(boolean enabled) {
        Thread.requestEngineThread();
        // While unlinked the call does nothing and the flag is not kept for later.
        if (engineComponent != null) engineComponent.enabled = enabled;
    }

    /**
     * The inspector of script fields typed Component: a picker of a world object, whose first
     * component of the field's class is taken. Saved by the component's unique GUID.
     */
    @IgnoreAutoComplete
    public static ClassInspectorEntry inspectorController() {
        // Fixed to Component.class, so the simple name is always "Component".
        final Class thisClass = Component.class;
        return new ClassInspectorEntry(new ClassInterface() {
            @Override
            public boolean match(String javaClass, UserPointer userPointer) {
                // Both names pass through JCompiler.correctName before comparing; a field declared
                // as a subclass name does not match this entry.
                return JCompiler.correctName(thisClass.getName()).equals(JCompiler.correctName(javaClass));
            }

            @Override
            public String getSimpleName(UserPointer userPointer) {
                return thisClass.getSimpleName();
            }

            @Override
            public InsEntry getInspector(Context context, final Field field, final Object obj, String fieldName, final GetSetterListener listener, UserPointer userPointer) {
                // The declared field type is passed on; entry uses it for the title suffix and to
                // search the chosen object's components.
                return entry(fieldName, field.getType(), new Slot() {
                    @Override
                    public Component get() {
                        try {
                            // Reflective read; an IllegalAccessException is printed and the field
                            // is shown as empty.
                            return (Component) field.get(obj);
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                            return null;
                        }
                    }

                    @Override
                    public void set(Component value) {
                        try {
                            field.set(obj, value);
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                        // The listener, if any, is told of the new value after the field write.
                        if (listener != null) listener.onSet(value);
                    }
                });
            }

            @Override
            public InsEntry getInspectorForArray(Context context, final Object[] array, final int index, Object obj, String fieldName, final GetSetterListener listener, UserPointer userPointer) {
                // The array's element type plays the role of the field type, so a Component[]
                // searches with Component.
                return entry(fieldName, array.getClass().getComponentType(), new Slot() {
                    @Override
                    public Component get() {
                        // The index must lie inside the array, or the read throws
                        // ArrayIndexOutOfBoundsException.
                        return (Component) array[index];
                    }

                    @Override
                    public void set(Component value) {
                        array[index] = value;
                        if (listener != null) listener.onSet(value);
                    }
                });
            }

            @Override
            public InsEntry getInspectorForList(Context context, final GhostList list, final int index, Object obj, String fieldName, final GetSetterListener listener, UserPointer userPointer) {
                // List items always pass the base Component class, so the title suffix reads "
                // (Component)".
                return entry(fieldName, Component.class, new Slot() {
                    @Override
                    public Component get() {
                        return (Component) list.get(index);
                    }

                    @Override
                    public void set(Component value) {
                        list.set(index, value);
                        if (listener != null) listener.onSet(value);
                    }
                });
            }

            @Override
            public Variable save(String name, Object object, UserPointer userPointer) {
                // An unlinked or null component falls through to an empty string, which restore
                // turns back into null.
                Component c = (Component) object;
                if (c != null && c.getEngineComponent() != null) {
                    // Stores the engine component's unique GUID as a string, so the link survives
                    // a save and load round trip.
                    return new Variable(name, c.getEngineComponent().getUniqueGUID().toString(), Variable.Type.String);
                }
                return new Variable(name, "", Variable.Type.String);
            }

            @Override
            public Object restore(Variable variable, UserPointer userPointer) {
                // A null variable or a null or empty string returns null without a lookup.
                if (variable == null || variable.str_value == null || variable.str_value.isEmpty()) return null;
                com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component c =
                        WorldUtils.findComponentWithUniqueGUID(new OHString(variable.str_value), WorldController.loadedWorld);
                return c != null ? c.toJAVARuntime() : null;
            }

            @Override
            public Object newInstance(UserPointer userPointer) {
                // A new field starts with no component.
                return null;
            }

            @Override
            public boolean isRestorable() {
                return true;
            }
        });
    }

    // One get/set pair over a field, an array cell or a list item, so the picker in entry is
    // written once.
    private interface Slot {
        Component get();

        void set(Component value);
    }

    // Builds an object picker: get shows the object the stored component sits on, and set stores a
    // component of type taken from the chosen object.
    private static InsEntry entry(String fieldName, final Class type, final Slot slot) {
        return new InsEntry(new ObjectEntryCallback() {
            @Override
            public boolean allowSelect() {
                return true;
            }

            @Override
            public String getExtraTittle() {
                // Shows the searched type after the field name, for example " (Collider)" for a
                // Collider field.
                return " (" + type.getSimpleName() + ")";
            }

            @Override
            public GameObject getParent() {
                return null;
            }

            @Override
            public GameObject get() {
                Component c = slot.get();
                // An empty slot, or a component not linked to the engine, shows no object.
                if (c == null || c.getEngineComponent() == null) return null;
                return c.getEngineComponent().gameObject;
            }

            @Override
            public void set(GameObject value) {
                // Clearing the picker clears the slot and notifies the listener through the slot's
                // set.
                if (value == null) {
                    slot.set(null);
                    return;
                }
                // Only the first component findComponents returns is stored; when it returns none,
                // the slot keeps its old value and the listener is not called.
                for (Component c : value.findComponents(type)) {
                    slot.set(c);
                    return;
                }
            }
        }, fieldName);
    }
}
