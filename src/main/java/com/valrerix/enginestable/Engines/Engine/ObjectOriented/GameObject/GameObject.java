/*
 * Models one node of a scene tree, holding a transform, listed and ghost components, physics
 * settings, identities, a tag and child objects. spawnTransforms and unspawnTransforms hand the
 * subtree to the engine's transform updater and mark it spawned. The component list reads that
 * flag to decide whether a component joins the parallel update. addChild and setParent move nodes
 * between parents and the loaded world's root list, then re-spawn moved subtrees at their new
 * depth. Destroy frees a subtree at once but defers removing it from its container to the world.
 * clone, serialize and deserialize copy or persist a whole subtree, leaving ghost components out.
 */
package com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Modes.ViewMode;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Activities.Editor.Panels.Objects.Objects;
import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.ComponentUtils.TagReference;
import com.valrerix.enginestable.Engines.Engine.TagSystem.Tag;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.JavaComponent.JavaComponent;
import com.valrerix.enginestable.Engines.Engine.Engine;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.ComponentChangeListener;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Dictionary.ComponentDictionary;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.ObjectComponents;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Physics.ObjectPhysics;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Transform.Transform;
import com.valrerix.enginestable.Engines.Engine.World.World;
import com.valrerix.enginestable.Engines.Engine.World.WorldController;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A node of the world: a Transform, its components, its physics and its children. Root objects
 * live in World.objects; children hang below their parent. The engine walks the trees every frame
 * (Engine.preUpdateWorld/updateWorld/posUpdateWorld) through getComponentsEngine().
 */
public class GameObject {

    /**
     * Never null after construction; the constructors also point its gameObject back at this
     * object.
     */
    public Transform transform;
    /**
     * Null for a root object, which is then listed in the world's root list instead.
     */
    public GameObject parent;
    /**
     * The root of the tree this object is in; refreshed by the engine every frame.
     */
    public GameObject masterParent;
    /**
     * An object that stands in for this one in physics queries (a collider part hit in place of
     * its owner).
     */
    public GameObject attachedTo;
    /**
     * Carried over by clone and written by serialize.
     */
    public boolean dontDestroyOnLoad = false;
    public InspectorEditor optionsEditor = new InspectorEditor();
    public PanelLink panelLink = new PanelLink();

    /**
     * Synchronized list, but the loops below walk it by index and skip null entries rather than
     * holding its lock.
     */
    private final List<GameObject> children = Collections.synchronizedList(new ArrayList<GameObject>());
    /**
     * Final and bound to this owner, so a component moved here is re-parented by ObjectComponents
     * itself.
     */
    private final ObjectComponents components = new ObjectComponents(this);
    /**
     * May be null after deserialize; getObjectPhysics recreates it on demand.
     */
    private ObjectPhysics objectPhysics = new ObjectPhysics();
    private GUID guid = new GUID();
    private TagReference tag = new TagReference();
    private transient Tag listedTag;
    /**
     * Null when there are no V1 components, so serialize writes no deprecatedComponents key.
     */
    private List<com.valrerix.enginestable.Engines.Engine.ComponentsV1.Component> deprecatedComponents;
    /**
     * Listeners are notified from an array copy, so a listener may add or remove listeners during
     * its callback.
     */
    private final List<ComponentChangeListener> componentChangeListeners = Collections.synchronizedList(new ArrayList<>());

    private boolean enabled = true;
    private boolean visible = true;
    private boolean selectable = true;
    private boolean editor = false;
    /**
     * Once true it never returns to false; update, spawnTransforms, Destroy and turnGarbage all
     * return early on it.
     */
    private boolean garbage = false;
    /**
     * Set by spawnTransforms and cleared by unspawnTransforms; ObjectComponents reads it when a
     * component is attached.
     */
    private boolean spawned = false;

    /**
     * Cached scripting wrapper, created lazily by toJAVARuntime or set by setRuntime.
     */
    private JAVARuntime.SpatialObject run;

    public GameObject() {
        this(new Transform());
    }

    public GameObject(String name) {
        this(new Transform(name));
    }

    public GameObject(Transform transform) {
        // A null transform is replaced by a default one, so transform is never null afterwards.
        this.transform = transform != null ? transform : new Transform();
        this.transform.gameObject = this;
        // Each new object starts as its own root; addChild, spawnTransforms and deserialize
        // overwrite this.
        this.masterParent = this;
    }

