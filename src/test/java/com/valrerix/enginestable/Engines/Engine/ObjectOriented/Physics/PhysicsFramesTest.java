/*
 * Runs physics scenarios in the Physics project's world on the renderer frames that GameFrames
 * drives: static, rigid, character, gimpact and vehicle bodies, a trigger, force fields, frozen
 * axes and a vehicle AI. Each object is built by the body helper, which gives it a Collider and a
 * physics controller and queues it for the next frame's instantiation. Frames then advance until a
 * condition holds or a frame cap is hit, and assertions read positions, velocities and collision
 * lists. Most tests start the game first; one places a static floor while only the editor runs and
 * starts the game afterwards.
 */
package com.valrerix.enginestable.Engines.Engine.ObjectOriented.Physics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.bulletphysics.collision.shapes.TriangleIndexVertexArray;
import com.bulletphysics.extras.gimpact.GImpactMeshShape;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Collider.Collider;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Prototyping.VehicleAI;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Prototyping.VehicleAIWheel;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Vehicle.VehicleWheel;
import com.valrerix.enginestable.Engines.Engine.GameFrames;
import com.valrerix.enginestable.Engines.Engine.Laser.Laser;
import com.valrerix.enginestable.Engines.Engine.Laser.Ray;
import com.valrerix.enginestable.Engines.Engine.Laser.RayDirection;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Transform.Transform;
import com.valrerix.enginestable.Engines.Engine.Quaternion.Quaternion;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Utils.Variable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Bodies placed in the loaded world simulate while the game runs on the GL renderer's frames.
 */
@RunWith(RobolectricTestRunner.class)
public class PhysicsFramesTest extends GameFrames {
    /**
     * The object is not in the world until a frame runs. Its collider reaches out by the scale on
     * each side: a scale 1 box is 2 tall, so on a ground of y scale 1 at the origin, top face at
     * 1, it rests with its centre at 2.
     */
    private static GameObject body(String name, Vector3 position, Vector3 scale, PhysicsController controller) {
        GameObject object = new GameObject(new Transform(name, position, new Quaternion(), scale, Transform.State.DYNAMIC));
        object.addComponent(new Collider());
        object.getObjectPhysics().setPhysicsController(controller);
        add(object);
        return object;
    }

    @Test
    public void rigidbodyFallsOntoAStaticbodyAndBothReportTheCollision() throws Exception {
        // Returns only once steps are short, so the box falls with ordinary steps.
        startGame("Physics");
        GameObject ground = body("Ground", new Vector3(0, 0, 0), new Vector3(10, 1, 10), new Staticbody());
        Rigidbody rigidbody = new Rigidbody();
        GameObject box = body("Box", new Vector3(0, 4, 0), new Vector3(1), rigidbody);

        // Waits on the rigidbody's own collision list; its first entry names the object it hit.
        framesUntil(() -> !rigidbody.getCollisions().isEmpty(), 400);
        assertSame(ground, rigidbody.getCollisions().get(0).other);
        framesUntil(atRest(box), 400);
        // The unit box rests on the ground's top face at 1; steps of 20-35 ms let it sink a few
        // centimetres into the face, more the longer the step.
        assertEquals(2, box.transform.getPosition().y, 0.1f);
        // The runtime view counts one collision, the ground.
        assertEquals(1, rigidbody.toJAVARuntime().collisionCount());

        // Frames just longer than the 20 FPS minimum are stepped in whole, with no sliver of a
        // step after them that throws the box up (to 37 m); it sinks a little deeper instead.
        frameMillis = 51;
        // Sixty frames of 51 ms, about three seconds of game time, give any throw-up time to show.
        frames(60);
        assertEquals(2, box.transform.getPosition().y, 0.2f);
    }

