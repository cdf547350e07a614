/*
 * Opens a named project in EditorActivity, with Core's surface callbacks and a GL10 proxy that
 * does nothing. Tests write Java or NodeScript source into the project's Files folder, then call
 * recompileAll and poll isCompiling until it finishes. An object named "Scripted" with the
 * compiled class attached is queued into the world, and frames are stepped. The tests cover
 * compile errors with their line numbers and dex output, an editor extension that adds a scripting
 * interface, and scripts running only in Play with the saved world restored on Stop. They also
 * cover NodeScript compiling through Java, reparenting an object a script made, and a deleted last
 * script leaving no loadable class.
 */
package com.valrerix.enginestable.Core.Components.JCompiler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valrerix.enginestable.Activities.Editor.EditorActivity;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.WelcomeInterface;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.ScriptingCore;
import com.valrerix.enginestable.Core.Components.GameController.GameController;
import com.valrerix.enginestable.Core.Components.JCompiler.Interfaces.AttachmentListener;
import com.valrerix.enginestable.Core.Components.ProjectController.ProjectController;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.Engine;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.World.Instantiates.InstantiateDic;
import com.valrerix.enginestable.Engines.Engine.World.World;
import com.valrerix.enginestable.Engines.Engine.World.WorldController;

import org.ValreRix.NodeScriptV2.NodeScriptV2;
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
public class JCompilerTest {

