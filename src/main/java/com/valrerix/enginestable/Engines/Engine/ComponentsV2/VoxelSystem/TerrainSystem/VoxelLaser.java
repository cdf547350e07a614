/*
 * Casts a ray against the meshes of loaded voxel chunks off the engine thread and reports the
 * nearest hit. traceLaser builds a LaserStreamData holding the ray, tests ready chunks with an
 * active vertex in parallel through traceOnChunk, and gathers hits into one shared list. The
 * closest hit, or null when nothing was hit, reaches the listener in onEngine. Before running the
 * full mesh trace, traceOnChunk skips chunks whose four corners all lie beyond the ray's reach on
 * the XZ plane.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.VoxelSystem.TerrainSystem;

import com.valrerix.enginestable.Engines.Engine.AsyncTask.AsyncTask;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.VoxelSystem.ChunkSystem.VoxelChunk;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.VoxelSystem.Controller.ChunkController;
import com.valrerix.enginestable.Engines.Engine.Laser.LaserHit;
import com.valrerix.enginestable.Engines.Engine.Laser.Ray;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Engine.Vertex.Vertex;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

public class VoxelLaser {
    /**
     * Gives each thread its own scratch vector, because traceOnChunk runs concurrently on
     * parallel-stream worker threads and reuses this vector for every chunk it checks.
     */
    private static final ThreadLocal<Vector3> originTL = new ThreadLocal<Vector3>() {
        @Override
        protected Vector3 initialValue() {
            return new Vector3();
        }
    };

    public static void traceLaser(Vector3 pos, Vector3 dir, float length, LaserListener listener) {
        new AsyncTask(new AsyncTask.Listener() {
            @Override
            public Object onBackground(Object argument) {
                LaserStreamData streamData = new LaserStreamData();
                streamData.ray = new Ray(pos, dir, length);
                streamData.hits.clear();

                // Chunks are visited by index in parallel; null chunks, chunks that are not ready
                // and chunks without an active vertex are skipped.
                IntStream.range(0, ChunkController.chunkCount()).parallel().forEach(i -> {
                    VoxelChunk chunk = ChunkController.chunkAt(i);
                    if (chunk != null && chunk.isReady()) {
                        Vertex vertex = chunk.activeVertex;
                        if (vertex != null) {
                            LaserHit hit = traceOnChunk(streamData, chunk, vertex);
                            if (hit != null) {
                                // ArrayList is not thread-safe, so adds from the parallel workers
                                // are serialized by locking on the list itself.
                                synchronized (streamData.hits) {
                                    streamData.hits.add(hit);
                                }
                            }
                        }
                    }
                });

                if (streamData.hits.isEmpty()) {
                    return null;
                }
                LaserHit closestHit = streamData.hits.get(0);
                for (int i = 1; i < streamData.hits.size(); i++) {
                    LaserHit hit = streamData.hits.get(i);
                    // Because the test is <=, a later hit at equal distance replaces an earlier
                    // one; list order follows the order in which workers finished, so ties can
                    // resolve either way.
                    if (hit.getDistance() <= closestHit.getDistance()) {
                        closestHit = hit;
                    }
                }
                return closestHit;
            }

            @Override
            public void onEngine(Object result) {
                // Runs after onBackground; when no chunk was hit the result is null and the
                // listener is still called, with null.
                if (result != null) {
                    LaserHit hit = (LaserHit) result;
                    listener.onFinish(hit);
                } else {
                    listener.onFinish(null);
                }
            }
        });
    }

    public static class LaserStreamData {
        public Ray ray;
        public final List<LaserHit> hits = new ArrayList<>();
    }

    public static LaserHit traceOnChunk(LaserStreamData streamData, VoxelChunk chunk, Vertex vertex) {
        Vector3 origin = originTL.get();
        // Only horizontal position matters for the culling below, so the ray origin is copied and
        // flattened to Y = 0.
        origin.set(streamData.ray.getRayDirection().getOrigin());
        origin.setY(0);

        chunk.gameObject.transform.globalSqrtDistance(origin);

        // The reach is the ray length plus one chunk width, squared before the corner tests
        // compare against it; a ray of length 10 over chunks 16 wide gives 26, then 676.
        float maxD = streamData.ray.getDistance() + chunk.getWidth();
        maxD *= maxD;

        // The four flags are chained, so each is true only if every earlier corner was also far;
        // farD ends up true exactly when all four corners of the chunk's XZ square are at or
        // beyond the reach, and only then is the chunk skipped.
        boolean farA = Vector2.sqrtLength(
                chunk.gameObject.transform.getGlobalPositionX() - origin.x,
                chunk.gameObject.transform.getGlobalPositionZ() - origin.z
        ) >= maxD;

        boolean farB = farA && Vector2.sqrtLength(
                chunk.gameObject.transform.getGlobalPositionX() + chunk.getWidth() - origin.x,
                chunk.gameObject.transform.getGlobalPositionZ() - origin.z
        ) >= maxD;

        boolean farC = farB && Vector2.sqrtLength(
                chunk.gameObject.transform.getGlobalPositionX() - origin.x,
                chunk.gameObject.transform.getGlobalPositionZ() + chunk.getWidth() - origin.z
        ) >= maxD;

        boolean farD = farC && Vector2.sqrtLength(
                chunk.gameObject.transform.getGlobalPositionX() + chunk.getWidth() - origin.x,
                chunk.gameObject.transform.getGlobalPositionZ() + chunk.getWidth() - origin.z
        ) >= maxD;

        if (!(farA && farB && farC && farD)) {
            // The mesh trace needs both vertices and triangles; a chunk lacking either yields no
            // hit.
            if (vertex.getVertices() != null && vertex.getTriangles() != null) {
                try {
                    LaserHit hit = vertex.traceRay(chunk.gameObject.transform, streamData.ray, JAVARuntime.Vertex.RayMode.ClosestPoint);
                    if (hit != null) {
                        // Attaching the chunk's game object lets the caller tell which chunk was
                        // hit.
                        hit.setGameObject(chunk.gameObject);
                        return hit;
                    }
                } catch (NullPointerException ignored) {
                    // treated as no hit on this chunk
                }
            }
        }
        return null;
    }

    /**
     * Receives the nearest hit, or null, from traceLaser's onEngine step.
     */
    public interface LaserListener {
        void onFinish(LaserHit hit);
    }

}
