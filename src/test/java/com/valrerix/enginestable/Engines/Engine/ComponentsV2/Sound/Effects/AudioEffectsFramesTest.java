/*
 * Checks that audio effects on a SoundPlayer become real android.media.audiofx objects on the
 * playing MediaPlayer's session, and that later changes reach them. Two Robolectric shadows stand
 * in for device effects. DeviceEffect records each session an effect is set up on in a static
 * list, and DeviceEqualizer answers the equalizer's band and range queries. The tests clear that
 * list, open the sounds world, add effects from JSON or the inspector card, start the game, and
 * read the device effect back by reflection. They also check the effect list survives the reload
 * done at Stop.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.Sound.Effects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;
import android.os.Parcel;

import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Sound.SoundListener;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Sound.SoundPlayer;
import com.valrerix.enginestable.Engines.Engine.GameFrames;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Engine.World.WorldController;
import com.valrerix.enginestable.Engines.Utils.Variable;

import JAVARuntime.BassBoostEffect;
import JAVARuntime.EqualizerEffect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioEffect;
import org.robolectric.shadows.ShadowToast;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Effects saved on a sound player, or set by a script or the inspector, reach the playing sound:
 * each device effect is made on the player's audio session, enabled and set.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AudioEffectsFramesTest.DeviceEffect.class, AudioEffectsFramesTest.DeviceEqualizer.class})
public class AudioEffectsFramesTest extends GameFrames {

    /**
     * Robolectric's effect shadow records the session only up to API 29; this one does on 35 and
     * reports strength as supported.
     */
    @Implements(android.media.audiofx.AudioEffect.class)
    public static class DeviceEffect extends ShadowAudioEffect {
        /**
         * Static, so it collects across every effect instance and test. Each test clears it first.
         */
        static final List<Integer> sessions = new ArrayList<>();

        /**
         * Replaces native setup for API 30 and up, recording the session id. Returning 0 reports
         * success, so construction goes on.
         */
        @Implementation(minSdk = 30)
        protected int native_setup(Object self, String type, String uuid, int priority, int session, int deviceType,
                                   String address, int[] id, Object[] desc, Parcel attribution, boolean probe) {
            sessions.add(session);
            return 0;
        }

        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
            // Every parameter query gets the int 1. For BassBoost this makes strength report as
            // supported.
            return Optional.of(ByteBuffer.wrap(android.media.audiofx.AudioEffect.intToByteArray(1)));
        }
    }

    /**
     * Five bands of -1500 to 1500 millibels.
     */
    @Implements(android.media.audiofx.Equalizer.class)
    public static class DeviceEqualizer extends DeviceEffect {
        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
            // The queried parameter id is the first int of the request, read in native byte order.
            int param = parameter.order(ByteOrder.nativeOrder()).getInt(0);
            ByteBuffer value = ByteBuffer.allocate(4).order(ByteOrder.nativeOrder());
            // The level range is two shorts, -1500 then 1500. rewind keeps the limit at 4 so both
            // shorts stay readable.
            if (param == android.media.audiofx.Equalizer.PARAM_LEVEL_RANGE) return Optional.of(value.putShort((short) -1500).putShort((short) 1500).rewind());
            // Other queries return one short: 5 for the band count, 0 otherwise. flip limits the
            // buffer to those 2 bytes.
            return Optional.of(value.putShort((short) (param == android.media.audiofx.Equalizer.PARAM_NUM_BANDS ? 5 : 0)).flip());
        }
    }

    @Test
    public void effectsReachThePlayingSound() throws Exception {
        DeviceEffect.sessions.clear();
        List<MediaPlayer> players = openSoundsWorld();
        place("Ear", new Vector3()).addComponent(new SoundListener());
        // As a saved world holds it.
        SoundPlayer player = SoundPlayer.deserialize("{\"file\":\"Files/Sounds/beep.mp3\",\"playOnStart\":true,\"effects\":["
                + "{\"serialisedType\":\"BassBoost\",\"strength\":0.8},{\"serialisedType\":\"Equalizer\",\"bands\":[0,0.5,0,0,0]}]}");
        place("Speaker", new Vector3(0, 0, 3)).addComponent(player);

        startGame();
        // Two sessions means both the BassBoost and the Equalizer have been made on a player.
        framesUntil(() -> player.isPlaying() && DeviceEffect.sessions.size() == 2, 100);
        // Two further frames let the effects be enabled and set after they are made.
        frames(2);
        // The last MediaPlayer created is the one now sounding, so its session is the one both
        // effects must share.
        int session = players.get(players.size() - 1).getAudioSessionId();
        assertEquals(List.of(session, session), DeviceEffect.sessions);
        android.media.audiofx.BassBoost bassBoost = device(player.effects.get(0));
        android.media.audiofx.Equalizer equalizer = device(player.effects.get(1));
        assertTrue(bassBoost.getEnabled() && equalizer.getEnabled());
        // Strength is scaled by 1000 on the device: 0.8 * 1000 = 800.
        assertEquals(800, bassBoost.getRoundedStrength());
        // Band values scale by the shadow's 1500 millibel range: 0.5 * 1500 = 750.
        assertEquals(750, equalizer.getBandLevel((short) 1));

        // A script sets them; the next frame applies it.
        JAVARuntime.SoundPlayer script = (JAVARuntime.SoundPlayer) player.toJAVARuntime();
        ((BassBoostEffect) script.getEffect(0)).setStrength(0.3f);
        ((EqualizerEffect) script.getEffect(1)).setBand(1, -0.2f);
        frames(1);
        assertEquals(300, bassBoost.getRoundedStrength());
        // -0.2 * 1500 = -300, within the -1500 to 1500 range.
        assertEquals(-300, equalizer.getBandLevel((short) 1));

        // So does the inspector's slider, shown beside the player's own entries.
        List<InsEntry> entries = player.getInspectorEntries(activity);
        // The entry is matched by its exact title, trailing space included. Setting "0.6" through
        // its callback acts as the slider would.
        entries.stream().filter(e -> "Strength ".equals(e.tittle)).findFirst().get().insEntryCallBack.set(new Variable("", "0.6"));
        frames(1);
        assertEquals(600, bassBoost.getRoundedStrength());
    }

    /**
     * The player's card adds effects: a second BassBoost is refused, a second Virtualizer is not.
     * They are heard in the game, and come back with the world saved at Play when Stop reloads it.
     */
    @Test
    public void theCardAddsEffectsThatAreHeardAndSavedWithTheWorld() throws Exception {
        DeviceEffect.sessions.clear();
        List<MediaPlayer> players = openSoundsWorld();
        place("Ear", new Vector3()).addComponent(new SoundListener());
        SoundPlayer player = new SoundPlayer("Files/Sounds/beep.mp3", true, 1, 10, false, false, false);
        place("Speaker", new Vector3(0, 0, 3)).addComponent(player);
        frames(2);
        for (String name : new String[]{"BassBoost", "BassBoost", "Virtualizer", "Virtualizer"}) {
            InsEntry add = player.getInspectorEntries(activity).stream().filter(e -> "Effects".equals(e.tittle)).findFirst().get();
            // Picks the effect by its position in the entry's options, as choosing from the card's
            // list does.
            add.insEntryCallBack.set(new Variable("", add.options.indexOf(name)));
            frames(1);
        }
        // The second BassBoost is refused with a toast, while the second Virtualizer is accepted.
        assertEquals("Only one BassBoost per player.", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("BassBoost", "Virtualizer", "Virtualizer"), titles(player));

        startGame();
        // Three effects, so three sessions once playing.
        framesUntil(() -> player.isPlaying() && DeviceEffect.sessions.size() == 3, 100);
        int session = players.get(players.size() - 1).getAudioSessionId();
        assertEquals(List.of(session, session, session), DeviceEffect.sessions);

        Core.gameController.stopGame(activity);
        // A SoundPlayer other than the original shows the world was reloaded, not kept.
        framesUntil(() -> WorldController.isLoaded() && speaker() != null && speaker() != player, 100);
        assertEquals(List.of("BassBoost", "Virtualizer", "Virtualizer"), titles(speaker()));
    }

    // Returns the SoundPlayer of the first loaded object named Speaker, or null when there is
    // none.
    private static SoundPlayer speaker() {
        for (GameObject o : WorldController.loadedWorld.getObjects()) {
            if (o.transform.name.toString().equals("Speaker")) return (SoundPlayer) o.findComponent(Component.Type.SoundPlayer);
        }
        return null;
    }

    private static List<String> titles(SoundPlayer player) {
        List<String> titles = new ArrayList<>();
        // getTittle gives the names the card lists, in the player's effect order.
        for (AudioEffect effect : player.effects) titles.add(effect.getTittle());
        return titles;
    }

    // Reads the private "effect" field of the wrapper by reflection. The unchecked cast takes the
    // type the caller assigns to, and a wrong type fails with a ClassCastException there.
    @SuppressWarnings("unchecked")
    private static <T> T device(AudioEffect effect) throws Exception {
        java.lang.reflect.Field field = effect.getClass().getDeclaredField("effect");
        field.setAccessible(true);
        return (T) field.get(effect);
    }
}
