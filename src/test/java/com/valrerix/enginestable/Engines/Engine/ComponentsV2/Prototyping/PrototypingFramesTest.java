/*
 * Runs the prototyping components inside a started game and checks their effect frame by frame.
 * Each test places an object, attaches a component, then drives it through its methods while
 * advancing frames until its transform or reported state changes. The door test covers locking,
 * sliding open and shut, and auto close. The button test covers a press, its return and a locked
 * press. The laser test covers the nearest hit, the face normal, and misses when turned away or
 * too short.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.Prototyping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Collider.Collider;
import com.valrerix.enginestable.Engines.Engine.GameFrames;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Physics.Staticbody;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Transform.Transform;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The prototyping components act on the running game's frames: doors open and close, buttons
 * press and return, lasers report what they hit.
 */
@RunWith(RobolectricTestRunner.class)
public class PrototypingFramesTest extends GameFrames {
    @Test
    public void lockedDoorStaysShutAndAnOpenedOneSlidesOpenAndShutAgain() throws Exception {
        startGame("Prototyping");
        GameObject object = place("Door", new Vector3(0, 0, 0));
        // The door is built locked, since the first open leaves it shut. It travels 3 along +Y, so
        // the opened position's y is 0 + 1 * 3 = 3.
        DirectionalDoor door = new DirectionalDoor(true, false, false, new Vector3(0, 1, 0), 3, 10, 0);
        object.addComponent(door);

        door.open();
        // Ten frames give a locked door time to move if it were going to, so the unchanged y shows
        // the open was refused.
        frames(10);
        assertFalse(door.isOpen());
        assertEquals(0, object.transform.getPosition().y, 0.001f);

        door.unlock();
        door.open();
        // The position is checked against 2.9 rather than 3 so the wait ends as the slide
        // finishes, without needing an exact float. The 400 bounds how many frames the slide may
        // take.
        framesUntil(() -> object.transform.getPosition().y > 2.9f, 400);
        assertEquals(3, door.getOpenedPosition().y, 0.001f);
        door.close();
        framesUntil(() -> object.transform.getPosition().y < 0.1f, 400);

        // With auto close, the door must shut by itself after its 0.2 delay. isOpen turns false
        // before the slide back ends, so the test waits for both in turn.
        door.setAutoClose(true);
        door.setCloseDelay(0.2f);
        door.open();
        framesUntil(() -> !door.isOpen(), 400);
        framesUntil(() -> object.transform.getPosition().y < 0.1f, 400);
    }

    @Test
    public void pressedButtonSinksAndReturnsAfterItsDelay() throws Exception {
        startGame("Prototyping");
        GameObject object = place("Button", new Vector3(2, 0, 0));
        PhysicalButton button = new PhysicalButton(false, new Vector3(0, -1, 0), 0.5f, 0.5f, 10);
        object.addComponent(button);
        // The press is held back until a frame has given the component its game object.
        framesUntil(() -> button.gameObject != null, 10);

        button.press();
        // The pressed state is set at once by press, before any frame moves the button.
        assertTrue(button.isPressed());
        framesUntil(() -> object.transform.getPosition().y < -0.2f, 100);
        framesUntil(() -> !button.isPressed(), 400);
        framesUntil(() -> object.transform.getPosition().y > -0.01f, 400);
        // The button travels only along its -Y axis, so x stays at its placed 2.
        assertEquals(2, object.transform.getPosition().x, 0.001f);

        button.setLocked(true);
        // Once locked, a press is ignored outright and the button never reports pressed.
        button.press();
        assertFalse(button.isPressed());
    }

    @Test
    public void laserReportsTheNearestColliderAlongItsForwardAxis() throws Exception {
        startGame("Prototyping");
        GameObject near = place("Near", new Vector3(0, 0, 5));
        near.addComponent(new Collider());
        near.getObjectPhysics().setPhysicsController(new Staticbody());
        // The far box sits directly behind the near one on the same axis, so only nearest-first
        // ordering picks the near box.
        GameObject far = place("Far", new Vector3(0, 0, 10));
        far.addComponent(new Collider());
        far.getObjectPhysics().setPhysicsController(new Staticbody());
        GameObject eye = place("Eye", new Vector3(0, 0, 0));
        // The 20 reaches past both boxes, so choosing the nearer one is not forced by range.
        LaserCasting laser = new LaserCasting(20, false);
        eye.addComponent(laser);

        framesUntil(() -> laser.getHitObject() != null, 400);
        assertSame(near, laser.getHitObject());
        // The unit box's face toward the laser is at z 4, facing back at it.
        assertEquals(4, laser.getHitPoint().z, 0.01f);
        assertEquals(-1, laser.getHitFaceNormal().z, 0.01f);

        // Turned away, it sees nothing; too short, it sees nothing either.
        eye.transform.getRotation().setEulerY(180);
        framesUntil(() -> laser.getHitObject() == null, 10);
        eye.transform.getRotation().setEulerY(0);
        // A length of 3 stops short of the near face at 4.
        laser.setDistance(3);
        frames(3);
        assertNull(laser.getHitObject());
    }
}