    public GameObject(Transform transform, Component... components) {
        this(transform);
        if (components != null) {
            // Goes through addComponent, but no change listener can be registered yet inside the
            // constructor.
            for (Component c : components) addComponent(c);
        }
    }

    //ENGINE
    public ObjectComponents getComponentsEngine() {
        return components;
    }

    /**
     * Called once per frame by the engine before the component update, active or not.
     */
    public void update() {
        // Garbage objects are skipped before any link repair or tag listing.
        if (garbage) return;
        transform.gameObject = this;
        // Re-points each child's parent field at this object every frame, repairing links that
        // were set only by list edits.
        for (int i = 0; i < children.size(); i++) {
            GameObject child = children.get(i);
            if (child != null) child.parent = this;
        }
        // The object is listed in its tag, where the AI's field of view looks for its targets.
        Tag t = getTag().getTag();
        // The tag is compared by identity, so this runs only when the tag changed: moving from tag
        // A to B removes the object from A, adds it to B, and remembers B.
        if (t != listedTag) {
            if (listedTag != null) listedTag.removeObject(this);
            if (t != null) t.addObject(this);
            listedTag = t;
        }
    }

    /**
     * Hands this transform and those below it to the engine's transform updater, each at its depth
     * in the tree. ghost marks editor objects (gizmos, editor cameras) that are outside the world.
     */
    public void spawnTransforms(int depth, boolean ghost) {
        if (garbage) return;
        // The editor flag is only ever set to true in this class, so a ghost-spawned object keeps
        // it afterwards.
        if (ghost) editor = true;
        transform.gameObject = this;
        transform.depth = depth;
        transform.isGhost = ghost;
        // A new parent (or none) changes the global matrix though neither the object nor the
        // parent moved: forget the last snapshot so the next frame rebuilds it, STATIC too.
        transform.getMatrixPack().lastCalculatedPos.set(-99999f);
        transform.invalidateMatrix();
        // Marked spawned before components.spawn and before the children, so components attached
        // from here on are registered for the parallel update.
        spawned = true;
        Engine.transformUpdater.append(transform);
        components.spawn();
        for (int i = 0; i < children.size(); i++) {
            GameObject child = children.get(i);
            if (child != null) {
                child.parent = this;
                // Children share this tree's root and are spawned one level deeper with the same
                // ghost flag, e.g. root depth 0, child 1, grandchild 2.
                child.masterParent = masterParent;
                child.spawnTransforms(depth + 1, ghost);
            }
        }
    }

    public void unspawnTransforms() {
        // Recursive, so the whole subtree is marked unspawned and removed from the transform
        // updater.
        spawned = false;
        if (transform != null) Engine.transformUpdater.remove(transform);
        for (int i = 0; i < children.size(); i++) {
            GameObject child = children.get(i);
            if (child != null) child.unspawnTransforms();
        }
    }

    public boolean isSpawned() {
        return spawned;
    }

    //HIERARCHY
    public List<GameObject> getChildren() {
        return children;
    }

