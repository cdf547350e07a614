package com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components;

import com.valrerix.enginestable.Engines.Engine.Engine;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The components of one GameObject and the per-frame calls the engine makes on them. Listed
 * components are saved and shown in the inspector; ghost components run the same way but stay
 * hidden. While the owner is in the engine (spawned), its components also get the parallel update.
 * The preUpdate* fields are what the parallel update reads for this frame.
 */
public class ObjectComponents {
    private final GameObject owner;
    private final List<Component> components = new CopyOnWriteArrayList<>();
    private final List<Component> ghosts = new CopyOnWriteArrayList<>();

    public GameObject preUpdateObject;
    public boolean preUpdateIsActive = false;
    public boolean preUpdateIsEditor = false;

    public ObjectComponents(GameObject owner) {
        this.owner = owner;
        this.preUpdateObject = owner;
    }

    //LIST
    public void add(Component component) {
        if (components.contains(component)) return;
        attach(component);
        components.add(component);
    }

    public boolean remove(Component component) {
        if (components.remove(component)) {
            detach(component);
            return true;
        }
        return false;
    }

    public void addGhost(Component component) {
        if (ghosts.contains(component)) return;
        attach(component);
        ghosts.add(component);
    }

    public boolean removeGhost(Component component) {
        if (ghosts.remove(component)) {
            detach(component);
            return true;
        }
        return false;
    }

    public int count() {
        return components.size();
    }

    public Component get(int index) {
        if (index < 0 || index >= components.size()) return null;
        try {
            return components.get(index);
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
    }

    public int indexOf(Component component) {
        return components.indexOf(component);
    }

    /**
     * The owner joined the engine (world or ghost): its components get the parallel update.
     */
    public void spawn() {
        for (Component c : components) register(c);
        for (Component c : ghosts) register(c);
    }

    /**
     * Detaches every component, listed and ghost, as when the object is destroyed.
     */
    public void detachAll() {
        for (Component c : components) detach(c);
        for (Component c : ghosts) detach(c);
        components.clear();
        ghosts.clear();
    }

    /**
     * A component moved from another object keeps its parallel update; the engine applies adds
     * before removals within a frame, so it is not removed and added again.
     */
    private void attach(Component component) {
        GameObject previous = component.gameObject;
        if (previous != null && previous != owner) {
            ObjectComponents old = previous.getComponentsEngine();
            old.components.remove(component);
            old.ghosts.remove(component);
        }
        component.gameObject = owner;
        if (owner.isSpawned()) {
            register(component);
        } else {
            unregister(component);
        }
    }

    private void detach(Component component) {
        unregister(component);
        component.resetLifecycle();
        component.onDetach();
    }

    private static void register(Component component) {
        if (!component.parallelRegistered) {
            component.parallelRegistered = true;
            component.privatedComponentParallelStartRunned = false;
            Engine.addParallelComponent(component);
        }
    }

    private static void unregister(Component component) {
        if (component.parallelRegistered) {
            component.parallelRegistered = false;
            Engine.removeParallelComponent(component);
        }
    }

    //FRAME
    private void recordPreUpdate(boolean active, boolean editor) {
        preUpdateObject = owner;
        preUpdateIsActive = active;
        preUpdateIsEditor = editor || owner.isEditor();
    }

    public void preUpdate(boolean editor) {
        recordPreUpdate(true, editor);
        for (Component c : components) preUpdate(c);
        for (Component c : ghosts) preUpdate(c);
    }

    private void preUpdate(Component c) {
        c.gameObject = owner;
        if (c.enabled && c.isStarted()) c.preUpdate(owner, preUpdateIsEditor);
    }

    public void disabledPreUpdate(boolean editor) {
        recordPreUpdate(false, editor);
    }

    /**
     * Enabled components get start on their first active frame and update afterwards; disabled
     * ones get disabledUpdate.
     */
    public void update() {
        for (Component c : components) update(c);
        for (Component c : ghosts) update(c);
    }

    private void update(Component c) {
        c.gameObject = owner;
        if (c.enabled) {
            c.callUpdate(owner, preUpdateIsEditor);
        } else {
            c.disabledUpdate(owner, preUpdateIsEditor);
        }
    }

    public void disabledUpdate() {
        for (Component c : components) {
            c.gameObject = owner;
            c.disabledUpdate(owner, preUpdateIsEditor);
        }
        for (Component c : ghosts) {
            c.gameObject = owner;
            c.disabledUpdate(owner, preUpdateIsEditor);
        }
    }

    public void posUpdate() {
        for (Component c : components) {
            if (c.enabled && c.isStarted()) c.posUpdate(owner, preUpdateIsEditor);
        }
        for (Component c : ghosts) {
            if (c.enabled && c.isStarted()) c.posUpdate(owner, preUpdateIsEditor);
        }
    }
}
