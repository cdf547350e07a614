/*
 * Builds a jbullet dynamics world whose collision dispatcher is given a LayersController, then
 * checks that the layer ignore rules filter both contacts and ray casts. setUp registers a
 * "ghosts" layer that ignores the default layer, applies the layer table, and only then builds the
 * dispatcher over it. It also adds a static ground box at the origin. Each test drops bodies or
 * casts rays into that world, and JUnit builds a fresh instance for every test, so no world state
 * carries over between tests.
 */
package com.valrerix.enginestable.Engines.Physics.Objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.CalraFen.Layers.Layer;
import com.CalraFen.Layers.LayersController;
import com.bulletphysics.collision.broadphase.DbvtBroadphase;
import com.bulletphysics.collision.dispatch.CollisionFlags;
import com.bulletphysics.collision.dispatch.CollisionObject;
import com.bulletphysics.collision.shapes.BoxShape;
import com.bulletphysics.dynamics.RigidBody;
import com.bulletphysics.dynamics.constraintsolver.SequentialImpulseConstraintSolver;
import com.bulletphysics.linearmath.DefaultMotionState;
import com.bulletphysics.linearmath.Transform;

import org.junit.Before;
import org.junit.Test;

import javax.vecmath.Vector3f;

/**
 * The world as PhysicsEngine builds it: the layer-aware dispatcher over the served jbullet.
 */
public class LayeredWorldTest {
    private final LayersController layers = new LayersController();
    private final Layer ghosts = new Layer();
    private DiscreteDynamicsWorld world;
    private CollisionObject ground;

    @Before
    public void setUp() {
        layers.addLayer(ghosts);
        ghosts.addIgnoreLayer(LayersController.DEFAULT_LAYER);
        // apply comes after the ignore rule because only applied layers enter the matrix; the last
        // test shows a layer added without apply missing from the rows.
        layers.apply();
        DefaultCollisionConfiguration configuration = new DefaultCollisionConfiguration();
        world = new DiscreteDynamicsWorld(new CollisionDispatcher(configuration, layers), new DbvtBroadphase(),
                new SequentialImpulseConstraintSolver(), configuration);
        world.setGravity(new Vector3f(0, -9.8f, 0));
        // Recomputes every object's bounds on each step, so the broadphase always sees the falling
        // box where it is.
        world.setUpdateAABBsEveryStep(true);
        ground = new CollisionObject();
        // BoxShape takes half extents, so the ground spans y from -1 to 1 and its top face is at y
        // = 1.
        ground.setCollisionShape(new BoxShape(new Vector3f(10, 1, 10)));
        Transform t = new Transform();
        t.setIdentity();
        ground.setWorldTransform(t);
        ground.setCollisionFlags(CollisionFlags.STATIC_OBJECT);
        world.addCollisionObject(ground);
    }

    private RigidBody dropBox(Layer layer) {
        Transform t = new Transform();
        t.setIdentity();
        // Starts 2 units above the ground's top face, so the box has room to fall before it lands.
        t.origin.set(0, 3, 0);
        BoxShape shape = new BoxShape(new Vector3f(0.5f, 0.5f, 0.5f));
        Vector3f inertia = new Vector3f();
        // Mass 1 and the box's shape give the inertia tensor RigidBody needs; a zero mass would
        // make the body static.
        shape.calculateLocalInertia(1, inertia);
        RigidBody body = new RigidBody(1, new DefaultMotionState(t), shape, inertia);
        // Stops the body from being put to sleep, so it keeps being simulated for the whole run.
        body.setActivationState(CollisionObject.DISABLE_DEACTIVATION);
        // Tags the body with the layer the dispatcher consults when deciding whether two objects
        // may collide.
        CollisionDispatcher.setCollisionLayer(body, layer);
        world.addRigidBody(body);
        return body;
    }

    private float heightAfterTwoSeconds(RigidBody body) {
        // 120 calls of 1/60 s make two simulated seconds; with maxSubSteps 0 each call advances
        // exactly one step of the given length.
        for (int i = 0; i < 120; i++) world.stepSimulation(1f / 60f, 0, 1f / 60f);
        Transform t = new Transform();
        body.getWorldTransform(t);
        return t.origin.y;
    }

    @Test
    public void bodyFallsAndLandsButAnIgnoringLayerFallsThrough() {
        RigidBody lands = dropBox(LayersController.DEFAULT_LAYER);
        // A box of half extent 0.5 resting on the ground's top face at y = 1 has its centre at y =
        // 1.5.
        assertEquals(1.5f, heightAfterTwoSeconds(lands), 0.1f);

        world.removeRigidBody(lands);
        RigidBody passes = dropBox(ghosts);
        // Ignored by the ground, the ghost box free-falls from y = 3: about 3 - 0.5 × 9.8 × 2² ≈
        // -16.6 after two seconds, well under -5.
        assertTrue(heightAfterTwoSeconds(passes) < -5);
    }

    @Test
    public void rayHitsOnlyWhatItsLayerMeets() {
        Vector3f from = new Vector3f(0, 10, 0);
        Vector3f to = new Vector3f(0, -10, 0);
        ClosestRayResultCallback ray = new ClosestRayResultCallback(LayersController.DEFAULT_LAYER, from, to);
        // The callback filters by layer only through this controller, so it is taken from the
        // world's own dispatcher.
        ray.layersController = world.getDispatcher().getLayerController();
        world.rayTest(from, to, ray);
        assertTrue(ray.hasHit());
        assertSame(ground, ray.collisionObject);
        // The ray from y = 10 downwards first meets the ground's top face at y = 1.
        assertEquals(1f, ray.hitPointWorld.y, 0.01f);

        // reset clears the earlier hit so the callback can be reused; the ray then runs on ghosts,
        // which ignores the ground's layer.
        ray.reset(from, to);
        ray.layer = ghosts;
        world.rayTest(from, to, ray);
        assertFalse(ray.hasHit());
    }

    @Test
    public void dumpsTheAppliedMatrixWhileALayerWaitsForApply() {
        layers.addLayer(new Layer());
        // The header already lists the pending third layer, but the rows hold only the two applied
        // layers. The ghosts row is printed as NewLayer. A 1 on the diagonal means a layer meets
        // itself, and a 0 marks the pair that ignore each other.
        assertEquals("-------->[D][N][N]\n Default>[1][0]\nNewLayer>[0][1]", layers.dumpMatrix());
    }
}
