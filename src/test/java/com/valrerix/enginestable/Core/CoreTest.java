/*
 * Drives the editor's core loop without a GPU. A dynamic-proxy GL10 answers String-returning calls
 * with "" and every other call with null. frame runs one Core.onDrawFrame and then drains the main
 * looper, and frameUntil repeats this until a condition holds or the attempts run out. The first
 * test swaps to a project, runs the surface callbacks, waits for the world to load, then checks
 * that play, pause, unpause and stop reach a registered listener in that order. The second test
 * checks that frames after the editor pauses and resumes still report a short delta time.
 */
package com.valrerix.enginestable.Core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valrerix.enginestable.Activities.Editor.EditorActivity;
import com.valrerix.enginestable.Core.Components.GameController.GameController;
import com.valrerix.enginestable.Core.Components.GameController.GameControllerInterface;
import com.valrerix.enginestable.Core.Components.GameController.GameControllerListener;
import com.valrerix.enginestable.Core.Components.ProjectController.ProjectController;
import com.valrerix.enginestable.Engines.Engine.Time;
import com.valrerix.enginestable.Engines.Engine.World.WorldController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    private static final int W = 640, H = 480;

    /**
     * Returning "" for String results, such as GL info strings, lets callers read text from the
     * stub; every other GL call does nothing.
     */
    private final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class[]{GL10.class},
            (proxy, method, args) -> method.getReturnType() == String.class ? "" : null);

    private void frame(EditorActivity activity) {
        Core.onDrawFrame(W, H, gl, null, activity);
        ShadowLooper.idleMainLooper();
    }

    private void frameUntil(EditorActivity activity, BooleanSupplier condition) throws InterruptedException {
        // At most 400 frames with 5 ms sleeps give about two seconds plus frame time, and the
        // final assert turns a timeout into a failure.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            frame(activity);
            Thread.sleep(5);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void glCallbacksLoadTheProjectWorldAndTheGamePlaysPausesAndStops() throws Exception {
        EditorActivity activity = Robolectric.buildActivity(EditorActivity.class).setup().get();
        // The project is swapped before the surface callbacks so the first frames load its world.
        Core.swapProject("Frames");

        Core.onSurfaceCreated(gl, null, activity, W, H);
        Core.onSurfaceChanged(W, H);
        frameUntil(activity, WorldController::isLoaded);
        // Loading a new project is expected to create a default world file at
        // Files/Worlds/World.world.
        File world = new File(ProjectController.getLoadedProjectLocation(activity) + "/Files/Worlds/World.world");
        assertTrue(world.isFile());

        final StringBuilder events = new StringBuilder();
        // The listener is registered with the test instance as its owner, and each callback
        // appends its event name so the order can be compared.
        Core.gameController.registerListener(new GameControllerListener(this, new GameControllerInterface() {
            @Override
            public void onStop() {
                events.append("stop ");
            }

            @Override
            public void onPause() {
                events.append("pause ");
            }

            @Override
            public void onUnpause() {
                events.append("unpause ");
            }

            @Override
            public void onPlay() {
                events.append("play ");
            }
        }));

        Core.gameController.startGame(activity);
        // Play completes on a later frame, so the test waits until the game runs unpaused before
        // pausing it.
        frameUntil(activity, GameController::isRunningExcludePaused);
        Core.gameController.pauseGame(activity);
        assertTrue(GameController.isPaused());
        Core.gameController.unPauseGame(activity);
        Core.gameController.stopGame(activity);
        assertTrue(GameController.isStopped());
        // Stopping brings the editor world back, which again completes over frames.
        frameUntil(activity, WorldController::isLoaded);
        assertFalse(GameController.isRunning());
        // Each event fired exactly once, in call order.
        assertEquals("play pause unpause stop ", events.toString());
    }

    @Test
    public void framesAfterTheEditorResumesStepShort() {
        ActivityController<EditorActivity> controller = Robolectric.buildActivity(EditorActivity.class).setup();
        // Frames are added before and after the pause and resume. The delta stays under 0.1 s, so
        // the time spent paused does not show up as one long frame.
        for (int i = 0; i < 20; i++) Time.addFrame();
        controller.pause().resume();
        for (int i = 0; i < 10; i++) Time.addFrame();
        assertTrue(Time.getUnscaledDeltaTime() < 0.1f);
    }
}
