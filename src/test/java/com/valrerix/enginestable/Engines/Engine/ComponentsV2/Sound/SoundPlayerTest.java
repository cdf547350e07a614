package com.valrerix.enginestable.Engines.Engine.ComponentsV2.Sound;

import static org.junit.Assert.assertEquals;

import com.valrerix.enginestable.Engines.Engine.Engine;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SoundPlayerTest {

    @Test
    public void volumeFallsOffWithDistanceFromTheListener() {
        GameObject ear = new GameObject("Ear");
        ear.transform.calculateMatrixV2(1);
        SoundListener listener = new SoundListener();
        listener.gameObject = ear;

        GameObject speaker = new GameObject("Speaker");
        speaker.transform.setPosition(0, 0, 3);
        speaker.transform.calculateMatrixV2(1);
        SoundPlayer player = new SoundPlayer("", false, 1, 10, false, false, false);
        player.gameObject = speaker;

        // A game frame: the player joins the sound engine, the listener publishes where it is.
        player.update(speaker, false);
        listener.update(ear, false);
        Engine.soundEngine.calculateFrame();

        // Straight ahead, 3 away within a diameter of 10: (1 / 1.5) * (1 - 9 / 25).
        assertEquals(0.4267f, player.leftVolume, 0.001f);
        assertEquals(0.4267f, player.rightVolume, 0.001f);

        // Past half the diameter it is silent.
        speaker.transform.setPosition(0, 0, 6);
        speaker.transform.calculateMatrixV2(2);
        listener.update(ear, false);
        Engine.soundEngine.calculateFrame();
        assertEquals(0f, player.leftVolume, 0.0001f);

        // Without a listener in the frame nothing is heard.
        speaker.transform.setPosition(0, 0, 1);
        speaker.transform.calculateMatrixV2(3);
        Engine.soundEngine.freeMemory();
        Engine.soundEngine.calculateFrame();
        assertEquals(0f, player.rightVolume, 0.0001f);
    }
}
