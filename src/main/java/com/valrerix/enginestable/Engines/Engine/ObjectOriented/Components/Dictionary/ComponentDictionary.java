/*
 * Keeps one shared, thread-safe registry of component descriptors, keyed by serialized name, that
 * component classes fill in themselves when they are initialized. loadClasses forces
 * initialization of every class named in COMPONENT_CLASSES, once per process, so their static
 * blocks call add. Look-ups by class and getAll always load first. Look-up by serialized name
 * first tries what is already registered and loads only on a miss. deserialize turns a saved name
 * and its JSON into a Component, or null with the failure printed.
 */
package com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Dictionary;

import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Registry of the component classes: each class adds its DefaultComponentInterface from its
 * static block. Saved worlds name components by serialized name, so the known component classes
 * are loaded here before the first look-up, which runs their static blocks.
 */
public class ComponentDictionary {
    /**
     * Guarded by its own monitor: every scan or check-and-replace below holds that lock, because
     * the list's synchronized wrapper only makes single calls atomic, not loops over it.
     */
    private static final List<DefaultComponentInterface> interfaces = Collections.synchronizedList(new ArrayList<DefaultComponentInterface>());
    /**
     * Volatile because findBySerializedName reads it without the class lock that loadClasses
     * writes it under.
     */
    private static volatile boolean classesLoaded = false;

    /**
     * Loaded by name, so a class missing from the build only fails inside loadClasses and is
     * skipped.
     */
    private static final String[] COMPONENT_CLASSES = {
            "com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Camera",
            "com.valrerix.enginestable.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer",
            "com.valrerix.enginestable.Engines.Engine.ComponentsV2.SkinnedModelRenderer.SkinnedModelRenderer",
            "com.valrerix.enginestable.Engines.Engine.ComponentsV2.SkeletonBone.SkinJoint",
            "com.valrerix.enginestable.Engines.Engine.ComponentsV2.Light.Light",
            "com.valrerix.enginestable.Engines.Engine.ComponentsV2.Collider.Collider",
            "com.valrerix.enginestable.Engines.Engine.ComponentsV2.Vehicle.VehicleWheel",
            "com.valrerix.enginestable.Engines.Engine.ComponentsV2.Sound.SoundPlayer",
            "com.valrerix.enginestable.Engines.Engine.ComponentsV2.Sound.SoundListener",
            "com.valrerix.enginestable.Engines.Engine.ComponentsV2.AnimationPlayer.AnimationPlayer",
            "com.valrerix.enginestable.Engines.Engine.ComponentsV2.ParticleSystem.ParticleEmitter",
            "com.valrerix.enginestable.Engines.Engine.ComponentsV2.PathFinder.PathFinder",
            "com.valrerix.enginestable.Engines.Engine.ComponentsV2.STerrain.STerrain",
            "com.valrerix.enginestable.Engines.Engine.ComponentsV2.HPOP.HPOP",
            "com.valrerix.enginestable.Engines.Engine.ComponentsV2.Text3D.Text3D",
            "com.valrerix.enginestable.Engines.Engine.ComponentsV2.JavaComponent.JavaComponent",
            "com.valrerix.enginestable.Engines.Engine.ComponentsV2.AIs.EnemyAITypeA",
            "com.valrerix.enginestable.Engines.Engine.ComponentsV2.Prototyping.VehicleAI",
            "com.valrerix.enginestable.Engines.Engine.ComponentsV2.Prototyping.VehicleAIWheel",
            "com.valrerix.enginestable.Engines.Engine.ComponentsV2.Prototyping.DirectionalDoor",
            "com.valrerix.enginestable.Engines.Engine.ComponentsV2.Prototyping.PhysicalButton",
            "com.valrerix.enginestable.Engines.Engine.ComponentsV2.Prototyping.BlinkLight",
            "com.valrerix.enginestable.Engines.Engine.ComponentsV2.Prototyping.LaserCasting",
            "com.valrerix.enginestable.Engines.Engine.ComponentsV2.VoxelSystem.PlayerSystem.VoxelPlayerController",
            "com.valrerix.enginestable.Engines.Engine.ComponentsV2.VoxelSystem.PhysicsSystem.VoxelCollider",
            "com.valrerix.enginestable.Engines.Engine.ComponentsV2.VoxelSystem.PhysicsSystem.VoxelPhysics",
            "com.valrerix.enginestable.Engines.Engine.ComponentsV2.VoxelSystem.ChunkSystem.VoxelChunkSpawner",
            "com.valrerix.enginestable.Engines.SupremeUI.Components.SUIRect",
            "com.valrerix.enginestable.Engines.SupremeUI.Components.SUIButton",
            "com.valrerix.enginestable.Engines.SupremeUI.Components.SUICheckBox",
            "com.valrerix.enginestable.Engines.SupremeUI.Components.SUICircularMask",
            "com.valrerix.enginestable.Engines.SupremeUI.Components.SUICircularProgressBar",
            "com.valrerix.enginestable.Engines.SupremeUI.Components.SUIDrivingWheel",
            "com.valrerix.enginestable.Engines.SupremeUI.Components.SUIImage",
            "com.valrerix.enginestable.Engines.SupremeUI.Components.SUIJoystick",
            "com.valrerix.enginestable.Engines.SupremeUI.Components.SUIKeyEventListener",
            "com.valrerix.enginestable.Engines.SupremeUI.Components.SUILinearLayout",
            "com.valrerix.enginestable.Engines.SupremeUI.Components.SUIMask",
            "com.valrerix.enginestable.Engines.SupremeUI.Components.SUIOpenLink",
            "com.valrerix.enginestable.Engines.SupremeUI.Components.SUIProgressBar",
            "com.valrerix.enginestable.Engines.SupremeUI.Components.SUIScrollView",
            "com.valrerix.enginestable.Engines.SupremeUI.Components.SUISlideArea",
            "com.valrerix.enginestable.Engines.SupremeUI.Components.SUIText",
            "com.valrerix.enginestable.Engines.SupremeUI.Components.SUIController"
    };

