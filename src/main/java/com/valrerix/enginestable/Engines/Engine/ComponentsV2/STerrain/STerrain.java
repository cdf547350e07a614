/*
 * Runs a chunked height-map terrain: ensureLoaded reads the data file on the engine thread, then
 * buildChunks cuts it into an n-by-n grid of chunks that share border samples and builds a chain
 * of LOD planes. Each engine update follows a fixed order: load or rebuild if needed, register
 * with the graphics engine, refresh the translation-only render matrix, apply queued collider
 * changes to the physics world, move the collision objects and update the chunks. parallelUpdate
 * refreshes layer data and chunks on another thread, and the chunk list is locked whenever it is
 * built or torn down. The editor brushes write heights (0..1 fractions of maxHeight) or layer
 * intensities straight into the loaded data and set dataChanged, so the next serialize also saves
 * the data file.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.STerrain;

import android.content.Context;
import android.opengl.Matrix;

import com.bulletphysics.collision.dispatch.CollisionFlags;
import com.bulletphysics.collision.dispatch.CollisionObject;
import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Activities.Editor.Editor3DGlobalConfigs;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Axis.CustomAxis.TerrainBrushAxis;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Modes.CustomViewModes.STerrain.TerrainLevelViewMode;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Modes.CustomViewModes.STerrain.TerrainPaintViewMode;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Modes.CustomViewModes.STerrain.TerrainRaiseViewMode;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Modes.CustomViewModes.STerrain.TerrainSmoothViewMode;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Modes.ViewMode;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.InsEntryCallBack;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.EntryUtils.ButtonListener;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.EntryUtils.EntryUtils;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsComponent;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Core.Components.PackageBuilder.BuilderUtils.BuildDicFile;
import com.valrerix.enginestable.Core.Components.PackageBuilder.BuilderUtils.BuildDictionary;
import com.valrerix.enginestable.Core.Components.ProjectController.ProjectController;
import com.valrerix.enginestable.Engines.Engine.Brush.Brush;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.STerrain.Chunk.ChunkCollider;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.STerrain.Chunk.ChunkColliderQueue;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.STerrain.Chunk.TerrainChunk;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.STerrain.Data.TerrainData;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.STerrain.Layer.TerrainLayer;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.STerrain.Layer.TerrainLayerData;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.STerrain.Utils.Table;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.STerrain.Utils.TerrainPlane;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.STerrain.Utils.TerrainResolutions;
import com.valrerix.enginestable.Engines.Engine.Engine;
import com.valrerix.enginestable.Engines.Engine.Material.BakeQueue;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Dictionary.ComponentDictionary;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Dictionary.DefaultComponentInterface;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Physics.TerrainStaticbody;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Engine.World.World;
import com.valrerix.enginestable.Engines.Engine.World.WorldController;
import com.valrerix.enginestable.Engines.Utils.FilesDependency;
import com.valrerix.enginestable.Engines.Utils.DependencyRequest;
import com.valrerix.enginestable.Engines.Utils.StringFunctions.StringUtils;
import com.valrerix.enginestable.Engines.Utils.Variable;
import com.valrerix.enginestable.Utils.FormatDictionaries;

import java.io.File;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Height-map terrain split into chunks. Its heights and painted layer intensities live in a
 * terrain data file (.tdata2); the layers' textures and the terrain's settings are saved with the
 * component. In the editor, the four terrain view modes drive the brushes (raise/lower, smooth,
 * level, paint) through applyBrushPress at brushLocation (world x, z).
 */
public class STerrain extends Component {
    /**
     * Key under which the static block registers this component and which the constructor passes
     * to the superclass.
     */
    public static final String SERIALIZED_NAME = "STerrain";
    public static final Class SERIALIZED_CLASS_TYPE = STerrain.class;

    /**
     * Height change of a raise/lower press at full intensity and full brush influence, as a
     * fraction of maxHeight; paint uses PAINT_STEP the same way.
     */
    public static final float BRUSH_STEP = 0.01f;
    public static final float PAINT_STEP = 0.1f;
    /**
     * The smallest LOD plane kept, in vertices per side.
     */
    private static final int MIN_PLANE_RESOLUTION = 5;

    /**
     * Picks what applyBrushPress does: Paint goes to paint, and every other mode goes to sculpt;
     * Raise lowers instead when the lower flag is set.
     */
    public enum ViewModeSelected {
        Raise, Smooth, Level, Paint
    }

    public enum Shader {
        Simple, NormalMap
    }

    public enum LoadType {
        Async, BlockGame
    }

    /**
     * Called from the layer selector buttons after selectedLayerID has been changed to the clicked
     * layer.
     */
    public interface LayersSelectorListener {
        void onSelected();
    }

    //SAVED
    @Expose
    public String terrainFile = "";
    /**
     * World length of one side of the square terrain; one sample cell spans width / (resolution -
     * 1). The inspector only accepts a positive new value and then requests a chunk rebuild.
     */
    @Expose
    public float width = 500f;
    /**
     * Heights in the table are fractions 0..1 of this value, so the level target is levelHeight /
     * maxHeight and the level slider stops at maxHeight.
     */
    @Expose
    public float maxHeight = 100f;
    @Expose
    public Shader shader = Shader.Simple;
    @Expose
    public boolean wireframeMode = false;
    @Expose
    public LoadType chunkFirstCollider = LoadType.BlockGame;
    @Expose
    public LoadType chunkNextCollider = LoadType.Async;
    @Expose
    public float colliderHeight = 1f;
    @Expose
    public boolean pathFinderCollider = true;
    /**
     * Returned by getMinDistance and getMaxDistance for LOD selection.
     */
    @Expose
    public float lodMinDistance = 60f;
    @Expose
    public float lodMaxDistance = 400f;
    /**
     * List position is the index held by selectedLayerID; each layer's painted intensities are
     * looked up in the data by the layer's guid.
     */
    @Expose
    public List<TerrainLayer> layers = new ArrayList<>();

