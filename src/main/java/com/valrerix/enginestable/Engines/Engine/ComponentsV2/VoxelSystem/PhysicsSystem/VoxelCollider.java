/*
 * Editor component that measures how far a box around its object overlaps solid voxel blocks,
 * reading blocks through a `ChunkCacher` where any value above zero counts as solid. Each enabled
 * update draws a wireframe gizmo and, until it succeeds, registers the collider with the nearest
 * `VoxelPhysics` found by `PhysicsSearch`; disabled updates and detach unregister it. The three
 * calculate methods each rebuild the scratch `pos` from the given position plus `positionOffset`,
 * then write their own fields of the shared `Penetrations` returned by `getPenetrations`. Lateral
 * probing is delegated to a `VoxelColliderLevel` whose listener calls back into this class's block
 * lookups. Because `pos`, `box1` and `box2` are reused by every call, calculations on one instance
 * must not overlap.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.VoxelSystem.PhysicsSystem;

import JAVARuntime.Color;
import JAVARuntime.Gizmo;
import JAVARuntime.GizmoObject;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.InsEntryCallBack;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.EntryUtils.EntryUtils;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Core.Components.JCompiler.Runtime.JRTExternalMethod;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.VoxelSystem.Utils.ChunkCacher;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Dictionary.ComponentDictionary;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Dictionary.DefaultComponentInterface;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Engine.Vertex.Vertex;
import com.valrerix.enginestable.Engines.Utils.Variable;

import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

@SuppressWarnings("unused")
public class VoxelCollider extends Component
{
    public static final String SERIALIZED_NAME = "VoxelCollider";
    public static final Class SERIALIZED_CLASS_TYPE = VoxelCollider.class;
    /**
     * Built on the first `drawGizmo` call and reused on every later one.
     */
    private GizmoObject gizmo;

    /**
     * Side of the square footprint in X and Z; the collider reaches half of it on each side of
     * `pos`.
     */
    @Expose
    private float horizontalSize = 0.5f;
    /**
     * Height of the box above `pos`; only the top penetration and the gizmo use it.
     */
    @Expose
    private float verticalSize = 0.5f;
    @Expose
    private Vector3 positionOffset = new Vector3();
    /**
     * One reused result object; each calculate method resets or overwrites only the fields it
     * owns.
     */
    private final Penetrations penetrations = new Penetrations();
    private final Vector3 pos = new Vector3();
    /**
     * Set once a `VoxelPhysics` accepted the collider, so `addCollider` is not repeated every
     * frame.
     */
    private boolean attached = false;
    private final ChunkCacher cacher = new ChunkCacher(6);
    /**
     * `box1` is the footprint in XZ and `box2` the unit cell of one neighbouring column, used by
     * the bottom test.
     */
    private final Box box1 = new Box();
    private final Box box2 = new Box();
    /**
     * The listener forwards to this class's private lookups, so lateral samples use the same
     * cacher and the same flooring as the vertical ones.
     */
    private final VoxelColliderLevel levelCalculator = new VoxelColliderLevel(new VoxelColliderLevel.Listener()
    {
        @Override
        public int getDisplacedBlock(Vector3 position, float xDisplacement, float yDisplacement, float zDisplacement)
        {
            return VoxelCollider.this.getDisplacedBlock(position, xDisplacement, yDisplacement, zDisplacement);
        }

        @Override
        public Vector3 calculateDisplaceCoordinate(Vector3 vector, float xOff, float yOff, float zOff, Vector3 store)
        {
            return VoxelCollider.this.calculateDisplaceCoordinate(vector, xOff, yOff, zOff, store);
        }
    });

    /**
     * Runs once when the class loads and registers the component with `ComponentDictionary` under
     * the "Voxel" menu.
     */
    static
    {
        ComponentDictionary.add(new DefaultComponentInterface()
        {
            @Override
            public Class getClassType()
            {
                return SERIALIZED_CLASS_TYPE;
            }

            @Override
            public String getDisplayMenu()
            {
                return "Voxel";
            }

            @Override
            public String getSerializedName()
            {
                return SERIALIZED_NAME;
            }
        });
    }

    public VoxelCollider()
    {
        super(SERIALIZED_NAME);
    }

    /**
     * The offset vector is stored as given, not copied, so later changes to it move the collider.
     */
    public VoxelCollider(float horizontalSize, float verticalSize, Vector3 positionOffset)
    {
        super(SERIALIZED_NAME);
        this.horizontalSize = horizontalSize;
        this.verticalSize = verticalSize;
        this.positionOffset = positionOffset;
    }

    @Override
    public void parallelUpdate(GameObject gameObject, boolean isRuntimeMode)
    {
        // Draws first, then retries the attach; the attach is tried again each frame until a
        // physics component is found.
        super.parallelUpdate(gameObject, isRuntimeMode);
        drawGizmo();
        addToPhysics();
    }

    @Override
    public void parallelDisabledUpdate(GameObject gameObject, boolean isRuntimeMode)
    {
        super.parallelDisabledUpdate(gameObject, isRuntimeMode);
        removeFromPhysics();
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        removeFromPhysics();
    }

    private void addToPhysics()
    {
        if (!attached)
            attached = PhysicsSearch.applyCollider(gameObject, this);
    }

    private void removeFromPhysics()
    {
        // The flag clears only when a physics component was found; otherwise it stays true and
        // removal is tried again on the next disabled update or detach.
        if (attached)
            attached = !PhysicsSearch.disableCollider(gameObject, this);
    }

    @Override
    public List<InsEntry> getInspectorEntries(Context context)
    {
        List<InsEntry> entries = new LinkedList<>();

        entries.add(new InsEntry(new InsEntryCallBack()
        {
            @Override
            public void set(Variable value)
            {
                // A null value is ignored, leaving the size unchanged.
                if (value != null)
                    horizontalSize = value.float_value;
            }

            @Override
            public Variable get()
            {
                return new Variable("", horizontalSize + "");
            }
        }, "Horizontal size", InsEntry.Type.SLFloatSlider, 0, 1, 0));

        entries.add(new InsEntry(new InsEntryCallBack()
        {
            @Override
            public void set(Variable value)
            {
                if (value != null)
                    verticalSize = value.float_value;
            }

            @Override
            public Variable get()
            {
                return new Variable("", verticalSize + "");
            }
        }, "Vertical size", InsEntry.Type.SLFloatSlider, 0, 1, 0));

        entries.add(EntryUtils.createVector3("Offset", positionOffset, new Vector3()));

        return entries;
    }

    @Override
    public int getIconResource()
    {
        return super.getIconResource();
    }

    @Override
    public int iconPriority()
    {
        return super.iconPriority();
    }

    @Override
    public Component.Type getType()
    {
        return Type.VoxelCollider;
    }

    @Override
    public Component clone()
    {
        // Copies only the sizes and a clone of the offset; the gizmo, runtime wrapper and attached
        // flag start fresh, so the copy registers itself on its own first update.
        VoxelCollider voxelCollider = new VoxelCollider();

        voxelCollider.horizontalSize = horizontalSize;
        voxelCollider.verticalSize = verticalSize;
        voxelCollider.positionOffset = positionOffset.clone();

        return voxelCollider;
    }

    JAVARuntime.Component run;

    @Override
    public void setRuntime(JAVARuntime.Component component)
    {
        run = component;
    }

    @Override
    public JAVARuntime.Component toJAVARuntime()
    {
        // Creates the runtime wrapper on first request and returns the cached one afterwards.
        return run == null ? run = new JAVARuntime.VoxelCollider(VoxelCollider.this) : run;
    }

    /**
     * Sets `bottom` to the distance from `pos.y` up to the top of its cell when that cell, or a
     * neighbouring column cell at the same height that the footprint overlaps, is solid.
     */
    public void calculateBottomPenetration(Vector3 position)
    {
        pos.set(position);
        pos.addLocal(positionOffset);

        // Uses floor, so the cell matches the one sampled. For y = 3.25 this gives 4 - 3.25 = 0.75.
        float penetrationY = (((int) JAVARuntime.Math.floor(pos.getY())) + 1f) - (pos.getY());
        // Cleared first so that a miss on every cell leaves zero.
        penetrations.bottom = 0;

        float halfHZ = (horizontalSize / 2);

        if (penetrationY > 0)
        {
            // The cell directly under `pos` is enough on its own, so the neighbour tests are
            // skipped.
            if (getBlock(pos) > 0)
            {
                penetrations.bottom = penetrationY;
                return;
            }

            // The footprint is centred on `pos` with side `horizontalSize`; `box2` gets unit size
            // here, and each neighbour test then moves only its x and z.
            box1.set(pos.x - halfHZ, pos.z - halfHZ, halfHZ * 2, halfHZ * 2);
            box2.set(0, 0, 1, 1);

            // All eight tests write the same `penetrationY`, so their order affects only how many
            // lookups run, not the result.
            if (calculateBottom(penetrationY, 1, 0)) return;
            if (calculateBottom(penetrationY, 1, 1)) return;
            if (calculateBottom(penetrationY, -1, 1)) return;
            if (calculateBottom(penetrationY, -1, -1)) return;
            if (calculateBottom(penetrationY, -1, 0)) return;
            if (calculateBottom(penetrationY, 1, -1)) return;
            if (calculateBottom(penetrationY, 0, -1)) return;
            calculateBottom(penetrationY, 0, 1);
        }
    }

    /**
     * Example: with `pos.x` = 5.9 and a half size of 0.25 the footprint spans 5.65 to 6.15; for
     * `xOff` 1, `box2.x` becomes 6, the boxes overlap, and a solid cell at x 6 in the same layer
     * sets `bottom`.
     */
    private boolean calculateBottom(float penetrationY, float xOff, float zOff)
    {
        calculateDisplaceCoordinate(pos, xOff, zOff, box2);

        if (box1.overlaps(box2))
        {
            if (getDisplacedBlock(pos, xOff, 0, zOff) > 0)
            {
                penetrations.bottom = penetrationY;
                return true;
            }
        }

        return false;
    }

    /**
     * Samples the cell one layer above `pos`, or two when `doubleHeight` is set, and records how
     * far the box top reaches into that cell's lower face.
     */
    public void calculateTopPenetration(Vector3 position, boolean doubleHeight)
    {
        pos.set(position);
        pos.addLocal(positionOffset);

        float topOff = doubleHeight ? 2 : 1;

        if (getDisplacedBlock(pos, 0, topOff, 0) > 0)
        {
            // Example: with y = 3.25, `topOff` 1 and `verticalSize` 0.9, the top is at 4.15 and
            // `floor(4.25)` is 4, giving 0.15; with a size of 0.5 the result is -0.25 and `top`
            // stays 0.
            float penetrationTop = -((int) JAVARuntime.Math.floor((pos.getY() + topOff)) - (pos.getY() + verticalSize));

            if (penetrationTop > 0)
            {
                penetrations.top = penetrationTop;
                return;
            }
        }

        // Reached when there is no block or the box top stays below the cell, so the value from a
        // previous call is cleared.
        penetrations.top = 0;
    }

    /**
     * Runs the lateral calculator twice: at `pos`'s own layer into the mid fields, and one layer
     * up into the top-side fields.
     */
    public void calculateLateral(Vector3 position)
    {
        pos.set(position);
        pos.addLocal(positionOffset);

        levelCalculator.setYoff(0);
        // Pushed again before each run, so changes made through `setHorizontalSize` take effect on
        // the next calculation.
        levelCalculator.setHorizontalSize(horizontalSize);
        levelCalculator.calculate(pos);
        penetrations.midRight = levelCalculator.right;
        penetrations.midLeft = levelCalculator.left;
        penetrations.midFront = levelCalculator.front;
        penetrations.midBack = levelCalculator.back;

        levelCalculator.setYoff(1);
        levelCalculator.setHorizontalSize(horizontalSize);
        levelCalculator.calculate(pos);
        penetrations.topRight = levelCalculator.right;
        penetrations.topLeft = levelCalculator.left;
        penetrations.topFront = levelCalculator.front;
        penetrations.topBack = levelCalculator.back;
    }

    /**
     * Floors each coordinate after adding the offset, so negative positions map to the cell below:
     * x = -0.5 gives cell -1, where a plain cast would give 0.
     */
    private int getDisplacedBlock(Vector3 position, float xDisplacement, float yDisplacement, float zDisplacement)
    {
        return getBlock((int) JAVARuntime.Math.floor(position.getX() + xDisplacement),
                (int) JAVARuntime.Math.floor(position.getY() + yDisplacement),
                (int) JAVARuntime.Math.floor(position.getZ() + zDisplacement));
    }

    private Vector3 calculateDisplaceCoordinate(Vector3 vector, float xOff, float yOff, float zOff, Vector3 store)
    {
        store.set((int) JAVARuntime.Math.floor(vector.getX() + xOff),
                (int) JAVARuntime.Math.floor(vector.getY() + yOff),
                (int) JAVARuntime.Math.floor(vector.getZ() + zOff));

        return store;
    }

    /**
     * Writes only x and z of the box and leaves its size as set earlier; the y offset is not used.
     */
    private void calculateDisplaceCoordinate(Vector3 vector, float xOff, float zOff, Box store)
    {
        store.x = (int) JAVARuntime.Math.floor(vector.getX() + xOff);
        store.z = (int) JAVARuntime.Math.floor(vector.getZ() + zOff);
    }

    private int getBlock(Vector3 vector)
    {
        return getBlock((int) JAVARuntime.Math.floor(vector.getX()), (int) JAVARuntime.Math.floor(vector.getY()), (int) JAVARuntime.Math.floor(vector.getZ()));
    }

    /**
     * Every block lookup in this class ends here.
     */
    private int getBlock(int x, int y, int z)
    {
        return cacher.getBlock(x, y, z);
    }

    @JRTExternalMethod
    public float getHorizontalSize()
    {
        return horizontalSize;
    }

    @JRTExternalMethod
    public void setHorizontalSize(float horizontalSize)
    {
        this.horizontalSize = horizontalSize;
    }

    @JRTExternalMethod
    public float getVerticalSize()
    {
        return verticalSize;
    }

    @JRTExternalMethod
    public void setVerticalSize(float verticalSize)
    {
        this.verticalSize = verticalSize;
    }

    @JRTExternalMethod
    public Vector3 getPositionOffset()
    {
        // Returns the live vector, so changing it moves the collider.
        return positionOffset;
    }

    @JRTExternalMethod
    public void setPositionOffset(Vector3 positionOffset)
    {
        // Null is rejected because the calculate methods and the gizmo add this vector to
        // positions.
        Objects.requireNonNull(positionOffset, "positionOffset can't be null");
        this.positionOffset = positionOffset;
    }

    public Penetrations getPenetrations()
    {
        return penetrations;
    }

    private void drawGizmo()
    {
        createGizmo();

        // The gizmo follows the global position plus the offset and is lifted by half the height
        // after being placed.
        gizmo.setPosition(gameObject.getTransform().getGlobalPosition().add(positionOffset).toJAVARuntime());
        gizmo.getPosition().setY(gizmo.getPosition().getY() + verticalSize / 2);

        // Scaled to the footprint width and the height.
        gizmo.setScale(new Vector3(horizontalSize, verticalSize, horizontalSize).toJAVARuntime());

        Gizmo.drawEngine(gizmo);
    }

    private void createGizmo()
    {
        if (gizmo == null)
        {
            // Built once from the cube primitive and shown as a green wireframe.
            gizmo = new GizmoObject(Vertex.loadPrimitive(Vertex.Primitive.CUBE).toJAVARuntime(), gameObject.getTransform().getPosition().toJAVARuntime());
            gizmo.setColor(new Color(0, 255, 50));
            gizmo.setWireFrame(true);
        }
    }

    @Override
    public String getTittle()
    {
        return SERIALIZED_NAME;
    }

    /**
     * Axis-aligned rectangle on the XZ plane, used only for the bottom neighbour tests.
     */
    private static class Box
    {
        float x, z;
        float sx = 1, sz = 1;

        void set(float x, float z, float sx, float sz)
        {
            this.x = x;
            this.z = z;
            this.sx = sx;
            this.sz = sz;
        }

        boolean overlaps(Box other)
        {
            // Uses strict comparisons, so boxes that only touch do not overlap: a footprint ending
            // at 6.0 misses a cell starting at 6.
            return x < other.x2() && x2() > other.x && z < other.z2() && z2() > other.z;
        }

        float x2()
        {
            return x + sx;
        }

        float z2()
        {
            return z + sz;
        }
    }
}
