/*
 * Runs a scene camera component that takes part in the graphics engine's rendering while its
 * object is enabled. Its first update rebuilds its post filters from serialized strings and
 * registers it with Engine.graphicsEngine. Disabling or detaching it unregisters it and frees its
 * frame buffers. parallelUpdate and preRender rebuild the view and projection matrices only when
 * the transform or the projection inputs changed, and refresh the frustum planes that the
 * visibility tests and the screen-to-world ray methods depend on. The filter list goes back to
 * strings before serialize and clone, and the inspector entries read and write the exposed fields
 * directly.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera;

import JAVARuntime.GizmoElement;

import android.content.Context;
import android.opengl.Matrix;

import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.InsEntryCallBack;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.Color.ColorINT;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Filters.AdvancedVignette;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Filters.Bloom;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Filters.Brightness;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Filters.CBS;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Filters.ChromaticAberration;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Filters.Contrast;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Filters.Custom;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Filters.Flora;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Filters.Forest;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Filters.GaussianBlur;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Filters.Happy;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Filters.JavaFilter;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Filters.NightForest;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Filters.Pikmin;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Filters.RadialFlare;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Filters.Rose;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Filters.Saturation;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Filters.Suspicious;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Filters.Vignette;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Filters.VignetteAverse;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Filters.Violeta;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.FrustumPlanes.FrustumModel;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.FrustumPlanes.FrustumVisibilityTester;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Light.Light;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.ParticleSystem.ParticleEmitter;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.STerrain.STerrain;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.SkinnedModelRenderer.SkinnedModelRenderer;
import com.valrerix.enginestable.Engines.Engine.Engine;
import com.valrerix.enginestable.Engines.Engine.Material.Material;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Dictionary.ComponentDictionary;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Dictionary.DefaultComponentInterface;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Dictionary.ExtraMenuComponent;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.Vector.AABB;
import com.valrerix.enginestable.Engines.Engine.Vector.Matrix4;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Engine.Laser.RayDirection;
import com.valrerix.enginestable.Engines.Engine.Vertex.Vertex;
import com.valrerix.enginestable.Engines.Engine.Wireframe.Wireframe;
import com.valrerix.enginestable.Engines.Graphics.FBOS.FrameBuffer;
import com.valrerix.enginestable.Engines.Graphics.GraphicsEngine;
import com.valrerix.enginestable.Engines.Graphics.PostRenderers.Default.DefaultPostRenderer;
import com.valrerix.enginestable.Engines.Graphics.VOS.FSQ;
import com.valrerix.enginestable.Engines.SupremeUI.Element.SUIElement;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;
import com.valrerix.enginestable.Engines.Utils.Variable;
import com.valrerix.enginestable.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The camera component. While enabled it is registered with the graphics engine, which renders the
 * world through it into its own buffers (G/S buffers for the advanced renderer, liteFBO for the
 * lite one) and draws the result into its screen rect, passing it through the post filters.
 * View and projection matrices and the frustum planes are rebuilt when the transform or the
 * projection inputs change.
 */
public class Camera extends Component {

    /**
     * Name used to register the component, as its menu entry and as its inspector title.
     */
    public static final String SERIALIZED_NAME = "Camera";
    public static final Class SERIALIZED_CLASS_TYPE = Camera.class;