    //EDITOR BRUSHES
    public transient ViewModeSelected viewMode = ViewModeSelected.Raise;
    public transient boolean allowBrush = false;
    /**
     * With Raise it turns the stroke into lowering; with Paint it fades the selected layer instead
     * of painting it.
     */
    public transient boolean lower = false;
    /**
     * x holds world X and y holds world Z; applyBrushPress subtracts the object's global position
     * to get terrain-local coordinates.
     */
    public transient Vector2 brushLocation = new Vector2();
    /**
     * Radius in world units of the sculpt brushes; the paint brush uses textureBrushSize instead.
     */
    @Expose
    public float brushSize = 10f;
    @Expose
    public float raiseLowerIntensity = 0.5f;
    @Expose
    public float levelHeight = 10f;
    @Expose
    public float textureBrushSize = 10f;
    @Expose
    public float paintIntensity = 0.5f;
    /**
     * Index into the engine's brush loader; getSelectedBrush resets it to 0 when it falls out of
     * range.
     */
    @Expose
    public int selectedBrushID = 0;
    @Expose
    public int selectedLayerID = 0;

    //RUNTIME
    /**
     * Height-map samples per side, read by the ray caster.
     */
    public transient float resolution;
    public transient boolean canUpdateChunkColliders = true;
    /**
     * Recomputed on every update: true only when a world is loaded whose nav-mesh settings list at
     * least one agent.
     */
    public transient boolean activePathFinder = false;

    /**
     * Volatile because parallelUpdate and the getters read it without the lock; it is only
     * replaced or destroyed while holding this object's lock.
     */
    private transient volatile TerrainData data;
    /**
     * The terrainFile value the current data came from; a mismatch makes ensureLoaded reload and
     * makes parallelUpdate skip its work.
     */
    private transient String loadedFile;
    /**
     * Set by brush strokes and layer removal, cleared by a successful save or a fresh load;
     * serialize saves the data while it is set.
     */
    private transient boolean dataChanged = false;
    /**
     * Building, clearing and parallelUpdate hold this list's lock; the engine-thread loops in
     * update and forChunks read it directly.
     */
    private transient final List<TerrainChunk> chunks = new ArrayList<>();
    private transient final List<TerrainPlane> planes = new ArrayList<>();
    private transient final TerrainResolutions resolutions = new TerrainResolutions();
    /**
     * World length of one chunk; for example width 500 with 513 samples and 4 chunks per side
     * gives 500 * 128 / 512 = 125.
     */
    private transient float chunkWidth;
    /**
     * Only ever a translation to the object's global position; in Android's column-major layout
     * elements 12, 13 and 14 hold x, y and z, which moveColliders reads.
     */
    private transient final float[] renderMatrix = new float[16];
    /**
     * Whether the graphics engine currently lists this terrain; it keeps addTerrain and
     * removeTerrain from being called twice.
     */
    private transient boolean registered = false;
    /**
     * Set by the width entry, which may run off the engine thread; mainUpdate consumes it, and
     * parallelUpdate stays idle while it is set.
     */
    private transient volatile boolean rebuildChunks = false;

    /**
     * Both pending lists are guarded by pendingAdd's lock, so a remove can cancel an add that has
     * not been flushed yet.
     */
    private transient final List<ChunkCollider> pendingAdd = new ArrayList<>();
    private transient final List<ChunkCollider> pendingRemove = new ArrayList<>();
    /**
     * Identity keys, so each collider instance maps to the collision object it was given when
     * flushColliders added it.
     */
    private transient final Map<ChunkCollider, CollisionObject> colliderObjects = new IdentityHashMap<>();
    /**
     * Maps each queued runnable to the wrapper handed to the collider queue, so interruptCollider
     * can find and cancel it.
     */
    private transient final Map<Runnable, BakeQueue> colliderThreads = new IdentityHashMap<>();
    /**
     * One static-body pointer shared as user pointer by every chunk collision object of this
     * terrain.
     */
    private transient TerrainStaticbody colliderPointer;
    /**
     * Scratch transform reused by moveColliders to avoid allocating per object per frame.
     */
    private transient final com.bulletphysics.linearmath.Transform colliderTransform = new com.bulletphysics.linearmath.Transform();

    /**
     * Created once on the first propagation, so later calls add the same view mode instances.
     */
    private transient List<ViewMode> viewModes;