    /**
     * A second registration of the same serialized name replaces the first.
     */
    public static void add(DefaultComponentInterface componentInterface) {
        // A null descriptor is ignored.
        if (componentInterface == null) return;
        // The whole scan and the set or add run under one lock, so two threads registering the
        // same name can't both append it.
        synchronized (interfaces) {
            for (int i = 0; i < interfaces.size(); i++) {
                String name = interfaces.get(i).getSerializedName();
                // Entries whose own name is null never match. With "Light" registered and "Light"
                // added again, index 0 is overwritten and the size stays 1.
                if (name != null && name.equals(componentInterface.getSerializedName())) {
                    interfaces.set(i, componentInterface);
                    return;
                }
            }
            interfaces.add(componentInterface);
        }
    }

    /**
     * Loads the known component classes once, so their static blocks register them.
     */
    public static synchronized void loadClasses() {
        // The method is synchronized, so concurrent first callers wait here and the classes are
        // loaded by one thread.
        if (classesLoaded) return;
        ClassLoader loader = ComponentDictionary.class.getClassLoader();
        for (String name : COMPONENT_CLASSES) {
            try {
                // initialize=true runs each class's static initializer, which is what calls add.
                Class.forName(name, true, loader);
            } catch (Throwable e) {
                // A component class that can't be loaded simply stays unregistered.
            }
        }
        // Set even when some classes failed, so a failed class is never retried for the life of
        // the process.
        classesLoaded = true;
    }

    public static List<DefaultComponentInterface> getAll() {
        // The copy lets callers iterate without holding the lock or seeing later registrations.
        loadClasses();
        synchronized (interfaces) {
            return new ArrayList<>(interfaces);
        }
    }

    public static DefaultComponentInterface findBySerializedName(String serializedName) {
        if (serializedName == null) return null;
        // Trying before loading means a name that is already registered resolves without
        // initializing every class in the table.
        DefaultComponentInterface found = find(serializedName);
        // Only a miss before the first load triggers loading; after that a miss returns null
        // directly.
        if (found == null && !classesLoaded) {
            loadClasses();
            found = find(serializedName);
        }
        return found;
    }

    private static DefaultComponentInterface find(String serializedName) {
        synchronized (interfaces) {
            for (int i = 0; i < interfaces.size(); i++) {
                DefaultComponentInterface ci = interfaces.get(i);
                // Calling equals on the argument, which is checked non-null, means entries with a
                // null name are skipped safely.
                if (serializedName.equals(ci.getSerializedName())) return ci;
            }
        }
        return null;
    }

    public static DefaultComponentInterface findByClass(Class type) {
        if (type == null) return null;
        // Unlike the look-up by name, this always loads first.
        loadClasses();
        synchronized (interfaces) {
            for (int i = 0; i < interfaces.size(); i++) {
                DefaultComponentInterface ci = interfaces.get(i);
                // Exact class equality: a subclass of a registered class does not match its
                // parent's descriptor.
                if (type.equals(ci.getClassType())) return ci;
            }
        }
        return null;
    }

    /**
     * Null when the name is unknown or the data can't be read; the failure is printed.
     */
    public static Component deserialize(String serializedName, String json) {
        // A null name also ends up here, since findBySerializedName returns null for it.
        DefaultComponentInterface ci = findBySerializedName(serializedName);
        if (ci == null) {
            System.err.println("ComponentDictionary: unknown component " + serializedName);
            return null;
        }
        try {
            return ci.deserialize(json);
        } catch (ComponentDeserializeException e) {
            e.printStackTrace();
            return null;
        }
    }
}
