/*
 * Holds an object's local position, rotation and scale. From them it builds a local and a global
 * matrix and caches the world-space position, rotation, scale and unit axes, which the direction
 * getters, distance queries and point/direction conversions read. Each frame, update repairs NaN
 * components, works out whether the parent matrix is ignored and migrates old data. Then
 * calculateMatrixV2 rebuilds the matrices only when the local values, the parent's frame stamp or
 * the ignore flag changed. Then afterUpdate times how long a semi-static global matrix stays
 * still. Global-space edits fold a world-space delta through the parent's inverse global matrix
 * back into the local values and mark the matrix stale. The inspector rows edit, reset and
 * keyframe those values, and each edit or reset rebuilds the hierarchy at once.
 */
package com.valrerix.enginestable.Engines.Engine.ObjectOriented.Transform;

import android.content.Context;
import android.opengl.Matrix;
import android.os.Build;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Activities.Editor.Panels.AnimationTimeLine.AnimationTimeLine;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.ButtonViewCallBack;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.InsEntryCallBack;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.LongClickListener;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.RefreshBackgroundListener;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Engines.Engine.Animation.AnimationProperty;
import com.valrerix.enginestable.Engines.Engine.Animation.FrameEntry;
import com.valrerix.enginestable.Engines.Engine.Engine;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.InspectorEditor;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.ObjectUtils;
import com.valrerix.enginestable.Engines.Engine.Quaternion.Quaternion;
import com.valrerix.enginestable.Engines.Engine.Quaternion.QuaternionUtils;
import com.valrerix.enginestable.Engines.Engine.Time;
import com.valrerix.enginestable.Engines.Engine.Vector.Matrix4;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Engine.Vector.VectorUtils;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.MatrixUtils;
import com.valrerix.enginestable.Engines.Utils.ScheduledList.ScheduledList;
import com.valrerix.enginestable.Engines.Utils.Variable;
import com.valrerix.enginestable.R;
import com.valrerix.enginestable.Utils.PopupMenu.Listener;
import com.valrerix.enginestable.Utils.PopupMenu.OnSelectedListener;
import com.valrerix.enginestable.Utils.PopupMenu.PopupMenu;
import com.jme3.math.Vector4f;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

public class Transform implements Serializable {

    /**
     * Constructors stamp this value into version. applyVersionUpdates treats any version below 2
     * as data that still uses the deprecated staticTransform flag.
     */
    private static final int CURRENT_VERSION = 2;
    /**
     * update refreshes this reference every frame. translate, scaleIn, the global-space edits and
     * the keyframe helpers dereference it or its parent without a null check, so it must be set
     * before those run.
     */
    public GameObject gameObject;
    /**
     * Built on first use by toJAVARuntime and then reused, so every caller gets the same wrapper
     * instance.
     */
    JAVARuntime.Transform run;
    /**
     * applyVersionUpdates compares this with CURRENT_VERSION and rewrites it after the migration,
     * so the migration acts only once per loaded transform.
     */
    @Expose
    private int version = 0;
    @Expose
    public OHString name = new OHString("Object");
    @Expose
    private Vector3 position = new Vector3();
    /**
     * Local rotation. update resets it to identity when any component is NaN, and getRotation does
     * the same when it compares equal to zero.
     */
    @Expose
    private Quaternion rotation = new Quaternion(1f, 0f, 0f, 0f);
    @Expose
    private Vector3 scale = new Vector3(1f, 1f, 1f);
    /**
     * Decides whether calculateMatrixV2 runs after the first build. DYNAMIC and SEMI_STATIC are
     * checked on every call, while STATIC is checked again only after matrixCalulated is cleared.
     */
    @Expose
    private State state = State.SEMI_STATIC;
    /**
     * User-set flag. When it is true, update makes the effective flag true no matter what requests
     * exist. When it is false, live IgnoreParentRequest entries decide the effective flag.
     */
    @Expose
    private boolean ignoreParentMatrix = false;

    /**
     * Read only by applyVersionUpdates, to map pre-version-2 data onto State.STATIC or
     * State.SEMI_STATIC.
     */
    @Expose
    @Deprecated
    private boolean staticTransform;

    /**
     * The inspector offers this toggle only when the object is its own masterParent.
     */
    @Expose
    public boolean calculateAfterPhysics = false;

    /**
     * World-space results cached by calculateGlobalTransformV2 at the last matrix build. Getters
     * hand out clones or copy into an output, so callers cannot change the cache.
     */
    private final Vector3 globalPosition = new Vector3();
    private final Vector3 globalScale = new Vector3();
    private final Quaternion globalRotation = new Quaternion(1f, 0f, 0f, 0f);
    /**
     * Mirror of matrixPack.globalMatrix as a Matrix4, refreshed at the end of every rebuild.
     * transformPoint and transformDirection use it.
     */
    private final Matrix4 globalMatrix4 = new Matrix4();
    /**
     * Scratch matrix for each thread, used by the inverse conversions. Concurrent callers on
     * different threads never invert into the same instance.
     */
    private final ThreadLocal<Matrix4> matrix4ThreadLocal = new ThreadLocal<Matrix4>() {
        @Override
        protected Matrix4 initialValue() {
            return new Matrix4();
        }
    };

    /**
     * Effective ignore-parent value that update computes each frame. calculateMatrixV2 compares it
     * with lastIPM, so a toggle forces a rebuild even when position, rotation and scale are
     * unchanged.
     */
    private boolean activeIgnoreParentMatrix = false;
    /**
     * Requests from other code to ignore the parent matrix. Each holds its owner weakly, so it
     * stops counting once the owner is collected, even if nobody removes it.
     */
    private ScheduledList<IgnoreParentRequest> ignoreParentRequests = new ScheduledList<>();

    public int depth = 0;

    public boolean isGhost = false;

    /**
     * Holds this transform's column-major local and global float[16] arrays, the last values used
     * for a build, and the frame id of that build. Child transforms read the parent's pack
     * directly.
     */
    private final MatrixPack matrixPack = new MatrixPack();
    /**
     * False means willCalculateMatrix returns true. calculateMatrixV2 sets it back to true only
     * when it actually regenerates.
     */
    private boolean matrixCalulated = false;
    /**
     * Set by TurnGarbage; from then on update returns immediately.
     */
    private boolean garbage = false;
    /**
     * Unscaled seconds during which the global matrix has matched recordedMatrix. afterUpdate
     * resets it to 0 whenever the matrix changes.
     */
    private float nonMovableTime = 0;
    /**
     * Snapshot of the global matrix at its last observed change. It starts all zero, so the first
     * comparison after a build differs and takes a copy.
     */
    private final float[] recordedMatrix = new float[16];
    /**
     * True once a SEMI_STATIC transform has stayed still for 3 seconds. isStaticOrForced and
     * isDynamicOrForced read it, but willCalculateMatrix does not.
     */
    private boolean forcedStatic = false;

    /**
     * The effective ignore-parent value used by the last rebuild, kept so a change of that value
     * alone triggers regeneration.
     */
    private boolean lastIPM;

    /**
     * Created on demand by getEditor when absent.
     */
    @Expose
    public InspectorEditor editor;

    /**
     * setPosition, setRotation and setScale store the given references without copying. The
     * caller's objects become this transform's live values, and later edits through either side
     * affect both.
     */
    public Transform(String name, Vector3 position, Quaternion rotation, Vector3 scale, State state) {
        this.name = new OHString(name);
        setPosition(position);
        setRotation(rotation);
        setScale(scale);
        version = CURRENT_VERSION;
        this.state = state;
    }

    /**
     * Rotation is reset in place to identity instead of being replaced, and scale gets a fresh
     * unit vector.
     */
    public Transform(String name, Vector3 position, State state) {
        this.name = new OHString(name);
        setPosition(position);
        rotation.setIdentity();
        setScale(new Vector3(1f, 1f, 1f));
        version = CURRENT_VERSION;
        this.state = state;
    }

    public Transform(String name, Vector3 position, Quaternion rotation, Vector3 scale) {
        this.name = new OHString(name);
        setPosition(position);
        setRotation(rotation);
        setScale(scale);
        version = CURRENT_VERSION;
    }

    public Transform(String name, Vector3 position, Quaternion rotation) {
        this.name = new OHString(name);
        setPosition(position);
        setRotation(rotation);
        setScale(new Vector3(1f, 1f, 1f));
        version = CURRENT_VERSION;
    }

    public Transform(String name, Vector3 position) {
        this.name = new OHString(name);
        setPosition(position);
        rotation.setIdentity();
        setScale(new Vector3(1f, 1f, 1f));
        version = CURRENT_VERSION;
    }

    /**
     * Rotation keeps its field initializer value, and state stays SEMI_STATIC.
     */
    public Transform(String name) {
        this.name = new OHString(name);
        setPosition(new Vector3(0, 0, 0));
        setScale(new Vector3(1f, 1f, 1f));
        version = CURRENT_VERSION;
    }

    /**
     * Takes the OHString as is instead of wrapping a String; clone uses this path with copied
     * values.
     */
    public Transform(OHString name, Vector3 position, Quaternion rotation, Vector3 scale, State state) {
        this.name = name;
        setPosition(position);
        setRotation(rotation);
        setScale(scale);
        this.state = state;
        version = CURRENT_VERSION;
    }

    /**
     * Writes the defaults into the field-initialized objects in place, so nothing is shared with a
     * caller.
     */
    public Transform() {
        position.set(0f);
        rotation.setIdentity();
        scale.set(1f);
        version = CURRENT_VERSION;
    }

    /**
     * Name keeps the field default "Object", and state stays SEMI_STATIC.
     */
    public Transform(Vector3 position, Quaternion rotation, Vector3 scale) {
        setPosition(position);
        setRotation(rotation);
        setScale(scale);
        version = CURRENT_VERSION;
    }