    static {
        // Registers the component under the "Scenario" menu when the class is first loaded.
        ComponentDictionary.add(new DefaultComponentInterface() {
            @Override
            public String getDisplayMenu() {
                return "Scenario";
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

    /**
     * Starts as identity so getRenderMatrix gives no offset before the first update has run.
     */
    public STerrain() {
        super(SERIALIZED_NAME);
        Matrix.setIdentityM(renderMatrix, 0);
    }

    public STerrain(String terrainFile) {
        this();
        this.terrainFile = terrainFile;
    }

    //LIFECYCLE
    @Override
    public void start(GameObject gameObject, boolean isEditor) {
        // Running the full update at start means data, chunks and registration exist from the
        // first frame.
        super.start(gameObject, isEditor);
        mainUpdate(gameObject);
    }

    @Override
    public void update(GameObject gameObject, boolean isEditor) {
        super.update(gameObject, isEditor);
        mainUpdate(gameObject);
    }

    /**
     * Order matters: data must be loaded before a rebuild reads it, and colliders are flushed
     * before moveColliders so newly added objects are repositioned in the same frame.
     */
    private void mainUpdate(GameObject gameObject) {
        ensureLoaded();
        // The flag is cleared before rebuilding, so a width change arriving during the rebuild
        // requests another one.
        if (rebuildChunks) {
            rebuildChunks = false;
            destroyChunks();
            buildChunks();
        }
        if (!registered) {
            Engine.graphicsEngine.addTerrain(this);
            registered = true;
        }
        updateRenderMatrix();
        World world = WorldController.loadedWorld;
        // Any missing link (no world, no nav-mesh settings) gives false rather than failing.
        activePathFinder = world != null && world.getNavMeshSettings() != null && !world.getNavMeshSettings().agentList.isEmpty();

        flushColliders();
        moveColliders();
        // Chunks get the current resolutions and sizes each frame, so a rebuild or width change is
        // picked up at once.
        for (int i = 0; i < chunks.size(); i++) {
            chunks.get(i).update(this, resolutions, width, chunkWidth);
        }
    }

    @Override
    public void parallelUpdate(GameObject gameObject, boolean isEditor) {
        super.parallelUpdate(gameObject, isEditor);
        // Loading and rebuilding happen on the engine thread, in update.
        TerrainData data = this.data;
        // Reads data once into a local so a concurrent reload can't swap it mid-loop; it does
        // nothing until update has finished loading or rebuilding for the current file.
        if (data == null || rebuildChunks || !(terrainFile == null ? "" : terrainFile).equals(loadedFile)) return;
        // Each layer's data is updated at the full texture resolution before the chunks read it.
        for (int i = 0; i < data.layerDataCount(); i++) {
            data.layerDataAt(i).update(resolutions.texture);
        }
        // Holding the list lock keeps buildChunks and destroyChunks from changing the list during
        // this loop.
        synchronized (chunks) {
            for (int i = 0; i < chunks.size(); i++) {
                chunks.get(i).parallelUpdate(this, resolutions, width, chunkWidth);
            }
        }
    }

    @Override
    public void disabledUpdate(GameObject gameObject, boolean isEditor) {
        super.disabledUpdate(gameObject, isEditor);
        // Only drops the graphics registration; chunks and data stay, and the next enabled update
        // registers the terrain again.
        unregister();
    }

    @Override
    public void onDetach() {
        // Unregisters before destroying chunks so nothing draws them; the data is then released
        // under the same lock ensureLoaded uses, and clearing loadedFile forces a full load if the
        // component runs again.
        super.onDetach();
        unregister();
        destroyChunks();
        synchronized (this) {
            if (data != null) data.destroy();
            data = null;
            loadedFile = null;
        }
    }

    private void unregister() {
        if (registered) {
            Engine.graphicsEngine.removeTerrain(this);
            registered = false;
        }
    }

    //DATA
    /**
     * Loads terrainFile when it changed (or the default flat data when it is empty or unreadable)
     * and rebuilds the chunks and LOD planes for its resolution.
     */
    private synchronized TerrainData ensureLoaded() {
        // A null path is treated like an empty one, which gives no data file and the default data.
        String file = terrainFile == null ? "" : terrainFile;
        // Fast path: the data already matches the current path, so nothing is rebuilt.
        if (data != null && file.equals(loadedFile)) return data;

        TerrainData newData = null;
        File f = getDataFile();
        // Missing or zero-length files are skipped; any loading exception is printed and the
        // default data is used instead.
        if (f != null && f.exists() && f.length() > 0) {
            try {
                newData = TerrainData.loadFromFile(f);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (newData == null) newData = TerrainData.createDefault();

        // The old chunks are destroyed while the old data still exists, and buildChunks then reads
        // the new data.
        destroyChunks();
        if (data != null) data.destroy();
        data = newData;
        loadedFile = file;
        // Unsaved brush edits to the previous data are dropped with it.
        dataChanged = false;
        buildChunks();
        return data;
    }

    /**
     * No file for an empty path; an absolute path is used as is; a relative one is resolved
     * against the loaded project, or left relative when no project is loaded.
     */
    private File getDataFile() {
        if (terrainFile == null || terrainFile.isEmpty()) return null;
        File absolute = new File(terrainFile);
        if (absolute.isAbsolute()) return absolute;
        String project = ProjectController.getLoadedProjectLocation();
        if (project == null) return absolute;
        return new File(StringUtils.fixPath(project + "/" + terrainFile));
    }

    /**
     * Example: 513 height samples and 4 chunks per side give chunkRes 512 / 4 + 1 = 129, so chunk
     * x starts at sample x * 128 and neighbours share one column of samples; the texture grid is
     * split the same way.
     */
    private void buildChunks() {
        int heightRes = data.getHeightResolution();
        int n = data.getChunksPerSide();
        int chunkRes = (heightRes - 1) / n + 1;
        int textureRes = data.getTextureResolution();
        int chunkTextureRes = (textureRes - 1) / n + 1;

        resolution = heightRes;
        // Stores the number of intervals (resolution minus one), not the sample count.
        resolutions.heightMap = heightRes - 1;
        resolutions.texture = textureRes;
        resolutions.perChunkTextureResolution = chunkTextureRes;
        chunkWidth = width * (chunkRes - 1) / (float) (heightRes - 1);

        synchronized (chunks) {
            // Chunks are added row by row, so the chunk at (cx, cz) sits at index cx + cz * n,
            // which forChunks relies on.
            for (int z = 0; z < n; z++) {
                for (int x = 0; x < n; x++) {
                    chunks.add(new TerrainChunk(x * (chunkRes - 1), z * (chunkRes - 1), chunkRes,
                            x * (chunkTextureRes - 1), z * (chunkTextureRes - 1)));
                }
            }
        }
        synchronized (planes) {
            // Each plane halves the intervals of the previous one: 129, 65, 33, 17, 9, 5, stopping
            // at 5; a chain that skips 5 (for instance 6 then 3) stops at the last value of at
            // least 5, and chunkRes below 5 yields no planes.
            for (int r = chunkRes; r >= MIN_PLANE_RESOLUTION; r = (r - 1) / 2 + 1) {
                planes.add(new TerrainPlane(r));
                if (r == MIN_PLANE_RESOLUTION) break;
            }
        }
    }

    /**
     * The chunks are destroyed under the list lock, then queued collider changes are applied at
     * once, so removals queued up to this point leave the physics world before new chunks are
     * built.
     */
    private void destroyChunks() {
        synchronized (chunks) {
            for (int i = 0; i < chunks.size(); i++) {
                chunks.get(i).destroy(this);
            }
            chunks.clear();
        }
        flushColliders();
        synchronized (planes) {
            for (int i = 0; i < planes.size(); i++) {
                planes.get(i).destroy();
            }
            planes.clear();
        }
    }

    /**
     * Writes the heights and painted layers into terrainFile. Returns false when there is no file
     * to write to or it can't be written.
     */
    public boolean saveData() {
        // Returns false without writing when the path is empty or nothing is loaded; dataChanged
        // stays set after a failed write.
        File f = getDataFile();
        if (f == null || data == null) return false;
        boolean saved = data.serializeToFile(f);
        if (saved) dataChanged = false;
        return saved;
    }

    /**
     * Saving the world also saves the terrain data that the brushes changed.
     */
    @Override
    public JsonElement serialize(Context context) {
        // The data file is written only when brushes or layer removal changed it since the last
        // load or save.
        if (dataChanged) saveData();
        return super.serialize(context);
    }

    /**
     * Unlike getTable it never triggers a load.
     */
    public boolean hasTable() {
        return data != null;
    }

    /**
     * Loads the data on demand when called before the first update.
     */
    public Table getTable() {
        TerrainData d = data;
        if (d == null) d = ensureLoaded();
        return d.getHeightMap();
    }

    public TerrainData getData() {
        return ensureLoaded();
    }

    //CHUNKS AND PLANES
    public int chunksCount() {
        return chunks.size();
    }

    /**
     * Index follows the row-major order of buildChunks: cx + cz * chunksPerSide.
     */
    public TerrainChunk chunkAt(int index) {
        return chunks.get(index);
    }

    public int planeCount() {
        return planes.size();
    }

    /**
     * Index 0 is the full chunk resolution and each next index halves it.
     */
    public TerrainPlane planeAt(int index) {
        return planes.get(index);
    }

    public float getMinDistance() {
        return lodMinDistance;
    }

    public float getMaxDistance() {
        return lodMaxDistance;
    }

    public float getMaxHeight() {
        return maxHeight;
    }

    public float[] getRenderMatrix() {
        return renderMatrix;
    }

    /**
     * Applies only the global position; the transform's rotation and scale are not part of the
     * matrix, and it keeps the last matrix while there is no object or transform.
     */
    private void updateRenderMatrix() {
        if (gameObject == null || gameObject.transform == null) return;
        synchronized (renderMatrix) {
            Matrix.setIdentityM(renderMatrix, 0);
            Matrix.translateM(renderMatrix, 0, gameObject.transform.getGlobalPositionX(),
                    gameObject.transform.getGlobalPositionY(), gameObject.transform.getGlobalPositionZ());
        }
    }

    //COLLIDERS
    /**
     * Chunks call these from their update threads; the physics world is changed on the engine
     * thread, in the next update.
     */
    public void addCollider(ChunkCollider collider) {
        // A null collider is ignored.
        if (collider == null) return;
        synchronized (pendingAdd) {
            pendingAdd.add(collider);
        }
    }

    /**
     * A collider still waiting to be added is just taken out of the queue, so it never reaches the
     * physics world and neither onAttach nor onDetach is called for it.
     */
    public void removeCollider(ChunkCollider collider) {
        if (collider == null) return;
        synchronized (pendingAdd) {
            if (pendingAdd.remove(collider)) return;
            pendingRemove.add(collider);
        }
    }

    /**
     * The wrapper removes its own map entry before running, so interruptCollider called after
     * execution started finds nothing to cancel.
     */
    public void addColliderThread(final Runnable runnable) {
        BakeQueue queue = new BakeQueue() {
            @Override
            public void execute() {
                synchronized (colliderThreads) {
                    colliderThreads.remove(runnable);
                }
                runnable.run();
            }
        };
        synchronized (colliderThreads) {
            colliderThreads.put(runnable, queue);
        }
        ChunkColliderQueue.add(queue);
    }

    /**
     * Only a runnable that is still queued is interrupted; unknown or already started runnables
     * are ignored.
     */
    public void interruptCollider(Runnable runnable) {
        BakeQueue queue;
        synchronized (colliderThreads) {
            queue = colliderThreads.remove(runnable);
        }
        if (queue != null) ChunkColliderQueue.interupt(queue);
    }

    /**
     * Both lists are copied under the lock and the physics work is done outside it. Removals run
     * before additions, so a collider removed and re-added between two flushes loses its old
     * object and gets a new one.
     */
    private void flushColliders() {
        List<ChunkCollider> toRemove;
        List<ChunkCollider> toAdd;
        synchronized (pendingAdd) {
            toRemove = new ArrayList<>(pendingRemove);
            toAdd = new ArrayList<>(pendingAdd);
            pendingRemove.clear();
            pendingAdd.clear();
        }
        for (int i = 0; i < toRemove.size(); i++) {
            ChunkCollider collider = toRemove.get(i);
            // onDetach still runs when no object was recorded, for example when it was added while
            // the physics world was missing.
            CollisionObject object = colliderObjects.remove(collider);
            if (object != null && Engine.physicsEngine.dynamicsWorld != null) {
                Engine.physicsEngine.dynamicsWorld.removeCollisionObject(object);
            }
            collider.getListener().onDetach();
        }
        for (int i = 0; i < toAdd.size(); i++) {
            ChunkCollider collider = toAdd.get(i);
            // Without a physics world the collider gets no collision object and is not tracked,
            // but its listener is still told it was attached.
            if (Engine.physicsEngine.dynamicsWorld != null) {
                CollisionObject object = createCollisionObject(collider);
                Engine.physicsEngine.dynamicsWorld.addCollisionObject(object);
                colliderObjects.put(collider, object);
            }
            collider.getListener().onAttach();
        }
    }

    /**
     * A moved terrain takes its chunks' collision objects along to where it is drawn.
     */
    private void moveColliders() {
        // Only the origin is compared and set, and the stored rotation is kept; objects already at
        // the render position are skipped to avoid needless AABB updates.
        for (CollisionObject object : colliderObjects.values()) {
            object.getWorldTransform(colliderTransform);
            if (colliderTransform.origin.x == renderMatrix[12] && colliderTransform.origin.y == renderMatrix[13] && colliderTransform.origin.z == renderMatrix[14]) continue;
            colliderTransform.origin.set(renderMatrix[12], renderMatrix[13], renderMatrix[14]);
            object.setWorldTransform(colliderTransform);
            if (Engine.physicsEngine.dynamicsWorld != null) Engine.physicsEngine.dynamicsWorld.updateSingleAabb(object);
        }
    }

    private CollisionObject createCollisionObject(ChunkCollider collider) {
        // The shared pointer is created once and given the current object each time, so every
        // collision object points to the same static body.
        if (colliderPointer == null) colliderPointer = new TerrainStaticbody();
        colliderPointer.gameObject = gameObject;

        com.bulletphysics.linearmath.Transform transform = new com.bulletphysics.linearmath.Transform();
        transform.setIdentity();
        if (gameObject != null && gameObject.transform != null) {
            // Starts at the object's global position; later moves are applied by moveColliders.
            transform.origin.set(gameObject.transform.getGlobalPositionX(), gameObject.transform.getGlobalPositionY(), gameObject.transform.getGlobalPositionZ());
        }
        CollisionObject object = new CollisionObject();
        object.setWorldTransform(transform);
        object.setCollisionShape(collider.getShape());
        object.setUserPointer(colliderPointer);
        object.setCollisionFlags(CollisionFlags.STATIC_OBJECT);
        return object;
    }

    //LAYERS
    public int layersCount() {
        return layers.size();
    }

    public TerrainLayer layerAt(int index) {
        return layers.get(index);
    }

    /**
     * Layer data is keyed by the layer's guid and created when missing, so a new layer gets data
     * on first use.
     */
    public TerrainLayerData layerDataFor(TerrainLayer layer) {
        TerrainData d = data;
        if (d == null) d = ensureLoaded();
        return d.getOrCreateLayerData(layer.getGuid());
    }

    /**
     * An out-of-range selection, for example after a layer was removed, is reset to the first
     * layer.
     */
    public TerrainLayer getSelectedLayer() {
        if (layers.isEmpty()) return null;
        if (selectedLayerID < 0 || selectedLayerID >= layers.size()) selectedLayerID = 0;
        return layers.get(selectedLayerID);
    }

    public TerrainLayer addLayer() {
        TerrainLayer layer = new TerrainLayer();
        layers.add(layer);
        return layer;
    }

    /**
     * Drops the layer and its painted intensities; the chunks drop its channel on their next
     * update.
     */
    public void removeLayer(TerrainLayer layer) {
        // Later layers move down one index, so selectedLayerID may now point at a different layer.
        layers.remove(layer);
        if (data != null) data.removeLayerData(layer.getGuid());
        for (int i = 0; i < chunks.size(); i++) {
            chunks.get(i).invalidateLayers();
        }
        dataChanged = true;
    }

    /**
     * One button per layer for the paint mode's "Layer" popup; the selected one is marked.
     */
    public void getTerrainLayerSelector(List<InsEntry> entries, final LayersSelectorListener listener) {
        for (int i = 0; i < layers.size(); i++) {
            final int index = i;
            TerrainLayer layer = layers.get(i);
            // Buttons are labelled with the albedo file name, or "Layer i" when no albedo is set.
            String name = layer.albedoFile != null && !layer.albedoFile.isEmpty() ? new File(layer.albedoFile).getName() : "Layer " + i;
            entries.add(EntryUtils.createButton((index == selectedLayerID ? "> " : "") + name, new ButtonListener() {
                @Override
                public void onClick() {
                    selectedLayerID = index;
                    if (listener != null) listener.onSelected();
                }
            }));
        }
    }

    //BRUSHES
    public boolean isLower() {
        return lower;
    }

    /**
     * The brush overlay is drawn while this terrain's object is selected and its brush axis is the
     * editor's custom axis.
     */
    public boolean renderBrushes() {
        if (gameObject == null || !gameObject.isEditorSelected()) return false;
        Object axis = Editor3DGlobalConfigs.getCustomAxis();
        return axis instanceof TerrainBrushAxis && ((TerrainBrushAxis) axis).terrain == this;
    }

    /**
     * An out-of-range brush ID is reset to 0; null when the engine has no brushes.
     */
    public Brush getSelectedBrush() {
        // The count check runs first, so an empty brush loader gives null and no reset happens.
        if (Engine.brushLoader.getBrushCount() > 0) {
            if (selectedBrushID >= Engine.brushLoader.getBrushCount() || selectedBrushID < 0) {
                selectedBrushID = 0;
            }
            return Engine.brushLoader.getBrush(selectedBrushID);
        }
        return null;
    }

    public float getBrushSizeMinSliderValue() {
        return 0.5f;
    }

    /**
     * A quarter of the terrain width, but never below 1: width 500 gives 125, width 2 gives 1.
     */
    public float getBrushSizeMaxSliderValue() {
        return Math.max(1f, width / 4f);
    }

    public float getBrushIntensityMinSliderValue() {
        return 0.01f;
    }

    public float getBrushIntensityMaxSliderValue() {
        return 1f;
    }

    public float getLevelHeightMinSliderValue() {
        return 0f;
    }

    public float getLevelHeightMaxSliderValue() {
        return maxHeight;
    }

    public float getPaintBrushSizeMinSliderValue() {
        return 0.5f;
    }

    public float getPaintBrushSizeMaxSliderValue() {
        return Math.max(1f, width / 4f);
    }

    public float getPaintBrushIntensityMinSliderValue() {
        return 0.01f;
    }

    public float getPaintBrushIntensityMaxSliderValue() {
        return 1f;
    }

    /**
     * One stroke of the current view mode's brush at brushLocation.
     */
    public void applyBrushPress() {
        // Loads first so data and chunks exist before a stroke runs.
        if (ensureLoaded() == null) return;
        float originX = 0, originZ = 0;
        if (gameObject != null && gameObject.transform != null) {
            originX = gameObject.transform.getGlobalPositionX();
            originZ = gameObject.transform.getGlobalPositionZ();
        }
        // Only translation is undone, matching the render matrix; brushLocation.y carries world Z.
        float localX = brushLocation.x - originX;
        float localZ = brushLocation.y - originZ;

        if (viewMode == ViewModeSelected.Paint) {
            paint(localX, localZ);
        } else {
            sculpt(localX, localZ);
        }
        // Set after every press, even when the stroke fell outside the terrain and changed
        // nothing.
        dataChanged = true;
    }

    /**
     * Example: width 500 and 513 samples give cell 0.977; brushSize 10 at local (100, 100) covers
     * samples floor(90 / 0.977) = 92 to ceil(110 / 0.977) = 113 on each axis. The half-cell
     * minimum radius keeps a tiny brush covering at least its nearest sample.
     */
    private void sculpt(float localX, float localZ) {
        Table table = data.getHeightMap();
        int res = table.getResolution();
        float cell = width / (res - 1);
        float radius = Math.max(brushSize, cell * 0.5f);
        int x0 = Math.max(0, (int) Math.floor((localX - radius) / cell));
        int x1 = Math.min(res - 1, (int) Math.ceil((localX + radius) / cell));
        int z0 = Math.max(0, (int) Math.floor((localZ - radius) / cell));
        int z1 = Math.min(res - 1, (int) Math.ceil((localZ + radius) / cell));
        // Empty after clamping means the brush lies wholly outside the terrain.
        if (x0 > x1 || z0 > z1) return;

        Brush brush = getSelectedBrush();
        // Smoothing reads a copy, so cells changed earlier in this stroke don't lean the average.
        float[] before = null;
        int w = x1 - x0 + 1;
        if (viewMode == ViewModeSelected.Smooth) {
            before = new float[w * (z1 - z0 + 1)];
            for (int z = z0; z <= z1; z++) {
                for (int x = x0; x <= x1; x++) {
                    before[(x - x0) + (z - z0) * w] = table.getHeightQuick(x, z);
                }
            }
        }
        // Example: levelHeight 10 and maxHeight 100 give a target of 0.1; a non-positive maxHeight
        // gives 0.
        float target = maxHeight > 0 ? clamp01(levelHeight / maxHeight) : 0;

        for (int z = z0; z <= z1; z++) {
            for (int x = x0; x <= x1; x++) {
                // u and v put the sample in -1..1 across the brush square centred on the stroke.
                float influence = brushInfluence(brush, (x * cell - localX) / radius, (z * cell - localZ) / radius);
                if (influence <= 0) continue;
                float h = table.getHeightQuick(x, z);
                float amount = raiseLowerIntensity * influence;
                switch (viewMode) {
                    case Raise:
                        // Example: intensity 0.5 at full influence adds 0.5 * 0.01 = 0.005, which
                        // is 0.5 world units when maxHeight is 100.
                        h += (lower ? -amount : amount) * BRUSH_STEP;
                        break;
                    case Smooth: {
                        float sum = 0;
                        int count = 0;
                        // Averages the 3x3 neighbourhood; neighbours off the map are dropped, so
                        // count is at least 1 (the sample itself). Neighbours outside the stroke
                        // rectangle are read live, since this stroke never writes them.
                        for (int dz = -1; dz <= 1; dz++) {
                            for (int dx = -1; dx <= 1; dx++) {
                                int sx = x + dx, sz = z + dz;
                                if (sx < 0 || sz < 0 || sx >= res || sz >= res) continue;
                                if (sx >= x0 && sx <= x1 && sz >= z0 && sz <= z1) {
                                    sum += before[(sx - x0) + (sz - z0) * w];
                                } else {
                                    sum += table.getHeightQuick(sx, sz);
                                }
                                count++;
                            }
                        }
                        // Moves toward the average by clamp01(amount); at intensity 1 and full
                        // influence the sample becomes the average.
                        h += (sum / count - h) * clamp01(amount);
                        break;
                    }
                    case Level:
                        h += (target - h) * clamp01(amount);
                        break;
                    // Paint never reaches sculpt, so this case only writes the height back
                    // unchanged.
                    default:
                        break;
                }
                // Every written height is kept within 0..1 of maxHeight.
                table.setHeightQuick(x, z, clamp01(h));
            }
        }

        int n = data.getChunksPerSide();
        // Samples per chunk along one axis, for example 512 / 4 = 128.
        int chunkSpan = (res - 1) / n;
        forChunks(x0, x1, z0, z1, chunkSpan, n, true);
    }

    /**
     * Works on the texture grid, with the same bounds math as sculpt, but uses textureBrushSize
     * and paintIntensity.
     */
    private void paint(float localX, float localZ) {
        TerrainLayer selected = getSelectedLayer();
        if (selected == null) return;
        int res = data.getTextureResolution();
        float cell = width / (res - 1);
        float radius = Math.max(textureBrushSize, cell * 0.5f);
        int x0 = Math.max(0, (int) Math.floor((localX - radius) / cell));
        int x1 = Math.min(res - 1, (int) Math.ceil((localX + radius) / cell));
        int z0 = Math.max(0, (int) Math.floor((localZ - radius) / cell));
        int z1 = Math.min(res - 1, (int) Math.ceil((localZ + radius) / cell));
        if (x0 > x1 || z0 > z1) return;

        TerrainLayerData selectedData = layerDataFor(selected);
        // The unselected layers' data, which gives up weight when the selected layer is painted.
        List<TerrainLayerData> others = new ArrayList<>();
        for (int i = 0; i < layers.size(); i++) {
            if (layers.get(i) != selected) others.add(layerDataFor(layers.get(i)));
        }
        Brush brush = getSelectedBrush();

        for (int z = z0; z <= z1; z++) {
            for (int x = x0; x <= x1; x++) {
                float influence = brushInfluence(brush, (x * cell - localX) / radius, (z * cell - localZ) / radius);
                if (influence <= 0) continue;
                // Example: paintIntensity 0.5 at full influence gives 0.5 * 1 * 0.1 = 0.05.
                float a = clamp01(paintIntensity * influence * PAINT_STEP);
                float v = selectedData.getIntensity(x, z);
                if (lower) {
                    // Example: 0.8 fades to 0.8 * 0.95 = 0.76, and other layers are left as they
                    // are.
                    selectedData.setIntensity(x, z, v * (1 - a));
                } else {
                    // The painted layer grows toward 1 while the others give up the same share,
                    // so the weights never add up past 1.
                    selectedData.setIntensity(x, z, v + (1 - v) * a);
                    // Example with a = 0.05: the selected layer goes from 0.2 to 0.2 + 0.8 * 0.05
                    // = 0.24 and another from 0.8 to 0.76, so the sum stays 1.0.
                    for (int i = 0; i < others.size(); i++) {
                        TerrainLayerData other = others.get(i);
                        other.setIntensity(x, z, other.getIntensity(x, z) * (1 - a));
                    }
                }
            }
        }

        int n = data.getChunksPerSide();
        int chunkSpan = (res - 1) / n;
        forChunks(x0, x1, z0, z1, chunkSpan, n, false);
    }

    /**
     * Tells every chunk whose samples overlap [x0..x1] x [z0..z1] to repaint its height map (and
     * rebuild its collider) or its layer maps. Border samples belong to both neighbours.
     */
    private void forChunks(int x0, int x1, int z0, int z1, int chunkSpan, int n, boolean heights) {
        // x0 - 1 also picks the left neighbour when the range starts on a shared border: with span
        // 128, samples 128..130 give chunks 0 and 1. Java division truncates toward zero, so x0 =
        // 0 gives (-1) / 128 = 0, and x1 = 512 gives 4, clamped to n - 1.
        int cx0 = Math.max(0, (x0 - 1) / chunkSpan), cx1 = Math.min(n - 1, x1 / chunkSpan);
        int cz0 = Math.max(0, (z0 - 1) / chunkSpan), cz1 = Math.min(n - 1, z1 / chunkSpan);
        for (int cz = cz0; cz <= cz1; cz++) {
            for (int cx = cx0; cx <= cx1; cx++) {
                int index = cx + cz * n;
                // Indexes with no chunk in the list are skipped.
                if (index >= chunks.size()) continue;
                TerrainChunk chunk = chunks.get(index);
                if (heights) {
                    chunk.applyHeightmap(this);
                } else {
                    chunk.applyAllLayers();
                }
            }
        }
    }

    /**
     * Brush weight at (u, v) in -1..1 across the brush square: the brush image's alpha where a
     * brush is loaded, otherwise a soft round falloff; zero outside the circle.
     */
    private float brushInfluence(Brush brush, float u, float v) {
        // The circle test runs before the brush image, so a square brush image is cut to a disc. u
        // and v are mapped from -1..1 to the image's 0..1 range.
        float d2 = u * u + v * v;
        if (d2 > 1f) return 0f;
        if (brush != null && brush.getAlphaMatrix() != null) {
            return brush.getIntensity((u + 1f) * 0.5f, (v + 1f) * 0.5f);
        }
        float d = (float) Math.sqrt(d2);
        // Smoothstep falloff on 1 - distance: the centre gives 1, half radius gives 0.5 * 0.5 * (3
        // - 1) = 0.5, and the edge gives 0.
        float f = 1f - d;
        return f * f * (3f - 2f * f);
    }

    private static float clamp01(float v) {
        return v < 0 ? 0 : (v > 1 ? 1 : v);
    }

    //EDITOR
    @Override
    public void propagateEditorViewModes(List<ViewMode> modes) {
        if (viewModes == null) {
            viewModes = new ArrayList<>();
            viewModes.add(new TerrainRaiseViewMode(this));
            viewModes.add(new TerrainLevelViewMode(this));
            viewModes.add(new TerrainSmoothViewMode(this));
            viewModes.add(new TerrainPaintViewMode(this));
        }
        modes.addAll(viewModes);
    }

    @Override
    public List<InsEntry> getInspectorEntries(Context context) {
        List<InsEntry> entries = new LinkedList<>();
        entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public Variable get() {
                return new Variable("", terrainFile + "");
            }

            @Override
            public void set(Variable v) {
                // A null string is stored as empty; a changed path makes the next update reload
                // because it no longer equals loadedFile.
                if (v != null) terrainFile = v.str_value != null ? v.str_value : "";
            }
        }, "Terrain data", InsEntry.Type.InputFile, FormatDictionaries.TERRAINDATA_V2));
        // The second argument selects the field in floatEntry: 0 width, 1 max height, any other
        // value collider height.
        entries.add(floatEntry("Width", 0));
        entries.add(floatEntry("Max height", 1));
        entries.add(floatEntry("Collider height", 2));
        entries.add(EntryUtils.createEnum("Shader", Shader.class, shader, new EntryUtils.EnumListener() {
            @Override
            public void set(Object value) {
                shader = (Shader) value;
            }

            @Override
            public void refresh() {
                // The inspector is rebuilt after the enum changes.
                reloadInspector();
            }
        }));
        entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public Variable get() {
                return new Variable("", wireframeMode);
            }

            @Override
            public void set(Variable v) {
                if (v != null) wireframeMode = v.booolean_value;
            }
        }, "Wireframe", InsEntry.Type.SLBoolean));

        // One collapsible card per layer, numbered by its current list position.
        for (int i = 0; i < layers.size(); i++) {
            final TerrainLayer layer = layers.get(i);
            InsEntry card = new InsEntry(new InsComponent("Layer " + i, true));
            card.insComponent.entries.add(layerFileEntry(layer, true));
            card.insComponent.entries.add(layerFileEntry(layer, false));
            card.insComponent.entries.add(new InsEntry(new InsEntryCallBack() {
                @Override
                public Variable get() {
                    return new Variable("", layer.size);
                }

                @Override
                public void set(Variable v) {
                    if (v != null) layer.size = v.float_value;
                }
            }, "Size", InsEntry.Type.SLFloat));
            card.insComponent.entries.add(new InsEntry(new InsEntryCallBack() {
                @Override
                public Variable get() {
                    return new Variable("", layer.specular);
                }

                @Override
                public void set(Variable v) {
                    if (v != null) layer.specular = v.float_value;
                }
            }, "Specular", InsEntry.Type.SLFloat));
            card.insComponent.entries.add(EntryUtils.createButton("Remove layer", new ButtonListener() {
                @Override
                public void onClick() {
                    // Rebuilding the inspector renumbers the remaining cards to match the shifted
                    // list.
                    removeLayer(layer);
                    reloadInspector();
                }
            }));
            entries.add(card);
        }
        entries.add(EntryUtils.createButton("Add layer", new ButtonListener() {
            @Override
            public void onClick() {
                addLayer();
                reloadInspector();
            }
        }));
        return entries;
    }