    @Test
    public void staticFloorMovedInTheEditorTakesItsColliderAlong() throws Exception {
        // Only the world is opened: the floor is placed while the editor's frames run, not the
        // game's.
        openWorld("Physics");
        Staticbody staticbody = new Staticbody();
        GameObject floor = body("Floor", new Vector3(0, 0, 0), new Vector3(5, 0.5f, 5), staticbody);
        // Made STATIC after it is built, as a fixed floor.
        floor.transform.setState(Transform.State.STATIC);
        // The editor's frames put it in the physics world at the origin.
        framesUntil(staticbody::isOnPhysics, 400);
        // Position X = 20 typed in the Transform card.
        for (InsEntry entry : floor.transform.getInspectorEntries(activity)) {
            // vectorEntries[0] is the X field of the Position entry; its callback is the one
            // typing goes through.
            if ("Position".equals(entry.tittle)) entry.vectorEntries[0].insEntryCallBack.set(new Variable("", 20f));
        }
        // A few frames carry the move from the transform to the collider before the rays are cast.
        frames(3);
        Laser laser = new Laser();
        // A ray straight down at x 20 hits the floor and one at the origin finds nothing, so the
        // collider moved rather than staying behind.
        assertSame(floor, laser.traceColliders(new Ray(new RayDirection(new Vector3(20, 10, 0), new Vector3(0, -1, 0)))).gameObject);
        assertNull(laser.traceColliders(new Ray(new RayDirection(new Vector3(0, 10, 0), new Vector3(0, -1, 0)))));

        // The game starts with the floor in place; a box then drops from 6 onto it at x 20.
        startGame();
        awaitShortSteps();
        GameObject box = body("Box", new Vector3(20, 6, 0), new Vector3(1), new Rigidbody());
        framesUntil(() -> box.transform.getPosition().y < 3, 400);
        framesUntil(atRest(box), 400);
        // Floor top at 0.5 plus the box's reach of 1 gives 1.5.
        assertEquals(1.5f, box.transform.getPosition().y, 0.1f);
        // Running the game leaves the floor where the editor moved it.
        assertEquals(20, floor.transform.getPosition().x, 0.001f);
    }

    @Test
    public void triggerReportsWhatPassesAndForceFieldPushesRigidbodies() throws Exception {
        startGame("Physics");
        AreaTrigger trigger = new AreaTrigger();
        // A trigger of scale 2 around the origin; the half-scale box falls from 4 into it.
        body("Trigger", new Vector3(0, 0, 0), new Vector3(2), trigger);
        Rigidbody falling = new Rigidbody();
        GameObject box = body("Box", new Vector3(0, 4, 0), new Vector3(0.5f), falling);

        framesUntil(() -> !trigger.getCollisions().isEmpty(), 400);
        assertSame(box, trigger.getCollisions().get(0).other);
        // The trigger does not hold it up.
        framesUntil(() -> box.transform.getPosition().y < -4, 400);

        // A field of scale 3 at x 20 with strength 4, constant velocity, direction Right.
        body("Wind", new Vector3(20, 0, 0), new Vector3(3), new ForceField(4, ForceField.ForceType.ConstantVelocity, ForceField.Direction.Right));
        Rigidbody floating = new Rigidbody();
        floating.useGravity = false;
        // The ball starts at the field's centre with gravity off, so only the field moves it.
        GameObject ball = body("Ball", new Vector3(20, 0, 0), new Vector3(0.5f), floating);
        // Inside the field it moves at the field's speed along the field's right.
        framesUntil(() -> ball.transform.getPosition().x > 21, 400);
        // Its speed along x approaches the field's 4 without passing it, and nothing moves it
        // vertically.
        assertTrue(floating.getVelocity().x > 3 && floating.getVelocity().x < 4.001f);
        assertEquals(0, floating.getVelocity().y, 0.01f);
    }

    @Test
    public void forceFieldAddedFromPropertiesPushesWithTheTypeAndDirectionItShows() throws Exception {
        startGame("Physics");
        // As Properties adds it: the inspector shows Add force and Forward.
        body("Wind", new Vector3(0, 0, 0), new Vector3(3), new ForceField());
        // Gravity is off, so only the default field moves the ball; it must travel along +z and
        // keep x, which matches Forward.
        Rigidbody floating = new Rigidbody();
        floating.useGravity = false;
        GameObject ball = body("Ball", new Vector3(0, 0, 0), new Vector3(0.5f), floating);
        framesUntil(() -> ball.transform.getPosition().z > 1, 400);
        assertEquals(0, ball.transform.getPosition().x, 0.01f);
    }