    //UPDATES
    public void update(GameObject gameObject) {
        // After TurnGarbage the whole per-frame step is skipped, including the NaN repair and the
        // refresh of gameObject.
        if (garbage) {
            return;
        }

        ignoreParentRequests.updateSchedules();
        boolean ignoreParentMatrix = this.ignoreParentMatrix;

        // With the user flag off, the effective flag is true only if at least one request's owner
        // is still reachable. Requests whose owner was collected are removed during this scan.
        // Example: with two requests, one collected and one live, the dead one is dropped and the
        // result is true.
        if(!ignoreParentMatrix){
            boolean correctMatrixState = false;
            for (int i = 0; i < ignoreParentRequests.size(); i++) {
                IgnoreParentRequest ignoreParentRequest = ignoreParentRequests.get(i);

                if (!ignoreParentRequest.validate()) {
                    ignoreParentRequests.remove(ignoreParentRequest);
                } else {
                    correctMatrixState = true;
                }
            }
            activeIgnoreParentMatrix = correctMatrixState;
        }else {
            // The explicit flag takes precedence, and requests are neither checked nor pruned in
            // this branch.
            activeIgnoreParentMatrix = ignoreParentMatrix;
        }

        // Runs on every update but changes state only while version is below 2, before it stamps
        // the current version.
        applyVersionUpdates();

        // Editor objects are forced to DYNAMIC after the migration, so they override whatever
        // state was loaded or migrated and are recalculated on every call.
        this.gameObject = gameObject;
        if (gameObject != null && gameObject.isEditor()) {
            setState(State.DYNAMIC);
        }

        //CORRIGE A MATRIZ CASO O MAIS IMPORTANTE EXPLODA
        if (Float.isNaN(position.x)) {
            position.x = 0;
        }
        if (Float.isNaN(position.y)) {
            position.y = 0;
        }
        if (Float.isNaN(position.z)) {
            position.z = 0;
        }
        if (Float.isNaN(scale.x)) {
            scale.x = 1;
        }
        if (Float.isNaN(scale.y)) {
            scale.y = 1;
        }
        if (Float.isNaN(scale.z)) {
            scale.z = 1;
        }
        // Position components fall back to 0 and scale components to 1 one at a time. Rotation is
        // repaired as a whole: a single NaN component resets the full quaternion to identity,
        // because a partly valid quaternion is not meaningful.
        if (Float.isNaN(rotation.w) || Float.isNaN(rotation.x) || Float.isNaN(rotation.y) || Float.isNaN(rotation.z)) {
            rotation.setIdentity();
        }
    }

    /**
     * Example: old data with version 0 and staticTransform true becomes STATIC, and with
     * staticTransform false becomes SEMI_STATIC. In both cases version becomes 2, so the mapping
     * never repeats.
     */
    private void applyVersionUpdates() {
        if (version < 2) {
            if (staticTransform) {
                setState(State.STATIC);
            } else {
                setState(State.SEMI_STATIC);
            }
        }
        version = CURRENT_VERSION;
    }

    /**
     * A null owner is ignored. Each call appends a new entry even for an owner already present.
     * The name is shown in the inspector while the request is active.
     */
    public void addIgnoreParentRequest(Object owner, String requestName){
        if(owner != null){
            ignoreParentRequests.add(new IgnoreParentRequest(owner, requestName));
        }
    }

    /**
     * Removes every live entry whose owner is the same reference (identity, not equals). Entries
     * whose owner was already collected are skipped here and are cleared by update instead.
     */
    public void removeIgnoreParentRequest(Object owner){
        if(owner != null){

            for (int i = 0; i < ignoreParentRequests.size(); i++) {
                IgnoreParentRequest ignoreParentRequest = ignoreParentRequests.get(i);

                if(!ignoreParentRequest.validate()){
                    continue;
                }

                if(ignoreParentRequest.get() == owner){
                    ignoreParentRequests.remove(ignoreParentRequest);
                    continue;
                }
            }

        }
    }

    /**
     * Pairs a weakly held owner with a display name. validate is false as soon as the owner has
     * been collected.
     */
    public static class IgnoreParentRequest{
        private WeakReference<Object> weak = null;
        private String name;

        public IgnoreParentRequest(Object object, String name){
            this.weak = new WeakReference<>(object);
            this.name = name;
        }

        boolean validate(){
            return weak.get() != null;
        }

        Object get(){
            return weak.get();
        }

        String getName(){
            return name;
        }

    }

    /**
     * Only SEMI_STATIC transforms that have been built at least once are timed. Each unchanged
     * frame adds the unscaled delta, and a change copies the new matrix and restarts the count.
     * Example: at 0.0167 s per frame, about 180 identical frames reach the 3-second mark and set
     * forcedStatic.
     */
    public void afterUpdate(GameObject gameObject) {

        if (state == State.SEMI_STATIC) {
            if (matrixCalulated) {
                if (MatrixUtils.equals(recordedMatrix, matrixPack.globalMatrix)) {
                    // Once forced static, the timer stops growing until the matrix changes, which
                    // clears forcedStatic and the timer together.
                    if(!forcedStatic) {
                        nonMovableTime += Time.getUnscaledDeltaTime();

                        if (nonMovableTime >= 3) {
                            forcedStatic = true;
                        }
                    }
                }else{
                    MatrixUtils.copy(matrixPack.globalMatrix, recordedMatrix);
                    forcedStatic = false;
                    nonMovableTime = 0;
                }
            }
        }

    }

    //UTILS
    private static final ThreadLocal<Vector3> translateTmpIn = new ThreadLocal<Vector3>() {
        @Override
        protected Vector3 initialValue() {
            return new Vector3();
        }
    };

    public void translate(Vector3 vector3) {
        translate(vector3.x, vector3.y, vector3.z);
    }

    /**
     * Coordinates without a Space default to Local, meaning along this object's own axes.
     */
    public void translate(float x, float y, float z) {
        translate(x, y, z, Space.Local);
    }

    /**
     * Local uses the cached world axes from the last matrix build, not the current local rotation.
     * With a parent, the summed world displacement goes through transformInGlobalSpace so the
     * parent's transform is undone. Example: parent global scale 2, translate(2,0,0) with right =
     * (1,0,0) gives world delta 2 and local x grows by 1. Without a parent, local equals world, so
     * the axes are added straight to position.
     */
    public void translate(float x, float y, float z, Space space) {
        if (space == Space.Local) {
            Vector3 tmp = translateTmpIn.get();

            if (ObjectUtils.notGarbage(gameObject.parent)) {
                float dx = 0, dy = 0, dz = 0;
                if (x != 0) {
                    right(tmp);
                    dx += tmp.x * x;
                    dy += tmp.y * x;
                    dz += tmp.z * x;
                }
                if (y != 0) {
                    up(tmp);
                    dx += tmp.x * y;
                    dy += tmp.y * y;
                    dz += tmp.z * y;
                }
                if (z != 0) {
                    forward(tmp);
                    dx += tmp.x * z;
                    dy += tmp.y * z;
                    dz += tmp.z * z;
                }
                // Zero components are skipped so that only the non-zero axes are fetched. If all
                // three are zero, an identity delta still runs through the global path and
                // invalidates the matrix.
                transformInGlobalSpace(dx, dy, dz);
            } else {
                right(tmp);
                position.addLocal(tmp.x * x, tmp.y * x, tmp.z * x);
                up(tmp);
                position.addLocal(tmp.x * y, tmp.y * y, tmp.z * y);
                forward(tmp);
                position.addLocal(tmp.x * z, tmp.y * z, tmp.z * z);
            }
        } else if (space == Space.Global) {
            // Global mode applies the coordinates as a world-space translation, through the same
            // matrix path as the parented local case.
            transformInGlobalSpace(x, y, z);
        }
    }

    /**
     * Scratch values for each thread used by scaleIn's global mode: the axis vector and the
     * parent's global matrix.
     */
    private static final ThreadLocal<Vector3> scaleInTL = new ThreadLocal<Vector3>() {
        @Override
        protected Vector3 initialValue() {
            return new Vector3();
        }
    };
    private static final ThreadLocal<Matrix4> scaleInParentMatrixTL = new ThreadLocal<Matrix4>() {
        @Override
        protected Matrix4 initialValue() {
            return new Matrix4();
        }
    };

    public void scaleIn(Vector3 vector3) {
        scaleIn(vector3.x, vector3.y, vector3.z);
    }

    public void scaleIn(float x, float y, float z) {
        scaleIn(x, y, z, Space.Local);
    }

    /**
     * Local mode adds the amounts straight to the local scale components. Global mode adds each
     * world-axis amount along the object's cached right, up and forward directions, divided by the
     * parent's global scale on that axis. Example: no parent, right = (1,0,0),
     * scaleIn(1,0,0,Global) raises scale.x by 1. With a parent X scale of 2 it raises it by 0.5.
     */
    public void scaleIn(float x, float y, float z, Space space) {
        if (space == Space.Local) {
            scale.addLocal(x, y, z);
        } else if (space == Space.Global) {
            Vector3 tmp = scaleInTL.get();
            float rescaleX, rescaleY, rescaleZ;
            if (ObjectUtils.notGarbage(gameObject.parent)) {
                Matrix4 matrix4 = scaleInParentMatrixTL.get();
                // The parent's current global matrix is read from its pack and decomposed per
                // axis. A parent scale of 0 on an axis makes that reciprocal infinite.
                matrix4.setCollumMajorQuick(gameObject.parent.transform.getMatrixPack().getGlobalMatrix());
                rescaleX = 1f / matrix4.toScaleX();
                rescaleY = 1f / matrix4.toScaleY();
                rescaleZ = 1f / matrix4.toScaleZ();
            } else {
                rescaleX = 1;
                rescaleY = 1;
                rescaleZ = 1;
            }

            // right, up and forward write into the same scratch vector. Each result is scaled and
            // added before the next call overwrites it.
            scale.addLocal(right(tmp).mulLocal(x * rescaleX));
            scale.addLocal(up(tmp).mulLocal(y * rescaleY));
            scale.addLocal(forward(tmp).mulLocal(z * rescaleZ));
        }
    }

    public void rotate(Vector3 rotation) {
        rotate(rotation.x, rotation.y, rotation.z);
    }

    public void rotate(Vector3 rotation, Space space) {
        rotate(rotation.x, rotation.y, rotation.z, space);
    }

    public void rotate(float rx, float ry, float rz) {
        rotate(rx, ry, rz, Space.Local);
    }

    /**
     * Scratch quaternion for each thread, used by rotate.
     */
    private final static ThreadLocal<Quaternion> feQuatTL = new ThreadLocal<Quaternion>() {
        @Override
        protected Quaternion initialValue() {
            return new Quaternion();
        }
    };

    /**
     * Local mode appends one axis-angle quaternion per non-zero component with mulLocal, in X, Y,
     * Z order, reusing one scratch quaternion for each. Global mode builds one quaternion from the
     * Euler values and folds it in through the parent's inverse. Either way the rotation is
     * normalized at the end, to keep repeated small rotations from drifting off unit length.
     */
    public void rotate(float rx, float ry, float rz, Space space) {
        Quaternion tmpQuat = feQuatTL.get();

        if (space == Space.Local) {
            if (rx != 0) {
                rotation.mulLocal(Quaternion.createFromAxisAngle(1, 0, 0, rx, tmpQuat));
            }
            if (ry != 0) {
                rotation.mulLocal(Quaternion.createFromAxisAngle(0, 1, 0, ry, tmpQuat));
            }
            if (rz != 0) {
                rotation.mulLocal(Quaternion.createFromAxisAngle(0, 0, 1, rz, tmpQuat));
            }
        } else if (space == Space.Global) {
            tmpQuat.fromEuler(rx, ry, rz);
            transformInGlobalSpaceOnlyRotation(tmpQuat);
        }
        rotation.normalizeLocal();
    }