    /**
     * Width accepts only a positive, changed value; max height any positive value; collider height
     * any value. A max height change requests no rebuild.
     */
    private InsEntry floatEntry(String tittle, final int field) {
        return new InsEntry(new InsEntryCallBack() {
            @Override
            public Variable get() {
                return new Variable("", field == 0 ? width : field == 1 ? maxHeight : colliderHeight);
            }

            @Override
            public void set(Variable v) {
                if (v == null) return;
                if (field == 0) {
                    if (v.float_value > 0 && v.float_value != width) {
                        width = v.float_value;
                        // The chunks and colliders follow the new size on the next update.
                        rebuildChunks = true;
                    }
                } else if (field == 1) {
                    if (v.float_value > 0) maxHeight = v.float_value;
                } else {
                    colliderHeight = v.float_value;
                }
            }
        }, tittle, InsEntry.Type.SLFloat);
    }

    /**
     * One builder serves both texture slots; albedo picks the albedo file, otherwise the normal
     * file, and a null string is stored as empty.
     */
    private InsEntry layerFileEntry(final TerrainLayer layer, final boolean albedo) {
        return new InsEntry(new InsEntryCallBack() {
            @Override
            public Variable get() {
                return new Variable("", (albedo ? layer.albedoFile : layer.normalFile) + "");
            }

            @Override
            public void set(Variable v) {
                if (v == null) return;
                String value = v.str_value != null ? v.str_value : "";
                if (albedo) layer.albedoFile = value;
                else layer.normalFile = value;
            }
        }, albedo ? "Albedo" : "Normal", InsEntry.Type.InputFile, FormatDictionaries.TEXTURE);
    }

