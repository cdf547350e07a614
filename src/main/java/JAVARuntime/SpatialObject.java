/*
 * Gives scripts a handle on an engine GameObject and forwards naming, enabling, components,
 * hierarchy, copying and destruction to it. Every other instance method resolves the weak
 * reference through the private get(), which also treats objects that ObjectUtils marks as garbage
 * as gone. Creating, reparenting and copying are not applied at once; they are queued on the
 * loaded world's toInstantiate list as InstantiateDic entries. The static inspectorController lets
 * script fields, arrays and lists of this type be edited in the inspector and saved by object
 * GUID, using one Slot per storage kind and a shared entry builder.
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
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.JavaComponent.JavaComponent;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.ObjectUtils;
import com.valrerix.enginestable.Engines.Engine.World.Instantiates.InstantiateDic;
import com.valrerix.enginestable.Engines.Engine.World.WorldController;
import com.valrerix.enginestable.Engines.Engine.World.WorldUtils;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;
import com.valrerix.enginestable.Engines.Utils.Variable;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * A script's handle of a world object. The engine object is held weakly, so a destroyed object
 * is not kept alive by scripts; every call on a destroyed object does nothing or returns null.
 */
@ClassCategory(cat = {"Object"})
public class SpatialObject {
    // Read directly by other wrappers, such as SUIRect.setAnchorObject through instance.get(),
    // which skips the garbage check that get() adds.
    @IgnoreAutoComplete
    public final WeakReference<GameObject> instance;

    @IgnoreAutoComplete
    public SpatialObject(GameObject gameObject) {
        // Unlike the name constructor, this one neither calls setRuntime nor queues anything; it
        // only wraps the object it is given.
        this.instance = new WeakReference<>(gameObject);
    }

    /**
     * A new object named name, added to the loaded world at the next frame.
     */
    @MethodArgs(args = {"name"})
    public SpatialObject(String name) {
        GameObject gameObject = new GameObject(name);
        this.instance = new WeakReference<>(gameObject);
        // The wrapper is registered on the new object before the object is queued.
        gameObject.setRuntime(this);
        // With no loaded world the object is built but not queued here.
        if (WorldController.loadedWorld != null) {
            WorldController.loadedWorld.toInstantiate.add(new InstantiateDic(gameObject, null));
        }
    }

    // Returns null both when the weak reference has been cleared and when ObjectUtils.isGarbage
    // reports the object as destroyed; every method below checks this result instead of reading
    // instance directly.
    private GameObject get() {
        GameObject g = instance.get();
        return ObjectUtils.isGarbage(g) ? null : g;
    }

    public String getName() {
        Thread.requestEngineThread();
        GameObject g = get();
        return g != null ? g.getName() : null;
    }

    @MethodArgs(args = {"name"})
    public void setName(String name) {
        Thread.requestEngineThread();
        GameObject g = get();
        // The name is written through transform.name, not through a setter on the object.
        if (g != null) g.transform.name.set(name);
    }

    public Transform getTransform() {
        Thread.requestEngineThread();
        GameObject g = get();
        return g != null ? g.transform.toJAVARuntime() : null;
    }

    public boolean isEnabled() {
        Thread.requestEngineThread();
        GameObject g = get();
        // A destroyed object reports false rather than throwing.
        return g != null && g.isEnabled();
    }

    @MethodArgs(args = {"enabled"})
    public void setEnabled(boolean enabled) {
        Thread.requestEngineThread();
        GameObject g = get();
        if (g != null) g.setEnabled(enabled);
    }

    /**
     * Adds a component: an engine component's wrapper, or a script (hosted by a new
     * JavaComponent).
     */
    @MethodArgs(args = {"component"})
    public void addComponent(Component component) {
        Thread.requestEngineThread();
        GameObject g = get();
        // A null component or a destroyed object leaves everything unchanged.
        if (g == null || component == null) return;
        com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component engine = component.getEngineComponent();
        // A null engine component marks a script component: JavaComponent.runJavaRuntimeComponent
        // builds the engine component that hosts it, given the instance and its runtime class.
        if (engine == null) engine = JavaComponent.runJavaRuntimeComponent(component, component.getClass());
        g.addComponent(engine);
        // The wrapper is told its object only after the engine component is attached.
        component.setObject(g);
    }

