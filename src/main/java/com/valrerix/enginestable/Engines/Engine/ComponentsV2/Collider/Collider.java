/*
 * Gives the nearest active physics controller, found on this object or one of its parents, child
 * shapes in that controller's compound shape. update finds the controller and packs type, model
 * path, size and position into a state array, then rebuilds only when that state, the controller
 * or its compound shape changed. buildShapes makes the Bullet shapes and removeShapes takes them
 * out of the same compound shape. Disabling or detaching the collider removes its shapes.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.Collider;

import android.content.Context;

import com.bulletphysics.collision.shapes.BoxShape;
import com.bulletphysics.collision.shapes.CollisionShape;
import com.bulletphysics.collision.shapes.ConvexHullShape;
import com.bulletphysics.collision.shapes.SphereShape;
import com.bulletphysics.util.ObjectArrayList;
import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.InsEntryCallBack;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Dictionary.ComponentDictionary;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Dictionary.DefaultComponentInterface;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Physics.PhysicsController;
import com.valrerix.enginestable.Engines.Engine.Quaternion.Quaternion;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Engine.Vertex.Vertex;
import com.valrerix.enginestable.Engines.Native.Base.NativeFloatBuffer;
import com.valrerix.enginestable.Engines.Native.Base.NativeIntBuffer;
import com.valrerix.enginestable.Engines.Utils.Variable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.vecmath.Vector3f;

/**
 * Gives the nearest physics body (on this object or a parent) a shape: a box or sphere sized by
 * the object's global scale times scale (the primitive cube spans -1..1), the convex hull of a
 * model, or a model's triangles. The shape is rebuilt when the type, file, size or place changes
 * and leaves the body when the collider is disabled or removed.
 */
public class Collider extends Component {
    public static String SERIALIZED_NAME = "Collider";
    public static Class SERIALIZED_CLASS_TYPE = Collider.class;

    static {
        // Registers the component so it can be made from its serialized name and listed under the
        // Physics menu.
        ComponentDictionary.add(new DefaultComponentInterface() {
            @Override
            public Class getClassType() {
                return SERIALIZED_CLASS_TYPE;
            }

            @Override
            public String getSerializedName() {
                return SERIALIZED_NAME;
            }

            @Override
            public String getDisplayMenu() {
                return "Physics";
            }
        });
    }

    public enum Type {
        BoxCollider, SphereCollider, ConvexModel, Model
    }

    @Expose
    public Type shape = Type.BoxCollider;
    @Expose
    public String modelFile;
    @Expose
    public Vector3 offsetPosition = new Vector3();
    @Expose
    public Quaternion offsetRotation = new Quaternion();
    @Expose
    public Vector3 scale = new Vector3(1);
    @Expose
    public boolean showColliderGizmo;

    /**
     * owner, ownerShape, shapes and builtState describe the last build; removeShapes resets all
     * four together in every case, so a null builtState makes the next update rebuild.
     */
    private transient PhysicsController owner;
    private transient com.bulletphysics.collision.shapes.CompoundShape ownerShape;
    private transient final List<CollisionShape> shapes = new ArrayList<>();
    private transient float[] builtState;
    private transient JAVARuntime.Component run;

    public Collider() {
        super(SERIALIZED_NAME);
    }

    @Override
    public void update(GameObject gameObject, boolean isEditor) {
        super.update(gameObject, isEditor);
        PhysicsController controller = null;
        GameObject body = gameObject;
        // Walks up the parents and stops at the first object with an active controller; when none
        // is found body ends as null and the method returns below without using it.
        for (; body != null; body = body.parent) {
            if (body.getObjectPhysics() != null && body.getObjectPhysics().getActivePhysicsController() != null) {
                controller = body.getObjectPhysics().getActivePhysicsController();
                break;
            }
        }
        if (controller == null || controller.getBulletShape() == null) {
            removeShapes();
            return;
        }
        // Per-axis product of global scale and collider scale, e.g. global scale (2, 1, 1) with
        // scale (1, 3, 1) gives size (2, 3, 1).
        Vector3 size = gameObject.transform.getGlobalScale().clone();
        size.set(size.x * scale.x, size.y * scale.y, size.z * scale.z);
        Vector3 place = gameObject.transform.getGlobalPosition().clone();
        // A collider on a child has its world position converted into the body's local space, so
        // the shape sits where the child is; on the body itself it sits at the origin.
        if (body != gameObject) place = body.transform.inverseTransformPoint(place);
        else place.set(0, 0, 0);
        // Everything that shapes the build in one array; the model is compared by the hash of its
        // path, so the state changes when the path changes.
        float[] state = {shape.ordinal(), modelFile == null ? 0 : modelFile.hashCode(), size.x, size.y, size.z,
                place.x + offsetPosition.x, place.y + offsetPosition.y, place.z + offsetPosition.z,
                offsetRotation.x, offsetRotation.y, offsetRotation.z, offsetRotation.w};
        // Same controller, same compound shape and equal state mean the shapes already added are
        // current, so nothing is rebuilt.
        if (controller == owner && controller.getBulletShape() == ownerShape && Arrays.equals(state, builtState)) return;
        removeShapes();
        // builtState is set before building, so a model that fails to load leaves no shapes and is
        // not loaded again until the state, the controller or its compound shape changes.
        builtState = state;
        owner = controller;
        ownerShape = controller.getBulletShape();
        buildShapes(size);
        com.bulletphysics.linearmath.Transform transform = new com.bulletphysics.linearmath.Transform();
        transform.setIdentity();
        transform.origin.set(state[5], state[6], state[7]);
        transform.setRotation(offsetRotation.toQuat4f());
        for (CollisionShape s : shapes) ownerShape.addChildShape(transform, s);
    }