    //Basic global transforms
    private final static ThreadLocal<Vector3> positionTL = new ThreadLocal<Vector3>() {
        @Override
        protected Vector3 initialValue() {
            return new Vector3();
        }
    };
    private final static ThreadLocal<Vector3> scaleTL = new ThreadLocal<Vector3>() {
        @Override
        protected Vector3 initialValue() {
            return new Vector3();
        }
    };
    private final static ThreadLocal<Quaternion> rotationTL = new ThreadLocal<Quaternion>() {
        @Override
        protected Quaternion initialValue() {
            return new Quaternion();
        }
    };

    /**
     * Pure world-space translation, with rotation set to identity and scale to 1.
     */
    public void transformInGlobalSpace(float x, float y, float z) {
        Vector3 position = positionTL.get();
        position.set(x, y, z);
        Quaternion rotation = rotationTL.get();
        rotation.setIdentity();
        Vector3 scale = scaleTL.get();
        scale.set(1);
        transformInGlobalSpace(position, rotation, scale);
    }
    /**
     * Pure world-space scale, with zero translation and identity rotation.
     */
    public void transformInGlobalSpaceScale(float x, float y, float z) {
        Vector3 position = positionTL.get();
        position.set(0);
        Quaternion rotation = rotationTL.get();
        rotation.setIdentity();
        Vector3 scale = scaleTL.get();
        scale.set(x, y, z);
        transformInGlobalSpace(position, rotation, scale);
    }

    /**
     * Pure world-space rotation given as raw quaternion components, in the order Quaternion.set
     * receives them here.
     */
    public void transformInGlobalSpace(float x, float y, float z, float w) {
        Vector3 position = positionTL.get();
        position.set(0);
        Quaternion rotation = rotationTL.get();
        rotation.set(x, y, z, w);
        Vector3 scale = scaleTL.get();
        scale.set(1);
        transformInGlobalSpace(position, rotation, scale);
    }

    /**
     * Passes the caller's vector straight through as the translation, with no copy.
     */
    public void transformInGlobalSpace(Vector3 position) {
        Quaternion rotation = rotationTL.get();
        rotation.setIdentity();
        Vector3 scale = scaleTL.get();
        scale.set(1);
        transformInGlobalSpace(position, rotation, scale);
    }
    public void transformInGlobalSpaceScale(Vector3 scale) {
        Vector3 position = positionTL.get();
        position.set(0);
        Quaternion rotation = rotationTL.get();
        rotation.setIdentity();
        transformInGlobalSpace(position, rotation, scale);
    }

    public void transformInGlobalSpace(Quaternion rotation) {
        Vector3 position = positionTL.get();
        position.set(0);
        Vector3 scale = scaleTL.get();
        scale.set(1);
        transformInGlobalSpace(position, rotation, scale);
    }

    /**
     * Static flag shared by every Transform. Only one global-space edit, in any thread, runs at a
     * time, and callers spin until they win it.
     */
    private static final AtomicBoolean blockTransforming = new AtomicBoolean(false);

    /**
     * Scratch matrices for each thread, used by the global-space edits: the parent's inverse, the
     * requested delta and this object's current global matrix.
     */
    private static final ThreadLocal<Matrix4> invParentMatrixTL = new ThreadLocal<Matrix4>() {
        @Override
        protected Matrix4 initialValue() {
            return new Matrix4();
        }
    };
    private static final ThreadLocal<Matrix4> moveMatrixTL = new ThreadLocal<Matrix4>() {
        @Override
        protected Matrix4 initialValue() {
            return new Matrix4();
        }
    };
    private static final ThreadLocal<Matrix4> objectGlobalMatrixTL = new ThreadLocal<Matrix4>() {
        @Override
        protected Matrix4 initialValue() {
            return new Matrix4();
        }
    };

    // Allows the position, rotation and scale to be changed in global space
    public void transformInGlobalSpace(Vector3 position, Quaternion rotation, Vector3 scale) {

        // Busy-waits on compareAndSet until this call owns the flag. The flag is not re-entrant,
        // so code running inside this method must not start another global-space edit.
        while (!blockTransforming.compareAndSet(false, true)) {
        }

        try {

            Matrix4 matrix4 = moveMatrixTL.get();
            Matrix4 globalObjectMatrix = objectGlobalMatrixTL.get();

            // Starts from the global matrix of the last build. A second edit made before a rebuild
            // starts from the same matrix as the first, so rebuild between edits to stack them.
            globalObjectMatrix.setCollumMajorQuick(getMatrixPack().getGlobalMatrix());

            // With no parent, local equals global. The new matrix is delta times current global,
            // so the delta acts in world axes, and its decomposition is written back into the
            // local position, rotation and scale in place.
            if (gameObject.parent == null) {
                matrix4.setTransform(position, scale, rotation);
                matrix4.multLocal(globalObjectMatrix);
                matrix4.toTranslationVector(getPosition());
                matrix4.toRotationQuat(getRotation());
                matrix4.toScaleVector(getScale());
            } else {
                // With a parent, the new local matrix is inverse(parentGlobal) times delta times
                // currentGlobal. Example: parent at (5,0,0) with no rotation or scale, object
                // globally at (6,0,0), delta +1 on x: new global is (7,0,0) and local position
                // becomes (2,0,0).
                Matrix4 invParentMatrix = invParentMatrixTL.get();
                invParentMatrix.setCollumMajorQuick(gameObject.parent.transform.getMatrixPack().getGlobalMatrix());

                matrix4.setTransform(position, scale, rotation);
                matrix4.multLocal(globalObjectMatrix);
                invParentMatrix.invertLocal();
                invParentMatrix.multLocal(matrix4);
                // Decomposition writes into the existing position, rotation and scale objects. Any
                // caller that shared them through a setter sees the new values.
                invParentMatrix.toTranslationVector(getPosition());
                invParentMatrix.toRotationQuat(getRotation());
                invParentMatrix.toScaleVector(getScale());
            }

            // Only marks the matrix stale. Global getters and axes keep their old values until
            // calculateMatrixV2 runs again.
            invalidateMatrix();

        } finally {
            // Released in finally, so an exception in the decomposition cannot leave every other
            // transform spinning.
            synchronized (blockTransforming) {
                blockTransforming.set(false);
            }
        }

    }

    /**
     * Same composition as the full global edit, but only the rotation is extracted. Local position
     * and scale stay exactly as they were.
     */
    public void transformInGlobalSpaceOnlyRotation(Quaternion rotation) {

        //prevent conflicts
        while (!blockTransforming.compareAndSet(false, true)) {
        }

        try {

            Matrix4 matrix4 = moveMatrixTL.get();
            Matrix4 globalObjectMatrix = objectGlobalMatrixTL.get();

            globalObjectMatrix.setCollumMajorQuick(getMatrixPack().getGlobalMatrix());

            if (gameObject.parent == null) {
                matrix4.setTransform(rotation);
                matrix4.multLocal(globalObjectMatrix);
                matrix4.toRotationQuat(getRotation());
            } else {
                Matrix4 invParentMatrix = invParentMatrixTL.get();
                invParentMatrix.setCollumMajorQuick(gameObject.parent.transform.getMatrixPack().getGlobalMatrix());
                matrix4.setTransform(rotation);
                matrix4.multLocal(globalObjectMatrix);
                invParentMatrix.invertLocal();
                invParentMatrix.multLocal(matrix4);
                invParentMatrix.toRotationQuat(getRotation());
            }

            invalidateMatrix();

        } finally {
            synchronized (blockTransforming) {
                blockTransforming.set(false);
            }
        }

    }


    /**
     * Aims at the other transform's cached global position from its last build.
     */
    public void lookTo(Transform transform) {
        lookTo(transform.getGlobalPosition());
    }

    /**
     * Uses this object's cached global position as the eye and writes the result straight into the
     * local rotation, without passing it through the parent. A null target does nothing. If
     * lookToLocal leaves an all-zero quaternion, identity is used instead.
     */
    public void lookTo(Vector3 vector3) {
        if (vector3 != null) {
            getRotation().lookToLocal(getGlobalPosition(), vector3);
            if (QuaternionUtils.equals(rotation, 0f)) {
                rotation.setIdentity();
            }
        }
    }

    /**
     * Same as the vector form, without the null check.
     */
    public void lookTo(float x, float y, float z) {
        getRotation().lookToLocal(getGlobalPosition(), x, y, z);
        if (QuaternionUtils.equals(rotation, 0f)) {
            rotation.setIdentity();
        }
    }

    public void lookToIgnoreY(GameObject gameObject) {
        Objects.requireNonNull(gameObject, "gameObject can't be null");
        lookToIgnoreY(gameObject.transform);
    }

    /**
     * Replaces the target's height with this object's own global height, so the look direction has
     * no vertical component. getGlobalPosition returns a clone, so changing pos leaves the target
     * untouched.
     */
    public void lookToIgnoreY(Transform transform) {
        Objects.requireNonNull(transform, "transform can't be null");
        Vector3 pos = transform.getGlobalPosition();
        pos.y = getGlobalPosition().y;
        lookTo(pos);
    }

    /**
     * The target is cloned before its y is replaced, so the caller's vector is not modified.
     */
    public void lookToIgnoreY(Vector3 vector3) {
        Objects.requireNonNull(vector3, "target can't be null");
        Vector3 pos = vector3.clone();
        pos.y = getGlobalPosition().y;
        lookTo(pos);
    }

    //SETTERS AND GETTERS
    public enum Space {
        Local,
        Global
    }

    /**
     * DYNAMIC and SEMI_STATIC are checked for changes on every calculateMatrixV2 call. STATIC is
     * checked only while matrixCalulated is false. SEMI_STATIC is also timed by afterUpdate.
     */
    public static enum State {
        DYNAMIC, SEMI_STATIC, STATIC
    }

    public OHString getName() {
        return name;
    }

    public void setName(OHString name) {
        // Rejects null. Only TurnGarbage and deserialization leave name null.
        Objects.requireNonNull(name, "Name can't be null");
        this.name = name;
    }

    /**
     * Returns "" instead of failing after TurnGarbage has cleared the name.
     */
    public String getNameString() {
        if (name == null) {
            return "";
        }
        return name.toString();
    }

    /**
     * Returns the live vector, not a copy, so writes through it change this transform's position.
     * A null field is replaced by a zero vector first.
     */
    public Vector3 getPosition() {
        if (position == null) {
            this.position = new Vector3();
        }
        return position;
    }

    /**
     * Copies into the caller's vector, so the caller can keep the result without aliasing the
     * transform.
     */
    public Vector3 getPosition(Vector3 output) {
        output.set(getPosition());
        return output;
    }

    /**
     * Reads the field directly, with none of the null repair that getPosition does.
     */
    public float getPositionX() {
        return position.x;
    }

    public float getPositionY() {
        return position.y;
    }