    @MethodArgs(args = {"component"})
    public void removeComponent(Component component) {
        Thread.requestEngineThread();
        GameObject g = get();
        // Only components whose getEngineComponent() is non-null are passed to the engine object's
        // removeComponent.
        if (g != null && component != null && component.getEngineComponent() != null) g.removeComponent(component.getEngineComponent());
    }

    /**
     * The first component of that class (a wrapper class or a script class), or null.
     */
    @MethodArgs(args = {"type"})
    public Component findComponent(Class type) {
        Thread.requestEngineThread();
        GameObject g = get();
        if (g == null) return null;
        List<Component> list = g.findComponents(type);
        // An empty result gives null; with several matches, the first in findComponents order is
        // returned.
        return list.isEmpty() ? null : list.get(0);
    }

    @MethodArgs(args = {"type"})
    public List<Component> findComponents(Class type) {
        Thread.requestEngineThread();
        GameObject g = get();
        // A destroyed object yields a new empty list, so callers can loop without a null check.
        return g != null ? g.findComponents(type) : new ArrayList<Component>();
    }

    public SpatialObject getParent() {
        Thread.requestEngineThread();
        GameObject g = get();
        return g != null && g.parent != null ? g.parent.toJAVARuntime() : null;
    }

    /**
     * Moves the object below parent (null: to the root) at the next frame, in turn with the
     * objects queued to be instantiated, so the lists the engine walks do not change under it.
     */
    @MethodArgs(args = {"parent"})
    public void setParent(SpatialObject parent) {
        Thread.requestEngineThread();
        GameObject g = get();
        // A destroyed parent resolves to null, which queues a move to the root just as a null
        // argument does; with no loaded world, or with this object destroyed, nothing is queued.
        if (g != null && WorldController.loadedWorld != null) WorldController.loadedWorld.toInstantiate.add(new InstantiateDic(g, parent != null ? parent.get() : null));
    }

    public int getChildCount() {
        Thread.requestEngineThread();
        GameObject g = get();
        // Returns 0 for a destroyed object, so a loop over childAt runs no times.
        return g != null ? g.childrenCount() : 0;
    }

    @MethodArgs(args = {"index"})
    public SpatialObject childAt(int index) {
        Thread.requestEngineThread();
        GameObject g = get();
        // A destroyed object and a null child both give null.
        GameObject child = g != null ? g.childAt(index) : null;
        return child != null ? child.toJAVARuntime() : null;
    }

    public GUID getGUID() {
        Thread.requestEngineThread();
        GameObject g = get();
        return g != null ? g.getGuid().toJAVARuntime() : null;
    }

    public ObjectPhysics getPhysics() {
        Thread.requestEngineThread();
        GameObject g = get();
        return g != null ? g.getObjectPhysics().toJAVARuntime() : null;
    }

    @MethodArgs(args = {"function", "value"})
    public void callFunction(String function, Object value) {
        Thread.requestEngineThread();
        GameObject g = get();
        if (g != null) g.callFunction(function, value);
    }

    /**
     * A copy of this object in the loaded world.
     */
    public SpatialObject instantiate() {
        Thread.requestEngineThread();
        GameObject g = get();
        if (g == null || WorldController.loadedWorld == null) return null;
        // The clone is queued under the original's parent, and its wrapper is returned at once,
        // before the queued entry is processed.
        GameObject copy = g.clone();
        WorldController.loadedWorld.toInstantiate.add(new InstantiateDic(copy, g.parent));
        return copy.toJAVARuntime();
    }

    public boolean isDestroyed() {
        // Unlike the other accessors, this does not call Thread.requestEngineThread(); it only
        // tests whether get() still resolves.
        return get() == null;
    }

    public void destroy() {
        Thread.requestEngineThread();
        GameObject g = get();
        // Nothing happens when the object is already gone.
        if (g != null) ObjectUtils.destroy(g);
    }

