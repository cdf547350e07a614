package com.valrerix.enginestable.Engines.Engine.ComponentsV2.PathFinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.AIs.EnemyAITypeA;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Collider.Collider;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.STerrain.Data.TerrainData;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.STerrain.STerrain;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.STerrain.Utils.Table;
import com.valrerix.enginestable.Engines.Engine.Engine;
import com.valrerix.enginestable.Engines.Engine.GameFrames;
import com.valrerix.enginestable.Engines.Engine.NavMesh.NavAgent;
import com.valrerix.enginestable.Engines.Engine.NavMesh.NavData;
import com.valrerix.enginestable.Engines.Engine.NavMesh.NavMesh;
import com.valrerix.enginestable.Engines.Engine.NavMesh.Path;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Physics.Rigidbody;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Transform.Transform;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Engine.World.WorldController;
import com.valrerix.enginestable.Engines.Engine.World.WorldUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.recast4j.detour.DefaultQueryFilter;
import org.recast4j.detour.NavMeshQuery;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

/**
 * A terrain with a block in its middle gives its chunks colliders that feed the physics and the
 * nav mesh; objects land on it and find their way round the block while the game runs on the GL
 * renderer's frames.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationFramesTest extends GameFrames {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final BakeRecorder agent = new BakeRecorder();

    /**
     * An agent that notes the threads its nav mesh is baked on.
     */
    private static class BakeRecorder extends NavAgent {
        final transient Set<String> bakers = ConcurrentHashMap.newKeySet();

        @Override
        public int getMaxPolysPerTile() {
            bakers.add(Thread.currentThread().getName());
            return super.getMaxPolysPerTile();
        }
    }

    /**
     * A 40 x 40 terrain, flat but for a block 5 high over x and z from 15 to 25; one agent.
     */
    private void startGameOnBlockedTerrain() throws Exception {
        startGameOnTerrain(40, 96, 160, 96, 160);
    }

    /**
     * A terrain width wide, flat but for a block 5 high over the height map's cells x0..x1 and
     * z0..z1 (256 cells span the width); one agent.
     */
    private void startGameOnTerrain(float width, int x0, int x1, int z0, int z1) throws Exception {
        // Opened again as saved: a world read from its file keeps its regenerate button working.
        openWorld("Navigation");
        openWorld("Navigation");

        TerrainData data = TerrainData.createDefault();
        Table table = data.getHeightMap();
        for (int x = x0; x <= x1; x++) {
            for (int z = z0; z <= z1; z++) table.setHeight(x, z, 0.05f);
        }
        File file = folder.newFile("blocked.tdata2");
        assertTrue(data.serializeToFile(file));
        STerrain terrain = new STerrain(file.getAbsolutePath());
        terrain.width = width;
        GameObject ground = new GameObject(new Transform("Terrain"));
        ground.addComponent(terrain);
        add(ground);
        WorldController.loadedWorld.getNavMeshSettings().agentList.add(agent);

        startGame();
        awaitShortSteps();
    }

    @Test
    public void pathFinderGoesRoundTheBlockOnTheBakedNavMesh() throws Exception {
        startGameOnBlockedTerrain();
        GameObject walker = place("Walker", new Vector3(20, 0, 5));
        PathFinder pathFinder = new PathFinder();
        walker.addComponent(pathFinder);
        pathFinder.setTarget(place("Goal", new Vector3(20, 0, 35)));

        framesUntil(pathFinder::hasPath, 1000);
        // Baked by the nav mesh's own low-priority task alone.
        assertEquals(Collections.singleton("LPTasks"), agent.bakers);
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

        // Top bar > NavMesh settings > regenerate, during Play: the walker goes on finding paths,
        // and no frame waits on a stuck search (AsyncPathFinder holds a frame up to 10 s).
        NavData navData = Engine.worldNavMesh.getDataForAgent(agent);
        NavMesh baked = navData.getNavMesh();
        long[] last = {System.nanoTime()};
        Runnable pacedWithPath = () -> {
            assertTrue(System.nanoTime() - last[0] < 5_000_000_000L);
            last[0] = System.nanoTime();
            assertTrue(pathFinder.hasPath());
        };
        WorldController.loadedWorld.getNavMeshSettings().regenerateAll.click();
        framesUntil(() -> {
            pacedWithPath.run();
            return navData.getNavMesh() != baked;
        }, 1000);
        Vector3 second = new Vector3(35, 0, 35);
        pathFinder.setTarget(place("Second goal", second));
        framesUntil(() -> {
            pacedWithPath.run();
            Path p = pathFinder.getPath();
            return p.pointAt(p.pointCount() - 1).distance(second) < 1;
        }, 200);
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

    /**
     * A 30 x 30 yard cut by a wall over z from 14 to 16, from its edge to x 23.4: the
     * way back across it is found, and a guard patrols across it and back with frames keeping
     * their pace.
     */
    @Test
    public void enemyPatrolsAcrossTheWallAndBack() throws Exception {
        startGameOnTerrain(30, 0, 199, 120, 136);
        Vector3 a = new Vector3(6, 0, 6), b = new Vector3(6, 0, 26);
        // Searched first on a daemon thread of its own: a search that never ends fails the test in
        // its time and leaves the game's path finder free for the other tests.
        NavData navData = Engine.worldNavMesh.getDataForAgent(agent);
        // The chunks reach the nav mesh over one or more passes, each baked: waited for a bake
        // with ground by A and by B.
        framesUntil(() -> navData.getNavMesh() != null && Stream.of(a, b).allMatch(p -> new NavMeshQuery(navData.getNavMesh())
                .findNearestPoly(p.toArray(), new float[]{2, 2, 2}, new DefaultQueryFilter()).result.getNearestRef() != 0), 1000);
        FutureTask<Path> back = new FutureTask<>(() -> navData.findPath(b, a, 4));
        Thread search = new Thread(back);
        search.setDaemon(true);
        search.start();
        assertTrue(back.get(10, TimeUnit.SECONDS).pointCount() > 2);
        GameObject points = place("Points", new Vector3());
        points.addChild(new GameObject(new Transform("B", b)));
        points.addChild(new GameObject(new Transform("A", a)));
        // A Transform keeps the vector it is given: the guard moves a copy of A.
        GameObject guard = place("Guard", new Vector3(a));
        guard.addComponent(new PathFinder());
        EnemyAITypeA ai = new EnemyAITypeA();
        ai.setPoints(points);
        ai.setWalkSpeed(8);
        guard.addComponent(ai);
        long[] last = {System.nanoTime()};
        for (Vector3 point : new Vector3[]{b, a, b}) {
            framesUntil(() -> {
                assertTrue(System.nanoTime() - last[0] < 5_000_000_000L);
                last[0] = System.nanoTime();
                return guard.transform.getPosition().sqrtDistanceIgnoreY(point) < 9;
            }, 1500);
        }
        // Top bar > Save, Stop, Play again: the guard read from the file, by B, patrols
        // on to A.
        Core.eventListeners.saveWorld(WorldController.loadedWorld, activity);
        Core.gameController.stopGame(activity);
        framesUntil(WorldController::isLoaded, 400);
        startGame();
        GameObject again = WorldUtils.findFirstWithComponent(Component.Type.EnemyAITypeA);
        framesUntil(() -> again.transform.getPosition().sqrtDistanceIgnoreY(a) < 9, 1500);
    }

    @Test
    public void aDuplicatedEnemySavesAsTheOriginal() {
        EnemyAITypeA ai = new EnemyAITypeA();
        ai.setStartAttackDistance(3);
        ai.setAttackDelay(0.25f);
        ai.setSwapTargetDelay(4);
        ai.setSwapTargetDistance(6);
        String saved = Core.classExporter.getBuilder().toJson(ai);
        // The attack function as the inspector's name row sets it.
        assertTrue(saved.contains("applyDamage"));
        saved = saved.replace("applyDamage", "hit");
        ai = Core.classExporter.getBuilder().fromJson(saved, EnemyAITypeA.class);
        assertEquals(saved, Core.classExporter.getBuilder().toJson(ai.clone()));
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
        framesUntil(atRest(onBlock, beside), 400);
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