    public float getPositionZ() {
        return position.z;
    }

    /**
     * Stores the reference, which may be null. getPosition later replaces a null with a zero
     * vector.
     */
    public void setPosition(Vector3 position) {
        this.position = position;
    }

    /**
     * Writes into the existing vector, so any object that shares it sees the change.
     */
    public void setPosition(float x, float y, float z) {
        this.position.set(x, y, z);
    }

    public void setPosition(float xyz) {
        this.position.set(xyz);
    }

    /**
     * A null rotation is replaced, and one that compares equal to zero through
     * QuaternionUtils.equals is reset to identity. An all-zero quaternion would otherwise collapse
     * every matrix built from it.
     */
    public Quaternion getRotation() {
        if (rotation == null) {
            rotation = new Quaternion();
        } else if (QuaternionUtils.equals(rotation, 0f)) {
            rotation.setIdentity();
        }
        return rotation;
    }

    public void setRotation(Quaternion rotation) {
        this.rotation = rotation;
    }

    /**
     * A null scale becomes a unit vector, not a zero vector, so a missing scale does not flatten
     * the object.
     */
    public Vector3 getScale() {
        if (scale == null) {
            this.scale = new Vector3(1f);
        }
        return scale;
    }

    public void setScale(Vector3 scale) {
        this.scale = scale;
    }

    public void setScale(float scale) {
        this.scale.set(scale);
    }

    /**
     * Copies translation, rotation and scale in place, after the getters' null repair. It does not
     * invalidate the matrix; calculateMatrixV2 notices the change by comparing values.
     */
    public void setFrom(com.jme3.math.Transform transform) {
        getPosition().set(transform.getTranslation());
        getRotation().set(transform.getRotation());
        getScale().set(transform.getScale());
    }

    /**
     * Before the first build, or after an invalidation, this is always true. Afterwards only
     * STATIC returns false. Example: a STATIC transform is built once, then skipped until
     * invalidateMatrix clears the flag again.
     */
    public boolean willCalculateMatrix() {
        if (!matrixCalulated) {
            return true;
        }

        return state == State.DYNAMIC || state == State.SEMI_STATIC;
    }



    /**
     * World-space unit axes of the global rotation, refreshed by calculateGlobalTransformV2.
     * Forward is the rotated +Z, right +X and up +Y, and the other three are their negations.
     */
    private final Vector3 forward = new Vector3();
    private final Vector3 back = new Vector3();
    private final Vector3 right = new Vector3();
    private final Vector3 left = new Vector3();
    private final Vector3 up = new Vector3();
    private final Vector3 down = new Vector3();

    /**
     * Scratch matrices belonging to this instance, used only inside calculateMatrixV2.
     */
    private final Matrix4 matrixV2 = new Matrix4();
    private final Matrix4 matrixTmp2 = new Matrix4();

    /**
     * Returns true only when it regenerates. Regeneration happens when the parent's pack reports
     * this frameID, or when position, rotation, scale or the effective ignore-parent flag differ
     * from the last build. Example: in frame 10 the parent rebuilt with stamp 10, so an unchanged
     * child still rebuilds. In frame 11 the parent keeps stamp 10, so the child keeps its matrix.
     * Parents must run before children within a frame for the stamp to be current.
     */
    public boolean calculateMatrixV2(int frameID) {

        if (willCalculateMatrix()) {
            MatrixPack globalParentPack = null;
            boolean parentUpdated = false;
            // A parent that fails ObjectUtils.notGarbage is treated as absent, and the transform
            // is built as a root.
            if (ObjectUtils.notGarbage(gameObject)) {
                if (ObjectUtils.notGarbage(gameObject.parent)) {
                    globalParentPack = gameObject.parent.transform.matrixPack;
                    parentUpdated = globalParentPack.compareFrameID(frameID);
                }
            }

            // Called only for their null repair, so the raw fields read below are never null.
            getPosition();
            getRotation();
            getScale();

            // Each later check runs only while nothing has yet forced a rebuild, so cheaper
            // changes short-circuit the rest.
            boolean shouldGenerate = parentUpdated;

            if(!shouldGenerate){
                if (!VectorUtils.equalsQuick(position, matrixPack.lastCalculatedPos)) {
                    shouldGenerate = true;
                }
            }

            if(!shouldGenerate){
                if (!QuaternionUtils.equalsQuick(rotation, matrixPack.lastCalculatedRot)) {
                    shouldGenerate = true;
                }
            }

            if(!shouldGenerate){
                if (!VectorUtils.equalsQuick(scale, matrixPack.lastCalculatedSca)) {
                    shouldGenerate = true;
                }
            }
            if(!shouldGenerate){
                if(lastIPM != activeIgnoreParentMatrix){
                    shouldGenerate = true;
                }
            }

            if (shouldGenerate) {
                // Snapshot of the values this build uses. The next call compares against it to
                // decide whether anything changed.
                matrixPack.lastCalculatedPos.set(position);
                matrixPack.lastCalculatedRot.set(rotation);
                matrixPack.lastCalculatedSca.set(scale);

                // Stamps this frame so that children evaluated later in the same frame see a
                // changed parent and rebuild too.
                matrixPack.setCalculatedFrameID(frameID);

                lastIPM = activeIgnoreParentMatrix;

                matrixV2.setTransform(position, scale, rotation);
                // The local matrix is always stored, even when the global one ends up equal to it.
                matrixV2.fillColumnMajorFloatArray(matrixPack.localMatrix);

                if (globalParentPack != null) {
                    // Global = parentGlobal × local. The parent's array is copied under a lock on
                    // that array, so a concurrent write to it is not seen half-done.
                    if (!activeIgnoreParentMatrix) {

                        matrixV2.setTransform(position, scale, rotation);

                        synchronized (globalParentPack.globalMatrix) {
                            matrixTmp2.setCollumMajor(globalParentPack.globalMatrix);
                        }

                        matrixTmp2.multLocal(matrixV2);

                        matrixTmp2.fillColumnMajorFloatArray(matrixPack.globalMatrix);

                        calculateGlobalTransformV2(matrixTmp2);

                    } else {
                        // Ignoring the parent makes the global matrix a copy of the local one, as
                        // if this transform were a root.
                        MatrixUtils.copy(matrixPack.localMatrix, matrixPack.globalMatrix);

                        matrixV2.set(matrixPack.localMatrix, false);

                        calculateGlobalTransformV2(matrixV2);
                    }
                } else {
                    // A root's global matrix is its local matrix.
                    matrixV2.fillColumnMajorFloatArray(matrixPack.globalMatrix);

                    calculateGlobalTransformV2(matrixV2);
                }

                // Keeps the Matrix4 mirror in step with the array for transformPoint and
                // transformDirection.
                globalMatrix4.setCollumMajor(matrixPack.globalMatrix);

                matrixCalulated = true;
                return true;
            }
        }

        return false;

    }

    /**
     * Returns the pack's array, which the next rebuild overwrites in place.
     */
    public float[] getGlobalMatrix() {
        return getMatrixPack().getGlobalMatrix();
    }

    /**
     * Splits the global matrix into cached translation, rotation and scale. The rotation is
     * normalized because scale baked into the matrix can leave it off unit length. Each axis is
     * then obtained by rotating a unit vector and normalizing again, and its opposite is made by
     * negation.
     */
    private void calculateGlobalTransformV2(Matrix4 mat) {
        mat.toTranslationVector(globalPosition);
        mat.toRotationQuat(globalRotation);
        globalRotation.normalizeLocal();
        mat.toScaleVector(globalScale);


        globalRotation.rotateVector(0, 0, 1, forward, true);
        forward.normalizeLocal();
        back.set(forward);
        back.mulLocal(-1);

        globalRotation.rotateVector(1, 0, 0, right, true);
        right.normalizeLocal();
        left.set(right);
        left.mulLocal(-1);

        globalRotation.rotateVector(0, 1, 0, up, true);
        up.normalizeLocal();
        down.set(up);
        down.mulLocal(-1);
    }

    /**
     * Both accessors return the same pack object, which is the live instance and not a copy.
     */
    public MatrixPack getMatrixPack() {
        return matrixPack;
    }

    public MatrixPack getMatrixPackQuick() {
        return matrixPack;
    }

    /**
     * Allocates fresh arrays on every call. It starts from identity, multiplies by the given
     * matrix when it is non-null, and then applies translate, rotate and scale in that order,
     * giving M × T × R × S. It reads the current local values, not the cached matrixPack.
     */
    @Deprecated
    public float[] getLocalMatrix(float[] matrix) {
        float[] matrixLocal = new float[16];
        float[] scratch = new float[16];

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Matrix.setIdentityM(scratch, 0);
        }

        Matrix.setIdentityM(matrixLocal, 0);

        if (matrix != null) {
            MatrixUtils.multiply(matrixLocal, matrixLocal, matrix);
        }

        Matrix.translateM(matrixLocal, 0, getPosition().x, getPosition().y, getPosition().z);

        MatrixUtils.rotate(matrixLocal, scratch, getRotation());
        MatrixUtils.scale(matrixLocal, getScale());

