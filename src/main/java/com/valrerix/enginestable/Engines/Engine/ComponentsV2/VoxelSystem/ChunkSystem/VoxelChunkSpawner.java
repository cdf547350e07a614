/*
 * Both start and update run spawnerUpdate, which registers the spawner with SpawnerController once
 * and then acts only while the game runs, the object exists and a world is loaded. Each pass turns
 * the object's position into a centre chunk index, first culls spawned chunks outside the keep
 * band, then fills the square of 2 * spawnRadius + 1 columns per side. New chunk objects are
 * queued into the world rather than added at once, so the spawned list is what keeps a queued
 * chunk from being spawned again. onDetach destroys every chunk still in that list.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.VoxelSystem.ChunkSystem;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Core.Components.GameController.GameController;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.VoxelSystem.Controller.ChunkController;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.VoxelSystem.Controller.SpawnerController;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.VoxelSystem.TerrainSystem.DefaultTerrainGenerator;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.VoxelSystem.TerrainSystem.GeneratorListener;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Dictionary.ComponentDictionary;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Dictionary.DefaultComponentInterface;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.ObjectUtils;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Transform.Transform;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Engine.World.Instantiates.InstantiateDic;
import com.valrerix.enginestable.Engines.Engine.World.WorldController;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the voxel world around its object: while the game runs, every chunk column within
 * spawnRadius chunks of the object exists (a new object with a VoxelChunk and its ModelRenderer is
 * queued into the world for each missing one), and the chunks it spawned that fall further than
 * spawnRadius + 1 away are destroyed.
 */
public class VoxelChunkSpawner extends Component {
    public static final String SERIALIZED_NAME = "VoxelChunkSpawner";
    public static final Class SERIALIZED_CLASS_TYPE = VoxelChunkSpawner.class;

    /**
     * Side of each chunk in blocks along x and z, and the divisor that turns block positions into
     * chunk indices.
     */
    @Expose
    public int chunkWidth = 16;
    @Expose
    public int chunkHeight = 64;
    /**
     * With 3, a 7 x 7 square of 49 columns is kept filled, and spawned chunks survive up to 4
     * columns away.
     */
    @Expose
    public int spawnRadius = 3;
    @Expose
    public int atlasSideCount = 4;
    /**
     * Handed to the ModelRenderer made for each new chunk.
     */
    @Expose
    public String materialFile = "";

    /**
     * Every chunk spawned from here shares this one generator; being transient it is not
     * serialized.
     */
    public transient GeneratorListener generator = DefaultTerrainGenerator.DEFAULT_GENERATOR;
    /**
     * Only chunks listed here are culled or destroyed by this spawner, queued or not.
     */
    private transient final List<VoxelChunk> spawned = new ArrayList<>();
    private transient boolean registered = false;

    static {
        // Runs when the class loads and lists the spawner under the Voxel menu.
        ComponentDictionary.add(new DefaultComponentInterface() {
            @Override
            public String getDisplayMenu() {
                return "Voxel";
            }

            @Override
            public String getSerializedName() {
                return SERIALIZED_NAME;
            }

            @Override
            public Class getClassType() {
                return SERIALIZED_CLASS_TYPE;
            }
        });
    }

    public VoxelChunkSpawner() {
        super(SERIALIZED_NAME);
    }

    @Override
    public void start(GameObject gameObject, boolean isEditor) {
        super.start(gameObject, isEditor);
        spawnerUpdate();
    }

    @Override
    public void update(GameObject gameObject, boolean isEditor) {
        super.update(gameObject, isEditor);
        spawnerUpdate();
    }

