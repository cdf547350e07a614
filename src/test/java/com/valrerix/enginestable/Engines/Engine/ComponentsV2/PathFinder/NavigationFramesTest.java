package com.valrerix.enginestable.Engines.Engine.ComponentsV2.PathFinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.valrerix.enginestable.Activities.Editor.EditorActivity;
import com.valrerix.enginestable.Core.Components.GameController.GameController;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.AIs.EnemyAITypeA;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Collider.Collider;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.STerrain.Data.TerrainData;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.STerrain.STerrain;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.STerrain.Utils.Table;
import com.valrerix.enginestable.Engines.Engine.Engine;
import com.valrerix.enginestable.Engines.Engine.NavMesh.NavAgent;
import com.valrerix.enginestable.Engines.Engine.NavMesh.Path;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Physics.Rigidbody;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Transform.Transform;
import com.valrerix.enginestable.Engines.Engine.Time;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Engine.World.Instantiates.InstantiateDic;
import com.valrerix.enginestable.Engines.Engine.World.WorldController;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

/**
 * A terrain with a block in its middle gives its chunks colliders that feed the physics and the
 * nav mesh; objects land on it and find their way round the block while the game runs on the GL
 * renderer's frames.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationFramesTest {
    private static final int W = 640, H = 480;
    private final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class[]{GL10.class},
            (proxy, method, args) -> method.getReturnType() == String.class ? "" : null);
    private EditorActivity activity;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private void frame() throws InterruptedException {
        Core.onDrawFrame(W, H, gl, null, activity);
        ShadowLooper.idleMainLooper();
        Thread.sleep(15);
    }

    private void framesUntil(BooleanSupplier condition, int max) throws InterruptedException {
        for (int i = 0; i < max && !condition.getAsBoolean(); i++) frame();
        assertTrue(condition.getAsBoolean());
    }

    /**
     * A 40 x 40 terrain, flat but for a block 5 high over x and z from 15 to 25; one agent.
     */
    private void startGameOnBlockedTerrain() throws Exception {
        activity = Robolectric.buildActivity(EditorActivity.class).setup().get();
        Core.swapProject("Navigation");
        Core.onSurfaceCreated(gl, null, activity, W, H);
        Core.onSurfaceChanged(W, H);
        framesUntil(WorldController::isLoaded, 400);

        TerrainData data = TerrainData.createDefault();
        Table table = data.getHeightMap();
        for (int x = 96; x <= 160; x++) {
            for (int z = 96; z <= 160; z++) table.setHeight(x, z, 0.05f);
        }
        File file = folder.newFile("blocked.tdata2");
        assertTrue(data.serializeToFile(file));
        STerrain terrain = new STerrain(file.getAbsolutePath());
        terrain.width = 40;
        GameObject ground = new GameObject(new Transform("Terrain"));
        ground.addComponent(terrain);
        WorldController.loadedWorld.toInstantiate.add(new InstantiateDic(ground, null));
        WorldController.loadedWorld.getNavMeshSettings().agentList.add(new NavAgent());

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
    public void pathFinderGoesRoundTheBlockOnTheBakedNavMesh() throws Exception {
        startGameOnBlockedTerrain();
        GameObject walker = place("Walker", new Vector3(20, 0, 5));
        PathFinder pathFinder = new PathFinder();
        walker.addComponent(pathFinder);
        pathFinder.setTarget(place("Goal", new Vector3(20, 0, 35)));

        framesUntil(pathFinder::hasPath, 1000);
        Path path = pathFinder.getPath();
        Vector3 end = path.pointAt(path.pointCount() - 1);
        assertTrue(Math.abs(end.x - 20) < 1 && Math.abs(end.z - 35) < 1);
        // The straight line crosses the block: the path turns out past one of its sides.
        boolean round = false;
        for (int i = 0; i < path.pointCount(); i++) {
            Vector3 p = path.pointAt(i);
            assertTrue(p.y < 1);
            if (Math.abs(p.x - 20) > 5) round = true;
        }
        assertTrue(round);
        // The walker is turned toward the first corner, off the straight line.
        framesUntil(() -> Math.abs(walker.transform.getRotation().getEulerY()) > 1, 10);
    }

    @Test
    public void enemyPatrolsRoundTheBlockFromPointToPoint() throws Exception {
        startGameOnBlockedTerrain();
        GameObject points = place("Points", new Vector3());
        GameObject far = new GameObject(new Transform("Far", new Vector3(20, 0, 35)));
        GameObject near = new GameObject(new Transform("Near", new Vector3(20, 0, 5)));
        points.addChild(far);
        points.addChild(near);
        GameObject enemy = place("Enemy", new Vector3(20, 0, 5));
        PathFinder pathFinder = new PathFinder();
        enemy.addComponent(pathFinder);
        EnemyAITypeA ai = new EnemyAITypeA();
        ai.setPoints(points);
        ai.setWalkSpeed(8);
        enemy.addComponent(ai);

        float[] widest = {0};
        framesUntil(() -> {
            Vector3 p = enemy.transform.getPosition();
            widest[0] = Math.max(widest[0], Math.abs(p.x - 20));
            // It never walks through the block, and stays on the ground.
            assertTrue(Math.abs(p.x - 20) > 4.5f || Math.abs(p.z - 20) > 4.5f);
            assertTrue(p.y < 1);
            return p.z > 33;
        }, 1500);
        assertSame(EnemyAITypeA.State.Walking, ai.getState());
        assertTrue(widest[0] > 5);
        // Having reached the far point it turns back to the other one.
        framesUntil(() -> pathFinder.getTarget() == near, 200);
    }

    @Test
    public void rigidbodyLandsOnTheTerrainsChunkColliders() throws Exception {
        startGameOnBlockedTerrain();
        GameObject onBlock = place("On block", new Vector3(20, 10, 20));
        onBlock.addComponent(new Collider());
        Rigidbody rigidbody = new Rigidbody();
        onBlock.getObjectPhysics().setPhysicsController(rigidbody);
        GameObject beside = place("Beside", new Vector3(5, 10, 5));
        beside.addComponent(new Collider());
        beside.getObjectPhysics().setPhysicsController(new Rigidbody());

        framesUntil(() -> !rigidbody.getCollisions().isEmpty(), 400);
        for (int i = 0; i < 30; i++) frame();
        // The unit boxes rest on the block's top at 5 and on the flat ground at 0.
        assertEquals(6, onBlock.transform.getPosition().y, 0.1f);
        assertEquals(1, beside.transform.getPosition().y, 0.1f);
    }

    @Test
    public void enemyLeavesItsPatrolToChaseATaggedObjectItSees() throws Exception {
        startGameOnBlockedTerrain();
        Engine.getGameSettings().getTagSystem().addTag("Player");
        GameObject player = place("Player", new Vector3(5, 0, 12));
        player.getTag().setTagName("Player");
        GameObject points = place("Points", new Vector3());
        points.addChild(new GameObject(new Transform("Far", new Vector3(35, 0, 5))));
        GameObject enemy = place("Enemy", new Vector3(5, 0, 4));
        enemy.addComponent(new PathFinder());
        EnemyAITypeA ai = new EnemyAITypeA();
        ai.setPoints(points);
        ai.getFieldOfView().setTargetsTag("Player");
        enemy.addComponent(ai);

        // The player stands 8 ahead, inside its view: it walks to it, not to its patrol point.
        framesUntil(() -> ai.getState() == EnemyAITypeA.State.Attacking, 1000);
        assertTrue(enemy.transform.getPosition().distance(player.transform.getPosition()) < 1.5f);
        assertEquals(5, enemy.transform.getPosition().x, 1);
    }
}