    @Test
    public void characterbodyWalksForwardAlongTheGround() throws Exception {
        startGame("Physics");
        body("Ground", new Vector3(0, 0, 0), new Vector3(50, 1, 50), new Staticbody());
        Characterbody character = new Characterbody();
        GameObject walker = body("Walker", new Vector3(0, 2.5f, 0), new Vector3(1), character);
        // The speed is set after the body is queued; it moves the walker along +z.
        character.setForwardSpeed(3);

        framesUntil(() -> walker.transform.getPosition().z > 3, 400);
        // The walker's reach of 1 on a ground top at 1 keeps its centre at 2 while it walks, with
        // no drift in x.
        assertEquals(2, walker.transform.getPosition().y, 0.1f);
        assertEquals(0, walker.transform.getPosition().x, 0.01f);
    }

    /**
     * A car on a wide ground: a 2 x 0.5 x 4 chassis on four wheels, the front two steerable.
     */
    private static GameObject car() {
        // The ground reaches 100 each way, room for the car to drive and turn.
        body("Ground", new Vector3(0, 0, 0), new Vector3(100, 1, 100), new Staticbody());
        // A vehicle keeps its object at scale 1: the collider gives the chassis its size.
        GameObject car = body("Car", new Vector3(0, 2.5f, 0), new Vector3(1), new Rigidbody());
        ((Collider) car.findComponent(Component.Type.Collider)).scale = new Vector3(1, 0.25f, 2);
        // The collider scale of 1 x 0.25 x 2 set above makes the 2 x 0.5 x 4 chassis; vehicle
        // physics goes on the same object before the wheels are added as children.
        car.getObjectPhysics().setVehiclePhysics(new VehiclePhysics());
        for (int i = 0; i < 4; i++) {
            // Wheel i sits at x -1 for even i and +1 for odd; wheels 0 and 1 at z 1.5, wheels 2
            // and 3 at z -1.5.
            GameObject wheel = new GameObject(new Transform("Wheel" + i, new Vector3(i % 2 == 0 ? -1 : 1, -0.5f, i < 2 ? 1.5f : -1.5f)));
            // The boolean i < 2 marks wheels 0 and 1 as the steerable front pair.
            wheel.addComponent(new VehicleWheel(0.5f, 0.2f, 0.9f, i < 2, VehicleWheel.Type.Model, false, false));
            car.addChild(wheel);
        }
        return car;
    }

    @Test
    public void vehicleRestsOnItsWheelsDrivesOnTorqueAndBrakes() throws Exception {
        startGame("Physics");
        GameObject car = car();
        Rigidbody chassis = (Rigidbody) car.getObjectPhysics().getPhysicsController();
        VehiclePhysics vehicle = car.getObjectPhysics().getVehiclePhysics();
        VehicleWheel[] wheels = new VehicleWheel[4];
        for (int i = 0; i < 4; i++) wheels[i] = (VehicleWheel) car.childAt(i).findComponent(Component.Type.VehicleWheel);

        // Waits until the vehicle holds all four wheels and the chassis has dropped below its
        // start at 2.5.
        framesUntil(() -> vehicle.getWheels().size() == 4 && car.transform.getPosition().y < 2, 400);
        // Once at rest the chassis must ride above 1.8, on its suspension rather than lying at the
        // ground top of 1 plus its 0.25 reach, without rolling along z.
        framesUntil(atRest(car), 400);
        // The suspension holds the chassis above the ground on its wheels.
        assertTrue(car.transform.getPosition().y > 1.8f);
        assertEquals(0, car.transform.getPosition().z, 0.05f);

        // Torque on the rear pair, wheels 2 and 3, with no steering, so the car moves toward +z
        // and keeps x near 0.
        wheels[2].setTorque(2);
        wheels[3].setTorque(2);
        framesUntil(() -> car.transform.getPosition().z > 2, 400);
        assertTrue(vehicle.getSpeedInKMH() > 1);
        assertEquals(0, car.transform.getPosition().x, 0.1f);

        for (VehicleWheel wheel : wheels) {
            wheel.setTorque(0);
            wheel.setBrake(5);
        }
        // Torque off and brakes on all four wheels; framesUntil fails unless the speed falls below
        // 0.1 km/h within 400 frames.
        framesUntil(() -> Math.abs(vehicle.getSpeedInKMH()) < 0.1f, 400);
    }