        return matrixLocal;
    }

    @Deprecated
    public float[] getLocalMatrix() {
        return getLocalMatrix(null);
    }

    /**
     * Same construction as getLocalMatrix(float[]), including the scratch identity set below API
     * level M.
     */
    @Deprecated
    public float[] getLocalBoneMatrix(float[] matrixIn) {
        float[] matrixLocal = new float[16];
        float[] scratch = new float[16];

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Matrix.setIdentityM(scratch, 0);
        }

        Matrix.setIdentityM(matrixLocal, 0);

        if (matrixIn != null) {
            MatrixUtils.multiply(matrixLocal, matrixLocal, matrixIn);
        }

        Matrix.translateM(matrixLocal, 0, getPosition().x, getPosition().y, getPosition().z);

        MatrixUtils.rotate(matrixLocal, scratch, getRotation());
        MatrixUtils.scale(matrixLocal, getScale());

        return matrixLocal;
    }

    /**
     * The no-argument axis getters allocate a clone per call. The output overloads copy into the
     * caller's vector instead. All of them reflect the last matrix build.
     */
    public Vector3 left() {
        return left.clone();
    }

    public Vector3 left(Vector3 output) {
        output.set(left);
        return output;
    }

    public Vector3 right() {
        return right.clone();
    }

    public Vector3 right(Vector3 output) {
        output.set(right);
        return output;
    }

    public Vector3 up() {
        return up.clone();
    }

    public Vector3 up(Vector3 output) {
        output.set(up);
        return output;
    }

    public Vector3 down() {
        return down.clone();
    }

    public Vector3 down(Vector3 output) {
        output.set(down);
        return output;
    }

    public Vector3 forward() {
        return forward.clone();
    }

    public Vector3 forward(Vector3 output) {
        output.set(forward);
        return output;
    }

    /**
     * Copies only x, y and z. The output's w component is left as it was.
     */
    public Vector4f forward(Vector4f output) {
        output.x = forward.x;
        output.y = forward.y;
        output.z = forward.z;
        return output;
    }

    public Vector3 back() {
        return back.clone();
    }

    public Vector3 back(Vector3 output) {
        output.set(back);
        return output;
    }

    /**
     * Dot products against the cached world axes. With a unit-length argument they give the cosine
     * of the angle to that axis.
     */
    public float dotUp(Vector3 vector3) {
        return up.dot(vector3);
    }

    public float dotRight(Vector3 vector3) {
        return right.dot(vector3);
    }

    public float dotForward(Vector3 vector3) {
        return forward.dot(vector3);
    }

    /**
     * Values from the last matrix build. Edits made since then are not reflected until
     * calculateMatrixV2 runs.
     */
    public Vector3 getGlobalPosition() {
        return globalPosition.clone();
    }

    public Vector3 getGlobalPosition(Vector3 output) {
        output.set(globalPosition);
        return output;
    }

    /**
     * Writes into the wrapper's instance vector and returns the same wrapper.
     */
    public JAVARuntime.Vector3 getGlobalPosition(JAVARuntime.Vector3 java) {
        java.instance.set(globalPosition);
        return java;
    }

    public float getGlobalPositionX() {
        return globalPosition.x;
    }

    public float getGlobalPositionY() {
        return globalPosition.y;
    }

    public float getGlobalPositionZ() {
        return globalPosition.z;
    }

    public Quaternion getGlobalRotation() {
        return globalRotation.clone();
    }

    public float getGlobalRotationX() {
        return globalRotation.x;
    }

    public float getGlobalRotationY() {
        return globalRotation.y;
    }

    public float getGlobalRotationZ() {
        return globalRotation.z;
    }

    public float getGlobalRotationW() {
        return globalRotation.w;
    }

    public Quaternion getGlobalRotation(Quaternion output) {
        output.set(globalRotation);
        return output;
    }

    public JAVARuntime.Quaternion getGlobalRotation(JAVARuntime.Quaternion output) {
        output.quaternion.set(globalRotation);
        return output;
    }

    public Vector3 getGlobalScale() {
        return globalScale.clone();
    }

    public float getGlobalScaleX() {
        return globalScale.x;
    }

    public float getGlobalScaleY() {
        return globalScale.y;
    }

    public float getGlobalScaleZ() {
        return globalScale.z;
    }

    public JAVARuntime.Vector3 getGlobalScale(JAVARuntime.Vector3 output) {
        output.instance.set(globalScale);
        return output;
    }

    public Vector3 getGlobalScale(Vector3 output) {
        output.set(globalScale);
        return output;
    }

    /**
     * Distance between the cached global positions of both transforms, each as of its own last
     * build.
     */
    public float globalDistance(GameObject gameObject) {
        return globalPosition.distance(gameObject.transform.globalPosition);
    }

    public float globalDistance(Transform transform) {
        return globalPosition.distance(transform.globalPosition);
    }

    public float globalDistance(Vector3 vector3) {
        return globalPosition.distance(vector3);

    }

    public float globalDistance(float x, float y, float z) {
        return globalPosition.distance(x, y, z);
    }

    /**
     * These call sqrtDistance on the cached global position.
     */
    public float globalSqrtDistance(GameObject gameObject) {
        return globalSqrtDistance(gameObject.transform);
    }

    public float globalSqrtDistance(Transform transform) {
        return globalPosition.sqrtDistance(transform.globalPosition);
    }

    public float globalSqrtDistance(Vector3 vector3) {
        return globalPosition.sqrtDistance(vector3);
    }

    public float globalSqrtDistance(float x, float y, float z) {
        return globalPosition.sqrtDistance(x, y, z);
    }

    public float globalSqrtDistanceIgnoreY(GameObject gameObject) {
        return globalSqrtDistanceIgnoreY(gameObject.transform);
    }
    public float globalSqrtDistanceIgnoreY(Transform transform) {
        return globalPosition.sqrtDistanceIgnoreY(transform.globalPosition);
    }

    public float globalSqrtDistanceIgnoreY(Vector3 vector3) {
        return globalPosition.sqrtDistanceIgnoreY(vector3);
    }

    /**
     * Only x and z are passed on to sqrtDistanceIgnoreY; the y argument is not used.
     */
    public float globalSqrtDistanceIgnoreY(float x, float y, float z) {
        return globalPosition.sqrtDistanceIgnoreY(x, z);
    }

    /**
     * Maps a point from this object's local space to world space through globalMatrix4, as of the
     * last build.
     */
    public Vector3 transformPoint(Vector3 vector3) {
        return transformPoint(vector3, new Vector3());
    }

    public Vector3 transformPoint(Vector3 in, Vector3 out) {
        globalMatrix4.mult(in, out);
        return out;
    }

    public Vector3 transformDirection(Vector3 vector3) {
        return transformDirection(vector3, new Vector3());
    }

    /**
     * Transforms the direction with multNormal, then normalizes it and restores the input's
     * length, so matrix scale changes only the heading. Example: input (0,0,2) under a uniform
     * scale of 3 comes out at length 2, not 6.
     */
    public Vector3 transformDirection(Vector3 in, Vector3 out) {
        float lenght = in.lengthF();
        globalMatrix4.multNormal(in, out);
        out.normalizeLocal();
        out.mulLocal(lenght);
        return out;
    }

    public Vector3 inverseTransformPoint(Vector3 in) {
        return inverseTransformPoint(in, new Vector3());
    }

    /**
     * Inverts the global matrix from the pack on every call, into per-thread scratch, and maps a
     * world point into this object's local space.
     */
    public Vector3 inverseTransformPoint(Vector3 in, Vector3 out) {
        Matrix4 matrix4 = matrix4ThreadLocal.get();
        matrix4.set(matrixPack.getGlobalMatrix(), false);
        matrix4.invertLocal();

        matrix4.mult(in, out);

        return out;
    }

    public Vector3 inverseTransformDirection(Vector3 vector3) {
        return inverseTransformDirection(vector3, new Vector3());
    }

    /**
     * Same inversion as inverseTransformPoint. The result is normalized and rescaled to the
     * input's length, like transformDirection.
     */
    public Vector3 inverseTransformDirection(Vector3 in, Vector3 out) {
        Matrix4 matrix4 = matrix4ThreadLocal.get();
        matrix4.set(matrixPack.getGlobalMatrix(), false);
        matrix4.invertLocal();
        float lenght = in.lengthF();
        matrix4.multNormal(in, out);
        out.normalizeLocal();
        out.mulLocal(lenght);

        return out;
    }

    /**
     * Created on first access, so older data with no editor field gets one the first time it is
     * needed.
     */
    public InspectorEditor getEditor() {
        if (editor == null) {
            editor = new InspectorEditor();
        }
        return editor;
    }

    /**
     * Copies name and the local values and keeps the state. gameObject, the ignore flags, the
     * requests, calculateAfterPhysics and all cached matrices are not carried over.
     */
    @Override
    public Transform clone() {
        return new Transform(name.clone(), getPosition().clone(), getRotation().clone(), getScale().clone(), state);
    }

    public int getVersion() {
        return version;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    /**
     * DYNAMIC gives false. A SEMI_STATIC transform gives true only after 3 seconds without
     * movement. STATIC always gives true.
     */
    public boolean isStaticOrForced() {
        if (state == State.SEMI_STATIC && forcedStatic) {
            return true;
        }
        return state == State.STATIC;
    }

    /**
     * The complement for SEMI_STATIC: true while it is not forced static. DYNAMIC gives true and
     * STATIC false.
     */
    public boolean isDynamicOrForced() {
        if (state == State.SEMI_STATIC && !forcedStatic) {
            return true;
        }
        return state == State.DYNAMIC;
    }

    /**
     * Same result as isStaticOrForced.
     */
    @Deprecated
    public boolean isStatic() {
        if (state == State.SEMI_STATIC && forcedStatic) {
            return true;
        }
        return state == State.STATIC;
    }

    @Deprecated
    public void setStatic() {
        setState(State.STATIC);
    }

    /**
     * Uses the same boolean-to-state mapping as the version migration.
     */
    @Deprecated
    public void setStatic(boolean staticTransform) {
        if (staticTransform) {
            setState(State.STATIC);
        } else {
            setState(State.SEMI_STATIC);
        }
    }

    /**
     * The labels match the dropdown option strings, so the dropdown opens on the current state. A
     * null state falls through to "Dynamic".
     */
    private String getTypeName() {
        if (state == State.DYNAMIC) {
            return "Dynamic";
        } else if (state == State.SEMI_STATIC) {
            return "Semi-Static";
        } else if (state == State.STATIC) {
            return "Static";
        }
        return "Dynamic";
    }

    /**
     * Fills fields that were missing from the stored data. A missing name becomes "Object" and a
     * missing scale becomes a unit vector.
     */
    public void onObjectDeserialize() {
        if (name == null) {
            name = new OHString("Object");
        }
        if (position == null) {
            position = new Vector3();
        }
        if (rotation == null) {
            rotation = new Quaternion();
        }
        if (scale == null) {
            scale = new Vector3(1f);
        }
    }

    //EDITOR
    public List<InsEntry> getInspectorEntries(Context context) {
        // Without a context, an empty list is returned. Otherwise the rows are, in order: the
        // state dropdown, the position, rotation and scale rows, the ignore-parent toggle, an
        // optional notice about who forces it, and the after-physics toggle for root objects.
        List<InsEntry> insEntries = new LinkedList<>();
        if (context == null) {
            return insEntries;
        }

        List<String> staticOptions = new ArrayList<>();
        staticOptions.add("Dynamic");
        staticOptions.add("Semi-Static");
        staticOptions.add("Static");

        // Indices 0, 1 and 2 follow the order of staticOptions. Any other index changes nothing.
        // get returns null, and the shown value comes from getTypeName when the row is built.
        insEntries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable variable) {
                if (variable != null) {
                    if (variable.int_value == 0) {
                        setState(State.DYNAMIC);
                    } else if (variable.int_value == 1) {
                        setState(State.SEMI_STATIC);
                    } else if (variable.int_value == 2) {
                        setState(State.STATIC);
                    }
                }
            }

            @Override
            public Variable get() {
                return null;
            }
        }, getTypeName(), staticOptions, InsEntry.Type.SLDropdown, "State"));

        // Four slots: the X, Y and Z fields, then an options or reset button in slot 3. The reset
        // helpers refresh only slots 0 to 2.
        InsEntry rectPosVector = new InsEntry("Position", InsEntry.Type.Vector, new InsEntry[4]);
        // The setter writes one component and rebuilds the whole hierarchy at once, so children
        // follow the edit before the next frame. Exceptions are swallowed, which leaves the value
        // unchanged.
        rectPosVector.vectorEntries[0] = new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable variable) {
                if (variable != null) {
                    try {
                        getPosition().x = variable.float_value;
                        recalculateHierarchyMatricesImmediate();
                    } catch (Exception e) {

                    }
                }
            }

            @Override
            public Variable get() {
                try {
                    // Reads through gameObject.transform. If that fails, for example because
                    // gameObject is null, the field shows "0".
                    return new Variable("", gameObject.transform.getPosition().x + "");
                } catch (Exception e) {
                    return new Variable("", "0");
                }
            }
        }, "X", InsEntry.Type.SLFloatWrap, new RefreshBackgroundListener() {
            // Returns a drawable id. The keyframe background is used when the selected keyframe
            // has a position entry for this object's duplicable GUID. With no keyframe selected,
            // the interpolated background is used when the animation is longer than frameTime and
            // the object's property marks position as animated. Otherwise 0.
            @Override
            public int refreshBackground() {

                if (AnimationTimeLine.getAnimation() != null) {
                    if (AnimationTimeLine.getKeyframe() != null) {

                        FrameEntry frameEntry = null;
                        try {
                            frameEntry = AnimationTimeLine.getKeyframe().getFrameEntryByGUID(gameObject.getGuid().getDUPLICABLE_GUID());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (frameEntry != null && frameEntry.transform != null && frameEntry.transform.position != null) {
                            return R.drawable.editor3d_v2_input_text_background_keyframe;
                        }
                    } else if (AnimationTimeLine.getAnimation().getLength() > AnimationTimeLine.getAnimation().frameTime) {

                        AnimationProperty animationProperty = AnimationTimeLine.getAnimation().getProperty(gameObject.getGuid().getDUPLICABLE_GUID());

                        if (animationProperty != null) {
                            if (animationProperty.position) {
                                return R.drawable.editor3d_v2_input_text_background_keyframe_interpolated;
                            }
                        }
                    }

                }
                return 0;
            }
        }).setLongClickListener(new LongClickListener() {
            // A long press offers a single "Set keyframe" item, which stores the whole current
            // position, not just this axis.
            @Override
            public void onLongClick(View view, Context context) {
                new PopupMenu(context, view).show("Set keyframe", new Listener() {
                    @Override
                    public void onItemSelected(MenuItem item, String key) {
                        if (key.equals("Set keyframe")) {
                            storeKeyFrameForPosition(context);
                        }
                    }
                });
            }
        });
        // Same behaviour as the X field, applied to the y component.
        rectPosVector.vectorEntries[1] = new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable variable) {
                if (variable != null) {
                    try {
                        getPosition().y = variable.float_value;
                        recalculateHierarchyMatricesImmediate();
                    } catch (Exception e) {

                    }
                }
            }

            @Override
            public Variable get() {
                try {
                    return new Variable("", gameObject.transform.getPosition().y + "");
                } catch (Exception e) {
                    return new Variable("", "0");
                }
            }
        }, "Y", InsEntry.Type.SLFloatWrap, new RefreshBackgroundListener() {
            @Override
            public int refreshBackground() {

                if (AnimationTimeLine.getAnimation() != null) {
                    if (AnimationTimeLine.getKeyframe() != null) {

                        FrameEntry frameEntry = null;
                        try {
                            frameEntry = AnimationTimeLine.getKeyframe().getFrameEntryByGUID(gameObject.getGuid().getDUPLICABLE_GUID());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (frameEntry != null && frameEntry.transform != null && frameEntry.transform.position != null) {
                            return R.drawable.editor3d_v2_input_text_background_keyframe;
                        }
                    } else if (AnimationTimeLine.getAnimation().getLength() > AnimationTimeLine.getAnimation().frameTime) {

                        AnimationProperty animationProperty = AnimationTimeLine.getAnimation().getProperty(gameObject.getGuid().getDUPLICABLE_GUID());

                        if (animationProperty != null) {
                            if (animationProperty.position) {
                                return R.drawable.editor3d_v2_input_text_background_keyframe_interpolated;
                            }
                        }
                    }

                }
                return 0;
            }
        }).setLongClickListener(new LongClickListener() {
            @Override
            public void onLongClick(View view, Context context) {
                new PopupMenu(context, view).show("Set keyframe", new Listener() {
                    @Override
                    public void onItemSelected(MenuItem item, String key) {
                        if (key.equals("Set keyframe")) {
                            storeKeyFrameForPosition(context);
                        }
                    }
                });
            }
        });
        // Same behaviour as the X field, applied to the z component.
        rectPosVector.vectorEntries[2] = new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable variable) {
                if (variable != null) {
                    try {
                        getPosition().z = variable.float_value;
                        recalculateHierarchyMatricesImmediate();
                    } catch (Exception e) {

                    }
                }
            }

            @Override
            public Variable get() {
                try {
                    return new Variable("", gameObject.transform.getPosition().z + "");
                } catch (Exception e) {
                    return new Variable("", "0");
                }
            }
        }, "Z", InsEntry.Type.SLFloatWrap, new RefreshBackgroundListener() {
            @Override
            public int refreshBackground() {

                if (AnimationTimeLine.getAnimation() != null) {
                    if (AnimationTimeLine.getKeyframe() != null) {

                        FrameEntry frameEntry = null;
                        try {
                            frameEntry = AnimationTimeLine.getKeyframe().getFrameEntryByGUID(gameObject.getGuid().getDUPLICABLE_GUID());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (frameEntry != null && frameEntry.transform != null && frameEntry.transform.position != null) {
                            return R.drawable.editor3d_v2_input_text_background_keyframe;
                        }
                    } else if (AnimationTimeLine.getAnimation().getLength() > AnimationTimeLine.getAnimation().frameTime) {

                        AnimationProperty animationProperty = AnimationTimeLine.getAnimation().getProperty(gameObject.getGuid().getDUPLICABLE_GUID());

                        if (animationProperty != null) {
                            if (animationProperty.position) {
                                return R.drawable.editor3d_v2_input_text_background_keyframe_interpolated;
                            }
                        }
                    }

                }
                return 0;
            }
        }).setLongClickListener(new LongClickListener() {
            @Override
            public void onLongClick(View view, Context context) {
                new PopupMenu(context, view).show("Set keyframe", new Listener() {
                    @Override
                    public void onItemSelected(MenuItem item, String key) {
                        if (key.equals("Set keyframe")) {
                            storeKeyFrameForPosition(context);
                        }
                    }
                });
            }
        });
        // The label is ":" or "R" depending on whether an animation was open when the rows were
        // built. The click checks again at click time: inside an animation it opens a menu with
        // Reset and Store keyframe, otherwise it resets at once.
        rectPosVector.vectorEntries[3] = new InsEntry(new ButtonViewCallBack() {
            @Override
            public void set(View targetView) {
                if (AnimationTimeLine.getAnimation() != null) {
                    PopupMenu popupMenu = new PopupMenu(context, targetView);

                    List<com.valrerix.enginestable.Utils.PopupMenu.MenuItem> menuItems = new LinkedList<>();
                    menuItems.add(new com.valrerix.enginestable.Utils.PopupMenu.MenuItem("Reset", new OnSelectedListener() {
                        @Override
                        public void onSelected() {
                            resetPositionInspector(rectPosVector);
                        }
                    }));

                    menuItems.add(new com.valrerix.enginestable.Utils.PopupMenu.MenuItem("Store keyframe", new OnSelectedListener() {
                        @Override
                        public void onSelected() {
                            storeKeyFrameForPosition(context);
                        }
                    }));

                    popupMenu.show(menuItems, "Options");
                } else {
                    resetPositionInspector(rectPosVector);
                }
            }
        }, AnimationTimeLine.getAnimation() != null ? ":" : "R", InsEntry.Type.Button).setVectorEntryWrapContent(true);
        insEntries.add(rectPosVector);

        // Rotation is edited as three Euler angles. Each setter changes one angle of the stored
        // quaternion and then rebuilds the hierarchy.
        InsEntry rectRotVector = new InsEntry("Rotation", InsEntry.Type.Vector, new InsEntry[4]);
        rectRotVector.vectorEntries[0] = new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable variable) {
                if (variable != null) {
                    try {
                        getRotation().setEulerX(variable.float_value);
                        recalculateHierarchyMatricesImmediate();
                    } catch (Exception e) {

                    }
                }
            }

            @Override
            public Variable get() {
                try {
                    // The shown angle is computed from the quaternion each time, so it can differ
                    // from the number that was typed in.
                    return new Variable("", getRotation().getEulerX() + "");
                } catch (Exception e) {
                    return new Variable("", "0");
                }
            }
        }, "X", InsEntry.Type.SLFloatWrap, 20f, new RefreshBackgroundListener() {
            @Override
            public int refreshBackground() {

                if (AnimationTimeLine.getAnimation() != null) {
                    if (AnimationTimeLine.getKeyframe() != null) {

                        FrameEntry frameEntry = null;
                        try {
                            frameEntry = AnimationTimeLine.getKeyframe().getFrameEntryByGUID(gameObject.getGuid().getDUPLICABLE_GUID());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Rotation rows check the rotation entry of the keyframe and the rotation
                        // flag of the property, instead of the position ones.
                        if (frameEntry != null && frameEntry.transform != null && frameEntry.transform.rotation != null) {
                            return R.drawable.editor3d_v2_input_text_background_keyframe;
                        }
                    } else if (AnimationTimeLine.getAnimation().getLength() > AnimationTimeLine.getAnimation().frameTime) {

                        AnimationProperty animationProperty = AnimationTimeLine.getAnimation().getProperty(gameObject.getGuid().getDUPLICABLE_GUID());

                        if (animationProperty != null) {
                            if (animationProperty.rotation) {
                                return R.drawable.editor3d_v2_input_text_background_keyframe_interpolated;
                            }
                        }
                    }

                }
                return 0;
            }
        }).setLongClickListener(new LongClickListener() {
            @Override
            public void onLongClick(View view, Context context) {
                new PopupMenu(context, view).show("Set keyframe", new Listener() {
                    @Override
                    public void onItemSelected(MenuItem item, String key) {
                        if (key.equals("Set keyframe")) {
                            storeKeyframeForRotation(context);
                        }
                    }
                });
            }
        });
        // Same as the rotation X field, for the Y Euler angle.
        rectRotVector.vectorEntries[1] = new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable variable) {
                if (variable != null) {
                    try {
                        getRotation().setEulerY(variable.float_value);
                        recalculateHierarchyMatricesImmediate();
                    } catch (Exception e) {

                    }
                }
            }

            @Override
            public Variable get() {
                try {
                    return new Variable("", getRotation().getEulerY() + "");
                } catch (Exception e) {
                    return new Variable("", "0");
                }
            }
        }, "Y", InsEntry.Type.SLFloatWrap, 20f, new RefreshBackgroundListener() {
            @Override
            public int refreshBackground() {

                if (AnimationTimeLine.getAnimation() != null) {
                    if (AnimationTimeLine.getKeyframe() != null) {

                        FrameEntry frameEntry = null;
                        try {
                            frameEntry = AnimationTimeLine.getKeyframe().getFrameEntryByGUID(gameObject.getGuid().getDUPLICABLE_GUID());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (frameEntry != null && frameEntry.transform != null && frameEntry.transform.rotation != null) {
                            return R.drawable.editor3d_v2_input_text_background_keyframe;
                        }
                    } else if (AnimationTimeLine.getAnimation().getLength() > AnimationTimeLine.getAnimation().frameTime) {

                        AnimationProperty animationProperty = AnimationTimeLine.getAnimation().getProperty(gameObject.getGuid().getDUPLICABLE_GUID());

                        if (animationProperty != null) {
                            if (animationProperty.rotation) {
                                return R.drawable.editor3d_v2_input_text_background_keyframe_interpolated;
                            }
                        }
                    }

                }
                return 0;
            }
        }).setLongClickListener(new LongClickListener() {
            @Override
            public void onLongClick(View view, Context context) {
                new PopupMenu(context, view).show("Set keyframe", new Listener() {
                    @Override
                    public void onItemSelected(MenuItem item, String key) {
                        if (key.equals("Set keyframe")) {
                            storeKeyframeForRotation(context);
                        }
                    }
                });
            }
        });
        // Same as the rotation X field, for the Z Euler angle.
        rectRotVector.vectorEntries[2] = new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable variable) {
                if (variable != null) {
                    try {
                        getRotation().setEulerZ(variable.float_value);
                        recalculateHierarchyMatricesImmediate();
                    } catch (Exception e) {

                    }
                }
            }

            @Override
            public Variable get() {
                try {
                    return new Variable("", getRotation().getEulerZ() + "");
                } catch (Exception e) {
                    return new Variable("", "0");
                }
            }
        }, "Z", InsEntry.Type.SLFloatWrap, 20f, new RefreshBackgroundListener() {
            @Override
            public int refreshBackground() {

                if (AnimationTimeLine.getAnimation() != null) {
                    if (AnimationTimeLine.getKeyframe() != null) {

                        FrameEntry frameEntry = null;
                        try {
                            frameEntry = AnimationTimeLine.getKeyframe().getFrameEntryByGUID(gameObject.getGuid().getDUPLICABLE_GUID());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (frameEntry != null && frameEntry.transform != null && frameEntry.transform.rotation != null) {
                            return R.drawable.editor3d_v2_input_text_background_keyframe;
                        }
                    } else if (AnimationTimeLine.getAnimation().getLength() > AnimationTimeLine.getAnimation().frameTime) {

                        AnimationProperty animationProperty = AnimationTimeLine.getAnimation().getProperty(gameObject.getGuid().getDUPLICABLE_GUID());

                        if (animationProperty != null) {
                            if (animationProperty.rotation) {
                                return R.drawable.editor3d_v2_input_text_background_keyframe_interpolated;
                            }
                        }
                    }

                }
                return 0;
            }
        }).setLongClickListener(new LongClickListener() {
            @Override
            public void onLongClick(View view, Context context) {
                new PopupMenu(context, view).show("Set keyframe", new Listener() {
                    @Override
                    public void onItemSelected(MenuItem item, String key) {
                        if (key.equals("Set keyframe")) {
                            storeKeyframeForRotation(context);
                        }
                    }
                });
            }
        });
        // Same button behaviour as the position row, with resetting to identity rotation and
        // storing the rotation keyframe.
        rectRotVector.vectorEntries[3] = new InsEntry(new ButtonViewCallBack() {
            @Override
            public void set(View targetView) {
                if (AnimationTimeLine.getAnimation() != null) {
                    PopupMenu popupMenu = new PopupMenu(context, targetView);

                    List<com.valrerix.enginestable.Utils.PopupMenu.MenuItem> menuItems = new LinkedList<>();
                    menuItems.add(new com.valrerix.enginestable.Utils.PopupMenu.MenuItem("Reset", new OnSelectedListener() {
                        @Override
                        public void onSelected() {
                            resetRotationInspector(rectRotVector);
                        }
                    }));

                    menuItems.add(new com.valrerix.enginestable.Utils.PopupMenu.MenuItem("Store keyframe", new OnSelectedListener() {
                        @Override
                        public void onSelected() {
                            storeKeyframeForRotation(context);
                        }
                    }));

                    popupMenu.show(menuItems, "Options");
                } else {
                    resetRotationInspector(rectRotVector);
                }
            }
        }, AnimationTimeLine.getAnimation() != null ? ":" : "R", InsEntry.Type.Button).setVectorEntryWrapContent(true);
        insEntries.add(rectRotVector);

        // Scale fields write the raw local scale components. There is no check for zero or
        // negative values.
        InsEntry rectScaVector = new InsEntry("Scale", InsEntry.Type.Vector, new InsEntry[4]);
        rectScaVector.vectorEntries[0] = new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable variable) {
                if (variable != null) {
                    try {
                        getScale().x = variable.float_value;
                        recalculateHierarchyMatricesImmediate();
                    } catch (Exception e) {

                    }
                }
            }

            @Override
            public Variable get() {
                try {
                    return new Variable("", getScale().x + "");
                } catch (Exception e) {
                    return new Variable("", "0");
                }
            }
        }, "X", InsEntry.Type.SLFloatWrap, new RefreshBackgroundListener() {
            @Override
            public int refreshBackground() {

                if (AnimationTimeLine.getAnimation() != null) {
                    if (AnimationTimeLine.getKeyframe() != null) {

                        FrameEntry frameEntry = null;
                        try {
                            frameEntry = AnimationTimeLine.getKeyframe().getFrameEntryByGUID(gameObject.getGuid().getDUPLICABLE_GUID());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Scale rows check the scale entry of the keyframe and the scale flag of
                        // the property.
                        if (frameEntry != null && frameEntry.transform != null && frameEntry.transform.scale != null) {
                            return R.drawable.editor3d_v2_input_text_background_keyframe;
                        }
                    } else if (AnimationTimeLine.getAnimation().getLength() > AnimationTimeLine.getAnimation().frameTime) {

                        AnimationProperty animationProperty = AnimationTimeLine.getAnimation().getProperty(gameObject.getGuid().getDUPLICABLE_GUID());

                        if (animationProperty != null) {
                            if (animationProperty.scale) {
                                return R.drawable.editor3d_v2_input_text_background_keyframe_interpolated;
                            }
                        }
                    }

                }
                return 0;
            }
        }).setLongClickListener(new LongClickListener() {
            @Override
            public void onLongClick(View view, Context context) {
                new PopupMenu(context, view).show("Set keyframe", new Listener() {
                    @Override
                    public void onItemSelected(MenuItem item, String key) {
                        if (key.equals("Set keyframe")) {
                            storeKeyFrameForScale(context);
                        }
                    }
                });
            }
        });
        // Same as the scale X field, for the y component.
        rectScaVector.vectorEntries[1] = new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable variable) {
                if (variable != null) {
                    try {
                        getScale().y = variable.float_value;
                        recalculateHierarchyMatricesImmediate();
                    } catch (Exception e) {

                    }
                }
            }

            @Override
            public Variable get() {
                try {
                    return new Variable("", getScale().y + "");
                } catch (Exception e) {
                    return new Variable("", "0");
                }
            }
        }, "Y", InsEntry.Type.SLFloatWrap, new RefreshBackgroundListener() {
            @Override
            public int refreshBackground() {

                if (AnimationTimeLine.getAnimation() != null) {
                    if (AnimationTimeLine.getKeyframe() != null) {

                        FrameEntry frameEntry = null;
                        try {
                            frameEntry = AnimationTimeLine.getKeyframe().getFrameEntryByGUID(gameObject.getGuid().getDUPLICABLE_GUID());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (frameEntry != null && frameEntry.transform != null && frameEntry.transform.scale != null) {
                            return R.drawable.editor3d_v2_input_text_background_keyframe;
                        }
                    } else if (AnimationTimeLine.getAnimation().getLength() > AnimationTimeLine.getAnimation().frameTime) {

                        AnimationProperty animationProperty = AnimationTimeLine.getAnimation().getProperty(gameObject.getGuid().getDUPLICABLE_GUID());

                        if (animationProperty != null) {
                            if (animationProperty.scale) {
                                return R.drawable.editor3d_v2_input_text_background_keyframe_interpolated;
                            }
                        }
                    }

                }
                return 0;
            }
        }).setLongClickListener(new LongClickListener() {
            @Override
            public void onLongClick(View view, Context context) {
                new PopupMenu(context, view).show("Set keyframe", new Listener() {
                    @Override
                    public void onItemSelected(MenuItem item, String key) {
                        if (key.equals("Set keyframe")) {
                            storeKeyFrameForScale(context);
                        }
                    }
                });
            }
        });
        // Same as the scale X field, for the z component.
        rectScaVector.vectorEntries[2] = new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable variable) {
                if (variable != null) {
                    try {
                        getScale().z = variable.float_value;
                        recalculateHierarchyMatricesImmediate();
                    } catch (Exception e) {

                    }
                }
            }

            @Override
            public Variable get() {
                try {
                    return new Variable("", getScale().z + "");
                } catch (Exception e) {
                    return new Variable("", "0");
                }
            }
        }, "Z", InsEntry.Type.SLFloatWrap, new RefreshBackgroundListener() {
            @Override
            public int refreshBackground() {

                if (AnimationTimeLine.getAnimation() != null) {
                    if (AnimationTimeLine.getKeyframe() != null) {

                        FrameEntry frameEntry = null;
                        try {
                            frameEntry = AnimationTimeLine.getKeyframe().getFrameEntryByGUID(gameObject.getGuid().getDUPLICABLE_GUID());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (frameEntry != null && frameEntry.transform != null && frameEntry.transform.scale != null) {
                            return R.drawable.editor3d_v2_input_text_background_keyframe;
                        }
                    } else if (AnimationTimeLine.getAnimation().getLength() > AnimationTimeLine.getAnimation().frameTime) {

                        AnimationProperty animationProperty = AnimationTimeLine.getAnimation().getProperty(gameObject.getGuid().getDUPLICABLE_GUID());

                        if (animationProperty != null) {
                            if (animationProperty.scale) {
                                return R.drawable.editor3d_v2_input_text_background_keyframe_interpolated;
                            }
                        }
                    }

                }
                return 0;
            }
        }).setLongClickListener(new LongClickListener() {
            @Override
            public void onLongClick(View view, Context context) {
                new PopupMenu(context, view).show("Set keyframe", new Listener() {
                    @Override
                    public void onItemSelected(MenuItem item, String key) {
                        if (key.equals("Set keyframe")) {
                            storeKeyFrameForScale(context);
                        }
                    }
                });
            }
        });

        // Same button behaviour as the position row, with resetting to scale 1 and storing the
        // scale keyframe.
        rectScaVector.vectorEntries[3] = new InsEntry(new ButtonViewCallBack() {
            @Override
            public void set(View targetView) {
                if (AnimationTimeLine.getAnimation() != null) {
                    PopupMenu popupMenu = new PopupMenu(context, targetView);

                    List<com.valrerix.enginestable.Utils.PopupMenu.MenuItem> menuItems = new LinkedList<>();
                    menuItems.add(new com.valrerix.enginestable.Utils.PopupMenu.MenuItem("Reset", new OnSelectedListener() {
                        @Override
                        public void onSelected() {
                            resetScaleInspector(rectScaVector);
                        }
                    }));

                    menuItems.add(new com.valrerix.enginestable.Utils.PopupMenu.MenuItem("Store keyframe", new OnSelectedListener() {
                        @Override
                        public void onSelected() {
                            storeKeyFrameForScale(context);
                        }
                    }));

                    popupMenu.show(menuItems, "Options");
                } else {
                    resetScaleInspector(rectScaVector);
                }
            }
        }, AnimationTimeLine.getAnimation() != null ? ":" : "R", InsEntry.Type.Button).setVectorEntryWrapContent(true);

        insEntries.add(rectScaVector);

        // Sets the raw user flag only. The effective value, and so the matrix, changes at the next
        // update.
        insEntries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable variable) {
                if (variable != null) {
                    ignoreParentMatrix = variable.booolean_value;
                }
            }

            @Override
            public Variable get() {
                return new Variable("", ignoreParentMatrix + "");
            }
        }, "Ignore parent", InsEntry.Type.SLBoolean));

        // Shown only if the effective flag was already true at the last update, and it names only
        // the first live request found.
        if (activeIgnoreParentMatrix) {
            for (int i = 0; i < ignoreParentRequests.size(); i++) {
                final IgnoreParentRequest ignoreParentRequest = ignoreParentRequests.get(i);

                if (ignoreParentRequest.validate()) {
                    insEntries.add(new InsEntry(ignoreParentRequest.getName() + " is forcing this transform to ignore the parent", 12, R.color.colorAccent));
                    break;
                }
            }
        }

        // Offered only when the object is its own masterParent.
        if (ObjectUtils.notGarbage(gameObject)) {
            if (gameObject.masterParent == gameObject) {
                insEntries.add(new InsEntry(new InsEntryCallBack() {
                    @Override
                    public void set(Variable variable) {
                        if (variable != null) {
                            calculateAfterPhysics = variable.booolean_value;
                        }
                    }

                    @Override
                    public Variable get() {
                        return new Variable("", calculateAfterPhysics + "");
                    }
                }, "Calculate after physics", InsEntry.Type.SLBoolean));
            }
        }

        return insEntries;
    }

    /**
     * Resets to unit scale, rebuilds the hierarchy, and tells each of the three field entries that
     * has a callback to redisplay its value. The button slot is not refreshed.
     */
    private void resetScaleInspector(InsEntry rectScaVector) {
        getScale().set(1f);
        recalculateHierarchyMatricesImmediate();

        if (rectScaVector.vectorEntries[0].engineToInspectorCallback != null) {
            rectScaVector.vectorEntries[0].engineToInspectorCallback.onValueChange();
        }

        if (rectScaVector.vectorEntries[1].engineToInspectorCallback != null) {
            rectScaVector.vectorEntries[1].engineToInspectorCallback.onValueChange();
        }

        if (rectScaVector.vectorEntries[2].engineToInspectorCallback != null) {
            rectScaVector.vectorEntries[2].engineToInspectorCallback.onValueChange();
        }
    }

    /**
     * Same sequence as the scale reset, with identity rotation.
     */
    private void resetRotationInspector(InsEntry rectRotVector) {
        getRotation().setIdentity();
        recalculateHierarchyMatricesImmediate();

        if (rectRotVector.vectorEntries[0].engineToInspectorCallback != null) {
            rectRotVector.vectorEntries[0].engineToInspectorCallback.onValueChange();
        }

        if (rectRotVector.vectorEntries[1].engineToInspectorCallback != null) {
            rectRotVector.vectorEntries[1].engineToInspectorCallback.onValueChange();
        }

        if (rectRotVector.vectorEntries[2].engineToInspectorCallback != null) {
            rectRotVector.vectorEntries[2].engineToInspectorCallback.onValueChange();
        }
    }

    /**
     * Same sequence as the scale reset, with zero position.
     */
    private void resetPositionInspector(InsEntry rectPosVector) {
        getPosition().set(0f);
        recalculateHierarchyMatricesImmediate();

        if (rectPosVector.vectorEntries[0].engineToInspectorCallback != null) {
            rectPosVector.vectorEntries[0].engineToInspectorCallback.onValueChange();
        }

        if (rectPosVector.vectorEntries[1].engineToInspectorCallback != null) {
            rectPosVector.vectorEntries[1].engineToInspectorCallback.onValueChange();
        }

        if (rectPosVector.vectorEntries[2].engineToInspectorCallback != null) {
            rectPosVector.vectorEntries[2].engineToInspectorCallback.onValueChange();
        }
    }

    /**
     * Works only inside an animation. It creates a keyframe when none is selected, stores the
     * current scale under this object's duplicable GUID, and regenerates the animation's
     * properties so the interpolated backgrounds update. It shows a toast when no animation is
     * open or no keyframe can be obtained.
     */
    private void storeKeyFrameForScale(Context context) {
        if (AnimationTimeLine.getAnimation() != null) {
            if (AnimationTimeLine.getKeyframe() == null) {
                AnimationTimeLine.createKeyFrame();
            }

            if (AnimationTimeLine.getKeyframe() != null) {
                AnimationTimeLine.getKeyframe().insertFrameEntryByGUID(gameObject.getGuid().getDUPLICABLE_GUID()).storeScale(getScale());
                AnimationTimeLine.getAnimation().generateProperties();
            } else {
                Toast.makeText(context, "Failed to find the keyframe", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(context, "Available only at animation editor", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same flow as storeKeyFrameForScale, storing the current rotation.
     */
    private void storeKeyframeForRotation(Context context) {
        if (AnimationTimeLine.getAnimation() != null) {
            if (AnimationTimeLine.getKeyframe() == null) {
                AnimationTimeLine.createKeyFrame();
            }

            if (AnimationTimeLine.getKeyframe() != null) {
                AnimationTimeLine.getKeyframe().insertFrameEntryByGUID(gameObject.getGuid().getDUPLICABLE_GUID()).storeRotation(getRotation());
                AnimationTimeLine.getAnimation().generateProperties();
            } else {
                Toast.makeText(context, "Failed to find the keyframe", Toast.LENGTH_SHORT).show();
            }

        } else {
            Toast.makeText(context, "Available only at animation editor", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same flow as storeKeyFrameForScale. The position is read through gameObject.transform.
     */
    private void storeKeyFrameForPosition(Context context) {
        if (AnimationTimeLine.getAnimation() != null) {
            if (AnimationTimeLine.getKeyframe() == null) {
                AnimationTimeLine.createKeyFrame();
            }

            if (AnimationTimeLine.getKeyframe() != null) {
                AnimationTimeLine.getKeyframe().insertFrameEntryByGUID(gameObject.getGuid().getDUPLICABLE_GUID()).storePosition(gameObject.transform.getPosition());
                AnimationTimeLine.getAnimation().generateProperties();
            } else {
                Toast.makeText(context, "Failed to find the keyframe", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(context, "Available only at animation editor", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the user flag, not the effective value that requests can force on.
     */
    public boolean isIgnoreParentMatrix() {
        return ignoreParentMatrix;
    }

    /**
     * Takes effect at the next update, which recomputes the effective flag from it.
     */
    public void setIgnoreParentMatrix(boolean ignoreParentMatrix) {
        this.ignoreParentMatrix = ignoreParentMatrix;
    }

    /**
     * Clears the name and the object link and marks the transform as garbage, so update becomes a
     * no-op and getNameString returns "".
     */
    public void TurnGarbage() {
        name = null;
        gameObject = null;
        garbage = true;
    }

    /**
     * Clears the calculated flag across the whole tree from masterParent and rebuilds this
     * transform and its children now, parent first, so an edit made between frames (whose frameID
     * stamp no later frame matches) still carries the children along.
     */
    public void recalculateHierarchyMatricesImmediate() {
        //garanted and corrected matrix recalculation
        if (gameObject != null) {
            matrixCalulated = false;
            resetObjectMatrixState(gameObject.masterParent);
            recalculateMatricesImmediate(true);
        }
    }

    /**
     * Depth-first walk from the given object over every child. Each visited transform is marked
     * unbuilt, and a null object ends that branch.
     */
    private void resetObjectMatrixState(GameObject object) {
        if (object != null) {
            object.transform.matrixCalulated = false;
            for (int i = 0; i < object.childrenCount(); i++) {
                GameObject childObject = object.childAt(i);
                resetObjectMatrixState(childObject);
            }
        }
    }

    /**
     * Only clears the flag. The next calculateMatrixV2 then compares values even for a STATIC
     * transform, but regenerates only if something differs.
     */
    public void scheduleMatrixRecalculation() {
        matrixCalulated = false;
    }

    /**
     * Rebuilds now under the engine's current frame id. Since that call still compares values, an
     * unchanged transform keeps its matrix.
     */
    public void recalculateMatricesImmediate() {
        //garanted and corrected matrix recalculation
        matrixCalulated = false;
        calculateMatrixV2(Engine.frameID);
    }

    /**
     * Recurses parent first, so each child sees its parent's pack stamped with Engine.frameID
     * whenever the parent regenerated in this call. Children that fail ObjectUtils.notGarbage are
     * skipped. With forChildren true, gameObject must not be null.
     */
    public void recalculateMatricesImmediate(boolean forChildren) {
        matrixCalulated = false;
        calculateMatrixV2(Engine.frameID);
        if (forChildren) {
            int childrenCount = gameObject.childrenCount();
            for (int i = 0; i < childrenCount; i++) {
                GameObject childObject = gameObject.childAt(i);

                if (ObjectUtils.notGarbage(childObject)) {
                    Transform childTransform = childObject.transform;
                    childTransform.recalculateMatricesImmediate(forChildren);
                }
            }
        }
    }

    /**
     * Creates the wrapper for this transform on first call and returns the cached one afterwards.
     */
    public JAVARuntime.Transform toJAVARuntime() {
        if (run == null) {
            run = new JAVARuntime.Transform(this);
        }
        return run;
    }

    /**
     * Same effect as scheduleMatrixRecalculation. The global-space edits call it after rewriting
     * the local values.
     */
    public void invalidateMatrix() {
        matrixCalulated = false;
    }
}