    private void spawnerUpdate() {
        // Registration comes before the running check, so a spawner in the editor is registered
        // too.
        if (!registered) {
            SpawnerController.addChunk(this);
            registered = true;
        }
        if (!GameController.isRunning() || gameObject == null || WorldController.loadedWorld == null) return;

        // Floor before dividing maps a negative position to the lower chunk: x = -0.5 floors to
        // -1, and floorDiv(-1, 16) gives -1, not 0.
        int centerX = floorDiv((int) Math.floor(gameObject.transform.getGlobalPositionX()), chunkWidth);
        int centerZ = floorDiv((int) Math.floor(gameObject.transform.getGlobalPositionZ()), chunkWidth);

        // Walking backwards lets remove(i) drop an entry without skipping the one after it.
        for (int i = spawned.size() - 1; i >= 0; i--) {
            VoxelChunk chunk = spawned.get(i);
            int cx = floorDiv(chunk.getPositionX(), chunkWidth);
            int cz = floorDiv(chunk.getPositionZ(), chunkWidth);
            // The band between spawnRadius and spawnRadius + 1 neither spawns nor destroys, so
            // stepping back and forth across a chunk border does not respawn the same column.
            if (Math.abs(cx - centerX) > spawnRadius + 1 || Math.abs(cz - centerZ) > spawnRadius + 1) {
                spawned.remove(i);
                chunk.destroy();
                ObjectUtils.destroy(chunk.gameObject);
            }
        }

        for (int dz = -spawnRadius; dz <= spawnRadius; dz++) {
            for (int dx = -spawnRadius; dx <= spawnRadius; dx++) {
                // Chunk index times width gives the corner block: centre -1, dx 0 and width 16
                // give x = -16.
                int x = (centerX + dx) * chunkWidth;
                int z = (centerZ + dz) * chunkWidth;
                if (!hasChunkAt(x, z)) spawnChunk(x, z);
            }
        }
    }

    /**
     * A chunk already queued by this spawner counts, so nothing is spawned twice before the
     * registry takes it in.
     */
    private boolean hasChunkAt(int x, int z) {
        for (int i = 0; i < spawned.size(); i++) {
            VoxelChunk chunk = spawned.get(i);
            if (chunk.getPositionX() == x && chunk.getPositionZ() == z) return true;
        }
        // Finds chunks already registered, including ones from other spawners, by their corner
        // block at y = 0.
        return ChunkController.getChunkFromBlock(x, 0, z) != null;
    }

    private void spawnChunk(int x, int z) {
        ModelRenderer renderer = new ModelRenderer("", materialFile);
        VoxelChunk chunk = new VoxelChunk(x, z, chunkWidth, chunkHeight, atlasSideCount, generator, renderer);
        // The object sits at the chunk's corner, so its transform matches the chunk's global block
        // coordinates.
        GameObject object = new GameObject(new Transform("VoxelChunk " + x + "," + z, new Vector3(x, 0, z)));
        object.addGhostComponent(renderer);
        object.addGhostComponent(chunk);
        // Set here because the object is only queued; culling and onDetach destroy the object
        // through this field.
        chunk.gameObject = object;
        spawned.add(chunk);
        WorldController.loadedWorld.toInstantiate.add(new InstantiateDic(object, null));
    }

    public int spawnedCount() {
        return spawned.size();
    }

    @Override
    public void onDetach() {
        if (registered) {
            SpawnerController.removeChunk(this);
            registered = false;
        }
        for (int i = 0; i < spawned.size(); i++) {
            VoxelChunk chunk = spawned.get(i);
            chunk.destroy();
            ObjectUtils.destroy(chunk.gameObject);
        }
        spawned.clear();
        super.onDetach();
    }

    /**
     * Rounds toward negative infinity, unlike integer division: floorDiv(-1, 16) is -1 where -1 /
     * 16 is 0.
     */
    private static int floorDiv(int a, int b) {
        return (int) Math.floor((double) a / b);
    }

    @Override
    public String getTittle() {
        return "Voxel chunk spawner";
    }

    @Override
    public Component clone() {
        // Settings and the generator are carried over, but not the spawned list or registration,
        // so the clone starts empty and registers on its first update.
        VoxelChunkSpawner clone = new VoxelChunkSpawner();
        clone.enabled = enabled;
        clone.chunkWidth = chunkWidth;
        clone.chunkHeight = chunkHeight;
        clone.spawnRadius = spawnRadius;
        clone.atlasSideCount = atlasSideCount;
        clone.materialFile = materialFile;
        clone.generator = generator;
        return clone;
    }
}