    /**
     * An out-of-range index yields null instead of an exception.
     */
    public GameObject childAt(int index) {
        try {
            return children.get(index);
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
    }

    public int childrenCount() {
        return children.size();
    }

    public GameObject getParent() {
        return parent;
    }

    /**
     * Moves the child below this object. A spawned tree re-spawns the child at its new depth.
     */
    public void addChild(GameObject child) {
        if (child == null || child == this) return;
        // Refuses to adopt an ancestor: with A above B above C, C.addChild(A) finds A among C's
        // parents and returns without change.
        for (GameObject p = parent; p != null; p = p.parent) {
            if (p == child) return;
        }
        // The child leaves its old parent's list, or, when it had no parent, the loaded world's
        // root list.
        if (child.parent != null && child.parent != this) {
            child.parent.children.remove(child);
        } else if (child.parent == null && WorldController.loadedWorld != null) {
            WorldController.loadedWorld.objects.remove(child);
        }
        // Only added when not already present, so re-adding an existing child does not duplicate
        // it.
        if (!children.contains(child)) ObjectUtils.addToChild(this, child);
        child.parent = this;
        // Falls back to this object when masterParent is null.
        child.masterParent = masterParent != null ? masterParent : this;
        // Only a spawned parent re-spawns the child, at its own depth plus one and with its own
        // ghost flag.
        if (spawned) {
            child.unspawnTransforms();
            child.spawnTransforms(transform.depth + 1, transform.isGhost);
        }
    }

    /**
     * A null parent moves the object to the root of the loaded world.
     */
    public void setParent(GameObject newParent) {
        // Parenting to itself is ignored; other cycles are refused inside addChild.
        if (newParent == this) return;
        GameObject oldParent = parent;
        if (newParent != null) {
            newParent.addChild(this);
        } else {
            // Moving to root: leave the old parent, become its own root and join the loaded
            // world's root list once.
            if (parent != null) parent.children.remove(this);
            parent = null;
            masterParent = this;
            if (WorldController.loadedWorld != null && !WorldController.loadedWorld.objects.contains(this)) {
                WorldController.loadedWorld.objects.add(this);
            }
            if (spawned) {
                unspawnTransforms();
                // A root object sits at depth 0, so the subtree is re-spawned from there.
                spawnTransforms(0, transform.isGhost);
            }
        }
        // The objects panel is told the old and new parent, either of which may be null.
        Objects.swapObject(this, oldParent, newParent);
    }

    //COMPONENTS
    public void addComponent(Component component) {
        if (component == null) return;
        components.add(component);
        // Listeners are told after the component list has taken the component.
        for (ComponentChangeListener listener : componentChangeListeners.toArray(new ComponentChangeListener[0])) {
            listener.onAdded(component);
        }
    }

    public void removeComponent(Component component) {
        if (component == null) return;
        // Listeners are told only when the component was actually in the listed components.
        if (components.remove(component)) {
            for (ComponentChangeListener listener : componentChangeListeners.toArray(new ComponentChangeListener[0])) {
                listener.onRemoved(component);
            }
        }
    }

    /**
     * Ghost components run like the others but are not listed, saved or cloned.
     */
    public void addGhostComponent(Component component) {
        // Ghost changes do not notify component change listeners.
        if (component != null) components.addGhost(component);
    }

    public void removeGhostComponent(Component component) {
        if (component != null) components.removeGhost(component);
    }

    public int componentCount() {
        return components.count();
    }

    public Component componentAt(int index) {
        return components.get(index);
    }

    public int indexOfComponent(Component component) {
        return components.indexOf(component);
    }

    /**
     * Walks only listed components, never ghosts, and returns the first of that type.
     */
    public Component findComponent(Component.Type type) {
        for (int i = 0; i < components.count(); i++) {
            Component c = components.get(i);
            if (c != null && c.getType() == type) return c;
        }
        return null;
    }

    public List<Component> findComponents(Component.Type type) {
        List<Component> list = new ArrayList<>();
        for (int i = 0; i < components.count(); i++) {
            Component c = components.get(i);
            if (c != null && c.getType() == type) list.add(c);
        }
        return list;
    }

    /**
     * Matches the component's title or serialized name, or for scripts the script class name,
     * ignoring case.
     */
    public List<Component> findComponents(String name) {
        List<Component> list = new ArrayList<>();
        if (name == null) return list;
        for (int i = 0; i < components.count(); i++) {
            Component c = components.get(i);
            if (c == null) continue;
            if (name.equalsIgnoreCase(c.getTittle()) || name.equalsIgnoreCase(c.getSerializedName())) {
                list.add(c);
            } else if (c.getType() == Component.Type.JavaComponent) {
                JAVARuntime.Component r = ((JavaComponent) c).getRuntimeComponent();
                if (r != null && (name.equalsIgnoreCase(r.getClass().getSimpleName()) || name.equals(r.getClass().getName()))) {
                    list.add(c);
                }
            }
        }
        return list;
    }

    /**
     * The scripting-side components that are instances of the given class.
     */
    public List<JAVARuntime.Component> findComponents(Class type) {
        List<JAVARuntime.Component> list = new ArrayList<>();
        if (type == null) return list;
        for (int i = 0; i < components.count(); i++) {
            Component c = components.get(i);
            if (c == null) continue;
            // Scripts are matched by their runtime instance; other components are matched by their
            // scripting wrapper.
            JAVARuntime.Component r = c.getType() == Component.Type.JavaComponent ? ((JavaComponent) c).getRuntimeComponent() : c.toJAVARuntime();
            if (r != null && type.isInstance(r)) list.add(r);
        }
        return list;
    }

    /**
     * Looks at this object first, then up through its parents.
     */
    public Component findComponentInParent(Component.Type type) {
        GameObject obj = this;
        // The object itself is checked first, so a component here hides one of the same type on a
        // parent.
        while (obj != null) {
            Component c = obj.findComponent(type);
            if (c != null) return c;
            obj = obj.parent;
        }
        return null;
    }

    public Component findComponentWithSGUID(OHString guid) {
        for (int i = 0; i < components.count(); i++) {
            Component c = components.get(i);
            // Compares each component's unique GUID, not the object's.
            if (c != null && c.compareUniqueGUID(guid)) return c;
        }
        return null;
    }

    public void addComponentChangeListener(ComponentChangeListener listener) {
        // A listener registered twice is kept once.
        if (listener != null && !componentChangeListeners.contains(listener)) componentChangeListeners.add(listener);
    }

    public void removeComponentChangeListener(ComponentChangeListener listener) {
        componentChangeListeners.remove(listener);
    }

    /**
     * Sends a message to every script on this object: each public method with that name taking
     * the value (or nothing) is invoked.
     */
    public void callFunction(String name, Object value) {
        if (name == null) return;
        for (int i = 0; i < components.count(); i++) {
            Component c = components.get(i);
            if (c == null || c.getType() != Component.Type.JavaComponent) continue;
            JAVARuntime.Component target = ((JavaComponent) c).getRuntimeComponent();
            if (target == null) continue;
            // getMethods includes inherited public methods, and every overload with the name is
            // tried: with hit() and hit(float) and value 2f, both are invoked.
            for (Method m : target.getClass().getMethods()) {
                if (!m.getName().equals(name)) continue;
                Class<?>[] p = m.getParameterTypes();
                try {
                    if (p.length == 0) {
                        m.invoke(target);
                    } else if (p.length == 1 && accepts(p[0], value)) {
                        m.invoke(target, value);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static boolean accepts(Class<?> type, Object value) {
        // Null can only go to a reference parameter.
        if (value == null) return !type.isPrimitive();
        // isInstance is false for primitive types, so boxed values are matched by hand below,
        // without widening: an Integer is not passed to a float parameter.
        if (type.isInstance(value)) return true;
        if (type == float.class) return value instanceof Float;
        if (type == int.class) return value instanceof Integer;
        if (type == boolean.class) return value instanceof Boolean;
        if (type == double.class) return value instanceof Double;
        if (type == long.class) return value instanceof Long;
        return false;
    }

    public List<com.valrerix.enginestable.Engines.Engine.ComponentsV1.Component> getDeprecatedComponents() {
        return deprecatedComponents;
    }

    public void setDeprecatedComponents(List<com.valrerix.enginestable.Engines.Engine.ComponentsV1.Component> deprecatedComponents) {
        this.deprecatedComponents = deprecatedComponents;
    }

    /**
     * Turns V1 components of this tree into current ones.
     */
    public void upgrade() {
        ObjectUtils.upgradeObject(this, true);
    }

    //STATE
    public Transform getTransform() {
        return transform;
    }

    public String getName() {
        return transform != null ? transform.getNameString() : null;
    }

    public ObjectPhysics getObjectPhysics() {
        // Recreates physics settings that deserialize may have left null.
        if (objectPhysics == null) objectPhysics = new ObjectPhysics();
        return objectPhysics;
    }

    public GUID getGuid() {
        // Recreated when null, which only yields a new meta ID, not the saved one.
        if (guid == null) guid = new GUID();
        return guid;
    }

    public TagReference getTag() {
        if (tag == null) tag = new TagReference();
        return tag;
    }

    public InsEntry getTagInspector(String name, Context context, TagReference.Listener listener) {
        return getTag().getInspector(name, context, listener);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setVisibleAndChildren(boolean visible) {
        // Applies the same value to the whole subtree, recursively.
        this.visible = visible;
        for (int i = 0; i < children.size(); i++) {
            GameObject child = children.get(i);
            if (child != null) child.setVisibleAndChildren(visible);
        }
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    /**
     * Editor objects (ghosts such as gizmos and editor cameras) are not part of the game world.
     */
    public boolean isEditor() {
        return editor;
    }

    public boolean isEditorSelected() {
        // Identity comparison against the inspector's current selection, with each step
        // null-guarded.
        return Core.editor != null && Core.editor.inspectorConfig != null && Core.editor.inspectorConfig.selectedGameObject == this;
    }

    public InspectorEditor getEditor() {
        // Returns the transform's editor, not the optionsEditor field of this class.
        return transform.getEditor();
    }

    public void propagateEditorViewModes(List<ViewMode> modes) {
        for (int i = 0; i < components.count(); i++) {
            Component c = components.get(i);
            if (c != null) c.propagateEditorViewModes(modes);
        }
    }

    //DESTRUCTION
    public boolean isGarbage() {
        return garbage;
    }

    /**
     * Frees the object at once (components detached, tree below it freed); it leaves its parent
     * (or the world's root list) at the start of the next frame, so lists the engine is walking
     * do not change under it.
     */
    public void Destroy() {
        if (garbage) return;
        // Captured first because turnGarbage sets parent to null.
        GameObject oldParent = parent;
        turnGarbage();
        World world = WorldController.loadedWorld;
        if (world != null) {
            // With a loaded world, removal is left to the world, which takes both the object and
            // the parent it had.
            world.removeLater(this, oldParent);
        } else if (oldParent != null) {
            // Without a loaded world, only a parented object is removed here, immediately.
            oldParent.children.remove(this);
        }
    }

    public void destroy() {
        Destroy();
    }

    public void turnGarbage() {
        if (garbage) return;
        // Taken out of the transform updater before being flagged, while the transform is still
        // intact.
        unspawnTransforms();
        garbage = true;
        components.detachAll();
        if (objectPhysics != null) objectPhysics.turnGarbage();
        if (listedTag != null) listedTag.removeObject(this);
        listedTag = null;
        // Children are freed from an array copy, and the list is cleared afterwards in one step.
        GameObject[] list = children.toArray(new GameObject[0]);
        for (GameObject child : list) {
            if (child != null) child.turnGarbage();
        }
        children.clear();
        // Listeners are dropped, so they get no onRemoved calls for the detached components.
        componentChangeListeners.clear();
        if (transform != null) transform.TurnGarbage();
        parent = null;
    }

    //COPY AND SAVE
    /**
     * A copy of this tree (ghost components left out): the meta ID is kept, components and
     * physics are cloned.
     */
    @Override
    public GameObject clone() {
        // The cloned transform is linked back to the clone by the constructor.
        GameObject clone = new GameObject(transform.clone());
        clone.enabled = enabled;
        clone.visible = visible;
        clone.selectable = selectable;
        clone.dontDestroyOnLoad = dontDestroyOnLoad;
        // The clone keeps the meta ID and receives new unique and instance GUIDs.
        clone.guid = getGuid().clone();
        clone.tag = getTag().clone();
        clone.objectPhysics = getObjectPhysics().clone();
        for (int i = 0; i < components.count(); i++) {
            Component c = components.get(i);
            if (c != null) {
                Component cc = c.clone();
                if (cc != null) {
                    // The enabled state is copied explicitly onto each cloned component.
                    cc.enabled = c.enabled;
                    clone.addComponent(cc);
                }
            }
        }
        for (int i = 0; i < children.size(); i++) {
            GameObject child = children.get(i);
            // Children already destroyed but not yet removed are not copied.
            if (child != null && !child.garbage) {
                GameObject cc = child.clone();
                cc.parent = clone;
                // Each cloned child's root is set to its direct clone parent; deeper copies get
                // their true root only once the engine refreshes masterParent.
                cc.masterParent = clone;
                clone.children.add(cc);
            }
        }
        return clone;
    }

    public JsonElement serialize() {
        // Uses the application's main context for components that need one to serialize.
        return serialize(Main.getContext());
    }

    public JsonElement serialize(Context context) {
        Gson gson = Core.classExporter.getBuilder();
        JsonObject o = new JsonObject();
        o.add("transform", gson.toJsonTree(transform));
        o.addProperty("enabled", enabled);
        o.addProperty("visible", visible);
        o.addProperty("selectable", selectable);
        o.addProperty("dontDestroyOnLoad", dontDestroyOnLoad);
        o.add("guid", gson.toJsonTree(getGuid()));
        o.add("tag", gson.toJsonTree(getTag()));
        // Physics is written by its own serializer rather than by Gson.
        o.add("objectPhysics", getObjectPhysics().serialize());

        JsonArray comps = new JsonArray();
        for (int i = 0; i < components.count(); i++) {
            Component c = components.get(i);
            if (c == null) continue;
            // A component that fails to serialize is printed and left out; the rest of the object
            // is still saved.
            try {
                JsonElement e = c.serialize(context);
                if (e != null) comps.add(e);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        o.add("components", comps);

        // The key is written only when V1 components remain, so upgraded objects stop carrying it.
        if (deprecatedComponents != null && !deprecatedComponents.isEmpty()) {
            o.add("deprecatedComponents", gson.toJsonTree(deprecatedComponents));
        }

        JsonArray childs = new JsonArray();
        for (int i = 0; i < children.size(); i++) {
            GameObject child = children.get(i);
            // Destroyed children still pending removal are not saved.
            if (child != null && !child.garbage) childs.add(child.serialize(context));
        }
        o.add("children", childs);
        return o;
    }

    public static GameObject deserialize(String json) {
        return deserialize(JsonParser.parseString(json));
    }

    /**
     * Reads what serialize wrote. A component whose class is unknown is skipped; a V1 record
     * (without serialized name) is kept in the deprecated list for upgrade().
     */
    public static GameObject deserialize(JsonElement element) {
        Gson gson = Core.classExporter.getBuilder();
        JsonObject o = element.getAsJsonObject();
        // A missing transform gives null, which the constructor replaces with a default transform.
        Transform t = o.has("transform") ? gson.fromJson(o.get("transform"), Transform.class) : null;
        GameObject obj = new GameObject(t);
        if (o.has("enabled")) obj.enabled = o.get("enabled").getAsBoolean();
        if (o.has("visible")) obj.visible = o.get("visible").getAsBoolean();
        if (o.has("selectable")) obj.selectable = o.get("selectable").getAsBoolean();
        if (o.has("dontDestroyOnLoad")) obj.dontDestroyOnLoad = o.get("dontDestroyOnLoad").getAsBoolean();
        if (o.has("guid")) {
            GUID g = gson.fromJson(o.get("guid"), GUID.class);
            if (g != null) obj.guid = g;
        }
        if (o.has("tag")) {
            TagReference tr = gson.fromJson(o.get("tag"), TagReference.class);
            if (tr != null) obj.tag = tr;
        }
        // Assigned even if the result is null; getObjectPhysics recreates it on demand.
        if (o.has("objectPhysics")) obj.objectPhysics = ObjectPhysics.deserialize(o.get("objectPhysics").toString());

        List<com.valrerix.enginestable.Engines.Engine.ComponentsV1.Component> v1 = new ArrayList<>();
        if (o.has("components")) {
            JsonArray comps = o.getAsJsonArray("components");
            for (int i = 0; i < comps.size(); i++) {
                JsonElement ce = comps.get(i);
                if (!ce.isJsonObject()) continue;
                JsonObject co = ce.getAsJsonObject();
                // The serialized-name key separates current components from V1 records.
                if (co.has(Component.SERIALIZED_NAME_KEY)) {
                    Component c = ComponentDictionary.deserialize(co.get(Component.SERIALIZED_NAME_KEY).getAsString(), co.toString());
                    // Unknown or unreadable components come back null and are dropped.
                    if (c != null) obj.addComponent(c);
                } else {
                    v1.add(gson.fromJson(co, com.valrerix.enginestable.Engines.Engine.ComponentsV1.Component.class));
                }
            }
        }
        if (o.has("deprecatedComponents")) {
            JsonArray comps = o.getAsJsonArray("deprecatedComponents");
            for (int i = 0; i < comps.size(); i++) {
                // Stored deprecated records are appended after any V1 records found inline among
                // the components.
                v1.add(gson.fromJson(comps.get(i), com.valrerix.enginestable.Engines.Engine.ComponentsV1.Component.class));
            }
        }
        // Left null when there were none, so a later serialize writes no deprecated key.
        if (!v1.isEmpty()) obj.deprecatedComponents = v1;

        if (o.has("children")) {
            JsonArray childs = o.getAsJsonArray("children");
            for (int i = 0; i < childs.size(); i++) {
                // Recursive; each child's root is set to its direct parent until the engine
                // refreshes masterParent.
                GameObject child = deserialize(childs.get(i));
                child.parent = obj;
                child.masterParent = obj;
                obj.children.add(child);
            }
        }
        return obj;
    }

    public void setRuntime(JAVARuntime.SpatialObject runtime) {
        this.run = runtime;
    }

    public JAVARuntime.SpatialObject toJAVARuntime() {
        // Created on first request and cached; setRuntime replaces it.
        if (run == null) run = new JAVARuntime.SpatialObject(this);
        return run;
    }

    @Override
    public String toString() {
        return "GameObject(" + getName() + ")";
    }
}
