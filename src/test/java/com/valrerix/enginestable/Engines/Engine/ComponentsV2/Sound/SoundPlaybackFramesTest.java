package com.valrerix.enginestable.Engines.Engine.ComponentsV2.Sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import com.valrerix.enginestable.Core.Components.Console.Console;
import com.valrerix.enginestable.Core.Components.ProjectController.ProjectController;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Sound.Effects.BassBoost;
import com.valrerix.enginestable.Engines.Engine.GameFrames;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Transform.Transform;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.FileNotFoundException;
import java.util.List;

/**
 * A sound of the project plays while the game runs, at the volume its distance from the listener
 * gives, and falls silent when the game stops.
 */
@RunWith(RobolectricTestRunner.class)
public class SoundPlaybackFramesTest extends GameFrames {
    @Test
    public void projectSoundPlaysWithItsFallOffOnlyWhileTheGameRuns() throws Exception {
        List<MediaPlayer> players = openSoundsWorld();

        GameObject ear = new GameObject(new Transform("Ear", new Vector3(), Transform.State.DYNAMIC));
        ear.addComponent(new SoundListener());
        GameObject speaker = new GameObject(new Transform("Speaker", new Vector3(0, 0, 3), Transform.State.DYNAMIC));
        SoundPlayer player = new SoundPlayer("Files/Sounds/beep.mp3", true, 1, 10, false, false, false);
        // The effect is set up on the player's session; one the device cannot give never stops the sound.
        player.effects.add(new BassBoost());
        speaker.addComponent(player);
        add(ear, speaker);

        // The editor never sounds.
        framesUntil(() -> player.gameObject != null, 20);
        frames(20);
        assertFalse(player.isPlaying());

        startGame();
        framesUntil(player::isPlaying, 100);
        MediaPlayer media = players.get(players.size() - 1);
        // 3 away within a diameter of 10, straight ahead: (1 / 1.5) * (1 - 9 / 25) on both sides.
        framesUntil(() -> Math.abs(shadowOf(media).getLeftVolume() - 0.4267f) < 0.01f, 100);
        assertEquals(shadowOf(media).getLeftVolume(), shadowOf(media).getRightVolume(), 0.01f);

        Core.gameController.stopGame(activity);
        framesUntil(() -> !player.isPlaying(), 100);
        assertFalse(media.isPlaying());
    }

    /**
     * A looping sound goes on past its end on the player chained to it, and stopping the game
     * frees every player it made.
     */
    @Test
    public void aLoopingSoundKeepsOnePlayerGoingAndFreesThemAllAtTheEnd() throws Exception {
        List<MediaPlayer> players = openSoundsWorld();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        GameObject speaker = new GameObject(new Transform("Speaker", new Vector3(), Transform.State.DYNAMIC));
        SoundPlayer player = new SoundPlayer("Files/Sounds/beep.mp3", true, 1, 10, true, false, false);
        speaker.addComponent(player);
        add(speaker);

        startGame();
        // Two players at the start, one more at the end of each pass.
        framesUntil(() -> players.size() >= 4, 200);
        assertTrue(player.isPlaying());

        Core.gameController.stopGame(activity);
        framesUntil(() -> !player.isPlaying(), 100);
        for (MediaPlayer media : players) {
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(media).getState());
        }
    }

    /**
     * A sound file deleted after it was set is logged to the Console; nothing plays and the
     * frames go on.
     */
    @Test
    public void aSoundWhoseFileIsGoneIsLoggedAndTheGameGoesOn() throws Exception {
        openSoundsWorld();
        String gone = ProjectController.getLoadedProjectLocation(activity) + "/Files/Sounds/gone.mp3";
        // As on a device, a missing file can't be a player's data source.
        ShadowMediaPlayer.addException(DataSource.toDataSource(gone), new FileNotFoundException(gone));
        GameObject speaker = new GameObject(new Transform("Speaker", new Vector3(), Transform.State.DYNAMIC));
        SoundPlayer player = new SoundPlayer("Files/Sounds/gone.mp3", true, 1, 10, false, false, false);
        speaker.addComponent(player);
        add(speaker);
        Console.setCaptureLogs(true);

        startGame();
        framesUntil(() -> {
            Console.lpUpdate();
            for (int i = 0; i < Console.logsCount(); i++) {
                if ("Sound file not found (Files/Sounds/gone.mp3)".equals(Console.logAt(i).message.toString())) return true;
            }
            return false;
        }, 100);
        frames(10);
        assertFalse(player.isPlaying());
        Console.setCaptureLogs(false);
    }
}
