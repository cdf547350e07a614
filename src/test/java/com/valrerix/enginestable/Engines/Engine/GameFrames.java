package com.valrerix.enginestable.Engines.Engine;

import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;

import com.valrerix.enginestable.Activities.Editor.EditorActivity;
import com.valrerix.enginestable.Core.Components.GameController.GameController;
import com.valrerix.enginestable.Core.Components.ProjectController.ProjectController;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Transform.Transform;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Engine.World.Instantiates.InstantiateDic;
import com.valrerix.enginestable.Engines.Engine.World.WorldController;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

/**
 * Base of tests that run a project's game on the GL renderer's frames as the editor starts it:
 * open the project's world, set it up, start the game, drive frames. Time reads Robolectric's
 * clock, which each frame moves on by frameMillis (more when the looper's tasks wait), so the
 * engine's steps are as long however busy this machine is.
 */
@Config(instrumentedPackages = "com.valrerix.enginestable.Engines.Engine.Time")
public abstract class GameFrames {
    private static final int W = 640, H = 480;
    private final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class[]{GL10.class},
            (proxy, method, args) -> method.getReturnType() == String.class ? "" : null);
    protected EditorActivity activity;
    /** How far Robolectric's clock, which Time reads, moves on at each frame. */
    protected long frameMillis = 20;

    protected void openWorld(String project) throws InterruptedException {
        activity = Robolectric.buildActivity(EditorActivity.class).setup().get();
        Core.swapProject(project);
        Core.onSurfaceCreated(gl, null, activity, W, H);
        Core.onSurfaceChanged(W, H);
        framesUntil(WorldController::isLoaded, 400);
    }

    /**
     * Opens the Sounds project's world with a minute-long Files/Sounds/beep.mp3 in it.
     *
     * @return the media players made from then on, in order
     */
    protected List<MediaPlayer> openSoundsWorld() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        openWorld("Sounds");
        File sound = new File(ProjectController.getLoadedProjectLocation(activity) + "/Files/Sounds/beep.mp3");
        assertTrue(sound.getParentFile().mkdirs() || sound.getParentFile().isDirectory());
        try (FileOutputStream out = new FileOutputStream(sound)) {
            out.write(new byte[64]);
        }
        return players;
    }

    protected void startGame() throws InterruptedException {
        Core.gameController.startGame(activity);
        framesUntil(GameController::isRunningExcludePaused, 400);
    }

    /**
     * Frame times are averaged: the loading frames must pass before steps are short.
     */
    protected void awaitShortSteps() throws InterruptedException {
        framesUntil(() -> Time.getScaledDeltaTime() > 0 && Time.getScaledDeltaTime() < 0.05f, 200);
    }

    /**
     * Opens the project's world, starts the game on it and waits for short steps.
     */
    protected void startGame(String project) throws InterruptedException {
        openWorld(project);
        startGame();
        awaitShortSteps();
    }

    protected void frames(int n) throws InterruptedException {
        for (int i = 0; i < n; i++) {
            Core.onDrawFrame(W, H, gl, null, activity);
            ShadowLooper.idleMainLooper(frameMillis, TimeUnit.MILLISECONDS);
            Thread.sleep(15);
        }
    }

    protected void framesUntil(BooleanSupplier condition, int max) throws InterruptedException {
        for (int i = 0; i < max && !condition.getAsBoolean(); i++) frames(1);
        assertTrue(condition.getAsBoolean());
    }

    /**
     * True once each object has kept within 5 cm of one place for 20 frames. The engine steps
     * physics with the real frame time, so how many frames a body takes to come to rest varies with
     * the machine's load; a falling or bouncing body leaves that reach, a resting one still shifts
     * by a few centimetres.
     */
    protected static BooleanSupplier atRest(GameObject... objects) {
        Vector3[] from = new Vector3[objects.length];
        int[] still = {0};
        return () -> {
            boolean moved = false;
            for (int i = 0; i < objects.length; i++) moved |= from[i] == null || from[i].distance(objects[i].transform.getPosition()) > 0.05f;
            if (moved) {
                for (int i = 0; i < objects.length; i++) from[i] = new Vector3(objects[i].transform.getPosition());
                still[0] = 0;
            }
            return still[0]++ >= 20;
        };
    }

    /**
     * Queues the objects into the loaded world, as the editor adds them.
     */
    protected static void add(GameObject... objects) {
        for (GameObject o : objects) WorldController.loadedWorld.toInstantiate.add(new InstantiateDic(o, null));
    }

    protected static GameObject place(String name, Vector3 position) {
        GameObject object = new GameObject(new Transform(name, position, Transform.State.DYNAMIC));
        add(object);
        return object;
    }
}
