/*
 * Checks a world's life cycle: it is saved to a file, read back, stepped through frames, saved
 * again, and given queued and destroyed objects. It also checks that tags and object references
 * come back through their GUIDs, that a kept object survives the world's destroy, and that a
 * prefab loads at a position. The two test components register themselves in static initializers,
 * so each test builds a throwaway instance before any world is serialized or read. The frame
 * helper calls makeInstantiates before the engine's pre, update and post phases, so queued objects
 * join before anything updates.
 */
package com.valrerix.enginestable.Engines.Engine.World;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Engines.Engine.ComponentUtils.ObjectReference;
import com.valrerix.enginestable.Engines.Engine.Engine;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Dictionary.ComponentDictionary;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Dictionary.DefaultComponentInterface;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class WorldTest {

    /**
     * Registers a test component under the Test menu, as the engine's own components are.
     */
    private static void register(Class type, String name) {
        // Each registration pairs the component's class with the name the component also passes to
        // its super constructor, under the "Test" menu.
        ComponentDictionary.add(new DefaultComponentInterface() {
            @Override
            public Class getClassType() {
                return type;
            }

            @Override
            public String getDisplayMenu() {
                return "Test";
            }

            @Override
            public String getSerializedName() {
                return name;
            }
        });
    }

    /**
     * Climbs speed units on every update after start.
     */
    public static class Climber extends Component {
        static final String NAME = "WorldTestClimber";
        /**
         * Only speed is marked for Gson. The value 2 set in the first test must survive the file
         * round trip for the loaded root to reach Y 4.
         */
        @Expose
        float speed = 1;
        /**
         * Tallies read by the assertions: how many times start and update ran on this instance.
         */
        int starts, updates;

        static {
            register(Climber.class, NAME);
        }

        public Climber() {
            super(NAME);
        }

        @Override
        public void start(GameObject gameObject, boolean isEditor) {
            super.start(gameObject, isEditor);
            starts++;
        }

        @Override
        public void update(GameObject gameObject, boolean isEditor) {
            super.update(gameObject, isEditor);
            updates++;
            // Each update moves the object up by speed and keeps X but sets Z to 0. With speed 2,
            // two updates take Y from 0 to 4.
            gameObject.transform.setPosition(gameObject.transform.getPositionX(), gameObject.transform.getPositionY() + speed, 0);
        }
    }

    /**
     * Keeps a saved reference to another object of the world.
     */
    public static class Follower extends Component {
        static final String NAME = "WorldTestFollower";
        @Expose
        ObjectReference target = new ObjectReference();

        static {
            register(Follower.class, NAME);
        }

        public Follower() {
            super(NAME);
        }
    }

    /**
     * One engine step as these tests drive it. Pending instantiations are applied first, so
     * objects queued before the call take part in this frame's phases. The same 20 is passed to
     * each phase.
     */
    private static void frame(World world) {
        world.makeInstantiates();
        Engine.preUpdateWorld(world, 20);
        Engine.updateWorld(world, 20);
        Engine.posUpdateWorld(world, 20);
    }

    @Test
    public void worldLoadsFromFileRunsFramesAndSavesBackEqual() throws Exception {
        // Constructing one Climber runs its static block, so the component is registered before
        // the world is built or read back.
        new Climber();
        World source = new World();
        GameObject root = new GameObject("Root");
        Climber climber = new Climber();
        climber.speed = 2;
        root.addComponent(climber);
        GameObject child = new GameObject("Child");
        child.setEnabled(false);
        child.addComponent(new Climber());
        root.getChildren().add(child);
        source.objects.add(root);

        // The file sits in the test application's files directory.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Test.world");
        Files.write(file.toPath(), source.serialize(null).getBytes(StandardCharsets.UTF_8));

        World world = World.deserialize(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        // After this call, WorldController.loadedWorld is the world just read, which the later
        // frames and references rely on.
        WorldController.setLoadedWorld(world, false);
        assertSame(world, WorldController.loadedWorld);

        GameObject loaded = world.getObjects().get(0);
        assertEquals("Root", loaded.getName());
        // Climber sets no type of its own, so the lookup asks for the Undefined type to find it.
        Climber c = (Climber) loaded.findComponent(Component.Type.Undefined);
        assertNotNull(c);
        GameObject loadedChild = loaded.childAt(0);
        Climber disabled = (Climber) loadedChild.componentAt(0);

        // Three frames give one start and two updates: the first frame only starts the component.
        // Two updates at speed 2 put the root at Y 4.
        for (int i = 0; i < 3; i++) frame(world);

        assertEquals(1, c.starts);
        assertEquals(2, c.updates);
        assertEquals(4f, loaded.transform.getPositionY(), 0.0001f);
        // The child is disabled, so its component never starts.
        assertEquals(0, disabled.starts);
        assertEquals(0f, loadedChild.transform.getPositionY(), 0.0001f);

        String saved = world.serialize(null);
        // Saving is stable: a world read from a save serializes to the same text again.
        assertEquals(saved, World.deserialize(saved).serialize(null));

        // A queued instantiation joins the world at the next frame, under its parent.
        GameObject added = new GameObject("Added");
        // The pending object names the loaded root as its parent. Nothing changes in the hierarchy
        // until the next frame applies the queue.
        world.toInstantiate.add(new com.valrerix.enginestable.Engines.Engine.World.Instantiates.InstantiateDic(added, loaded));
        frame(world);
        assertSame(loaded, added.parent);
        // Two children: the original disabled child plus the one just added.
        assertEquals(2, loaded.childrenCount());

        // A destroyed object is freed at once and leaves its parent at the next frame.
        added.Destroy();
        // Destroy clears the parent link at once, while the parent's child list still holds the
        // object until the next frame.
        assertNull(added.getParent());
        frame(world);
        assertEquals(1, loaded.childrenCount());
    }

    /**
     * Tags and object references are saved by GUID: after a save and load the tag still matches
     * and the reference finds the loaded object again; a copy keeps the meta ID but not the
     * unique GUID the reference follows.
     */
    @Test
    public void tagsAndObjectReferencesSurviveASaveAndLoadByTheirGuids() {
        // Runs Follower's static block so the component is registered before the world is
        // serialized.
        new Follower();
        // The tag must exist in the game settings' tag system before an object uses it.
        Engine.getGameSettings().getTagSystem().addTag("Enemy");
        World source = new World();
        GameObject target = new GameObject("Target");
        target.getTag().setTagName("Enemy");
        GameObject hunter = new GameObject("Hunter");
        Follower follower = new Follower();
        follower.target.set(target);
        hunter.addComponent(follower);
        source.objects.add(hunter);
        source.objects.add(target);

        World world = World.deserialize(source.serialize(null));
        WorldController.setLoadedWorld(world, false);
        // Index 1 because the hunter was added first.
        GameObject loadedTarget = world.getObjects().get(1);
        GameObject copy = loadedTarget.clone();
        // With the copy at index 0 the list is [copy, hunter, target]. The copy shares the
        // target's duplicable ID and comes first, so the reference must go by the unique GUID to
        // find the original.
        world.objects.add(0, copy);

        assertTrue(loadedTarget.getTag().compareTag("Enemy"));
        assertTrue(copy.getGuid().compareDuplicableGUID(loadedTarget.getGuid().getDUPLICABLE_GUID()));
        assertFalse(copy.getGuid().compareUniqueGUID(loadedTarget.getGuid().getUniqueGUID()));
        Follower loaded = (Follower) world.getObjects().get(1).componentAt(0);
        // Resolves the saved reference against the loaded world before it is read.
        loaded.target.update();
        assertSame(loadedTarget, loaded.target.getObject());
    }

    @Test
    public void aKeptParentOfAPendingObjectOutlivesTheWorld() {
        World world = new World();
        GameObject kept = new GameObject("Kept");
        kept.dontDestroyOnLoad = true;
        world.objects.add(kept);
        world.toInstantiate.add(new com.valrerix.enginestable.Engines.Engine.World.Instantiates.InstantiateDic(new GameObject("Child"), kept));
        // destroy returns the objects it keeps. Here the kept object is expected first, even
        // though a pending child still names it as parent.
        assertSame(kept, world.destroy().get(0));
        assertFalse(kept.isGarbage());
    }

    @Test
    public void aPrefabLoadedAtAPositionSpawnsThere() throws Exception {
        // Attaches the test application to Main before the prefab load reads the file.
        com.valrerix.enginestable.Activities.Main.Core.Main.attach(RuntimeEnvironment.getApplication());
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Box.go");
        Files.write(file.toPath(), new GameObject("Box").serialize().toString().getBytes(StandardCharsets.UTF_8));
        World world = new World();
        WorldController.setLoadedWorld(world, false);
        // The prefab is queued at (1, 2, 3) and only joins the world when makeInstantiates runs,
        // after which its Y is 2.
        WorldUtils.loadPrefab("Box", file.getAbsolutePath(), new com.valrerix.enginestable.Engines.Engine.Vector.Vector3(1, 2, 3));
        world.makeInstantiates();
        assertEquals(2f, world.getObjects().get(0).transform.getPositionY(), 0.0001f);
    }
}