    /**
     * The inspector of script fields typed SpatialObject: a picker of a world object, saved by
     * the object's unique GUID.
     */
    @IgnoreAutoComplete
    public static ClassInspectorEntry inspectorController() {
        // Final so that the anonymous ClassInterface can use it.
        final Class thisClass = SpatialObject.class;
        return new ClassInspectorEntry(new ClassInterface() {
            @Override
            public boolean match(String javaClass, UserPointer userPointer) {
                // Both names go through JCompiler.correctName before the comparison, so the
                // field's declared class name and this class's name are compared in the same form.
                return JCompiler.correctName(thisClass.getName()).equals(JCompiler.correctName(javaClass));
            }

            @Override
            public String getSimpleName(UserPointer userPointer) {
                return thisClass.getSimpleName();
            }

            @Override
            public InsEntry getInspector(Context context, final Field field, final Object obj, String fieldName, final GetSetterListener listener, UserPointer userPointer) {
                return entry(fieldName, new Slot() {
                    @Override
                    public SpatialObject get() {
                        try {
                            // Reads the script field by reflection; an access failure is printed
                            // and treated as no object.
                            return (SpatialObject) field.get(obj);
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                            return null;
                        }
                    }

                    @Override
                    public void set(SpatialObject value) {
                        try {
                            field.set(obj, value);
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                        // The listener is told of the new value even when the reflective write
                        // failed.
                        if (listener != null) listener.onSet(value);
                    }
                });
            }

            @Override
            public InsEntry getInspectorForArray(Context context, final Object[] array, final int index, Object obj, String fieldName, final GetSetterListener listener, UserPointer userPointer) {
                return entry(fieldName, new Slot() {
                    @Override
                    public SpatialObject get() {
                        // Array slot: reads and writes the array element at index directly, with
                        // no bounds check of its own.
                        return (SpatialObject) array[index];
                    }

                    @Override
                    public void set(SpatialObject value) {
                        array[index] = value;
                        if (listener != null) listener.onSet(value);
                    }
                });
            }

            @Override
            public InsEntry getInspectorForList(Context context, final GhostList list, final int index, Object obj, String fieldName, final GetSetterListener listener, UserPointer userPointer) {
                return entry(fieldName, new Slot() {
                    @Override
                    public SpatialObject get() {
                        // List slot: reads and writes the GhostList entry at index.
                        return (SpatialObject) list.get(index);
                    }

                    @Override
                    public void set(SpatialObject value) {
                        list.set(index, value);
                        if (listener != null) listener.onSet(value);
                    }
                });
            }

            @Override
            public Variable save(String name, Object object, UserPointer userPointer) {
                SpatialObject s = (SpatialObject) object;
                GameObject g = s != null ? s.get() : null;
                // Saves the object's unique GUID as a string, or an empty string when the field is
                // null or the object is destroyed.
                return new Variable(name, g != null ? g.getGuid().getUniqueGUID().toString() : "", Variable.Type.GameObject);
            }

            @Override
            public Object restore(Variable variable, UserPointer userPointer) {
                // Anything other than a non-empty GameObject variable restores to null, so a saved
                // empty value comes back as no object.
                if (variable == null || variable.type != Variable.Type.GameObject || variable.str_value == null || variable.str_value.isEmpty()) return null;
                // Looks the GUID up only in the currently loaded world; an object not found there
                // restores as null.
                GameObject g = WorldUtils.findObjectWithUniqueGUID(new OHString(variable.str_value), WorldController.loadedWorld);
                return g != null ? g.toJAVARuntime() : null;
            }

            @Override
            public Object newInstance(UserPointer userPointer) {
                // No default instance, so new fields start empty.
                return null;
            }

            @Override
            public boolean isRestorable() {
                return true;
            }
        });
    }

    // Hides where the value lives (a reflected field, an array element or a list element), so one
    // entry builder serves all three.
    private interface Slot {
        SpatialObject get();

        void set(SpatialObject value);
    }

    // Builds the inspector row: the picker works with GameObjects while the slot stores
    // SpatialObject wrappers, so get and set convert in each direction.
    private static InsEntry entry(String fieldName, final Slot slot) {
        return new InsEntry(new ObjectEntryCallback() {
            @Override
            public boolean allowSelect() {
                return true;
            }

            @Override
            public String getExtraTittle() {
                return "";
            }

            @Override
            public GameObject getParent() {
                return null;
            }

            @Override
            public GameObject get() {
                SpatialObject s = slot.get();
                // A destroyed or collected object shows as no selection, because the private get()
                // returns null for it.
                return s != null ? s.get() : null;
            }

            @Override
            public void set(GameObject value) {
                // A picked object is stored as the wrapper from its toJAVARuntime; clearing the
                // picker stores null.
                slot.set(value != null ? value.toJAVARuntime() : null);
            }
        }, fieldName);
    }
}
