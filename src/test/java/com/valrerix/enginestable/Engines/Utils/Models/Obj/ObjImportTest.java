package com.valrerix.enginestable.Engines.Utils.Models.Obj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valrerix.enginestable.Activities.Editor.EditorActivity;
import com.valrerix.enginestable.Core.Components.ProjectController.ProjectController;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.World.WorldController;
import com.valrerix.enginestable.Engines.Engine.World.WorldUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
public class ObjImportTest {

    /**
     * Every GL call goes to this proxy: methods returning String get an empty string and all
     * others get null, so no real GL context is needed.
     */
    private final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class[]{GL10.class},
            (proxy, method, args) -> method.getReturnType() == String.class ? "" : null);

    private void frameUntil(EditorActivity activity, BooleanSupplier condition) throws InterruptedException {
        // At most 400 passes with a 5 ms pause each, so the wait lasts about two seconds plus
        // frame time before the final assertion fails.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Core.onDrawFrame(640, 480, gl, null, activity);
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void anObjCopiedToTheWorldBecomesAnObjectWhoseModelRendererHoldsItsMesh() throws Exception {
        EditorActivity activity = Robolectric.buildActivity(EditorActivity.class).setup().get();
        Core.swapProject("Models");
        Core.onSurfaceCreated(gl, null, activity, 640, 480);
        Core.onSurfaceChanged(640, 480);
        // The world must be loaded before the file is written and loaded into it.
        frameUntil(activity, WorldController::isLoaded);

        // A quad of two triangles whose corners carry their own UVs: four vertices once shared.
        String obj = "v 0 0 0\nv 1 0 0\nv 1 1 0\nv 0 1 0\nvt 0 0\nvt 1 0\nvt 1 1\nvt 0 1\nvn 0 0 1\n"
                + "f 1/1/1 2/2/1 3/3/1\nf 1/1/1 3/3/1 4/4/1\n";
        File file = new File(ProjectController.getLoadedProjectLocation(activity) + "/Files/quad.obj");
        Files.write(file.toPath(), obj.getBytes(StandardCharsets.UTF_8));

        WorldUtils.loadObj("quad", "Files/quad.obj");
        frameUntil(activity, () -> renderer() != null && renderer().hasModel());
        // The two faces use six corners, but 1/1/1 and 3/3/1 appear in both, so only four distinct
        // vertices remain.
        assertEquals(4, renderer().getVertex().getVerticesCount());
        assertEquals(2, renderer().getVertex().getTrianglesCount());
    }

    private static ModelRenderer renderer() {
        for (GameObject o : WorldController.loadedWorld.getObjects()) {
            // Returns the first object named "quad"; the loop ends with null when none exists yet,
            // which frameUntil treats as not ready.
            if (o.transform.name.toString().equals("quad")) return (ModelRenderer) o.findComponent(Component.Type.ModelRenderer);
        }
        return null;
    }
}
