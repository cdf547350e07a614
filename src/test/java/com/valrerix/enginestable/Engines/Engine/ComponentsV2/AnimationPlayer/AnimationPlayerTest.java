/*
 * Tests AnimationPlayer with a two-keyframe animation that moves an entry named "bone" from y 0 at
 * frame 0 to y 3 at frame 30. advance steps the animation by seconds and poses the matching child
 * of the player's root. The checks cover frameTime and the bone's position when looping, when
 * playing once and when playing backwards.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.AnimationPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valrerix.enginestable.Engines.Engine.Animation.Animation;
import com.valrerix.enginestable.Engines.Engine.Animation.FrameEntry;
import com.valrerix.enginestable.Engines.Engine.Animation.Keyframe;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnimationPlayerTest {

    private static Animation upAndDown() {
        Animation animation = new Animation();
        Keyframe start = new Keyframe(0);
        FrameEntry a = new FrameEntry(new OHString("bone"));
        a.storePosition(new Vector3(0, 0, 0));
        start.entryList.add(a);
        Keyframe end = new Keyframe(30);
        FrameEntry b = new FrameEntry(new OHString("bone"));
        b.storePosition(new Vector3(0, 3, 0));
        end.entryList.add(b);
        animation.frames.add(start);
        animation.frames.add(end);
        // The properties are generated only after both keyframes are added, so they reflect the
        // whole animation.
        animation.generateProperties();
        return animation;
    }

    @Test
    public void playerPosesBonesAtTimeLoopsAndStops() {
        GameObject root = new GameObject("Root");
        GameObject bone = new GameObject("Bone");
        // The child is found by its duplicable GUID, which must equal the FrameEntry name "bone".
        bone.getGuid().setDUPLICABLE_GUID("bone");
        root.getChildren().add(bone);
        AnimationPlayer player = new AnimationPlayer();
        // The player searches the children of this root for the animated entries.
        player.gameObject = root;

        Animation animation = upAndDown();
        animation.playInLoop();

        // Half a second at 30 frames per second reaches frame 15, half way up.
        player.advance(animation, 0.5f);
        assertEquals(15f, animation.frameTime, 0.001f);
        assertEquals(1.5f, bone.transform.getPosition().y, 0.001f);

        // Looping wraps past the last keyframe: 1.5 s more is frame 60, which is frame 0 again.
        player.advance(animation, 1.5f);
        assertEquals(0f, animation.frameTime, 0.001f);
        assertEquals(0f, bone.transform.getPosition().y, 0.001f);

        // Without looping it stops on the last frame.
        animation.play();
        // Two seconds would be frame 60, past the end at 30, so a non-looping animation stops at
        // frame 30 with y at 3.
        player.advance(animation, 2f);
        assertFalse(animation.isPlaying());
        assertEquals(3f, bone.transform.getPosition().y, 0.001f);

        // Backwards at speed -1 from the end, a looping animation goes down again.
        animation.playInLoop();
        animation.setSpeed(-1);
        // Starting at frame 30 at speed -1, 0.5 s takes 15 frames off, reaching frame 15 and y
        // 1.5.
        animation.frameTime = 30;
        player.advance(animation, 0.5f);
        assertTrue(animation.isPlaying());
        assertEquals(1.5f, bone.transform.getPosition().y, 0.001f);
    }
}