    //FILES
    @Override
    public void reloadFilesPaths(BuildDictionary dictionary) {
        // Paths found in the build dictionary are replaced by their new names and logged; all
        // others stay unchanged.
        terrainFile = newPath(dictionary, terrainFile);
        for (int i = 0; i < layers.size(); i++) {
            TerrainLayer layer = layers.get(i);
            layer.albedoFile = newPath(dictionary, layer.albedoFile);
            layer.normalFile = newPath(dictionary, layer.normalFile);
        }
    }

    private static String newPath(BuildDictionary dictionary, String path) {
        BuildDicFile file = dictionary.findFile(path);
        if (file != null) {
            dictionary.log("STerrain: REPLACING " + path + " TO " + file.getNewName());
            return file.getNewName();
        }
        return path;
    }

    @Override
    public FilesDependency getDependencyFiles(DependencyRequest request) {
        // Lists the data file and both textures of every layer, including empty paths.
        FilesDependency dependency = new FilesDependency();
        dependency.files.add(terrainFile);
        for (int i = 0; i < layers.size(); i++) {
            dependency.files.add(layers.get(i).albedoFile);
            dependency.files.add(layers.get(i).normalFile);
        }
        return dependency;
    }

    @Override
    public Type getType() {
        return Type.STerrain;
    }

