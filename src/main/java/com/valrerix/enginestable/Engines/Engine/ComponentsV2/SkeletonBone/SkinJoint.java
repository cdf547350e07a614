/*
 * Registers a skeleton joint component with the component dictionary and stores its index and bind
 * matrices for serialization. A skeleton builder uses getBoneMatrixForInversion while walking from
 * the root joint down, passing each joint's result on as its children's parent matrix.
 * resetToBindPose takes the stored local matrix back apart into the object's position, rotation
 * and scale. In the editor, update draws a pivot sphere while the object is selected or drawing is
 * forced, and onDetach frees that sphere. clone deep-copies both matrices, so a copy never shares
 * arrays with the joint it came from.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.SkeletonBone;

import android.content.Context;
import android.opengl.Matrix;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Core.Components.Settings.Editor.Gizmo;
import com.valrerix.enginestable.Engines.Engine.Color.ColorINT;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.ComponentUtils.ComponentGizmo;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.SkeletonBone.Utils.BoneGizmo;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Dictionary.ComponentDictionary;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Dictionary.DefaultComponentInterface;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.Quaternion.Quaternion;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.MatrixUtils;
import com.valrerix.enginestable.R;

import java.util.LinkedList;
import java.util.List;

/**
 * One joint of a skeleton. index is the joint's slot in the skinned mesh's joint buffers;
 * localOriginalMatrix is its bind-pose local transform and inverseMatrix the inverse of its bind
 * armature matrix, so armature × inverse moves the mesh from bind pose to the current pose.
 */
public class SkinJoint extends Component {

    public static final String SERIALIZED_NAME = "SkinJoint";
    public static final Class SERIALIZED_CLASS_TYPE = SkinJoint.class;

    static {
        // Runs once when the class is loaded, so the type can be found by its serialized name and
        // is offered in the add-component menu under that same name.
        ComponentDictionary.add(new DefaultComponentInterface() {
            @Override
            public Class getClassType() {
                return SERIALIZED_CLASS_TYPE;
            }

            @Override
            public String getDisplayMenu() {
                return SERIALIZED_NAME;
            }

            @Override
            public String getSerializedName() {
                return SERIALIZED_NAME;
            }
        });
    }

    /**
     * The skinned renderer writes this joint's matrix only when index lies in 0..jointQuantity-1;
     * joints with other indices still pass their armature on to their children.
     */
    @Expose
    public int index = 0;
    /**
     * May stay null: getBoneMatrixForInversion then uses identity, and resetToBindPose does
     * nothing unless the array holds exactly 16 values.
     */
    @Expose
    public float[] localOriginalMatrix;
    /**
     * The renderer uses it only when it holds 16 values; otherwise the joint's plain armature
     * matrix goes to the shader.
     */
    @Expose
    public float[] inverseMatrix;

    /**
     * Scratch of the skin generator: the bind armature matrix while inverses are computed.
     */
    public transient float[] tempArmatureMatrix;
    /**
     * Scratch of the DAE importer: the joint's id in the source file.
     */
    public transient String tempDAEImporter_unmodifiedID;

    /**
     * Built on the first draw and destroyed and nulled in onDetach, so a later draw builds it
     * again.
     */
    public transient BoneGizmo boneGizmo;
    /**
     * Makes the editor draw the pivot sphere even when the object is not selected.
     */
    public transient boolean forceGizmoRendering = false;

    /**
     * Runtime wrapper, either set through setRuntime or created on the first toJAVARuntime call
     * and reused after that.
     */
    private transient JAVARuntime.Component run;

    public SkinJoint() {
        super(SERIALIZED_NAME);
    }

