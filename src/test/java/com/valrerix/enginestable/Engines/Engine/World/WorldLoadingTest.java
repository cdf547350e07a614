/*
 * Writes a world file in the old format by hand, opens its project and checks loading end to end.
 * Loading runs in two stages. First, a background read is counted by getLoadCount and
 * getLoadedCount. Then the world attaches to the engine while frames are drawn, after which
 * isLoaded turns true and the loading panel goes away. The GL context is a dynamic proxy, so the
 * engine's startup and frame calls run without a driver. The last checks confirm that an old-style
 * Light entry became a current Light component with its type and intensity kept.
 */
package com.valrerix.enginestable.Engines.Engine.World;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valrerix.enginestable.Activities.Editor.EditorActivity;
import com.valrerix.enginestable.Core.Components.ProjectController.ProjectController;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Light.Light;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
public class WorldLoadingTest {

    /**
     * Each GL10 call does nothing; calls declared to return a String get an empty string, and all
     * others return null.
     */
    private final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class[]{GL10.class},
            (proxy, method, args) -> method.getReturnType() == String.class ? "" : null);

    /**
     * A project whose world was saved by the first engine version: opening it shows the loading
     * panel, counts the root objects read, upgrades the old components and closes the panel.
     */
    @Test
    public void aVersionOneWorldLoadsWithProgressAndItsComponentsUpgraded() throws Exception {
        // The activity supplies the context for the project location and holds the views searched
        // for the loading panel.
        EditorActivity activity = Robolectric.buildActivity(EditorActivity.class).setup().get();
        // The lamp starts as a current serialized object, and its components are then replaced by
        // a Light entry in the old nested light_value form.
        JsonObject lamp = JsonParser.parseString(new GameObject("Old lamp").serialize().toString()).getAsJsonObject();
        JsonArray components = new JsonArray();
        components.add(JsonParser.parseString("{\"type\":\"Light\",\"light_value\":{\"type\":\"Spot\",\"intensity\":2.5,\"diameter\":4}}"));
        lamp.add("components", components);
        JsonArray objects = new JsonArray();
        objects.add(lamp);
        // A second root object makes both expected counts 2.
        objects.add(JsonParser.parseString(new GameObject("Floor").serialize().toString()));
        JsonObject world = new JsonObject();
        world.add("objects", objects);
        File file = new File(ProjectController.getProjectLocation("Legacy", activity) + "/Files/Worlds/World.world");
        // The Worlds folder may not exist yet in a new project, so it is created before the file
        // is written.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), world.toString().getBytes(StandardCharsets.UTF_8));

        // The world is read on its own thread; it joins the engine at the first frame.
        Core.swapProject("Legacy");
        // Polls up to 200 times at 10 ms, about two seconds, for the background read, and stops
        // early once both objects are counted.
        for (int i = 0; i < 200 && WorldController.getLoadedCount() < 2; i++) Thread.sleep(10);
        assertEquals(2, WorldController.getLoadCount());
        assertEquals(2, WorldController.getLoadedCount());
        // Both objects are read, but the world is not yet loaded, because attaching waits for a
        // frame.
        assertFalse(WorldController.isLoaded());
        // Runs queued main-thread work for 200 ms so that the loading panel is shown.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertNotNull("the loading panel shows", activity.findViewById(R.id.content1));

        // Surface setup with the proxy GL at 640x480 comes before any frame is drawn.
        Core.onSurfaceCreated(gl, null, activity, 640, 480);
        Core.onSurfaceChanged(640, 480);
        for (int i = 0; i < 20; i++) {
            Core.onDrawFrame(640, 480, gl, null, activity);
            // Idling between frames lets main-thread work, such as closing the panel, run as the
            // world attaches.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        assertTrue(WorldController.isLoaded());
        assertNull("the loading panel closed", activity.findViewById(R.id.content1));

        GameObject loaded = WorldController.loadedWorld.getObjects().get(0);
        assertEquals("Old lamp", loaded.getName());
        // The old component list is gone once the upgrade has run.
        assertNull(loaded.getDeprecatedComponents());
        Light light = (Light) loaded.findComponent(Component.Type.Light);
        assertNotNull(light);
        assertEquals(Light.Type.Spot, light.type);
        // Intensity 2.5 must carry over exactly, hence the zero tolerance.
        assertEquals(2.5f, light.intensity, 0f);
    }
}
