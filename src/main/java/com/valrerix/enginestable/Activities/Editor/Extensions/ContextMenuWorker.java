/*
 * Maps titles of the "new object" menu to new game objects or to a page change. Titles are
 * compared with equals, so a title differing from a constant in case or spacing matches no catcher
 * and every one returns false for it. Objects are built by create, which names the GameObject
 * after the title and adds the components in argument order, and then passed to instantiate, which
 * queues the object with its parent and selects it. catchOuOfMenu uses the current selection as
 * parent, and catchSupremeAssetsMenu creates nothing and only switches page.
 */
package com.valrerix.enginestable.Activities.Editor.Extensions;

import android.widget.Toast;

import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.AIs.EnemyAITypeA;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Camera;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Light.Light;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.ParticleSystem.ParticleEmitter;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Prototyping.BlinkLight;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Prototyping.DirectionalDoor;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Prototyping.PhysicalButton;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Sound.SoundListener;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Sound.SoundPlayer;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Text3D.Text3D;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.VoxelSystem.PhysicsSystem.VoxelCollider;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.VoxelSystem.PhysicsSystem.VoxelPhysics;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.VoxelSystem.PlayerSystem.VoxelPlayerController;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Transform.Transform;
import com.valrerix.enginestable.Engines.Engine.World.Instantiates.InstantiateDic;
import com.valrerix.enginestable.Engines.Engine.World.WorldController;
import com.valrerix.enginestable.Engines.SupremeUI.Components.SUIButton;
import com.valrerix.enginestable.Engines.SupremeUI.Components.SUIImage;
import com.valrerix.enginestable.Engines.SupremeUI.Components.SUIJoystick;
import com.valrerix.enginestable.Engines.SupremeUI.Components.SUIRect;
import com.valrerix.enginestable.Engines.SupremeUI.Components.SUIText;

/**
 * Acts on the items of the top bar's "new object" menu (R.menu.cm_new). The menu hands every
 * catcher the picked item's title; the catcher whose category holds that title creates the object
 * at the root of the loaded world, queued for the engine, and selects it. Each returns whether it
 * handled the title. The titles below are the menu's item titles.
 */
public class ContextMenuWorker {

    //3D objects
    public static final String EMPTY_OBJECT = "Empty object";
    /**
     * Creates an object with a Camera component.
     */
    public static final String CAMERA = "Camera";
    public static final String TEXT_3D = "Text 3D";
    //Voxel
    public static final String VOXEL_PLAYER = "Voxel player";
    /**
     * Creates an object holding both a VoxelCollider and VoxelPhysics.
     */
    public static final String VOXEL_BODY = "Voxel body";
    //Particles
    public static final String PARTICLE_EMITTER = "Particle emitter";
    //2D objects
    public static final String IMAGE_2D = "Image 2D";
    /**
     * Pairs a SUIRect with a SUIText, like the other 2D items that put a rect first.
     */
    public static final String TEXT_2D = "Text 2D";
    //Complex
    public static final String ENEMY_AI = "Enemy AI";
    /**
     * Creates an object holding a DirectionalDoor.
     */
    public static final String DOOR = "Directional door";
    public static final String PHYSICAL_BUTTON = "Physical button";
    public static final String BLINK_LIGHT = "Blink light";
    //Sound
    public static final String SOUND_PLAYER = "Sound player";
    public static final String SOUND_LISTENER = "Sound listener";
    //Light
    public static final String SUN_LIGHT = "Sun light";
    /**
     * Each light title maps to a Light of the matching Light.Type.
     */
    public static final String POINT_LIGHT = "Point light";
    public static final String SPOT_LIGHT = "Spot light";
    //SupremeUI
    public static final String SUI_RECT = "UI Rect";
    /**
     * Buttons and joysticks are created with their SUIRect added first.
     */
    public static final String SUI_BUTTON = "UI Button";
    public static final String SUI_JOYSTICK = "UI Joystick";
    //Out of menu (outside the folders)
    public static final String EMPTY_CHILD = "Empty child of selected";
    //SupremeAssets
    public static final String SUPREME_ASSETS = "Supreme assets";

    public static boolean catch3DObjectsMenu(String id) {
        // With no components passed, the varargs array is empty and the object carries only its
        // named Transform.
        if (EMPTY_OBJECT.equals(id)) return create(id);
        if (CAMERA.equals(id)) return create(id, new Camera());
        if (TEXT_3D.equals(id)) return create(id, new Text3D());
        return false;
    }