    /**
     * The arrays are stored as given, not copied; clone copies them before calling this
     * constructor.
     */
    public SkinJoint(int index, float[] localOriginalMatrix, float[] inverseMatrix) {
        this();
        this.index = index;
        this.localOriginalMatrix = localOriginalMatrix;
        this.inverseMatrix = inverseMatrix;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Writes parent × localOriginalMatrix (or the local matrix alone for the root) into out and
     * returns it, so it can be the parent of the joint's children.
     */
    public float[] getBoneMatrixForInversion(float[] parentMatrix, float[] out) {
        // A null out gets a fresh array, so the returned value is the one to use, not the
        // argument.
        if (out == null) out = new float[16];
        float[] local = localOriginalMatrix;
        // A joint with no bind matrix counts as identity, so it simply takes on its parent's
        // matrix.
        if (local == null) {
            local = new float[16];
            Matrix.setIdentityM(local, 0);
        }
        // The root has no parent, so its armature equals its local matrix.
        if (parentMatrix == null) {
            MatrixUtils.copy(local, out);
        } else {
            // Parent × local applies the local transform inside the parent's space: a parent
            // moving up 1.0 and a local move up 0.15 give a move up 1.15.
            MatrixUtils.multiply(out, parentMatrix, local);
        }
        return out;
    }

    /**
     * Puts the joint's transform back to its bind pose.
     */
    public void resetToBindPose() {
        // Needs an attached object and a full 4×4 matrix; anything else leaves the transform
        // untouched.
        if (gameObject == null || localOriginalMatrix == null || localOriginalMatrix.length != 16) return;
        float[] m = localOriginalMatrix;
        // In the column-major layout of android.opengl.Matrix, the lengths of the first three
        // columns are the axis scales; for example, a column (2, 0, 0) gives sx = 2.
        float sx = Vector3.length(m[0], m[1], m[2]);
        float sy = Vector3.length(m[4], m[5], m[6]);
        float sz = Vector3.length(m[8], m[9], m[10]);
        // A zero scale would divide by zero below, so 1 is used; the rotation then reads that
        // column unscaled.
        if (sx == 0) sx = 1;
        if (sy == 0) sy = 1;
        if (sz == 0) sz = 1;
        // Elements 12, 13 and 14 hold the translation in column-major order.
        gameObject.transform.setPosition(m[12], m[13], m[14]);
        Quaternion rotation = new Quaternion();
        // Each column divided by its scale leaves a pure rotation; the nine values are passed row
        // by row.
        rotation.fromRotationMatrix(m[0] / sx, m[4] / sy, m[8] / sz, m[1] / sx, m[5] / sy, m[9] / sz, m[2] / sx, m[6] / sy, m[10] / sz);
        gameObject.transform.getRotation().set(rotation);
        gameObject.transform.getScale().set(sx, sy, sz);
    }

    @Override
    public void update(GameObject gameObject, boolean isEditor) {
        super.update(gameObject, isEditor);
        // Drawn only in the editor, and only for the selected joint unless forceGizmoRendering is
        // set.
        if (isEditor && (forceGizmoRendering || gameObject.isEditorSelected())) {
            drawGizmo();
        }
    }

    /**
     * A sphere on the joint's pivot, built the first time it is drawn.
     */
    private void drawGizmo() {
        if (boneGizmo == null) boneGizmo = new BoneGizmo();
        if (boneGizmo.pivotSphere == null) {
            boneGizmo.pivotSphere = new ComponentGizmo();
            // The sphere model and its self-illuminated material are set up once; later frames
            // only draw it.
            boneGizmo.pivotSphere.createGizmo("@@SKINJOINTGIZMO@@",
                    new Gizmo("Engine/Primitives/Models/sphere_lp.obj", true, "SelfIlumin/Simple", null, new ColorINT(255, 200, 40), false));
        }
        // Drawn at the object's global matrix, so the sphere follows the joint in world space.
        boneGizmo.pivotSphere.draw(gameObject, gameObject.transform.getMatrixPack().getGlobalMatrix());
    }

    @Override
    public void onDetach() {
        // The gizmo is freed before the base detach and nulled so it is not freed twice.
        if (boneGizmo != null) {
            boneGizmo.destroy();
            boneGizmo = null;
        }
        super.onDetach();
    }

    @Override
    public Component.Type getType() {
        return Component.Type.SkinJoint;
    }

    @Override
    public String getTittle() {
        return SERIALIZED_NAME;
    }

    @Override
    public int getIconResource() {
        return R.drawable.wo_multi;
    }

    @Override
    public int getInspectorColor(Context context) {
        return R.color.inspector_material;
    }

    @Override
    public List<InsEntry> getInspectorEntries(Context context) {
        List<InsEntry> entries = new LinkedList<>();
        // A null context gives an empty list.
        if (context == null) return entries;
        entries.add(new InsEntry("Joint index " + index, 14));
        return entries;
    }

    @Override
    public Component clone() {
        // Both matrices are cloned so that editing the copy's bind pose leaves this joint's
        // unchanged; only enabled is copied besides them, and the gizmo and runtime wrapper start
        // fresh.
        SkinJoint joint = new SkinJoint(index, localOriginalMatrix != null ? localOriginalMatrix.clone() : null, inverseMatrix != null ? inverseMatrix.clone() : null);
        joint.enabled = enabled;
        return joint;
    }

    @Override
    public void setRuntime(JAVARuntime.Component runtime) {
        this.run = runtime;
    }

    @Override
    public JAVARuntime.Component toJAVARuntime() {
        if (run == null) run = new JAVARuntime.SkinJoint(this);
        return run;
    }
}