    private final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class[]{GL10.class},
            (proxy, method, args) -> method.getReturnType() == String.class ? "" : null);

    private void frameUntil(EditorActivity activity, BooleanSupplier condition) throws InterruptedException {
        // Runs at most 400 frames, each followed by a looper idle and a 5 ms sleep, then asserts
        // the condition so a timeout fails the test.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Core.onDrawFrame(640, 480, gl, null, activity);
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Opens the project's world with frames going.
     */
    private EditorActivity openProject(String name) throws InterruptedException {
        EditorActivity activity = Robolectric.buildActivity(EditorActivity.class).setup().get();
        Core.swapProject(name);
        Core.onSurfaceCreated(gl, null, activity, 640, 480);
        // The surface is changed right after it is created, so frames draw at 640x480.
        Core.onSurfaceChanged(640, 480);
        frameUntil(activity, WorldController::isLoaded);
        return activity;
    }

    /**
     * A new object "Scripted" with the compiled class as its component joins the world; an
     * attachment error fails the test.
     */
    private static void addScripted(String className) {
        GameObject object = new GameObject("Scripted");
        Core.jCompiler.tryAttachClassHasNewComponent(object, className, new AttachmentListener() {
            @Override
            public void onError(String error) {
                throw new AssertionError(error);
            }
        });
        // The object is only queued in toInstantiate and joins the world on a later frame, which
        // is why callers wait until scripted() is not null.
        WorldController.loadedWorld.toInstantiate.add(new InstantiateDic(object, null));
    }

    private JavaMetaInfo compile(File script, String source) throws Exception {
        Files.write(script.toPath(), source.getBytes(StandardCharsets.UTF_8));
        Core.jCompiler.recompileAll();
        while (JCompiler.isCompiling()) Thread.sleep(20);
        // Looks up "Mover" whatever file was written; the callers only write Mover.java here.
        return Core.jCompiler.findClass("Mover");
    }

    @Test
    public void projectScriptsCompileAndRunAsAComponentOrAnEditorExtension() throws Exception {
        EditorActivity activity = openProject("Scripts");

        File script = new File(ProjectController.getLoadedProjectLocation(activity) + "/Files/Mover.java");
        String head = "import JAVARuntime.*;\npublic class Mover extends Component {\n";
        JavaMetaInfo meta = compile(script, head + "    public void start() { myTransform.setPosition(0, 5, nothing); }\n}\n");
        assertTrue(meta.compileErrors);
        assertEquals(3, meta.compilerOutputs.get(0).line);

        String panels = "com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.";
        // Ext is a ScriptingExtension that supplies a WelcomeInterface, so compiling it should add
        // one editor interface.
        Files.write(new File(script.getParentFile(), "Ext.java").toPath(), ("public class Ext extends JAVARuntime.ScriptingExtension {\n"
                + "    public " + panels + "SuperClasses.ScriptingInterface getScriptingInterface() { return new " + panels + "WelcomeInterface(); }\n}\n")
                .getBytes(StandardCharsets.UTF_8));
        meta = compile(script, head + "    public void start() { myTransform.setPosition(0, 5, 0); }\n"
                + "    public void repeat() { myTransform.translate(1, 0, 0); }\n}\n");
        assertTrue(meta.compiled);
        assertTrue(new File(meta.classes.get(0).dexFile).isFile());
        // With the extension there are 8 interfaces, and the last one, at index 7, is the
        // extension's.
        assertEquals(8, ScriptingCore.interfacesCount());
        assertTrue(ScriptingCore.interfaceAt(7) instanceof WelcomeInterface);

        addScripted("Mover");
        // In the editor the script neither starts nor repeats.
        frameUntil(activity, () -> scripted() != null);
        // Counts frames from when the object appears, then lets 20 more frames run.
        int added = Engine.frameCount;
        frameUntil(activity, () -> Engine.frameCount > added + 20);
        // start would set y to 5 and repeat would raise x, so a sum of 0 shows that neither ran in
        // the editor.
        assertEquals(0, scripted().transform.getPosition().x + scripted().transform.getPosition().y, 0f);

        Core.gameController.startGame(activity);
        // Each repeat moves x by 1, so x above 2 means repeat ran at least three times during
        // Play.
        frameUntil(activity, () -> GameController.isRunningExcludePaused() && scripted() != null && scripted().transform.getPosition().x > 2);
        // y equals 5 from start(), since repeat only changes x.
        assertEquals(5, scripted().transform.getPosition().y, 0.001f);
        // Keeps the Play world so the reload on Stop can be detected as a different instance.
        World played = WorldController.loadedWorld;
        Core.gameController.stopGame(activity);
        // The world saved at Play comes back and stays as it was.
        frameUntil(activity, () -> WorldController.loadedWorld != played && scripted() != null);
        int reloaded = Engine.frameCount;
        frameUntil(activity, () -> Engine.frameCount > reloaded + 20);
        assertEquals(0, scripted().transform.getPosition().x + scripted().transform.getPosition().y, 0f);
    }

    @Test
    public void aNodeScriptCompilesThroughItsJavaAndSpinsItsObjectInTheGame() throws Exception {
        EditorActivity activity = openProject("NodeScripts");

        // A new NodeScript as the Files panel makes it: its repeat turns the object 45 degrees a second.
        File script = new File(ProjectController.getLoadedProjectLocation(activity) + "/Files/Spin.ns2");
        // Writes a freshly constructed NodeScriptV2, serialized as it is, as the script's content.
        Files.write(script.toPath(), new NodeScriptV2().serialize().getBytes(StandardCharsets.UTF_8));
        Core.jCompiler.recompileAll();
        while (JCompiler.isCompiling()) Thread.sleep(20);
        JavaMetaInfo meta = Core.jCompiler.findClass("Spin");
        // On failure, the assert message shows the compiler outputs.
        assertTrue(String.valueOf(meta.compilerOutputs), meta.compiled);

        addScripted("Spin");
        Core.gameController.startGame(activity);
        // Any y rotation above 0.001 in either direction shows the script ran during Play.
        frameUntil(activity, () -> scripted() != null && Math.abs(scripted().transform.getRotation().y) > 0.001f);
        Core.gameController.stopGame(activity);
    }

    @Test
    public void aScriptReparentsAnObjectItMadeWithNoErrorAndListsItOnce() throws Exception {
        EditorActivity activity = openProject("Reparent");

        // Kid is made and put at the root in start(), under the scripted object at
        // the second repeat() and back at the root at the fourth.
        File script = new File(ProjectController.getLoadedProjectLocation(activity) + "/Files/Mover.java");
        // The script makes Kid in start() and moves it on repeat frames 2 and 4, as the comment
        // above describes.
        assertTrue(compile(script, "import JAVARuntime.*;\npublic class Mover extends Component {\n    SpatialObject kid;\n    int frame;\n"
                + "    public void start() { kid = new SpatialObject(\"Kid\"); kid.setParent(null); }\n"
                + "    public void repeat() { frame++; if (frame == 2) kid.setParent(myObject); if (frame == 4) kid.setParent(null); }\n}\n").compiled);
        addScripted("Mover");
        Core.gameController.startGame(activity);
        // Waiting for Kid to be under Scripted and gone from the root shows it is listed in one
        // place, not both.
        frameUntil(activity, () -> scripted() != null && scripted().childrenCount() == 1 && kidsAtRoot() == 0);
        assertEquals("Kid", scripted().childAt(0).getName());
        frameUntil(activity, () -> scripted().childrenCount() == 0 && kidsAtRoot() == 1);
        int moved = Engine.frameCount;
        // Five more frames confirm that Kid stays at the root and is not added a second time.
        frameUntil(activity, () -> Engine.frameCount > moved + 5);
        assertEquals(1, kidsAtRoot());
        Core.gameController.stopGame(activity);
    }

    @Test
    public void theLastScriptDeletedLeavesNoClassToAttach() throws Exception {
        EditorActivity activity = openProject("LastScript");
        File script = new File(ProjectController.getLoadedProjectLocation(activity) + "/Files/Mover.java");
        // Compiles once first, so the class exists before the script is deleted.
        assertTrue(compile(script, "public class Mover extends JAVARuntime.Component {\n}\n").compiled);
        assertTrue(script.delete());
        Core.jCompiler.recompileAll();
        while (JCompiler.isCompiling()) Thread.sleep(20);
        // After recompiling with no scripts left, the class can no longer be found.
        assertNull(JCompiler.findLoadedClass("Mover"));
    }

    private static int kidsAtRoot() {
        int n = 0;
        for (GameObject o : WorldController.loadedWorld.getObjects()) {
            // Counts every object named Kid in the loaded world's getObjects list. The test
            // expects 0 here while Kid is a child, so it treats this list as holding only
            // top-level objects.
            if (o.getName().equals("Kid")) n++;
        }
        return n;
    }

    private static GameObject scripted() {
        for (GameObject o : WorldController.loadedWorld.getObjects()) {
            // Matches on the transform's name rather than getName, returning the first object
            // named "Scripted", or null before it has joined the world.
            if (o.transform.name.toString().equals("Scripted")) return o;
        }
        return null;
    }
}
