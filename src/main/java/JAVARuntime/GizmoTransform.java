/*
 * Keeps a gizmo's position, rotation and scale as engine values and composes them into a model
 * matrix on demand. Setters copy script values into these final fields, and getters return
 * script-side conversions. getMatrix and getMatrixForCamera share one compose routine but write
 * into separate arrays. A camera-scaled matrix therefore never overwrites the plain one.
 */
package JAVARuntime;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.MatrixUtils;

/**
 * Gizmo placed by a position, rotation and scale.
 */
@ClassCategory(cat = {"Graphics", "Gizmo"})
public abstract class GizmoTransform extends GizmoElement {
    // Final and package-visible, so setters copy components into it instead of replacing the
    // object.
    final com.valrerix.enginestable.Engines.Engine.Vector.Vector3 position = new com.valrerix.enginestable.Engines.Engine.Vector.Vector3();
    final com.valrerix.enginestable.Engines.Engine.Quaternion.Quaternion rotation = new com.valrerix.enginestable.Engines.Engine.Quaternion.Quaternion();
    final com.valrerix.enginestable.Engines.Engine.Vector.Vector3 scale = new com.valrerix.enginestable.Engines.Engine.Vector.Vector3(1);
    private final float[] matrix = new float[16];
    private final float[] cameraMatrix = new float[16];

    public Vector3 getPosition() {
        return position.toJAVARuntime();
    }

    public void setPosition(Vector3 position) {
        // Copies the components; a null argument throws because .instance is read.
        this.position.set(position.instance);
    }

    public void setPosition(float x, float y, float z) {
        this.position.set(x, y, z);
    }

    public Quaternion getRotation() {
        return rotation.toJAVARuntime();
    }

    public void setRotation(Quaternion rotation) {
        this.rotation.set(rotation.quaternion);
    }

    public Vector3 getScale() {
        return scale.toJAVARuntime();
    }

    public void setScale(Vector3 scale) {
        this.scale.set(scale.instance);
    }

    public void setScale(float scale) {
        this.scale.set(scale);
    }

    /**
     * Translation, then rotation, then scale.
     */
    @Override
    public float[] getMatrix() {
        // Reuses the same array on each call; a previously returned array changes when this runs
        // again.
        return compose(matrix, scale);
    }

    /**
     * The model matrix with another scale, used for gizmos that keep their size on screen.
     */
    @IgnoreAutoComplete
    public float[] getMatrixForCamera(com.valrerix.enginestable.Engines.Engine.Vector.Vector3 cameraScale) {
        return compose(cameraMatrix, cameraScale);
    }

    // The matrix starts from identity, then gets translate, rotate and scale in that fixed order.
    // Matrix products do not commute, so reordering these calls changes where and how the gizmo is
    // drawn.
    private float[] compose(float[] m, com.valrerix.enginestable.Engines.Engine.Vector.Vector3 s) {
        MatrixUtils.setIdentity(m);
        MatrixUtils.translate(m, position);
        MatrixUtils.rotate(m, rotation);
        MatrixUtils.scale(m, s);
        return m;
    }
}