    static {
        // Runs once when the class loads, so the dictionary can offer and rebuild cameras by this
        // name; a null extra menu means the menu gets no extra entries.
        ComponentDictionary.add(new DefaultComponentInterface() {
            @Override
            public Class getClassType() {
                return SERIALIZED_CLASS_TYPE;
            }

            @Override
            public List<ExtraMenuComponent> getExtraMenu() {
                return null;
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
     * The inspector dropdown picks a value by its ordinal, and buildProjection switches on it
     * between the perspective (fov) and orthographic (ortho_diameter) paths.
     */
    public enum Projection {Perspective, Orthographic}

    /**
     * Picked by ordinal in the inspector; only SolidColor adds a colour entry below the dropdown.
     */
    public enum BackgroundType {Skybox, SolidColor, Alpha}

    /**
     * Names offered by the inspector's filter list, in the order shown.
     */
    public static final String[] FILTER_NAMES = {"Bloom", "AdvancedVignette", "Brightness", "CBS", "ChromaticAberration",
            "Contrast", "Custom", "Flora", "Forest", "GaussianBlur", "Happy", "NightForest", "Pikmin", "RadialFlare",
            "Rose", "Saturation", "Suspicious", "Vignette", "VignetteAverse", "Violeta"};

    /**
     * Far plane returned by getFarPlane; the inspector keeps it at least 0.001 beyond the near
     * plane.
     */
    @Expose
    public float renderDistance = 500;
    /**
     * Vertical angle in degrees passed to Matrix.perspectiveM; the inspector clamps it to 1..179.
     */
    @Expose
    public float fov = 70;
    /**
     * Near plane returned by getNearPlane; the inspector keeps it at or above 0.001.
     */
    @Expose
    public float minimalDistance = 0.1f;
    /**
     * The long constructor turns zero or negative values into 100, and the inspector clamps
     * entries to 1..100.
     */
    @Expose
    public int renderPercentage = 100;
    @Expose
    public int layer = 1;
    @Expose
    public Projection projection = Projection.Perspective;
    /**
     * Full height of the orthographic volume, centred on the view axis; the width is this times
     * the image ratio, so 10 at ratio 1.6 spans x -8..8 and y -5..5.
     */
    @Expose
    public float ortho_diameter = 10;
    @Expose
    public boolean showGizmo = true;
    /**
     * Viewport size and offset as fractions of the panel the object is shown in; the getScaled
     * getters clamp them to 0..1, so stored values may lie outside that range.
     */
    @Expose
    public float rect_width = 1, rect_height = 1, rect_desloc_x = 0, rect_desloc_y = 0;
    @Expose
    public boolean showInScreen = true;
    @Expose
    public BackgroundType backgroundType = BackgroundType.Skybox;
    /**
     * Background used when backgroundType is SolidColor; clone gives the copy its own instance
     * through ColorINT.clone.
     */
    @Expose
    public ColorINT solidColor = new ColorINT(255, 49, 77, 121);
    @Expose
    public float exposure = 1, gamma = 1;
    /**
     * Returned by enableSSAO, enableSSR, enableTonemap and renderFog.
     */
    @Expose
    public boolean ssao = true, ssr = true, tonemap = true, fog = true;
    /**
     * Multipliers of the world's SSAO/SSR values; area and blur are percentages.
     */
    @Expose
    public float ssaoStrength = 1, ssaoBase = 1, ssaoArea = 100, ssaoFalloff = 1, ssaoRadius = 1, ssaoBlur = 100, ssrBlur = 100;
    /**
     * Scale factors handed out by their getters.
     */
    @Expose
    public float lightningResolution = 1, ssaoResolution = 1, ssrResolution = 1, skyboxResolution = 1;
    /**
     * The filters as Filter.deserialize reads them; refreshed on serialize.
     */
    @Expose
    public List<String> serializedFilters = new ArrayList<>();

    /**
     * Filter objects for this camera; they are not serialized, and addFilter sets each filter's
     * camera to this one.
     */
    public transient List<Filter> filters = new ArrayList<>();
    /**
     * Lets restoreFilters run once per instance, so filters are not rebuilt on every update.
     */
    private transient boolean filtersRestored = false;

    /**
     * Set false whenever the camera is disabled or detached, and set true again when it
     * re-registers.
     */
    public transient boolean allowRender = true;

    /**
     * Per-camera GPU buffers; null means none exists yet, and clearBuffers sets all four back to
     * null after deleting them.
     */
    public transient FrameBuffer gBuffer, sBuffer, liteFBO, filtersFBO;
    public transient FSQ fsq;
    public transient DefaultPostRenderer postRenderer = new DefaultPostRenderer();

    /**
     * Runtime wrapper, built on the first toJAVARuntime call unless setRuntime supplied one.
     */
    private transient JAVARuntime.Component run;
    /**
     * True while the camera is registered with the graphics engine; it keeps addCamera and
     * removeCamera paired, so neither runs twice in a row.
     */
    private transient boolean onGraphics;
    /**
     * Frustum gizmo, made only once the camera is drawn selected in the editor and destroyed on
     * detach.
     */
    private transient FrustumModel frustumModel;

    private final transient FrustumVisibilityTester frustumVisibilityTester = new FrustumVisibilityTester();
    /**
     * Column-major 4x4 matrices in the layout android.opengl.Matrix reads and writes; getters hand
     * out these arrays themselves, not copies.
     */
    private final transient float[] viewMatrix = new float[16], inverseViewMatrix = new float[16];
    private final transient float[] frustumMatrix = new float[16], inverseFrustumMatrix = new float[16];
    /**
     * Projection times view and its inverse; screenPointToWorldRay reads the inverse to unproject
     * touch points.
     */
    private final transient float[] viewProjection = new float[16], inverseViewProjection = new float[16];
    /**
     * Filled by calculateViewMatrix and returned by reference from the render position and
     * direction getters.
     */
    private final transient Vector3 renderPosition = new Vector3(), renderDirection = new Vector3();
    private final transient Vector3 tmpUp = new Vector3(), tmpTarget = new Vector3();
    /**
     * Seeded at -999999 on every axis, so the first calculateViewMatrix finds a change unless the
     * transform sits exactly there.
     */
    private final transient Vector3 lastPosition = new Vector3(-999999f), lastForward = new Vector3(-999999f), lastUp = new Vector3(-999999f);
    /**
     * The -1 values and the null calcProjection make the first calculateProjection build the
     * projection whenever projection is set.
     */
    private transient float calcFov = -1, calcNear = -1, calcFar = -1, calcRatio = -1, calcOrtho = -1;
    private transient Projection calcProjection;

    /**
     * Scratch arrays for the ray methods; both of those methods touch them only while holding the
     * rayVP lock.
     */
    private final transient float[] rayNear = new float[4], rayFar = new float[4], rayIn = new float[4];
    private final transient float[] rayVP = new float[16], rayIVP = new float[16], rayProjection = new float[16];

    /**
     * Each thread gets its own scratch matrix and vector, so isVisible and calculateDistance can
     * run on several threads without sharing temporaries.
     */
    private static final ThreadLocal<Matrix4> isVisibleMatrix4 = new ThreadLocal<Matrix4>() {
        @Override
        protected Matrix4 initialValue() {
            return new Matrix4();
        }
    };
    private static final ThreadLocal<Vector3> isVisibleVec3 = new ThreadLocal<Vector3>() {
        @Override
        protected Vector3 initialValue() {
            return new Vector3();
        }
    };

    /**
     * Identity matrices make the getters return usable values before the first calculateMatrices
     * call.
     */
    public Camera() {
        super(SERIALIZED_NAME);
        Matrix.setIdentityM(viewMatrix, 0);
        Matrix.setIdentityM(inverseViewMatrix, 0);
        Matrix.setIdentityM(frustumMatrix, 0);
        Matrix.setIdentityM(inverseFrustumMatrix, 0);
    }

    public Camera(float renderDistance, float fov, float minimalDistance, boolean showGizmo, int layer) {
        this();
        this.renderDistance = renderDistance;
        this.fov = fov;
        this.minimalDistance = minimalDistance;
        this.showGizmo = showGizmo;
        this.layer = layer;
    }

    public Camera(float renderDistance, float fov, float minimalDistance, int renderPercentage, int layer, Projection projection, float ortho_diameter, boolean showGizmo, float rect_width, float rect_height, float rect_desloc_x, float rect_desloc_y, boolean showInScreen) {
        this(renderDistance, fov, minimalDistance, showGizmo, layer);
        // A zero or negative percentage becomes 100 here, and positive values pass through
        // unchanged.
        this.renderPercentage = renderPercentage <= 0 ? 100 : renderPercentage;
        this.projection = projection;
        this.ortho_diameter = ortho_diameter;
        this.rect_width = rect_width;
        this.rect_height = rect_height;
        this.rect_desloc_x = rect_desloc_x;
        this.rect_desloc_y = rect_desloc_y;
        this.showInScreen = showInScreen;
    }

    //LIFECYCLE

    @Override
    public void start(GameObject gameObject, boolean isEditor) {
        // Registering at start lets the camera join the renderer before its first regular update.
        super.start(gameObject, isEditor);
        everyUpdate();
    }

    @Override
    public void update(GameObject gameObject, boolean isEditor) {
        super.update(gameObject, isEditor);
        everyUpdate();
        // Only a selected camera in the editor, with showGizmo on, draws its frustum outline.
        if (isEditor && showGizmo && gameObject.isEditorSelected()) {
            // The selected camera shows its frustum in the editor views.
            if (frustumModel == null) frustumModel = new FrustumModel();
            // Rebuilt every frame from this camera, so edits to fov, planes or rect show up at
            // once.
            frustumModel.construct(this);
            frustumModel.render(gameObject);
        }
    }

    private void everyUpdate() {
        // Filters are rebuilt before the camera registers, so the first frame it is rendered
        // already has them.
        restoreFilters();
        // While Engine.graphicsEngine is null this does nothing, and the next update tries again.
        if (!onGraphics && Engine.graphicsEngine != null) {
            Engine.graphicsEngine.addCamera(this);
            onGraphics = true;
            // Back from disabled; while enabled, allowRender is left to whoever shows the
            // camera (the game panel switches it with its visibility).
            allowRender = true;
        }
    }

    @Override
    public void parallelUpdate(GameObject gameObject, boolean isEditor) {
        super.parallelUpdate(gameObject, isEditor);
        // Keeps the matrices and frustum current on the parallel pass; the calculation returns
        // early when nothing changed.
        calculateMatrices();
    }

    @Override
    public void disabledUpdate(GameObject gameObject, boolean isEditor) {
        super.disabledUpdate(gameObject, isEditor);
        // Runs on each disabled frame; unregister only calls removeCamera while onGraphics is
        // true, and clearing buffers that are already null does nothing.
        allowRender = false;
        unregister();
    }

    @Override
    public void onDetach() {
        allowRender = false;
        unregister();
        if (frustumModel != null) {
            frustumModel.destroy();
            frustumModel = null;
        }
        // Each filter is destroyed in its own try, so one that throws does not stop the rest or
        // the detach.
        for (int i = 0; i < filters.size(); i++) {
            try {
                filters.get(i).onDestroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onDetach();
    }

    private void unregister() {
        if (onGraphics && Engine.graphicsEngine != null) {
            Engine.graphicsEngine.removeCamera(this);
            onGraphics = false;
        }
        // Buffers are freed even when the camera was not registered.
        clearBuffers();
    }

    /**
     * Frees the per-camera buffers; the renderers make them again on the next frame.
     */
    public void clearBuffers() {
        // Deleting and then nulling makes the renderers build fresh buffers when the camera is
        // rendered again.
        if (gBuffer != null) gBuffer.delete();
        if (sBuffer != null) sBuffer.delete();
        if (liteFBO != null) liteFBO.delete();
        if (filtersFBO != null) filtersFBO.delete();
        gBuffer = null;
        sBuffer = null;
        liteFBO = null;
        filtersFBO = null;
    }

    /**
     * Called by the scene renderer right before this camera renders.
     */
    public void preRender() {
        // Makes sure the matrices match the transform and viewport at the moment of rendering.
        calculateMatrices();
    }

    //MATRICES

    /**
     * Rebuilds the view matrix when the transform moved and the projection when fov, planes,
     * ratio, ortho size or projection type changed; the frustum planes follow either change.
     */
    public boolean calculateMatrices() {
        // Without an object there is no transform, so the matrices keep their last values and
        // false is returned.
        if (gameObject == null) return false;
        // Both checks run before they are combined, so each cache is updated; combining them with
        // a short-circuit || in one expression would skip the projection check whenever the view
        // changed.
        boolean viewChanged = calculateViewMatrix();
        boolean projectionChanged = calculateProjection();
        if (viewChanged || projectionChanged) {
            // Frustum planes come from projection and view together, so a change to either must
            // rebuild them.
            frustumVisibilityTester.calculateFrustum(frustumMatrix, viewMatrix);
            Matrix.multiplyMM(viewProjection, 0, frustumMatrix, 0, viewMatrix, 0);
            // The inverse is kept for screenPointToWorldRay, which unprojects from clip space
            // straight to world space.
            Matrix.invertM(inverseViewProjection, 0, viewProjection, 0);
            return true;
        }
        return false;
    }

    private boolean calculateViewMatrix() {
        Vector3 position = gameObject.transform.getGlobalPosition(renderPosition);
        Vector3 forward = gameObject.transform.forward(renderDirection);
        Vector3 up = gameObject.transform.up(tmpUp);
        // The view matrix is rebuilt only when position, forward or up differ from the values used
        // for the last build.
        if (lastPosition.equally(position) && lastForward.equally(forward) && lastUp.equally(up)) {
            return false;
        }
        lastPosition.set(position);
        lastForward.set(forward);
        lastUp.set(up);

        // setLookAtM takes a point to look at, not a direction, so the target is the position
        // moved one unit along forward.
        tmpTarget.set(position);
        tmpTarget.addLocal(forward);
        Matrix.setLookAtM(viewMatrix, 0, position.x, position.y, position.z, tmpTarget.x, tmpTarget.y, tmpTarget.z, up.x, up.y, up.z);
        Matrix.invertM(inverseViewMatrix, 0, viewMatrix, 0);
        return true;
    }

    private boolean calculateProjection() {
        // The ratio comes from the image size, so resizing the screen or the camera rect also
        // triggers a rebuild.
        float ratio = getImageRatio();
        float near = getNearPlane();
        float far = getFarPlane();
        // Exact float comparisons, so any change to an input rebuilds the projection.
        if (calcProjection == projection && calcFov == fov && calcNear == near && calcFar == far && calcRatio == ratio && calcOrtho == ortho_diameter) {
            return false;
        }
        calcProjection = projection;
        calcFov = fov;
        calcNear = near;
        calcFar = far;
        calcRatio = ratio;
        calcOrtho = ortho_diameter;
        buildProjection(frustumMatrix);
        Matrix.invertM(inverseFrustumMatrix, 0, frustumMatrix, 0);
        return true;
    }

    private void buildProjection(float[] out) {
        float ratio = getImageRatio();
        if (projection == Projection.Orthographic) {
            // With ortho_diameter 10 and ratio 2, the volume spans x -10..10 and y -5..5 between
            // the near and far planes.
            float half = ortho_diameter / 2f;
            Matrix.orthoM(out, 0, -half * ratio, half * ratio, -half, half, getNearPlane(), getFarPlane());
        } else {
            Matrix.perspectiveM(out, 0, fov, ratio, getNearPlane(), getFarPlane());
        }
    }

    public float[] getViewMatrix() {
        return viewMatrix;
    }

    public float[] getInverseViewMatrix() {
        return inverseViewMatrix;
    }

    public float[] getFrustumMatrix() {
        return frustumMatrix;
    }

    public float[] getInverseFrustumMatrix() {
        return inverseFrustumMatrix;
    }

    /**
     * World position the last matrices were built from.
     */
    public Vector3 getRenderCameraPosition() {
        // Returns the instance calculateViewMatrix fills, so it changes when the camera moves and
        // must be copied if it has to be kept.
        return renderPosition;
    }

    public Vector3 getRenderCameraDirection() {
        return renderDirection;
    }

    /**
     * Direction, normalized, of the ray through the screen pixel (x, y) (origin bottom-left),
     * in the space the given view matrix maps from.
     */
    public Vector3 screenCoordToWorldNormal(float x, float y, Vector3 out, float[] view) {
        // Maps pixels to normalized device coordinates over the whole screen: with width 1080, x
        // 540 gives 0 and x 0 gives -1; y is not flipped, so 0 is the bottom edge.
        if (out == null) out = new Vector3();
        float w = Math.max(1, JAVARuntime.Screen.getWidth());
        float h = Math.max(1, JAVARuntime.Screen.getHeight());
        float ndcX = (x / w) * 2f - 1f;
        float ndcY = (y / h) * 2f - 1f;

        // Locking on rayVP serializes the use of the shared scratch arrays between the two ray
        // methods.
        synchronized (rayVP) {
            // A fresh projection is built from the current fields instead of reading
            // frustumMatrix, so the result does not depend on calculateMatrices having run.
            buildProjection(rayProjection);
            Matrix.multiplyMM(rayVP, 0, rayProjection, 0, view, 0);
            // A singular view-projection cannot be inverted, and the ray then falls back to (0, 0,
            // 1).
            if (!Matrix.invertM(rayIVP, 0, rayVP, 0)) {
                out.set(0, 0, 1);
                return out;
            }
            // Points at NDC depth -1 and 1 land on the near and far planes, and far minus near is
            // the ray direction.
            unproject(ndcX, ndcY, -1f, rayNear);
            unproject(ndcX, ndcY, 1f, rayFar);
            out.set(rayFar[0] - rayNear[0], rayFar[1] - rayNear[1], rayFar[2] - rayNear[2]);
        }
        // The caller's vector is normalized after the lock is released, since only the scratch
        // arrays need the lock.
        out.normalizeLocal();
        return out;
    }

    public Vector3 screenCoordToWorldNormal(float x, float y, Vector3 out) {
        // Uses this camera's own view matrix, so the direction is in world space.
        return screenCoordToWorldNormal(x, y, out, viewMatrix);
    }

    public Vector3 screenCoordToWorldNormal(float x, float y) {
        return screenCoordToWorldNormal(x, y, new Vector3(), viewMatrix);
    }

    /**
     * The ray through a touch point given in pixels from the top-left corner of this camera's
     * image: origin on the near plane, dir the normalized direction into the scene.
     */
    public RayDirection screenPointToWorldRay(Vector2 point) {
        return screenPointToWorldRay(point, new RayDirection(new Vector3(), new Vector3()));
    }

    public RayDirection screenPointToWorldRay(Vector2 point, RayDirection out) {
        if (out.origin == null) out.origin = new Vector3();
        if (out.dir == null) out.dir = new Vector3();
        // Brings inverseViewProjection up to date before it is copied, so the ray matches the
        // current transform.
        calculateMatrices();
        float ndcX = (point.x / Math.max(1, getImageWidth())) * 2f - 1f;
        // Flips y because the point is measured from the top: with an image height of 800, y 0
        // gives 1 (top) and y 800 gives -1.
        float ndcY = 1f - (point.y / Math.max(1, getImageHeight())) * 2f;
        synchronized (rayVP) {
            // unproject always reads rayIVP, so the cached inverse is copied in first.
            System.arraycopy(inverseViewProjection, 0, rayIVP, 0, 16);
            unproject(ndcX, ndcY, -1f, rayNear);
            unproject(ndcX, ndcY, 1f, rayFar);
            // Origin is the point on the near plane, so the ray starts at the visible edge of the
            // volume, not at the eye.
            out.origin.set(rayNear[0], rayNear[1], rayNear[2]);
            out.dir.set(rayFar[0] - rayNear[0], rayFar[1] - rayNear[1], rayFar[2] - rayNear[2]);
        }
        out.dir.normalizeLocal();
        return out;
    }

    /**
     * Multiplies the homogeneous point by rayIVP and divides by w; when w is 0 the divide is
     * skipped and the raw values are left in place.
     */
    private void unproject(float x, float y, float z, float[] result) {
        rayIn[0] = x;
        rayIn[1] = y;
        rayIn[2] = z;
        rayIn[3] = 1f;
        Matrix.multiplyMV(result, 0, rayIVP, 0, rayIn, 0);
        if (result[3] != 0) {
            result[0] /= result[3];
            result[1] /= result[3];
            result[2] /= result[3];
        }
    }

    //VISIBILITY

    /**
     * The bounding sphere of the vertex box, moved by the model matrix and scaled by the length of
     * its scale vector, against the frustum.
     */
    public boolean isVisible(Vertex vertex, float[] matrix) {
        // Null input counts as not visible, while a vertex without a box cannot be culled and
        // counts as visible.
        if (vertex == null || matrix == null) return false;
        final AABB aabb = vertex.getBoundingBox();
        if (aabb == null) return true;
        final Matrix4 modelMatrix = isVisibleMatrix4.get();
        final Vector3 point = isVisibleVec3.get();

        // The box centre is moved into world space by the model matrix, in place in the per-thread
        // vector.
        modelMatrix.setCollumMajorQuick(matrix);
        aabb.getCenter(point);
        modelMatrix.multQuick(point, point);

        // The radius grows by the length of the scale vector, which is never below the largest
        // axis scale: scale (1, 2, 2) gives 3 where the largest axis is 2, so the sphere errs
        // larger.
        return isSphereVisible(point, aabb.getRadius() * Vector3.length(modelMatrix.toScaleX(), modelMatrix.toScaleY(), modelMatrix.toScaleZ()));
    }

    public boolean isSphereVisible(Vector3 position, float radius) {
        return isSphereVisible(position.x, position.y, position.z, radius);
    }

    public boolean isSphereVisible(float x, float y, float z, float radius) {
        return frustumVisibilityTester.isSphereInFrustum(x, y, z, radius);
    }

    public boolean isCubeVisible(float x, float y, float z, float size) {
        return frustumVisibilityTester.isCubeInFrustum(x, y, z, size);
    }

    public boolean isPointVisible(float x, float y, float z) {
        return frustumVisibilityTester.isPointInFrustum(x, y, z);
    }

    /**
     * Suns light everything; point and spot lights when their reach touches the frustum.
     */
    public boolean isLightVisible(Light light) {
        if (light == null) return false;
        // Suns return true before any position check, so they need no game object.
        if (light.type == Light.Type.Sun) return true;
        if (light.gameObject == null) return false;
        Vector3 p = light.getGlobalPosition();
        // Point lights reach half their diameter, so a diameter of 20 tests a sphere of radius 10;
        // other non-sun types use getDistance.
        float reach = light.type == Light.Type.Point ? light.getDiameter() / 2f : light.getDistance();
        return isSphereVisible(p.x, p.y, p.z, reach);
    }

    /**
     * Distance from the render position to the moved centre of the vertex box, for z-sorting.
     */
    public float calculateDistance(Vertex vertex, float[] matrix) {
        // With no bounding box the model origin is used, so the distance is to the matrix's
        // translation.
        final AABB aabb = vertex.getBoundingBox();
        final Matrix4 modelMatrix = isVisibleMatrix4.get();
        final Vector3 point = isVisibleVec3.get();
        modelMatrix.setCollumMajorQuick(matrix);
        if (aabb != null) aabb.getCenter(point);
        else point.set(0, 0, 0);
        modelMatrix.multQuick(point, point);
        // Measured from renderPosition, the position of the last view build, not a fresh read of
        // the transform.
        return renderPosition.distance(point);
    }

    //FILTERS (what this camera draws); subclasses narrow them

    public boolean filterRenderer(ModelRenderer modelRenderer) {
        // Gizmo renderers are skipped; renderers without an object are drawn, and the rest follow
        // their object's visibility.
        if (modelRenderer.renderHasGizmo) return false;
        return modelRenderer.gameObject == null || modelRenderer.gameObject.isVisible();
    }

    public boolean filterRenderer(SkinnedModelRenderer skinnedModelRenderer) {
        // A skinned renderer bound to one camera is drawn only by that camera, whatever its gizmo
        // flag.
        if (skinnedModelRenderer.renderToCamera != null) return skinnedModelRenderer.renderToCamera == this;
        return !skinnedModelRenderer.renderHasGizmo;
    }

    public boolean filterLight(Light light) {
        return true;
    }

    /**
     * Depends on renderGizmos, which is false here, so this camera draws no gizmo elements unless
     * a subclass overrides it.
     */
    public boolean filterGizmo(GizmoElement gizmoElement) {
        return renderGizmos();
    }

    public boolean filter3DText(Component component) {
        return true;
    }

    public boolean filterTerrain(STerrain terrain) {
        return renderTerrains();
    }

    public boolean filterParticle(ParticleEmitter particleEmitter) {
        return true;
    }

    /**
     * False here, so editor SUI elements are not drawn by a plain camera.
     */
    public boolean filterEditorSupremeUI(SUIElement element) {
        return false;
    }

    public boolean filterWireframe(Wireframe wireframe) {
        return true;
    }

    /**
     * Gizmo materials tied to another camera are left out.
     */
    public boolean filterMaterialBake(Material material, Vertex vertex) {
        // A gizmo material bound to a camera is baked only for that camera; every other material
        // passes.
        if (material.isGizmo && material.renderOnlyToCamera != null) {
            return material.renderOnlyToCamera == this;
        }
        return true;
    }

    public boolean renderGizmos() {
        return false;
    }

    public boolean renderFog() {
        return fog;
    }

    public boolean renderTerrains() {
        return true;
    }

    public boolean renderParticles() {
        return true;
    }

    public boolean enableSSAO() {
        return ssao;
    }

    public boolean enableSSR() {
        return ssr;
    }

    public boolean enableTonemap() {
        return tonemap;
    }

    //PROPERTIES

    public float getNearPlane() {
        return minimalDistance;
    }

    public float getFarPlane() {
        return renderDistance;
    }

    public float getMinimalDistance() {
        return minimalDistance;
    }

    public void setMinimalDistance(float minimalDistance) {
        this.minimalDistance = minimalDistance;
    }

    // The camera's viewport inside its panel, as fractions (0 to 1) of the panel's size
    public void setRectPosX(float x) {
        rect_desloc_x = x;
    }

    public void setRectWidth(float width) {
        rect_width = width;
    }

    public void setRectHeight(float height) {
        rect_height = height;
    }

    public float getRenderDistance() {
        return renderDistance;
    }

    public Projection getProjection() {
        return projection;
    }

    public void setProjection(Projection projection) {
        this.projection = projection;
    }

    public BackgroundType getBackgroundType() {
        return backgroundType;
    }

    public void setBackgroundType(BackgroundType backgroundType) {
        this.backgroundType = backgroundType;
    }

    public int getLayer() {
        return layer;
    }

    public float getExposure() {
        return exposure;
    }

    public float getGamma() {
        return gamma;
    }

    public float getLightningResolution() {
        return lightningResolution;
    }

    public float getSsaoResolution() {
        return ssaoResolution;
    }

    public float getSsrResolution() {
        return ssrResolution;
    }

    public float getSkyboxResolution() {
        return skyboxResolution;
    }

    /**
     * The camera rect inside the rect its object is shown in (the game panel's panelLink, the
     * whole screen by default), as fractions of the screen with the origin top-left.
     */
    public float getScaledRectWidth() {
        // Panel size times the clamped fraction: rect_width 0.5 in a panel 0.8 of the screen wide
        // gives 0.4; with no object the panel counts as the whole screen.
        return Mathf.clamp(0, rect_width, 1) * (gameObject != null ? gameObject.panelLink.getW() : 1);
    }

    public float getScaledRectHeight() {
        return Mathf.clamp(0, rect_height, 1) * (gameObject != null ? gameObject.panelLink.getH() : 1);
    }

    public float getScaledRectPosX() {
        if (gameObject == null) return Mathf.clamp(0, rect_desloc_x, 1);
        // Panel start plus the clamped offset times the panel size: panel x 0.1, offset 0.5 and
        // width 0.8 give 0.5.
        return gameObject.panelLink.getX() + Mathf.clamp(0, rect_desloc_x, 1) * gameObject.panelLink.getW();
    }

    public float getScaledRectPosY() {
        if (gameObject == null) return Mathf.clamp(0, rect_desloc_y, 1);
        return gameObject.panelLink.getY() + Mathf.clamp(0, rect_desloc_y, 1) * gameObject.panelLink.getH();
    }

    public int getImageWidth() {
        // Pixels come from the engine's surface size times the scaled fraction, so 1920 at 0.4
        // gives 768; the floor of 1 keeps getImageRatio from dividing by zero.
        return Math.max(1, (int) (GraphicsEngine.width * getScaledRectWidth()));
    }

    public int getImageHeight() {
        return Math.max(1, (int) (GraphicsEngine.height * getScaledRectHeight()));
    }

    public float getImageRatio() {
        // Width over height of the camera's own image, used by both projection paths and so by the
        // projection cache.
        return (float) getImageWidth() / (float) getImageHeight();
    }

    //FILTER LIST

    public void addFilter(Filter filter) {
        // A null filter, for example an unknown name from createFilter, is ignored.
        if (filter == null) return;
        filter.camera = this;
        filters.add(filter);
    }

    public void removeFilter(Filter filter) {
        // onDestroy runs only for a filter that was actually in the list.
        if (filters.remove(filter)) {
            filter.onDestroy();
        }
    }

    /**
     * Creates a built-in filter by its serialized name, or null.
     */
    public static Filter createFilter(String name) {
        // Each case matches one entry of FILTER_NAMES; any other name gives null.
        switch (name) {
            case "Bloom": return new Bloom();
            case "AdvancedVignette": return new AdvancedVignette();
            case "Brightness": return new Brightness();
            case "CBS": return new CBS();
            case "ChromaticAberration": return new ChromaticAberration();
            case "Contrast": return new Contrast();
            case "Custom": return new Custom();
            case "Flora": return new Flora();
            case "Forest": return new Forest();
            case "GaussianBlur": return new GaussianBlur();
            case "Happy": return new Happy();
            case "NightForest": return new NightForest();
            case "Pikmin": return new Pikmin();
            case "RadialFlare": return new RadialFlare();
            case "Rose": return new Rose();
            case "Saturation": return new Saturation();
            case "Suspicious": return new Suspicious();
            case "Vignette": return new Vignette();
            case "VignetteAverse": return new VignetteAverse();
            case "Violeta": return new Violeta();
            default: return null;
        }
    }

    /**
     * Rebuilds the filter objects from serializedFilters once, after the camera was read.
     */
    private void restoreFilters() {
        // The flag is set before the early returns, so the method does its work at most once, even
        // when there is nothing to restore.
        if (filtersRestored) return;
        filtersRestored = true;
        // Filters that are already present, for example added in code before the first update,
        // stop the rebuild, so they are not doubled.
        if (serializedFilters == null || serializedFilters.isEmpty() || !filters.isEmpty()) return;
        for (String data : serializedFilters) {
            Filter f = Filter.deserialize(data);
            if (f != null) addFilter(f);
        }
    }

    private void storeFilters() {
        // Restores first, because before the first update the filter list is still empty and the
        // saved strings would be overwritten with nothing.
        restoreFilters();
        List<String> list = new ArrayList<>();
        for (Filter f : filters) {
            // preSerialize runs before each filter is turned into JSON.
            f.preSerialize();
            list.add(Core.classExporter.getBuilder().toJson(f));
        }
        // A new list replaces the old one instead of being edited in place.
        serializedFilters = list;
    }

    @Override
    public JsonElement serialize(Context context) {
        // Filters are written back first, so the exposed serializedFilters matches the live filter
        // list.
        storeFilters();
        return super.serialize(context);
    }

    //COMPONENT

    @Override
    public Component.Type getType() {
        return Component.Type.Camera;
    }

    @Override
    public String getTittle() {
        return SERIALIZED_NAME;
    }

    @Override
    public int getIconResource() {
        return R.drawable.wo_camera2;
    }

    @Override
    public int getInspectorColor(Context context) {
        return R.color.inspector_camera;
    }

    @Override
    public int iconPriority() {
        return 3;
    }

    @Override
    public Component clone() {
        // Writes back the filters so the copy below carries them; the clone rebuilds its own
        // filter objects on its first update.
        storeFilters();
        // Goes through the long constructor, so a renderPercentage of zero or less becomes 100 in
        // the copy.
        Camera c = new Camera(renderDistance, fov, minimalDistance, renderPercentage, layer, projection, ortho_diameter, showGizmo, rect_width, rect_height, rect_desloc_x, rect_desloc_y, showInScreen);
        c.backgroundType = backgroundType;
        c.solidColor = ColorINT.clone(solidColor);
        c.exposure = exposure;
        c.gamma = gamma;
        c.ssao = ssao;
        c.ssr = ssr;
        c.tonemap = tonemap;
        c.fog = fog;
        c.ssaoStrength = ssaoStrength;
        c.ssaoBase = ssaoBase;
        c.ssaoArea = ssaoArea;
        c.ssaoFalloff = ssaoFalloff;
        c.ssaoRadius = ssaoRadius;
        c.ssaoBlur = ssaoBlur;
        c.ssrBlur = ssrBlur;
        c.lightningResolution = lightningResolution;
        c.ssaoResolution = ssaoResolution;
        c.ssrResolution = ssrResolution;
        c.skyboxResolution = skyboxResolution;
        // Its own list, so later stores on either camera do not affect the other.
        c.serializedFilters = new ArrayList<>(serializedFilters);
        c.enabled = enabled;
        return c;
    }

    @Override
    public void setRuntime(JAVARuntime.Component runtime) {
        this.run = runtime;
    }

    @Override
    public JAVARuntime.Component toJAVARuntime() {
        if (run == null) run = new JAVARuntime.Camera(this);
        return run;
    }

    @Override
    public List<InsEntry> getInspectorEntries(final Context context) {
        // Without a context no entries are built and an empty list is returned.
        List<InsEntry> entries = new LinkedList<>();
        if (context == null) return entries;

        List<String> projections = new ArrayList<>();
        for (Projection p : Projection.values()) projections.add(p.toString());
        entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable variable) {
                if (variable != null) {
                    // The chosen index is clamped into the enum's range, and the inspector reloads
                    // because the next entry switches between fov and ortho size.
                    projection = Projection.values()[Mathf.clamp(0, variable.int_value, Projection.values().length - 1)];
                    reloadInspector();
                }
            }

            @Override
            public Variable get() {
                return null;
            }
        }, projection.toString(), projections, InsEntry.Type.SLDropdown, "Projection"));

        // Only the input that the current projection uses is offered.
        if (projection == Projection.Perspective) {
            entries.add(floatEntry("Field of view", new FloatField() {
                public float get() { return fov; }
                public void set(float v) { fov = Mathf.clamp(1, v, 179); }
            }));
        } else {
            entries.add(floatEntry("Ortho size", new FloatField() {
                public float get() { return ortho_diameter; }
                public void set(float v) { ortho_diameter = Math.max(0.001f, v); }
            }));
        }
        entries.add(floatEntry("Near plane", new FloatField() {
            public float get() { return minimalDistance; }
            public void set(float v) { minimalDistance = Math.max(0.001f, v); }
        }));
        entries.add(floatEntry("Render distance", new FloatField() {
            public float get() { return renderDistance; }
            // The floor is the near plane at the time of the edit plus 0.001.
            public void set(float v) { renderDistance = Math.max(minimalDistance + 0.001f, v); }
        }));
        entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable variable) {
                if (variable != null) layer = variable.int_value;
            }

            @Override
            public Variable get() {
                return new Variable("", layer + "");
            }
        }, "Layer", InsEntry.Type.SLInt));
        entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable variable) {
                if (variable != null) renderPercentage = Mathf.clamp(1, variable.int_value, 100);
            }

            @Override
            public Variable get() {
                return new Variable("", renderPercentage + "");
            }
        }, "Render percentage", InsEntry.Type.SLInt));
        entries.add(floatEntry("Rect width", new FloatField() {
            public float get() { return rect_width; }
            public void set(float v) { rect_width = v; }
        }));
        entries.add(floatEntry("Rect height", new FloatField() {
            public float get() { return rect_height; }
            public void set(float v) { rect_height = v; }
        }));
        entries.add(floatEntry("Rect x", new FloatField() {
            public float get() { return rect_desloc_x; }
            public void set(float v) { rect_desloc_x = v; }
        }));
        entries.add(floatEntry("Rect y", new FloatField() {
            public float get() { return rect_desloc_y; }
            public void set(float v) { rect_desloc_y = v; }
        }));
        entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable variable) {
                if (variable != null) showInScreen = variable.booolean_value;
            }

            @Override
            public Variable get() {
                return new Variable("", showInScreen + "");
            }
        }, "Show in screen", InsEntry.Type.SLBoolean));

        List<String> backgrounds = new ArrayList<>();
        for (BackgroundType b : BackgroundType.values()) backgrounds.add(b.toString());
        entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable variable) {
                if (variable != null) {
                    backgroundType = BackgroundType.values()[Mathf.clamp(0, variable.int_value, BackgroundType.values().length - 1)];
                    reloadInspector();
                }
            }

            @Override
            public Variable get() {
                return null;
            }
        }, backgroundType.toString(), backgrounds, InsEntry.Type.SLDropdown, "Background"));
        if (backgroundType == BackgroundType.SolidColor) {
            entries.add(new InsEntry(new InsEntryCallBack() {
                @Override
                public void set(Variable variable) {
                    if (variable != null && variable.color_value != null) solidColor = variable.color_value;
                }

                @Override
                public Variable get() {
                    Variable v = new Variable("", "");
                    v.color_value = solidColor;
                    return v;
                }
            }, "Solid color", InsEntry.Type.Color));
        }

        entries.add(floatEntry("Exposure", new FloatField() {
            public float get() { return exposure; }
            public void set(float v) { exposure = v; }
        }));
        entries.add(floatEntry("Gamma", new FloatField() {
            public float get() { return gamma; }
            public void set(float v) { gamma = v; }
        }));

        //Filters
        List<String> filterNames = new ArrayList<>();
        // Index 0 is a placeholder label, so dropdown index i picks FILTER_NAMES[i - 1], and
        // choosing 0 adds nothing.
        filterNames.add("Add filter");
        for (String n : FILTER_NAMES) filterNames.add(n);
        entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable variable) {
                if (variable != null && variable.int_value > 0) {
                    final String name = FILTER_NAMES[variable.int_value - 1];
                    // The filter is added through Engine.runOnEngine, not inside the inspector
                    // callback, and the inspector reloads afterwards to show its entries.
                    Engine.runOnEngine(new JAVARuntime.Runnable() {
                        @Override
                        public void run() {
                            addFilter(createFilter(name));
                            reloadInspector();
                        }
                    });
                }
            }

            @Override
            public Variable get() {
                return null;
            }
        }, "Add filter", filterNames, InsEntry.Type.SLDropdown, "Filters"));

        entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable variable) {
                // Blank or null names are ignored; others are trimmed before the filter is made.
                if (variable != null && variable.str_value != null && !variable.str_value.trim().isEmpty()) {
                    final String className = variable.str_value.trim();
                    Engine.runOnEngine(new JAVARuntime.Runnable() {
                        @Override
                        public void run() {
                            // The script class is looked up by name when the filter first draws.
                            addFilter(new JavaFilter(className, null, null));
                            reloadInspector();
                        }
                    });
                }
            }

            @Override
            public Variable get() {
                return new Variable("", "");
            }
        }, "Add CameraFilter script", InsEntry.Type.SLString));

        // Each filter adds a title entry followed by its own entries, in list order.
        for (int i = 0; i < filters.size(); i++) {
            final Filter filter = filters.get(i);
            entries.add(new InsEntry(filter.getTittle(), 14));
            entries.addAll(filter.getInspectorEntries(context, this));
        }
        return entries;
    }

    /**
     * Getter and setter pair over one float field; the setter is where each entry clamps its
     * value.
     */
    private interface FloatField {
        float get();

        void set(float v);
    }

    /**
     * Wraps a FloatField as a float inspector entry: get sends the current value as text, and set
     * passes float_value through the field's own clamping.
     */
    private InsEntry floatEntry(String title, final FloatField field) {
        return new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable variable) {
                if (variable != null) field.set(variable.float_value);
            }

            @Override
            public Variable get() {
                return new Variable("", field.get() + "");
            }
        }, title, InsEntry.Type.SLFloat);
    }
}
