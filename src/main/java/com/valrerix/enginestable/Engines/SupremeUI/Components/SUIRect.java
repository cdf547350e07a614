/*
 * Holds one UI rectangle's layout box, rotation, scale and layer, and turns them into a global
 * transform matrix, an absolute screen position, a global rotation and an axis-aligned bounding
 * box. parallelUpdate runs the coordinator worker, if one was created, and then the layout
 * injection, and raises the runUpdate and runPreUpdate flags for consumers to clear.
 * calculateMatrix caches its last inputs and rebuilds only when they change, when forced, or after
 * applyOffset schedules it, composing with the parent rect's matrix when one is given. The rest
 * exposes the injection's fields by name through reflection, builds inspector entries, and handles
 * JSON deserialization, cloning and dictionary registration.
 */
package com.valrerix.enginestable.Engines.SupremeUI.Components;

import JAVARuntime.Point2;

import android.content.Context;
import android.opengl.Matrix;
import android.view.View;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.InsEntryCallBack;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.EntryUtils.EntryUtils;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsComponent;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Dictionary.ComponentDeserializeException;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Dictionary.ComponentDictionary;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Dictionary.DefaultComponentInterface;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.InspectorEditor;
import com.valrerix.enginestable.Engines.Engine.Quaternion.Quaternion;
import com.valrerix.enginestable.Engines.Engine.Quaternion.QuaternionUtils;
import com.valrerix.enginestable.Engines.Engine.Vector.Dimensions;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Engine.Vector.VectorUtils;
import com.valrerix.enginestable.Engines.Native.Base.NativeFloatBuffer;
import com.valrerix.enginestable.Engines.SupremeUI.Layouts.RectInjection.InjectionEntryListener;
import com.valrerix.enginestable.Engines.SupremeUI.Layouts.RectInjection.InjectionReflection;
import com.valrerix.enginestable.Engines.SupremeUI.Layouts.RectInjection.SUILayoutInjection;
import com.valrerix.enginestable.Engines.SupremeUI.Layouts.Types.Constraint.Injection.SUIConstraintInjection;
import com.valrerix.enginestable.Engines.SupremeUI.Layouts.Types.Coordinator.Injection.SUICoordinatorInjection;
import com.valrerix.enginestable.Engines.SupremeUI.Layouts.Types.Coordinator.SUICoordinatorWorker;
import com.valrerix.enginestable.Engines.SupremeUI.Model.SUIVertex;
import com.valrerix.enginestable.Engines.SupremeUI.Utils.SUIUnit;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.MatrixUtils;
import com.valrerix.enginestable.Engines.Utils.Variable;
import com.valrerix.enginestable.R;
import com.jme3.math.Matrix4f;
import com.jme3.math.Vector3f;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SUIRect extends Component {

    /**
     * Per-rect layer edited in the inspector's Layers group; separate from totalLayer.
     */
    @Expose
    public int layer = 1;
    @Expose
    public Quaternion rotation = new Quaternion();
    @Expose
    public InspectorEditor rotationEditor = new InspectorEditor();
    @Expose
    public InspectorEditor layersEditor = new InspectorEditor();

    /**
     * Layout strategy run by parallelUpdate; the no-argument constructor and deserialize fall back
     * to a SUICoordinatorInjection.
     */
    @Expose
    public SUILayoutInjection layoutInjection;

    /**
     * Applied last in calculateMatrix, so vertices are scaled before rotation and translation; z
     * scale stays 1.
     */
    @Expose
    public Vector2 scale = new Vector2(1);

    /**
     * Both set on every parallelUpdate and cleared by setUpdateRunned and setPreUpdateRunned, so a
     * consumer can run once per parallel update.
     */
    public boolean runUpdate = false,runPreUpdate = false;

    /**
     * Set from outside through setTotalLayer; here it is only shown in the inspector.
     */
    private int totalLayer=0;

    /**
     * Rotation taken from the global matrix at the last rebuild, so it includes the parent's
     * rotation.
     */
    public final Quaternion globalRot = new Quaternion();

    /**
     * Null until getCoordinatorWorker(Context) creates it; parallelUpdate skips it while null.
     */
    private SUICoordinatorWorker suiCoordinatorWorker = null;

    /**
     * Column-major 4x4 arrays in the android.opengl.Matrix layout; tempRotationMatrix is scratch
     * space reused by every rebuild.
     */
    private final float[] globalMatrix = new float[16], tempRotationMatrix = new float[16];

    /**
     * Scratch objects reused by calculateMatrix instead of allocating per rebuild.
     */
    private final Matrix4f tmpMatrix = new Matrix4f();
    private final Vector3f tmpVec = new Vector3f();
    private final com.jme3.math.Quaternion tmpQuat = new com.jme3.math.Quaternion();

    /**
     * The -99999 sentinels make the first change check in calculateMatrix fail, so the first call
     * rebuilds unless the inputs happen to equal that value.
     */
    public final Vector2 lastCalculatedPos = new Vector2(-99999);
    public final Vector2 lastCalculatedWH = new Vector2(-99999);
    public final Quaternion lastCalculatedRot = new Quaternion(-99999,-99999,-99999,-99999);
    public final Vector2 lastCalculatedSca = new Vector2(-99999);

    /**
     * Reused for bounding-box work; measureChildSize also resets dimensions, which is harmless
     * because calculateMatrix copies its result into boundingRectMin and boundingRectMax.
     */
    private final SUIVertex boundingVertex = new SUIVertex();
    private final Dimensions dimensions = new Dimensions();

    private final Vector2 boundingRectMin = new Vector2();
    private final Vector2 boundingRectMax = new Vector2();

    /**
     * Set by applyOffset and consumed by the next calculateMatrix, which then rebuilds regardless
     * of cached inputs.
     */
    private boolean scheduleRecalculateMatrix = false;

    /**
     * Outputs of calculateMatrix: position from the global translation, size copied from layoutW
     * and layoutH; applyOffset shifts the position directly.
     */
    public int screenX, screenY, screenW, screenH;
    /**
     * Layout box in the same absolute space as the parent's; calculateMatrix subtracts the
     * parent's layoutX and layoutY so the parent translation is not counted twice.
     */
    public int layoutX, layoutY, layoutW, layoutH;

    /**
     * Assigned together with the coordinator worker; 0 until then.
     */
    private int viewID;

    public static final String SERIALIZED_NAME = "SUIRect";
    public static final Class SERIALIZED_CLASS_TYPE = SUIRect.class;

    /**
     * Cached runtime wrapper returned by toJAVARuntime.
     */
    JAVARuntime.Component run;

    public SUIRect() {
        super(SERIALIZED_NAME);
        // A bare rect gets the coordinator layout by default.
        layoutInjection = new SUICoordinatorInjection();
    }

    /**
     * Used by clone to carry over the layer and a copied injection.
     */
    public SUIRect(int layer, SUILayoutInjection layoutInjection) {
        super(SERIALIZED_NAME);
        this.layer = layer;
        this.layoutInjection = layoutInjection;
    }

    public SUIRect(SUILayoutInjection layoutInjection) {
        super(SERIALIZED_NAME);
        this.layoutInjection = layoutInjection;
    }

    @Override
    public void parallelUpdate(GameObject gameObject, boolean runFromClone) {
        // The worker runs before the injection, so the injection's update sees whatever the worker
        // produced this pass.
        super.parallelUpdate(gameObject, runFromClone);

        if (suiCoordinatorWorker != null) {
            suiCoordinatorWorker.setRect(this);
            suiCoordinatorWorker.parallelUpdate();
        }

        // Rebinds the injection to this rect on every pass, which also covers injections assigned
        // through setLayoutInjection without a bind.
        layoutInjection.setMyRect(this);
        layoutInjection.update();

        runUpdate = true;
        runPreUpdate = true;
    }

    public Point2 measureChildSize() {
        return measureChildSize(new Point2());
    }

    /**
     * Measures the union of the children's screen rects from their last calculateMatrix; children
     * without a SUIRect are skipped and the rect must be attached to a game object. Example:
     * children (10,20,50,30) and (40,0,20,10) span x 10..60 and y 0..50, giving (50,50); casts
     * truncate.
     */
    public Point2 measureChildSize(Point2 output) {
        dimensions.reset();
        dimensions.initialized = true;

        for (int child = 0; child < gameObject.childrenCount(); child++) {
            SUIRect conRect = (SUIRect) gameObject.childAt(child).findComponent(Component.Type.SUIRect);

            if (conRect != null) {
                dimensions.update(conRect.getScreenX(), conRect.getScreenY(), 0);
                dimensions.update(conRect.getScreenX() + conRect.getScreenW(), conRect.getScreenY() + conRect.getScreenH(), 0);
            }
        }

        output.set((int) (dimensions.getMax()[0] - dimensions.getMin()[0]), (int) (dimensions.getMax()[1] - dimensions.getMin()[1]));

        return output;
    }

    /**
     * The parameters are used as x and y deltas: the first is added to every x value and the
     * second to every y value, while widths and heights stay unchanged.
     */
    public void applyOffset(int screenW, int screenH) {
        layoutX += screenW;
        this.screenX += screenW;
        boundingRectMin.setX(boundingRectMin.getX() + screenW);
        boundingRectMax.setX(boundingRectMax.getX() + screenW);

        layoutY += screenH;
        this.screenY += screenH;
        boundingRectMin.setY(boundingRectMin.getY() + screenH);
        boundingRectMax.setY(boundingRectMax.getY() + screenH);

        // Forces the next calculateMatrix to rebuild so the matrix and bounding box follow the
        // moved position.
        this.scheduleRecalculateMatrix = true;

        // Recurses with the same delta so the whole subtree moves together.
        if (gameObject != null) {
            for (int child = 0; child < gameObject.childrenCount(); child++) {
                SUIRect conRect = (SUIRect) gameObject.childAt(child).findComponent(Component.Type.SUIRect);

                if (conRect != null) {
                    conRect.applyOffset(screenW, screenH);
                }
            }
        }
    }

    /**
     * The parameter globalMatrix is the parent's matrix and shadows the field; this.globalMatrix
     * is this rect's. It becomes parent × translation × rotation × scale, and the method returns
     * true only when it rebuilt.
     */
    public boolean calculateMatrix(float[] globalMatrix, boolean force, SUIRect parentRect) {
        // Skip the recalculation when nothing changed since the last call
        if (scheduleRecalculateMatrix || force || !(VectorUtils.equals(lastCalculatedPos,layoutX,layoutY) && VectorUtils.equals(lastCalculatedWH,layoutW,layoutH) && QuaternionUtils.equalsQuick(lastCalculatedRot,rotation) && VectorUtils.equals(lastCalculatedSca,scale))) {
            // Records the inputs first so the next call can detect whether anything changed.
            lastCalculatedPos.set(layoutX, layoutY);
            lastCalculatedWH.set(layoutW, layoutH);
            lastCalculatedRot.set(rotation);
            lastCalculatedSca.set(scale);

            scheduleRecalculateMatrix = false;

            Matrix.setIdentityM(tempRotationMatrix, 0);
            Mathf.convertQuaternionToMatrix4f(rotation, tempRotationMatrix, true);

            Matrix.setIdentityM(this.globalMatrix, 0);

            // The parent matrix is used only when both the matrix and parentRect are given;
            // otherwise layoutX and layoutY are treated as absolute.
            if (globalMatrix != null && parentRect != null) {
                MatrixUtils.multiply(this.globalMatrix, this.globalMatrix, globalMatrix);
                // Example: parent layoutX 100, child layoutX 130; the parent's matrix already
                // translates by 100, so the child adds 30 and ends at 130.
                Matrix.translateM(this.globalMatrix, 0, layoutX - parentRect.layoutX, layoutY - parentRect.layoutY, 0);
            } else {
                Matrix.translateM(this.globalMatrix, 0, layoutX, layoutY, 0);
            }

            MatrixUtils.multiply(this.globalMatrix, this.globalMatrix, tempRotationMatrix);

            MatrixUtils.scale(this.globalMatrix, scale.x, scale.y, 1);

            // false tells jME the array is column-major, matching the android.opengl.Matrix
            // layout.
            tmpMatrix.set(this.globalMatrix, false);

            tmpMatrix.toTranslationVector(tmpVec);

            // Absolute position from the translation, truncated to int; the size is not scaled or
            // rotated here, and the bounding box covers those effects.
            screenX = (int) tmpVec.getX();
            screenY = (int) tmpVec.getY();
            screenW = layoutW;
            screenH = layoutH;

            tmpMatrix.toRotationQuat(tmpQuat);

            this.globalRot.set(tmpQuat);

            // Transforms each vertex of a screenW × screenH quad by the global matrix and keeps
            // the min and max. Example: a 100×50 rect rotated 90° yields a bounding box 50 wide
            // and 100 tall.
            dimensions.reset();
            dimensions.initialized = true;
            boundingVertex.updateWithoutBorder(screenW, screenH);

            NativeFloatBuffer vertices = boundingVertex.getVertices();

            // Vertices are stored as x, y, z triples, hence the step of 3.
            for (int vertexIndex = 0 ; vertexIndex < vertices.capacity();vertexIndex+=3) {
                tmpVec.setX(vertices.get(vertexIndex));
                tmpVec.setY(vertices.get(vertexIndex + 1));
                tmpVec.setZ(vertices.get(vertexIndex + 2));

                tmpMatrix.mult(tmpVec, tmpVec);

                dimensions.update(tmpVec.getX(), tmpVec.getY(), tmpVec.getZ());
            }

            // Only x and y of the 3D extent are kept.
            boundingRectMin.setX(dimensions.getMin()[0]);
            boundingRectMin.setY(dimensions.getMin()[1]);

            boundingRectMax.setX(dimensions.getMax()[0]);
            boundingRectMax.setY(dimensions.getMax()[1]);

            return true;
        }

        return false;
    }

    /**
     * Returns the live array, so writes by a caller change this rect's cached matrix.
     */
    public float[] getGlobalMatrix() {
        return globalMatrix;
    }

    public Quaternion getGlobalRotation() {
        return globalRot;
    }

    public Vector2 getBoundingRectMin() {
        return boundingRectMin;
    }

    public Vector2 getBoundingRectMax() {
        return boundingRectMax;
    }

    public int getScreenX() {
        return screenX;
    }

    public int getScreenY() {
        return screenY;
    }

    public int getScreenW() {
        return screenW;
    }

    public int getScreenH() {
        return screenH;
    }

    /**
     * May return null; use the Context overload to create the worker.
     */
    public SUICoordinatorWorker getCoordinatorWorker() {
        return suiCoordinatorWorker;
    }

    /**
     * Creates and initialises the worker once and gives its view a generated id; later calls
     * ignore the context.
     */
    public SUICoordinatorWorker getCoordinatorWorker(Context context) {
        if (suiCoordinatorWorker == null) {
            suiCoordinatorWorker = new SUICoordinatorWorker(this);
            suiCoordinatorWorker.init(context);

            viewID = View.generateViewId();

            suiCoordinatorWorker.getView().setId(viewID);
        }

        return suiCoordinatorWorker;
    }

    /**
     * Unlike setLayoutInjection, this binds the injection to the rect and reloads the inspector
     * right away.
     */
    public void inject(SUILayoutInjection suiLayoutInjection) {
        this.layoutInjection = suiLayoutInjection;
        suiLayoutInjection.setMyRect(this);

        reloadInspector();
    }

    /**
     * Unchecked cast; asking for the wrong injection type fails with a ClassCastException where
     * the result is used.
     */
    public <T extends SUILayoutInjection> T getLayoutInjection() {
        return (T) layoutInjection;
    }


    /**
     * Prints the layout box, not the screen box, to standard output.
     */
    public void dumpRect(String name) {
        System.out.println(name + " rect: " + layoutX + ", " + layoutY + ", " + layoutW + ", " + layoutH);
    }

    public int getViewID() {
        return viewID;
    }

    public void setTotalLayer(int totalLayer) {
        this.totalLayer = totalLayer;
    }

    public int getTotalLayer() {
        return totalLayer;
    }

    @Override
    public List<InsEntry> getInspectorEntries(Context context) {
        List<InsEntry> entries = new LinkedList<>();

        // Injection entries come first; the refresh listener lets the injection rebuild the whole
        // inspector when its own fields change.
        List<InsEntry> injectionList = layoutInjection.getInspectorEntries(context, new InjectionEntryListener() {
            @Override
            public void refresh() {
                SUIRect.this.reloadInspector();
            }
        });

        if (injectionList != null) {
            entries.addAll(injectionList);
        }

        entries.add(EntryUtils.createQuaternionComponent("Rotation", rotation, Quaternion.identity(), rotationEditor));

        InsEntry layersEntry = new InsEntry(new InsComponent("Layers", true, layersEditor));
        layersEntry.insComponent.topbarColor = R.color.interface_panel;
        layersEntry.insComponent.entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable variable) {
                // A null variable leaves the layer unchanged.
                if (variable != null) {
                    layer = variable.int_value;
                }
            }

            @Override
            public Variable get() {
                return new Variable("", "" + layer);
            }
        }, "Layer", InsEntry.Type.SLInt));
        entries.add(layersEntry);

        // Read-only snapshot taken when the entries are built; it does not change until the
        // inspector reloads.
        entries.add(new InsEntry("Global rect (" + screenX + ", " + screenY + ", " + screenW + ", " + screenH + ")\nTotal layer (" + totalLayer + ")", 10));

        return entries;
    }

    @Override
    public String getTittle() {
        return SERIALIZED_NAME;
    }

    @Override
    public int getIconResource() {
        return R.drawable.sui_coordinaator;
    }

    @Override
    public Type getType() {
        return Type.SUIRect;
    }

    /**
     * True after a parallelUpdate until setUpdateRunned clears it.
     */
    public boolean allowUpdate() {
        return this.runUpdate;
    }

    public void setUpdateRunned() {
        this.runUpdate = false;
    }

    public boolean allowPreUpdate() {
        return this.runPreUpdate;
    }

    public void setPreUpdateRunned() {
        this.runPreUpdate = false;
    }

    /**
     * The named field is looked up on the current injection, so valid names depend on its type;
     * any failure is rethrown as IllegalArgumentException with the cause kept. The other accessors
     * below follow the same pattern.
     */
    public void setInt(String fieldName, int value) {
        try {
            InjectionReflection.setInt(layoutInjection, fieldName, value);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void setFloat(String fieldName, float value) {
        try {
            InjectionReflection.setFloat(layoutInjection, fieldName, value);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void setUnit(String fieldName, SUIUnit.UnitType type) {
        try {
            InjectionReflection.setUnitType(layoutInjection, fieldName, type);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void setAnchorObject(String fieldName, GameObject object) {
        try {
            InjectionReflection.setAnchorObject(layoutInjection, fieldName, object);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void setVerticalAnchorType(String fieldName, SUIConstraintInjection.VerticalConstraintTarget type) {
        try {
            InjectionReflection.setVerticalAnchorType(layoutInjection, fieldName, type);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void setHorizontalAnchorType(String fieldName, SUIConstraintInjection.HorizontalConstraintTarget type) {
        try {
            InjectionReflection.setHorizontalAnchorType(layoutInjection, fieldName, type);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    public int getInt(String fieldName) {
        try {
            return InjectionReflection.getInt(layoutInjection, fieldName);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    public float getFloat(String fieldName) {
        try {
            return InjectionReflection.getFloat(layoutInjection, fieldName);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    public SUIUnit.UnitType getUnit(String fieldName) {
        try {
            return InjectionReflection.getUnitType(layoutInjection, fieldName);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    public GameObject getAnchorObject(String fieldName) {
        try {
            return InjectionReflection.getAnchorObject(layoutInjection, fieldName);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    public SUIConstraintInjection.VerticalConstraintTarget getVerticalAnchorType(String fieldName) {
        try {
            return InjectionReflection.getVerticalAnchorType(layoutInjection, fieldName);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    public SUIConstraintInjection.HorizontalConstraintTarget getHorizontalAnchorType(String fieldName) {
        try {
            return InjectionReflection.getHorizontalAnchorType(layoutInjection, fieldName);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    public int getLayer() {
        return layer;
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }

    public Quaternion getRotation() {
        return rotation;
    }

    /**
     * Keeps the given instance, so later changes to it by the caller are picked up by the next
     * calculateMatrix.
     */
    public void setRotation(Quaternion rotation) {
        this.rotation = rotation;
    }

    /**
     * Does not bind the injection to this rect; the next parallelUpdate or inject does.
     */
    public void setLayoutInjection(SUILayoutInjection layoutInjection) {
        this.layoutInjection = layoutInjection;
    }

    /**
     * The injection is read separately from the layoutInjection string field and replaces whatever
     * the builder produced, with a coordinator fallback when it comes back null. A missing key or
     * bad JSON becomes a ComponentDeserializeException.
     */
    public static SUIRect deserialize(String json) {
        try {
            SUILayoutInjection injection = SUILayoutInjection.deserialize(new JSONObject(json).getString("layoutInjection"));

            SUIRect r = Core.classExporter.getBuilder().fromJson(json, SUIRect.class);
            r.layoutInjection = injection;

            if(r.layoutInjection==null){
                r.layoutInjection = new SUICoordinatorInjection();
            }

            return r;
        } catch (JSONException e) {
            throw new ComponentDeserializeException(e);
        }
    }

    /**
     * Only the layer and a cloned injection carry over; rotation, scale, editors and computed
     * state start from their defaults.
     */
    @Override
    public Component clone() {
        return new SUIRect(layer, layoutInjection.clone());
    }

    @Override
    public void setRuntime(JAVARuntime.Component component) {
        this.run = component;
    }

    /**
     * Creates the wrapper once and reuses it; setRuntime can replace it.
     */
    @Override
    public JAVARuntime.Component toJAVARuntime() {
        if(run!=null) return run;

        run = new JAVARuntime.SUIRect(this);

        return run;
    }

    @Override
    public int iconPriority() {
        return 1;
    }

    static {
        // Runs when the class loads and registers the rect under the SUI menu with its serialized
        // name and deserializer.
        ComponentDictionary.add(new DefaultComponentInterface() {
            @Override
            public Class<?> getClassType() {
                return SERIALIZED_CLASS_TYPE;
            }

            @Override
            public Component deserialize(String json) {
                return SUIRect.deserialize(json);
            }

            @Override
            public String getDisplayMenu() {
                return "SUI";
            }

            @Override
            public String getSerializedName() {
                return SERIALIZED_NAME;
            }
        });
    }

}