    @Test
    public void frozenAxisKeepsItsPlaceWhileTheOthersMove() throws Exception {
        startGame("Physics");
        Rigidbody rigidbody = new Rigidbody();
        // PY freezes position along y, so the box keeps its height of 4 while the added x velocity
        // carries it.
        rigidbody.getFreeze().PY = true;
        GameObject box = body("Box", new Vector3(0, 4, 0), new Vector3(1), rigidbody);
        rigidbody.addVelocity(new Vector3(2, 0, 0));

        framesUntil(() -> box.transform.getPosition().x > 2, 400);
        // Gravity does not pull along a frozen axis.
        assertEquals(4, box.transform.getPosition().y, 0.001f);
        assertEquals(0, box.transform.getPosition().z, 0.001f);
    }

    @Test
    public void gimpactBodyKeepsFrozenAxesAgainstItsOwnVelocity() throws Exception {
        startGame("Physics");
        RigidbodyGimpacTest gimpact = new RigidbodyGimpacTest();
        // One triangle in the XZ plane.
        ByteBuffer indices = ByteBuffer.allocateDirect(12).order(ByteOrder.nativeOrder());
        indices.putInt(0).putInt(1).putInt(2).flip();
        ByteBuffer vertices = ByteBuffer.allocateDirect(36).order(ByteOrder.nativeOrder());
        vertices.putFloat(0).putFloat(0).putFloat(0).putFloat(1).putFloat(0).putFloat(0).putFloat(0).putFloat(0).putFloat(1).flip();
        // The index buffer holds three ints and the vertex buffer three points, (0,0,0), (1,0,0)
        // and (0,0,1), with 12-byte strides for one triangle of three vertices.
        gimpact.gImpactMeshShape = new GImpactMeshShape(new TriangleIndexVertexArray(1, indices, 12, 3, vertices, 12));
        // The bounds are computed from the triangle before the shape is used.
        gimpact.gImpactMeshShape.updateBound();
        // As the Freeze card's toggles set them.
        gimpact.freeze.PX = true;
        gimpact.freeze.RY = true;
        // With PX and RY frozen, the body is given velocity 2, 0, 2 and a spin of 3 about y, both
        // of which push along frozen axes.
        GameObject mesh = body("Mesh", new Vector3(0, 0, 0), new Vector3(1), gimpact);
        gimpact.getVelocity().set(2, 0, 2);
        gimpact.getAngularVelocity().set(0, 3, 0);

        framesUntil(() -> mesh.transform.getPosition().z > 1, 400);
        assertEquals(0, mesh.transform.getPosition().x, 0.001f);
        // While z passes 1, x and the rotation about y stay at 0.
        assertEquals(0, mesh.transform.getRotation().y, 0.001f);
    }

    @Test
    public void vehicleAIDrivesItsWheelsTowardTheTargetPickedInTheInspector() throws Exception {
        startGame("Physics");
        GameObject car = car();
        GameObject target = new GameObject(new Transform("Target", new Vector3(12, 0.5f, 12)));
        add(target);
        // The car settles on its wheels before the AI takes it.
        framesUntil(() -> car.getObjectPhysics().getVehiclePhysics().getWheels().size() == 4 && car.transform.getPosition().y < 2, 400);
        // The AI is added only once the car has settled on its four wheels, as in the vehicle
        // test.
        framesUntil(atRest(car), 400);
        VehicleAI ai = new VehicleAI();
        ai.setMaxTorque(2);
        car.addComponent(ai);
        // Front wheels steer and rear wheels take torque, matching the car's VehicleWheel layout.
        for (int i = 0; i < 4; i++) {
            VehicleAIWheel wheel = new VehicleAIWheel();
            wheel.setSteerWheel(i < 2);
            wheel.setTorqueWheel(i >= 2);
            car.childAt(i).addComponent(wheel);
        }
        // The target is picked through the inspector entry's object callback, as the editor sets
        // it.
        for (InsEntry entry : ai.getInspectorEntries(activity)) {
            if ("Target".equals(entry.tittle)) entry.objectEntryCallback.set(target);
        }

        // Driving straight on it would pass the target 12 away: it turns right to reach it.
        framesUntil(() -> car.transform.getPosition().distance(target.transform.getPosition()) < 4, 1000);
    }
}