    public static boolean catchVoxelMenu(String id) {
        if (VOXEL_PLAYER.equals(id)) return create(id, new VoxelPlayerController());
        // Collider is added before physics, in the order of the arguments.
        if (VOXEL_BODY.equals(id)) return create(id, new VoxelCollider(), new VoxelPhysics());
        return false;
    }

    public static boolean catchParticlesMenu(String id) {
        if (PARTICLE_EMITTER.equals(id)) return create(id, new ParticleEmitter());
        return false;
    }

    public static boolean catch2DObjectsMenu(String id) {
        // The rect is added before the image, following the argument order.
        if (IMAGE_2D.equals(id)) return create(id, new SUIRect(), new SUIImage());
        if (TEXT_2D.equals(id)) return create(id, new SUIRect(), new SUIText());
        return false;
    }

    public static boolean catchComplexMenu(String id) {
        if (ENEMY_AI.equals(id)) return create(id, new EnemyAITypeA());
        if (DOOR.equals(id)) return create(id, new DirectionalDoor());
        if (PHYSICAL_BUTTON.equals(id)) return create(id, new PhysicalButton());
        // A blink light is a point Light plus a BlinkLight on the same object.
        if (BLINK_LIGHT.equals(id)) return create(id, new Light(Light.Type.Point), new BlinkLight());
        return false;
    }

    public static boolean catchSoundMenu(String id) {
        if (SOUND_PLAYER.equals(id)) return create(id, new SoundPlayer());
        if (SOUND_LISTENER.equals(id)) return create(id, new SoundListener());
        return false;
    }

    public static boolean catchLightMenu(String id) {
        if (SUN_LIGHT.equals(id)) return create(id, new Light(Light.Type.Sun));
        if (POINT_LIGHT.equals(id)) return create(id, new Light(Light.Type.Point));
        if (SPOT_LIGHT.equals(id)) return create(id, new Light(Light.Type.Spot));
        return false;
    }

    public static boolean catchSupremeUIMenu(String id) {
        if (SUI_RECT.equals(id)) return create(id, new SUIRect());
        // The rect is added before the button, following the argument order.
        if (SUI_BUTTON.equals(id)) return create(id, new SUIRect(), new SUIButton());
        if (SUI_JOYSTICK.equals(id)) return create(id, new SUIRect(), new SUIJoystick());
        return false;
    }

    /**
     * Items outside the folders: a new empty child of the selected object (a root object when
     * nothing is selected).
     */
    public static boolean catchOuOfMenu(String id) {
        if (EMPTY_CHILD.equals(id)) {
            GameObject parent = Core.editor.inspectorConfig.selectedGameObject;
            // The child is named "New Child", not after the menu title; a null selection passes a
            // null parent, the same as create's root objects.
            return instantiate(new GameObject(new Transform("New Child")), parent);
        }
        return false;
    }

    /**
     * Ready-made assets come from the marketplace: the item opens its page.
     */
    public static boolean catchSupremeAssetsMenu(String id) {
        if (SUPREME_ASSETS.equals(id)) {
            // Switches the main screen to the Marketplace page, nothing is created.
            Main.pageToMainListener.changeCurrentPage(Main.CurrentPage.Marketplace);
            return true;
        }
        return false;
    }

    private static boolean create(String name, Component... components) {
        GameObject gameObject = new GameObject(new Transform(name));
        // An explicit null array adds nothing, and null entries in it are skipped rather than
        // added.
        if (components != null) {
            for (Component component : components) {
                if (component != null) gameObject.addComponent(component);
            }
        }
        // A null parent puts the object at the root of the world.
        return instantiate(gameObject, null);
    }

    /**
     * Queues the object into the loaded world (the engine adds it on its next frame) and selects
     * it; without a world only a message is shown.
     */
    private static boolean instantiate(GameObject gameObject, GameObject parent) {
        if (WorldController.loadedWorld == null) {
            Toast.makeText(Main.getContext(), "Ops, no world loaded!", Toast.LENGTH_SHORT).show();
            // Still reports the title as handled, so no other catcher is tried once the message is
            // shown.
            return true;
        }
        WorldController.loadedWorld.toInstantiate.add(new InstantiateDic(gameObject, parent));
        // Selection happens right away, before the engine has added the object to the world.
        Core.eventListeners.selectGameObject(gameObject);
        return true;
    }
}
