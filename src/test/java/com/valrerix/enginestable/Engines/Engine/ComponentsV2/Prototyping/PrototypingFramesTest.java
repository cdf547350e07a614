package com.valrerix.enginestable.Engines.Engine.ComponentsV2.Prototyping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.valrerix.enginestable.Activities.Editor.EditorActivity;
import com.valrerix.enginestable.Core.Components.GameController.GameController;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Collider.Collider;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Physics.Staticbody;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Transform.Transform;
import com.valrerix.enginestable.Engines.Engine.Time;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Engine.World.Instantiates.InstantiateDic;
import com.valrerix.enginestable.Engines.Engine.World.WorldController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

/**
 * The prototyping components act on the running game's frames: doors open and close, buttons
 * press and return, lasers report what they hit.
 */
@RunWith(RobolectricTestRunner.class)
public class PrototypingFramesTest {
    private static final int W = 640, H = 480;
    private final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class[]{GL10.class},
            (proxy, method, args) -> method.getReturnType() == String.class ? "" : null);
    private EditorActivity activity;

    private void frame() throws InterruptedException {
        Core.onDrawFrame(W, H, gl, null, activity);
        ShadowLooper.idleMainLooper();
        Thread.sleep(15);
    }

    private void framesUntil(BooleanSupplier condition, int max) throws InterruptedException {
        for (int i = 0; i < max && !condition.getAsBoolean(); i++) frame();
        assertTrue(condition.getAsBoolean());
    }

    private void startGame() throws InterruptedException {
        activity = Robolectric.buildActivity(EditorActivity.class).setup().get();
        Core.swapProject("Prototyping");
        Core.onSurfaceCreated(gl, null, activity, W, H);
        Core.onSurfaceChanged(W, H);
        framesUntil(WorldController::isLoaded, 400);
        Core.gameController.startGame(activity);
        framesUntil(GameController::isRunningExcludePaused, 400);
        framesUntil(() -> Time.getScaledDeltaTime() > 0 && Time.getScaledDeltaTime() < 0.05f, 200);
    }

    private static GameObject place(String name, Vector3 position) {
        GameObject object = new GameObject(new Transform(name, position, Transform.State.DYNAMIC));
        WorldController.loadedWorld.toInstantiate.add(new InstantiateDic(object, null));
        return object;
    }

    @Test
    public void lockedDoorStaysShutAndAnOpenedOneSlidesOpenAndShutAgain() throws Exception {
        startGame();
        GameObject object = place("Door", new Vector3(0, 0, 0));
        DirectionalDoor door = new DirectionalDoor(true, false, false, new Vector3(0, 1, 0), 3, 10, 0);
        object.addComponent(door);

        door.open();
        for (int i = 0; i < 10; i++) frame();
        assertFalse(door.isOpen());
        assertEquals(0, object.transform.getPosition().y, 0.001f);

        door.unlock();
        door.open();
        framesUntil(() -> object.transform.getPosition().y > 2.9f, 400);
        assertEquals(3, door.getOpenedPosition().y, 0.001f);
        door.close();
        framesUntil(() -> object.transform.getPosition().y < 0.1f, 400);

        door.setAutoClose(true);
        door.setCloseDelay(0.2f);
        door.open();
        framesUntil(() -> !door.isOpen(), 400);
        framesUntil(() -> object.transform.getPosition().y < 0.1f, 400);
    }

    @Test
    public void pressedButtonSinksAndReturnsAfterItsDelay() throws Exception {
        startGame();
        GameObject object = place("Button", new Vector3(2, 0, 0));
        PhysicalButton button = new PhysicalButton(false, new Vector3(0, -1, 0), 0.5f, 0.5f, 10);
        object.addComponent(button);
        framesUntil(() -> button.gameObject != null, 10);

        button.press();
        assertTrue(button.isPressed());
        framesUntil(() -> object.transform.getPosition().y < -0.2f, 100);
        framesUntil(() -> !button.isPressed(), 400);
        framesUntil(() -> object.transform.getPosition().y > -0.01f, 400);
        assertEquals(2, object.transform.getPosition().x, 0.001f);

        button.setLocked(true);
        button.press();
        assertFalse(button.isPressed());
    }

    @Test
    public void laserReportsTheNearestColliderAlongItsForwardAxis() throws Exception {
        startGame();
        GameObject near = place("Near", new Vector3(0, 0, 5));
        near.addComponent(new Collider());
        near.getObjectPhysics().setPhysicsController(new Staticbody());
        GameObject far = place("Far", new Vector3(0, 0, 10));
        far.addComponent(new Collider());
        far.getObjectPhysics().setPhysicsController(new Staticbody());
        GameObject eye = place("Eye", new Vector3(0, 0, 0));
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
        laser.setDistance(3);
        for (int i = 0; i < 3; i++) frame();
        assertNull(laser.getHitObject());
    }
}
