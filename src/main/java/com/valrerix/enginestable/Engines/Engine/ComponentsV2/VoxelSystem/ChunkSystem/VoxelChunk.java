package com.valrerix.enginestable.Engines.Engine.ComponentsV2.VoxelSystem.ChunkSystem;

import com.valrerix.enginestable.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.ModelRenderer.Primitives.Model;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.VoxelSystem.Controller.ChunkController;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.VoxelSystem.DataSystem.ChunkConstructor;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.VoxelSystem.DataSystem.ChunkSimData;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.VoxelSystem.DataSystem.ChunkSimulator;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.VoxelSystem.TerrainSystem.GeneratorListener;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.VoxelSystem.VertexSystem.FaceCreationData;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.Vertex.Vertex;
import com.valrerix.enginestable.Engines.Native.Adapters.OH3LevelIntArray;
import com.valrerix.enginestable.Engines.Native.Adapters.Point3Buffer;
import com.valrerix.enginestable.Engines.Native.Adapters.Vector2Buffer;
import com.valrerix.enginestable.Engines.Native.Adapters.Vector3Buffer;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One column of voxels, width x height x width blocks, whose corner sits at the global block
 * (positionX, 0, positionZ). Its blocks come from the generator (or the generator's stored copy),
 * and its mesh is built on a background thread: the block array is indexed (x, z, y) and a face is
 * made only toward air, neighbours outside the chunk being read from the chunk that holds them.
 * The finished mesh is handed to the chunk's ModelRenderer on the engine thread.
 */
public class VoxelChunk extends Component {
    public static final String SERIALIZED_NAME = "VoxelChunk";

    private final int positionX, positionZ;
    private final int width, height;
    private final int atlasSideCount;
    private final GeneratorListener generator;
    private final ModelRenderer renderer;

    private volatile OH3LevelIntArray blocks;
    public volatile Vertex activeVertex;
    private volatile Vertex pendingVertex;

    private final AtomicBoolean ready = new AtomicBoolean(false);
    private final AtomicBoolean building = new AtomicBoolean(false);
    private final AtomicBoolean reconstruct = new AtomicBoolean(false);
    private volatile boolean destroyed = false;
    private boolean registered = false;

    public VoxelChunk(int positionX, int positionZ, int width, int height, int atlasSideCount, GeneratorListener generator, ModelRenderer renderer) {
        super(SERIALIZED_NAME);
        this.positionX = positionX;
        this.positionZ = positionZ;
        this.width = width;
        this.height = height;
        this.atlasSideCount = atlasSideCount;
        this.generator = generator;
        this.renderer = renderer;
    }

    @Override
    public void start(GameObject gameObject, boolean isEditor) {
        super.start(gameObject, isEditor);
        if (!registered) {
            ChunkController.addChunk(this);
            registered = true;
        }
        startBuild(true);
    }

    @Override
    public void update(GameObject gameObject, boolean isEditor) {
        super.update(gameObject, isEditor);
        Vertex vertex = pendingVertex;
        if (vertex != null) {
            pendingVertex = null;
            activeVertex = vertex;
            if (renderer != null) renderer.setModel(new Model(vertex));
            ready.set(true);
        }
        if (reconstruct.get() && ready.get()) {
            startBuild(false);
        }
    }

    /**
     * Generates the blocks on the first build, then counts and builds the faces, all off the
     * engine thread. A build asked for while one runs waits in the reconstruct flag.
     */
    private void startBuild(final boolean generate) {
        if (!building.compareAndSet(false, true)) return;
        reconstruct.set(false);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (generate) generate();
                    if (!destroyed) pendingVertex = buildVertex();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    building.set(false);
                }
            }
        });
        thread.setName("VoxelChunk " + positionX + "," + positionZ);
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }

    /**
     * Fills the blocks once, from the generator.
     */
    void generate() {
        if (blocks == null) blocks = generateBlocks();
    }

    /**
     * The stored copy of this chunk when the generator has one, else a fresh column from the
     * ground height and block type of each cell; a fresh column is handed back for storing.
     */
    OH3LevelIntArray generateBlocks() {
        int chunkX = positionX / width;
        int chunkZ = positionZ / width;
        if (generator == null) return new OH3LevelIntArray(width, width, height);
        OH3LevelIntArray stored = generator.loadChunk(chunkX, chunkZ);
        if (stored != null && stored.getCountX() == width && stored.getCountY() == width && stored.getCountZ() == height) {
            return stored;
        }
        OH3LevelIntArray array = new OH3LevelIntArray(width, width, height);
        for (int x = 0; x < width; x++) {
            for (int z = 0; z < width; z++) {
                int worldX = positionX + x;
                int worldZ = positionZ + z;
                int ground = generator.getGroundHeight(worldX, worldZ);
                for (int y = 0; y < height; y++) {
                    array.set(x, z, y, generator.getBlockType(worldX, y, worldZ, ground));
                }
            }
        }
        generator.storeChunk(array, chunkX, chunkZ);
        return array;
    }

    /**
     * Counts the faces first so the buffers are made at their final size, then fills them.
     */
    Vertex buildVertex() {
        OH3LevelIntArray array = blocks;
        if (array == null) return null;

        ChunkSimData simData = new ChunkSimData();
        new ChunkSimulator(this).generateChunk(width, height, array, simData, positionX, positionZ);

        FaceCreationData data = new FaceCreationData();
        data.vertices = new Vector3Buffer(Math.max(1, simData.verticesCount));
        data.normals = new Vector3Buffer(Math.max(1, simData.normalsCount));
        data.triangles = new Point3Buffer(Math.max(1, simData.trianglesCount));
        data.uvMap = new Vector2Buffer(Math.max(1, simData.uvMapCount));
        data.atlasSideCount = atlasSideCount;
        new ChunkConstructor(this).generateChunk(width, height, array, data, positionX, positionZ);

        Vertex vertex = new Vertex();
        vertex.setVertices(data.vertices);
        vertex.setNormals(data.normals);
        vertex.setUVs(data.uvMap);
        vertex.setTriangles(data.triangles);
        return vertex;
    }

    //BLOCKS (global coordinates)
    public boolean containsBlock(int x, int y, int z) {
        return x >= positionX && x < positionX + width
                && z >= positionZ && z < positionZ + width
                && y >= 0 && y < height;
    }

    /**
     * The block type at a global position, or -1 when the position is outside this chunk or its
     * blocks are not generated yet.
     */
    public int getBlock(int x, int y, int z) {
        OH3LevelIntArray array = blocks;
        if (array == null || !containsBlock(x, y, z)) return -1;
        return array.get(x - positionX, z - positionZ, y);
    }

    /**
     * False when the position is outside this chunk or its blocks are not generated yet; the mesh
     * is rebuilt by the caller's scheduleReconstruct.
     */
    public boolean setBlock(int x, int y, int z, int blockId) {
        OH3LevelIntArray array = blocks;
        if (array == null || !containsBlock(x, y, z)) return false;
        array.set(x - positionX, z - positionZ, y, blockId);
        if (generator != null) generator.storeChunk(array, positionX / width, positionZ / width);
        return true;
    }

    public int internalBlockIndexX(int x) {
        return x - positionX;
    }

    public int internalBlockIndexZ(int z) {
        return z - positionZ;
    }

    public void scheduleReconstruct() {
        reconstruct.set(true);
    }

    //STATE
    public boolean isReady() {
        return ready.get();
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getPositionX() {
        return positionX;
    }

    public int getPositionZ() {
        return positionZ;
    }

    /**
     * Drops the blocks and the mesh and leaves the chunk registry.
     */
    public void destroy() {
        destroyed = true;
        ready.set(false);
        blocks = null;
        activeVertex = null;
        pendingVertex = null;
        if (registered) {
            ChunkController.removeChunk(this);
            registered = false;
        }
    }

    /**
     * Takes this chunk and its renderer off their object.
     */
    public void destroyComponent() {
        if (gameObject != null) {
            gameObject.removeGhostComponent(this);
            gameObject.removeComponent(this);
            if (renderer != null) {
                gameObject.removeGhostComponent(renderer);
                gameObject.removeComponent(renderer);
            }
        }
    }

    @Override
    public void onDetach() {
        destroy();
        super.onDetach();
    }

    @Override
    public Component clone() {
        return new VoxelChunk(positionX, positionZ, width, height, atlasSideCount, generator, renderer != null ? (ModelRenderer) renderer.clone() : null);
    }
}
