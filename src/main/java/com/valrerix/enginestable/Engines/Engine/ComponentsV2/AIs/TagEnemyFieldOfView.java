/*
 * Gives a game object a cone-shaped field of view and tracks which objects of a chosen tag it can
 * see. Each parallelUpdate call rebuilds a look-at view matrix from the owner's position and
 * forward direction, and a square-aspect perspective matrix from fov and maxDistance, then hands
 * both to a FrustumVisibilityTester. Each matrix is rebuilt only when its inputs change. The tag's
 * objects are then tested as points in that frustum or by nearness within minDistance, and
 * inViewObjects is kept in step with enter and exit callbacks to an optional Observer. The
 * visibility helpers read gameObject, which only parallelUpdate sets, so they need at least one
 * update first. Inspector entries and script-facing getters and setters edit fov, the distances
 * and the target tag.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.AIs;

import android.content.Context;
import android.opengl.Matrix;
import android.widget.Toast;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.InsEntryCallBack;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsComponent;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.Core.Components.JCompiler.Runtime.JRTExternalMethod;
import com.valrerix.enginestable.Engines.Engine.Color.ColorINT;
import com.valrerix.enginestable.Engines.Engine.ComponentUtils.TagReference;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.FrustumPlanes.FrustumModel;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.FrustumPlanes.FrustumVisibilityTester;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Light.Light;
import com.valrerix.enginestable.Engines.Engine.Engine;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.InspectorEditor;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.ObjectUtils;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Transform.Transform;
import com.valrerix.enginestable.Engines.Engine.TagSystem.Tag;
import com.valrerix.enginestable.Engines.Engine.Vector.AABB;
import com.valrerix.enginestable.Engines.Engine.Vector.Matrix4;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Engine.Vertex.Vertex;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;
import com.valrerix.enginestable.Engines.Utils.Variable;
import com.valrerix.enginestable.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class TagEnemyFieldOfView {
    /**
     * Per-thread scratch matrix reused by isVisible and calculateDistance, so parallel callers
     * neither share nor allocate temporaries on each call.
     */
    private static final ThreadLocal<Matrix4> isVisibleMatrix4 = new ThreadLocal<Matrix4>() {
        @Override
        protected Matrix4 initialValue() {
            return new Matrix4();
        }
    };
    /**
     * Per-thread scratch vector paired with isVisibleMatrix4; it holds the bounding-box center
     * while that center is transformed into world space.
     */
    private static final ThreadLocal<Vector3> isVisibleVec3 = new ThreadLocal<Vector3>() {
        @Override
        protected Vector3 initialValue() {
            return new Vector3();
        }
    };
    /**
     * Cached script-side wrapper, either created lazily by toJAVARuntime or injected by
     * setRuntime.
     */
    JAVARuntime.TagEnemyFieldOfView run;
    @Expose
    private TagReference targetsTag = new TagReference();
    @Expose
    private float fov = 45f;
    @Expose
    private float maxDistance = 10f;
    @Expose
    private float minDistance = 2f;
    /**
     * Owner, assigned at the start of each parallelUpdate; the visibility helpers read its
     * transform.
     */
    private GameObject gameObject;
    private final FrustumVisibilityTester frustumVisibilityTester = new FrustumVisibilityTester();
    private FrustumModel frustumModel = new FrustumModel();
    /**
     * Green tint for the frustum model while no target is seen; the red hasObjectColor is used
     * once at least one is.
     */
    private final ColorINT noObjectColor = new ColorINT(0, 255, 0);
    private final ColorINT hasObjectColor = new ColorINT(255, 0, 0);
    /**
     * Targets currently in view, in the order they entered; parallelUpdate adds an object only if
     * it is absent, so each appears once.
     */
    private final List<GameObject> inViewObjects = new ArrayList<>();
    /**
     * Scratch list so objects dropped from the tag are collected during the loop and removed
     * afterwards, keeping indices stable while iterating.
     */
    private final List<GameObject> removeInViewObjects = new ArrayList<>();
    private Observer observer;

    public void parallelUpdate(GameObject gameObject) {
        this.gameObject = gameObject;
        // The frustum model is redrawn on every update, whether or not the matrices changed.
        updateFrustumModel(gameObject);
        boolean hasView = calculateViewMatrix();
        boolean hasFrustum = calculateFrustum();
        // Both calculations ran above, unconditionally, so each refreshes its own cache; the
        // tester is rebuilt when either matrix changed.
        if (hasView || hasFrustum) {
            frustumVisibilityTester.calculateFrustum(frustumMatrix, viewMatrix);
        }
        boolean visible = false;
        Tag tag = targetsTag.getTag();
        if (tag != null) {
            // First pass: objects that left the tag since the last update get an exit callback and
            // are dropped, because the second pass only visits current tag members.
            for (int i = 0; i < inViewObjects.size(); i++) {
                GameObject obj = inViewObjects.get(i);
                if (!tag.syncContains(obj)) {
                    if (observer != null) {
                        observer.onObjectExitView(obj);
                    }
                    removeInViewObjects.add(obj);
                }
            }
            inViewObjects.removeAll(removeInViewObjects);
            removeInViewObjects.clear();
            int count = tag.syncObjectCount();
            // Compared below against globalSqrtDistance, which the code treats as a squared
            // distance: minDistance 2 gives 4.
            float covSquared = minDistance * minDistance;
            for (int i = 0; i < count; i++) {
                GameObject obj = tag.syncObjectAt(i);
                // A target counts as seen if its global position (a point, ignoring its size) is
                // inside the frustum, or if it lies within minDistance of the owner in any
                // direction.
                if (isPointVisible(obj.transform.getGlobalPositionX(), obj.transform.getGlobalPositionY(), obj.transform.getGlobalPositionZ()) || obj.transform.globalSqrtDistance(gameObject) <= covSquared) {
                    visible = true;
                    // The contains check fires the enter event only on the transition into view,
                    // not on every update.
                    if (!inViewObjects.contains(obj)) {
                        if (observer != null) {
                            observer.onObjectEnterView(obj);
                        }
                        inViewObjects.add(obj);
                    }
                } else if (inViewObjects.contains(obj)) {
                    if (observer != null) {
                        observer.onObjectExitView(obj);
                    }
                    inViewObjects.remove(obj);
                }
            }
        }
        // visible is true if any target passed this update, which turns the model red.
        if (visible) {
            frustumModel.setColor(hasObjectColor);
        } else {
            frustumModel.setColor(noObjectColor);
        }
    }

    /**
     * Number of targets seen as of the last parallelUpdate; use it with inViewAt for index-based
     * iteration.
     */
    public int inViewCount() {
        return inViewObjects.size();
    }

    public GameObject inViewAt(int index) {
        return inViewObjects.get(index);
    }

    public Observer getObserver() {
        return observer;
    }

    public void setObserver(Observer observer) {
        this.observer = observer;
    }

    /**
     * Skips drawing when the owner fails ObjectUtils.notGarbage, and recreates the model if it was
     * cleared; the near plane 0.1 matches the one used in calculateFrustum.
     */
    private void updateFrustumModel(GameObject gameObject) {
        if (!ObjectUtils.notGarbage(gameObject)) return;
        if (frustumModel == null) {
            frustumModel = new FrustumModel();
        }

        frustumModel.constructPerspective(fov, 0.1f, maxDistance);
        frustumModel.render(gameObject);
    }

    public boolean isVisible(Vertex vertex, Transform transform) {
        return isVisible(vertex, transform.getGlobalMatrix());
    }

    /**
     * Tests a mesh by its bounding sphere: the AABB center goes through the column-major world
     * matrix, and the AABB radius is scaled by the length of the per-axis scale vector, e.g.
     * scales 1, 2, 2 give length 3, so a radius of 0.5 becomes 1.5.
     */
    public boolean isVisible(Vertex vertex, float[] matrix) {
        AABB aabb = vertex.getBoundingBox();
        float radius = aabb.getRadius();

        Matrix4 matrix4 = isVisibleMatrix4.get();
        Vector3 temp = isVisibleVec3.get();

        matrix4.setCollumMajorQuick(matrix);
        aabb.getCenter(temp);
        matrix4.multQuick(temp, temp);
        return isSphereVisible(temp, radius * Vector3.length(matrix4.toScaleX(), matrix4.toScaleY(), matrix4.toScaleZ()));
    }

    public boolean isSphereVisible(Vector3 center, float radius) {
        return isSphereVisible(center.x, center.y, center.z, radius);
    }

    /**
     * Returns true early when the owner's position lies within the sphere (squared distance
     * against radius squared), covering an owner inside a large object; otherwise defers to the
     * tester's sphere test.
     */
    public boolean isSphereVisible(float x, float y, float z, float radius) {
        if (gameObject.transform.globalSqrtDistance(x, y, z) <= radius * radius) {
            return true;
        }

        return frustumVisibilityTester.isSphereInFrustum(x, y, z, radius);
    }

    /**
     * Same as the coordinate overload, but the center is the transform's global position.
     */
    public boolean isSphereVisible(Transform transform, float radius) {
        if (gameObject.transform.globalSqrtDistance(transform) <= radius * radius) {
            return true;
        }

        return frustumVisibilityTester.isSphereInFrustum(transform.getGlobalPositionX(), transform.getGlobalPositionY(), transform.getGlobalPositionZ(), radius);
    }

    public boolean isCubeVisible(Vector3 center, float radius) {
        return isCubeVisible(center.x, center.y, center.z, radius);
    }

    /**
     * Same early inside check as the sphere test, then the tester's cube test at the given center
     * and radius.
     */
    public boolean isCubeVisible(float x, float y, float z, float radius) {
        if (gameObject.transform.globalSqrtDistance(x, y, z) <= radius * radius) {
            return true;
        }

        return frustumVisibilityTester.isCubeInFrustum(x, y, z, radius);
    }

    public boolean isPointVisible(Vector3 point) {
        return isPointVisible(point.x, point.y, point.z);
    }

    /**
     * Only the frustum is checked here; the minDistance zone is applied separately in
     * parallelUpdate.
     */
    public boolean isPointVisible(float x, float y, float z) {
        return frustumVisibilityTester.isPointInFrustum(x, y, z);
    }

    /**
     * Sun lights always count as visible; any other light is tested as a sphere of half its
     * diameter around its position.
     */
    public boolean isLightVisible(Light light) {
        if (light.type == Light.Type.Sun) return true;
        return isSphereVisible(light.gameObject.transform, light.getDiameter() / 2f);
    }

    /**
     * Transforms the mesh's bounding-box center to world space as isVisible does, and returns the
     * owner's globalSqrtDistance to it.
     */
    public float calculateDistance(Vertex vertex, float[] matrix) {
        AABB aabb = vertex.getBoundingBox();
        aabb.getRadius();

        Matrix4 matrix4 = isVisibleMatrix4.get();
        Vector3 temp = isVisibleVec3.get();

        matrix4.setCollumMajorQuick(matrix);
        aabb.getCenter(temp);
        matrix4.multQuick(temp, temp);

        return gameObject.transform.globalSqrtDistance(temp);
    }

    //Frustum
    private final float[] viewMatrix = new float[16];
    /**
     * Scratch vectors reused by calculateViewMatrix on each update to avoid allocation.
     */
    private final Vector3 tempCameraForward = new Vector3();
    private final Vector3 tempCameraGP = new Vector3();
    private final Vector3 tempCameraUP = new Vector3();
    /**
     * Seeded with a far-off value so the first comparison differs from an ordinary position and
     * the view matrix gets built.
     */
    private final Vector3 lastCalculatedGP = new Vector3(-999999f);
    private final Vector3 lastCalculatedForward = new Vector3(-999999f);
    private final float[] frustumMatrix = new float[16];
    /**
     * Inputs of the last perspective matrix; the initial -1 values never match, so the first
     * calculateFrustum always builds it.
     */
    private float calculatedMinimalDistance = -1f;
    private float calculatedMaxRD = -1f;
    private float calculatedFov = -1f;
    private float calculatedRatio = -1f;
    private float calculatedDiameter = -1f;

    /**
     * Returns false and leaves viewMatrix untouched when the position and forward vector equal the
     * stored ones; a true result triggers a tester rebuild.
     */
    private boolean calculateViewMatrix() {
        Vector3 gp = gameObject.transform.getGlobalPosition(tempCameraGP);
        gameObject.transform.forward(tempCameraForward);
        if (lastCalculatedGP.equally(gp) && lastCalculatedForward.equally(tempCameraForward)) {
            return false;
        }

        // The look target is the position advanced by the forward vector, added in place on the
        // scratch vector.
        Vector3 target = tempCameraForward;
        target.addLocal(gp);

        Vector3 up = gameObject.transform.up(tempCameraUP);
        // Android's setLookAtM places the eye at the owner, aims it at target and orients it by
        // the owner's up vector.
        Matrix.setLookAtM(viewMatrix, 0, gp.x, gp.y, gp.z, target.x, target.y, target.z, up.x, up.y, up.z);
        lastCalculatedGP.set(gp);
        lastCalculatedForward.set(tempCameraForward);
        return true;
    }

    /**
     * Rebuilds the projection only when the far distance or fov changed; the near plane 0.1 and
     * aspect 1 are fixed, so the frustum's cross-section is square.
     */
    private boolean calculateFrustum() {
        float maxDistance = this.maxDistance;
        float fovCal = getFov();
        if (calculatedMinimalDistance == 0.1f &&
                calculatedMaxRD == maxDistance &&
                calculatedFov == fovCal &&
                calculatedRatio == 1f) {
            return false;
        }

        calculatedMinimalDistance = 0.1f;
        calculatedMaxRD = maxDistance;
        calculatedFov = fovCal;
        calculatedRatio = 1f;
        // Any exception is printed and reported as no change; the cached inputs are already
        // updated, so the same values are not retried.
        try {
            Matrix.perspectiveM(frustumMatrix, 0, fovCal, 1f, 0.1f, maxDistance);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns the live array, not a copy; it is overwritten whenever the view changes.
     */
    public float[] getViewMatrix() {
        return viewMatrix;
    }

    public float[] getFrustumMatrix() {
        return frustumMatrix;
    }
    //Frustum --

    private final InspectorEditor compEditor = new InspectorEditor();

    /**
     * Wraps the editable entries in an inspector section with the caller's title and the panel
     * color on its top bar.
     */
    public InsEntry getInspectorComponent(String title, Context context, Listener listener) {
        final InsEntry component = new InsEntry(new InsComponent(title, true, compEditor));
        component.insComponent.topbarColor = R.color.interface_panel;
        component.insComponent.entries.addAll(getInspectorEntries(context, listener));
        return component;
    }

    /**
     * Each setter entry posts the change to the engine thread through Engine.runOnEngine and
     * reports a failure as a toast posted to the UI thread.
     */
    public List<InsEntry> getInspectorEntries(final Context context, final Listener listener) {
        List<InsEntry> entries = new LinkedList<>();

        entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(final Variable variable) {
                // Null variables are ignored and leave the value unchanged.
                if (variable != null) {
                    Engine.runOnEngine(new JAVARuntime.Runnable() {
                        @Override
                        public void run() {
                            try {
                                setFov(variable.float_value);
                            } catch (final Exception e) {
                                Main.runOnUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    });
                }
            }

            @Override
            public Variable get() {
                // The current value is handed to the inspector as a string.
                return new Variable("", fov + "");
            }
        }, "Fov", InsEntry.Type.SLFloat));

        entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(final Variable variable) {
                if (variable != null) {
                    Engine.runOnEngine(new JAVARuntime.Runnable() {
                        @Override
                        public void run() {
                            try {
                                setMaxDistance(variable.float_value);
                            } catch (final Exception e) {
                                Main.runOnUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    });
                }
            }

            @Override
            public Variable get() {
                return new Variable("", maxDistance + "");
            }
        }, "Distance", InsEntry.Type.SLFloat));

        entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(final Variable variable) {
                if (variable != null) {
                    Engine.runOnEngine(new JAVARuntime.Runnable() {
                        @Override
                        public void run() {
                            try {
                                setMinDistance(variable.float_value);
                            } catch (final Exception e) {
                                Main.runOnUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    });
                }
            }

            @Override
            public Variable get() {
                return new Variable("", minDistance + "");
            }
        }, "Min Distance", InsEntry.Type.SLFloat));


        // The tag picker forwards its refresh to the caller's listener so the panel can redraw,
        // e.g. to show or hide the hint below.
        entries.add(targetsTag.getInspector("Targets tag", context, new TagReference.Listener() {
            @Override
            public void refresh() {
                listener.refresh();
            }
        }));

        // The hint is only added when no tag resolves at build time, so it changes only when the
        // entries are rebuilt.
        if (targetsTag.getTag() == null) {
            entries.add(new InsEntry("Please configure the target's tag", 12, R.color.colorAccent));
        }

        return entries;
    }

    /**
     * Releases the drawn frustum model if one exists.
     */
    public void destroy() {
        if (frustumModel != null) {
            frustumModel.destroy();
        }
    }

    @Override
    public TagEnemyFieldOfView clone() {
        TagEnemyFieldOfView clone = new TagEnemyFieldOfView();
        clone.fov = fov;
        clone.maxDistance = maxDistance;
        clone.minDistance = minDistance;
        clone.targetsTag = targetsTag.clone();
        return clone;
    }

    public void setRuntime(JAVARuntime.TagEnemyFieldOfView run) {
        this.run = run;
    }

    /**
     * Creates the wrapper once and caches it, so repeated calls return the same object.
     */
    public JAVARuntime.TagEnemyFieldOfView toJAVARuntime() {
        if (run == null) {
            run = new JAVARuntime.TagEnemyFieldOfView(this);
        }
        return run;
    }

    public interface Listener {
        void refresh();
    }


    /**
     * Callbacks are made from within parallelUpdate, on whichever thread runs it.
     */
    public interface Observer {
        void onObjectEnterView(GameObject object);

        void onObjectExitView(GameObject object);
    }

    @JRTExternalMethod
    public Tag getTargetTag() {
        return targetsTag.getTag();
    }

    @JRTExternalMethod
    public void setTargetsTag(Tag tag) {
        this.targetsTag.setTag(tag);
    }

    @JRTExternalMethod
    public void setTargetsTag(String name) {
        this.targetsTag.setTagName(name);
    }

    public void setTargetsTag(OHString string) {
        this.targetsTag.setTagName(string);
    }

    public void setTargetsTagGUID(String GUID) {
        this.targetsTag.setTagGUID(GUID);
    }

    public void setTargetsTagGUID(OHString GUID) {
        this.targetsTag.setTagGUID(GUID);
    }

    @JRTExternalMethod
    public float getFov() {
        return fov;
    }

    @JRTExternalMethod
    public void setFov(float fov) {
        // The new angle is picked up by calculateFrustum on the next update.
        this.fov = Mathf.clamp(0f, fov, 180f);
    }

    @JRTExternalMethod
    public float getMaxDistance() {
        return maxDistance;
    }

    @JRTExternalMethod
    public void setMaxDistance(float maxDistance) {
        // Stored without clamping; the new far plane takes effect in calculateFrustum and the
        // drawn model on the next update.
        this.maxDistance = maxDistance;
    }

    @JRTExternalMethod
    public float getMinDistance() {
        return minDistance;
    }

    @JRTExternalMethod
    public void setMinDistance(float minDistance) {
        // Takes effect on the next parallelUpdate, where it is squared for the proximity check.
        this.minDistance = minDistance;
    }
}
