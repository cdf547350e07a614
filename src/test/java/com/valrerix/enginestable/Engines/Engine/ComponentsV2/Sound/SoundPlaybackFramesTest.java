package com.valrerix.enginestable.Engines.Engine.ComponentsV2.Sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import com.valrerix.enginestable.Activities.Editor.EditorActivity;
import com.valrerix.enginestable.Core.Components.GameController.GameController;
import com.valrerix.enginestable.Core.Components.ProjectController.ProjectController;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Sound.Effects.BassBoost;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Transform.Transform;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Engine.World.Instantiates.InstantiateDic;
import com.valrerix.enginestable.Engines.Engine.World.WorldController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

/**
 * A sound of the project plays while the game runs, at the volume its distance from the listener
 * gives, and falls silent when the game stops.
 */
@RunWith(RobolectricTestRunner.class)
public class SoundPlaybackFramesTest {
    private static final int W = 640, H = 480;
    private final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class[]{GL10.class},
            (proxy, method, args) -> method.getReturnType() == String.class ? "" : null);
    private EditorActivity activity;

    private void framesUntil(BooleanSupplier condition, int max) throws InterruptedException {
        for (int i = 0; i < max && !condition.getAsBoolean(); i++) {
            Core.onDrawFrame(W, H, gl, null, activity);
            ShadowLooper.idleMainLooper();
            Thread.sleep(15);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void projectSoundPlaysWithItsFallOffOnlyWhileTheGameRuns() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

        activity = Robolectric.buildActivity(EditorActivity.class).setup().get();
        Core.swapProject("Sounds");
        Core.onSurfaceCreated(gl, null, activity, W, H);
        Core.onSurfaceChanged(W, H);
        framesUntil(WorldController::isLoaded, 400);
        File sound = new File(ProjectController.getLoadedProjectLocation(activity) + "/Files/Sounds/beep.mp3");
        assertTrue(sound.getParentFile().mkdirs() || sound.getParentFile().isDirectory());
        try (FileOutputStream out = new FileOutputStream(sound)) {
            out.write(new byte[64]);
        }

        GameObject ear = new GameObject(new Transform("Ear", new Vector3(), Transform.State.DYNAMIC));
        ear.addComponent(new SoundListener());
        GameObject speaker = new GameObject(new Transform("Speaker", new Vector3(0, 0, 3), Transform.State.DYNAMIC));
        SoundPlayer player = new SoundPlayer("Files/Sounds/beep.mp3", true, 1, 10, false, false, false);
        // The effect is set up on the player's session; one the device cannot give never stops the sound.
        player.effects.add(new BassBoost());
        speaker.addComponent(player);
        WorldController.loadedWorld.toInstantiate.add(new InstantiateDic(ear, null));
        WorldController.loadedWorld.toInstantiate.add(new InstantiateDic(speaker, null));

        // The editor never sounds.
        framesUntil(() -> player.gameObject != null, 20);
        assertFalse(player.isPlaying());

        Core.gameController.startGame(activity);
        framesUntil(GameController::isRunningExcludePaused, 400);
        framesUntil(player::isPlaying, 100);
        MediaPlayer media = players.get(players.size() - 1);
        // 3 away within a diameter of 10, straight ahead: (1 / 1.5) * (1 - 9 / 25) on both sides.
        framesUntil(() -> Math.abs(shadowOf(media).getLeftVolume() - 0.4267f) < 0.01f, 100);
        assertEquals(shadowOf(media).getLeftVolume(), shadowOf(media).getRightVolume(), 0.01f);

        Core.gameController.stopGame(activity);
        framesUntil(() -> !player.isPlaying(), 100);
        assertFalse(media.isPlaying());
    }
}