    @Override
    public String getTittle() {
        return "Terrain";
    }

    @Override
    public Component clone() {
        // Copies the saved settings and layers but not the brush settings, the selection or any
        // runtime state; the clone loads its own data from the same file.
        STerrain clone = new STerrain(terrainFile);
        clone.enabled = enabled;
        clone.width = width;
        clone.maxHeight = maxHeight;
        clone.shader = shader;
        clone.wireframeMode = wireframeMode;
        clone.chunkFirstCollider = chunkFirstCollider;
        clone.chunkNextCollider = chunkNextCollider;
        clone.colliderHeight = colliderHeight;
        clone.pathFinderCollider = pathFinderCollider;
        clone.lodMinDistance = lodMinDistance;
        clone.lodMaxDistance = lodMaxDistance;
        for (int i = 0; i < layers.size(); i++) {
            TerrainLayer source = layers.get(i);
            TerrainLayer layer = new TerrainLayer();
            // Layer data is looked up by guid, so keeping it lets the clone's layers find their
            // painted channels in the shared data file.
            layer.guid = source.guid;
            layer.albedoFile = source.albedoFile;
            layer.normalFile = source.normalFile;
            layer.size = source.size;
            layer.specular = source.specular;
            clone.layers.add(layer);
        }
        return clone;
    }
}