    private void buildShapes(Vector3 size) {
        if (shape == Type.BoxCollider) {
            // The primitive cube spans -1..1, so size works directly as half extents; abs turns a
            // mirrored size such as (2, -3, 1) into (2, 3, 1).
            shapes.add(new BoxShape(new Vector3f(Math.abs(size.x), Math.abs(size.y), Math.abs(size.z))));
        } else if (shape == Type.SphereCollider) {
            // The radius is the largest absolute axis, so size (2, -3, 1) gives radius 3, reaching
            // the farthest face of the scaled cube.
            shapes.add(new SphereShape(Math.max(Math.abs(size.x), Math.max(Math.abs(size.y), Math.abs(size.z)))));
        } else if (modelFile != null && !modelFile.isEmpty()) {
            Vertex vertex = Vertex.loadFile(modelFile);
            if (vertex == null || vertex.getVertices() == null) return;
            NativeFloatBuffer v = vertex.getVertices();
            if (shape == Type.ConvexModel) {
                ObjectArrayList<Vector3f> points = new ObjectArrayList<>();
                // Vertices are read as x, y, z triples scaled per axis; i + 2 < capacity drops a
                // trailing incomplete triple, e.g. 7 floats give two points.
                for (int i = 0; i + 2 < v.capacity(); i += 3) {
                    points.add(new Vector3f(v.get(i) * size.x, v.get(i + 1) * size.y, v.get(i + 2) * size.z));
                }
                shapes.add(new ConvexHullShape(points));
            } else if (vertex.getTriangles() != null) {
                NativeIntBuffer t = vertex.getTriangles();
                for (int i = 0; i + 2 < t.capacity(); i += 3) {
                    shapes.add(new ColliderPair(point(v, t.get(i), size), point(v, t.get(i + 1), size), point(v, t.get(i + 2), size)).getShape());
                }
            }
        }
    }

    /**
     * The index is a vertex number, so its coordinates start at index * 3 in the flat buffer;
     * vertex 2 reads floats 6, 7 and 8.
     */
    private static Vector3 point(NativeFloatBuffer v, int index, Vector3 size) {
        return new Vector3(v.get(index * 3) * size.x, v.get(index * 3 + 1) * size.y, v.get(index * 3 + 2) * size.z);
    }

    private void removeShapes() {
        // Children are removed and the owner told only when something was added; an empty build
        // skips onDeletedCollider.
        if (owner != null && ownerShape != null && !shapes.isEmpty()) {
            for (CollisionShape s : shapes) ownerShape.removeChildShape(s);
            owner.onDeletedCollider();
        }
        shapes.clear();
        owner = null;
        ownerShape = null;
        builtState = null;
    }

    @Override
    public void disabledUpdate(GameObject gameObject, boolean isEditor) {
        super.disabledUpdate(gameObject, isEditor);
        removeShapes();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        removeShapes();
    }

    @Override
    public List<InsEntry> getInspectorEntries(Context context) {
        List<InsEntry> list = new LinkedList<>();
        if (context == null) return list;
        List<String> types = new ArrayList<>();
        for (Type t : Type.values()) types.add(t.name());
        list.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable v) {
                // The chosen index is bounds-checked against the enum before it replaces shape;
                // the next update sees the new ordinal and rebuilds.
                if (v != null && v.int_value >= 0 && v.int_value < Type.values().length) shape = Type.values()[v.int_value];
            }

            @Override
            public Variable get() {
                return null;
            }
        }, shape.name(), types));
        list.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable v) {
                // A new path changes the state hash, so the next update rebuilds with the new
                // model; the picker offers .vertex files.
                if (v != null) modelFile = v.str_value;
            }

            @Override
            public Variable get() {
                return new Variable("", modelFile);
            }
        }, "Model", InsEntry.Type.InputFile, ".vertex"));
        return list;
    }

    @Override
    public String getTittle() {
        return "Collider";
    }

    @Override
    public Component.Type getType() {
        return Component.Type.Collider;
    }

    @Override
    public Component clone() {
        // Only the exposed settings are copied, with vectors and rotation cloned; the built shapes
        // stay with this collider and the copy builds its own on its first update.
        Collider c = new Collider();
        c.shape = shape;
        c.modelFile = modelFile;
        c.offsetPosition = offsetPosition.clone();
        c.offsetRotation = offsetRotation.clone();
        c.scale = scale.clone();
        c.showColliderGizmo = showColliderGizmo;
        return c;
    }

    @Override
    public void setRuntime(JAVARuntime.Component runtime) {
        run = runtime;
    }

    @Override
    public JAVARuntime.Component toJAVARuntime() {
        // The runtime wrapper is made once and cached; setRuntime can replace it.
        if (run == null) run = new JAVARuntime.Collider(this);
        return run;
    }
}
