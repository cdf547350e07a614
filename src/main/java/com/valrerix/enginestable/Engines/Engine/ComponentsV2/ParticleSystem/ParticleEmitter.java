/*
 * Runs a CPU particle simulation for one game object and hands its particles to ParticleRenderer
 * for drawing. Each start or update registers the emitter with the renderer once, steps simulate
 * with the scaled frame time and, in the editor while the object is selected, draws the emission
 * shape gizmo. Particles move between the alive list and the dead list instead of being dropped,
 * so the dead list works as a pool for later births. stopRendering runs when the component is
 * disabled or detached; it returns every alive particle to the pool and resets the emission
 * timers. Renderers fetch per-camera quads through getRenderData and the texture through
 * getTextureInstance, both computed on request.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.ParticleSystem;

import JAVARuntime.Gizmo;
import JAVARuntime.GizmoObject;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.InsEntryCallBack;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.Core.Components.PackageBuilder.BuilderUtils.BuildDicFile;
import com.valrerix.enginestable.Core.Components.PackageBuilder.BuilderUtils.BuildDictionary;
import com.valrerix.enginestable.Engines.Engine.Color.ColorINT;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Camera;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.ParticleSystem.Gizmo.ConeBuilder;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.ParticleSystem.Gizmo.ParticleGizmoBuilder;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.ParticleSystem.Gizmo.SphereBuilder;
import com.valrerix.enginestable.Engines.Engine.Curve.Curve;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Dictionary.ComponentDictionary;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Dictionary.DefaultComponentInterface;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.Texture.Manager.TextureManager;
import com.valrerix.enginestable.Engines.Engine.Texture.TextureInstance;
import com.valrerix.enginestable.Engines.Engine.Time;
import com.valrerix.enginestable.Engines.Utils.DependencyRequest;
import com.valrerix.enginestable.Engines.Utils.FilesDependency;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;
import com.valrerix.enginestable.Engines.Utils.Variable;
import com.valrerix.enginestable.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Emits particles from a cone or a sphere around its object. Each update spawns emissionRate
 * particles per second (never more than maxParticles alive), moves the living ones and retires
 * those older than maxLifeSeconds; retired particles are reused for later births. The shared
 * ParticleRenderer draws the alive list as camera-facing quads.
 */
public class ParticleEmitter extends Component {

    /**
     * Key under which ComponentDictionary registers this component; getTittle also returns it.
     */
    public static final String SERIALIZED_NAME = "ParticleEmitter";
    public static final Class SERIALIZED_CLASS_TYPE = ParticleEmitter.class;

    static {
        // Runs once when the class is initialised, so the emitter is listed in ComponentDictionary
        // before any instance exists.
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
     * Chooses the gizmo builder (ConeBuilder or SphereBuilder) and which shape fields the
     * inspector shows.
     */
    public enum EmissionShape {Cone, Sphere}

    /**
     * SizeOverLifetime makes prepareCurves create sizeOverLifeTimeCurve when it is missing.
     */
    public enum SizeBased {Constant, SizeOverLifetime, BySpeed}

    /**
     * AlphaOverLifetime makes prepareCurves create alphaOverLifeTimeCurve when it is missing.
     */
    public enum AlphaBased {Constant, AlphaOverLifetime, BySpeed}

    public enum WorldSpace {Global, Local}

    /**
     * The ordinal goes to the particle shader as u_transparencyBased.
     */
    public enum TransparencyBased {Disabled, Alpha, Luminance}

    public enum ColorMode {Normal, Additive}

    /**
     * Cone emission: particles leave between minAngle and maxAngle degrees off the emitter's
     * forward axis, from a ring of the given radius.
     */
    public static class ParticleConeShapeOptions {
        @Expose
        public float maxAngle = 25;
        @Expose
        public float minAngle = 0;
        @Expose
        public float radius = 0.1f;
        /**
         * Runtime wrapper, created on the first toJAVARuntime call and reused.
         */
        private transient JAVARuntime.ParticleConeShapeOptions run;

        public float getMaxAngle() {
            return maxAngle;
        }

        public void setMaxAngle(float maxAngle) {
            this.maxAngle = maxAngle;
        }

        public float getMinAngle() {
            return minAngle;
        }

        public void setMinAngle(float minAngle) {
            this.minAngle = minAngle;
        }

        public float getRadius() {
            return radius;
        }

        public void setRadius(float radius) {
            this.radius = radius;
        }

        public void setRuntime(JAVARuntime.ParticleConeShapeOptions run) {
            this.run = run;
        }

        public JAVARuntime.ParticleConeShapeOptions toJAVARuntime() {
            if (run == null) run = new JAVARuntime.ParticleConeShapeOptions(this);
            return run;
        }
    }

    /**
     * Sphere emission: particles start in the outer volume fraction of the sphere and are pushed
     * outward by spherizeRotation plus a random direction weighted by randomizeRotation.
     */
    public static class ParticleSphereShapeOptions {
        @Expose
        public float radius = 0.5f;
        @Expose
        public float volume = 1f;
        @Expose
        public float spherizeRotation = 1f;
        @Expose
        public float randomizeRotation = 0f;

        public float getRadius() {
            return radius;
        }

        public float getVolume() {
            return volume;
        }

        public float getSpherizeRotation() {
            return spherizeRotation;
        }

        public float getRandomizeRotation() {
            return randomizeRotation;
        }
    }

    @Expose
    public int maxParticles = 100;
    @Expose
    public float emissionRate = 20;
    @Expose
    public float maxLifeSeconds = 2;
    @Expose
    public float startSpeed = 2;
    @Expose
    public float startSize = 0.2f;
    @Expose
    public float gravityMultiplier = 0;
    @Expose
    public float layer = 0;
    @Expose
    public boolean loop = true;
    @Expose
    public float duration = 5;
    @Expose
    public EmissionShape emissionShape = EmissionShape.Cone;
    @Expose
    public SizeBased sizeBased = SizeBased.Constant;
    @Expose
    public AlphaBased alphaBased = AlphaBased.Constant;
    @Expose
    public WorldSpace worldSpace = WorldSpace.Global;
    @Expose
    public TransparencyBased transparencyBased = TransparencyBased.Alpha;
    @Expose
    public ColorMode colorMode = ColorMode.Normal;
    @Expose
    public ColorINT color = new ColorINT(255, 255, 255, 255);
    @Expose
    public Curve sizeOverLifeTimeCurve;
    @Expose
    public Curve alphaOverLifeTimeCurve;
    @Expose
    public String textureFile = "";
    @Expose
    private ParticleConeShapeOptions coneShapeOptions = new ParticleConeShapeOptions();
    @Expose
    private ParticleSphereShapeOptions sphereShapeOptions = new ParticleSphereShapeOptions();

    /**
     * Particles currently simulated and drawn, in birth order.
     */
    private final transient LinkedList<Particle> aliveParticles = new LinkedList<>();
    /**
     * Retired particles kept for reuse by later births.
     */
    private final transient LinkedList<Particle> deadParticles = new LinkedList<>();
    /**
     * One quad set per camera. The weak keys let an entry go once its camera is no longer
     * referenced elsewhere.
     */
    private final transient Map<Camera, ParticleRenderData> renderData = new WeakHashMap<>();
    /**
     * Fractional particles carried over between steps.
     */
    private transient float emissionAccumulator = 0;
    /**
     * Seconds simulated since the last reset, compared with duration.
     */
    private transient float playedTime = 0;
    /**
     * Keeps ParticleRenderer registration to a single add and a single remove.
     */
    private transient boolean onRenderer = false;
    private transient TextureInstance texture;
    /**
     * Texture name behind the cached texture; a different textureFile triggers a reload.
     */
    private transient String loadedTexture;
    private transient ParticleGizmoBuilder gizmoBuilder;
    /**
     * Shape the current gizmoBuilder was made for, so a shape change rebuilds it.
     */
    private transient EmissionShape gizmoShape;
    private transient GizmoObject gizmoObject;
    private transient JAVARuntime.Component run;

    public ParticleEmitter() {
        super(SERIALIZED_NAME);
    }

    //LIFECYCLE

    @Override
    public void start(GameObject gameObject, boolean isEditor) {
        super.start(gameObject, isEditor);
        everyUpdate(isEditor);
    }

    @Override
    public void update(GameObject gameObject, boolean isEditor) {
        super.update(gameObject, isEditor);
        everyUpdate(isEditor);
    }

    private void everyUpdate(boolean isEditor) {
        // Registration happens on the first update, and again after stopRendering has taken the
        // emitter off the renderer.
        if (!onRenderer) {
            ParticleRenderer.addParticle(this);
            onRenderer = true;
        }
        simulate(Time.getScaledDeltaTime());
        // The gizmo is drawn only in the editor and only while the object is selected.
        if (isEditor && gameObject.isEditorSelected()) drawGizmo();
    }

    @Override
    public void disabledUpdate(GameObject gameObject, boolean isEditor) {
        super.disabledUpdate(gameObject, isEditor);
        // Runs on every disabled update. The removal is guarded by onRenderer, and the particle
        // lists are cleared each time.
        stopRendering();
    }

    @Override
    public void onDetach() {
        stopRendering();
        // The builder's gizmo resources are released, and a later drawGizmo creates a new builder.
        if (gizmoBuilder != null) gizmoBuilder.destroy(this);
        gizmoBuilder = null;
        super.onDetach();
    }

    private void stopRendering() {
        if (onRenderer) {
            ParticleRenderer.removeParticle(this);
            onRenderer = false;
        }
        // Alive particles go back to the pool rather than being dropped.
        deadParticles.addAll(aliveParticles);
        aliveParticles.clear();
        emissionAccumulator = 0;
        playedTime = 0;
    }

    /**
     * One step of the system: retires particles past their life, spawns the particles due in
     * elapsed seconds (while looping or within duration), then moves every living particle.
     */
    public void simulate(float elapsed) {
        // Does nothing without a game object or for a negative step; a zero step still retires and
        // moves particles.
        if (gameObject == null || elapsed < 0) return;
        prepareCurves();

        // Retiring first refills the pool before this step's births can use it.
        Iterator<Particle> iterator = aliveParticles.iterator();
        while (iterator.hasNext()) {
            Particle p = iterator.next();
            // Compares the particle's liteTime with maxLifeSeconds.
            if (p.liteTime >= maxLifeSeconds) {
                iterator.remove();
                deadParticles.add(p);
            }
        }

        playedTime += elapsed;
        if (loop || playedTime <= duration) {
            // Example: emissionRate 20 and elapsed 0.016 add 0.32 per step. After four steps the
            // total is 1.28, so one particle spawns and 0.28 carries over.
            emissionAccumulator += elapsed * emissionRate;
            while (emissionAccumulator >= 1f) {
                emissionAccumulator -= 1f;
                // At the cap the backlog is discarded rather than kept, so no burst of particles
                // follows once space frees up.
                if (aliveParticles.size() >= maxParticles) {
                    emissionAccumulator = 0;
                    break;
                }
                // Reuses the head of the pool when it can, and allocates a new particle only when
                // the pool is empty.
                Particle p = deadParticles.isEmpty() ? new Particle() : deadParticles.removeFirst();
                p.born(this);
                // The colour is copied after born has run.
                p.color.set(color);
                aliveParticles.add(p);
            }
        }

        // Newborns are moved in the same step, with the full elapsed time.
        for (Particle p : aliveParticles) {
            p.update(elapsed, this);
        }
    }

    private void prepareCurves() {
        // Creates a default curve from the main context only when the mode needs one and none
        // exists.
        if (sizeBased == SizeBased.SizeOverLifetime && sizeOverLifeTimeCurve == null) {
            sizeOverLifeTimeCurve = new Curve(Main.getContext());
        }
        if (alphaBased == AlphaBased.AlphaOverLifetime && alphaOverLifeTimeCurve == null) {
            alphaOverLifeTimeCurve = new Curve(Main.getContext());
        }
    }

    private void drawGizmo() {
        // A missing builder or a changed shape destroys the old builder and starts a new one.
        // gizmoObject is cleared because it wraps the old builder's vertex.
        if (gizmoBuilder == null || gizmoShape != emissionShape) {
            if (gizmoBuilder != null) gizmoBuilder.destroy(this);
            gizmoBuilder = emissionShape == EmissionShape.Cone ? new ConeBuilder() : new SphereBuilder();
            gizmoShape = emissionShape;
            gizmoBuilder.start(this);
            gizmoObject = null;
        }
        // Until the builder has a vertex, no gizmo is drawn; the next frame tries again.
        if (gizmoBuilder.getVertex() == null) return;
        if (gizmoObject == null) gizmoObject = new GizmoObject(gizmoBuilder.getVertex().toJAVARuntime());
        // The gizmo is moved to the object's global position each frame before the builder updates
        // it.
        gizmoObject.setPosition(gameObject.transform.getGlobalPosition().toJAVARuntime());
        gizmoBuilder.update(this, gizmoObject);
        Gizmo.drawEngine(gizmoObject);
    }

    //ACCESS

    public LinkedList<Particle> getAliveParticles() {
        // Returns the live list, so callers see and affect the simulation state directly.
        return aliveParticles;
    }

    public int getAliveParticleCount() {
        return aliveParticles.size();
    }

    public int getMaxParticles() {
        return maxParticles;
    }

    public ParticleConeShapeOptions getConeShapeOptions() {
        // Recreated with default values when missing, so callers always get an object.
        if (coneShapeOptions == null) coneShapeOptions = new ParticleConeShapeOptions();
        return coneShapeOptions;
    }

    public ParticleSphereShapeOptions getSphereShapeOptions() {
        if (sphereShapeOptions == null) sphereShapeOptions = new ParticleSphereShapeOptions();
        return sphereShapeOptions;
    }

    /**
     * The quads of this emitter as seen from the camera, rebuilt on each call.
     */
    public ParticleRenderData getRenderData(Camera camera) {
        ParticleRenderData data;
        // The lock covers only the lookup and insertion of the camera's entry; data.update runs
        // outside it, on every call.
        synchronized (renderData) {
            data = renderData.get(camera);
            if (data == null) {
                data = new ParticleRenderData();
                renderData.put(camera, data);
            }
        }
        data.update(this, camera);
        return data;
    }

    /**
     * The texture named by textureFile, loaded when the name changes; null without one.
     */
    public TextureInstance getTextureInstance() {
        // An empty name clears the cache, so setting the same name again later reloads the
        // texture.
        if (textureFile == null || textureFile.isEmpty()) {
            texture = null;
            loadedTexture = null;
            return null;
        }
        if (!textureFile.equals(loadedTexture)) {
            // The name is recorded before loading, so a null result is kept and not retried until
            // textureFile changes.
            loadedTexture = textureFile;
            texture = TextureManager.tryLoadTexture(textureFile);
        }
        return texture;
    }

    //FILES

    @Override
    public void reloadFilesPaths(BuildDictionary dic) {
        // The texture path is replaced only when the build dictionary has a new name for it.
        BuildDicFile f = dic.findFile(textureFile);
        if (f != null) {
            dic.log("ParticleEmitter: REPLACING " + textureFile + " TO " + f.getNewName());
            textureFile = f.getNewName();
        }
    }

    @Override
    public FilesDependency getDependencyFiles(DependencyRequest request) {
        FilesDependency dependency = new FilesDependency();
        // Only the texture counts as a file dependency, and only when a texture is set.
        if (textureFile != null && !textureFile.isEmpty()) dependency.files.add(textureFile);
        return dependency;
    }

    //COMPONENT

    @Override
    public Component.Type getType() {
        return Component.Type.ParticleEmitter;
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
    public void setRuntime(JAVARuntime.Component runtime) {
        this.run = runtime;
    }

    @Override
    public JAVARuntime.Component toJAVARuntime() {
        // Created on first request and reused afterwards.
        if (run == null) run = new JAVARuntime.ParticleEmitter(this);
        return run;
    }

    @Override
    public Component clone() {
        // Copies the serialized settings, with its own colour, curves and shape options. Alive
        // particles, the pool and the timers are not copied, so the clone starts with no
        // particles.
        ParticleEmitter e = new ParticleEmitter();
        e.maxParticles = maxParticles;
        e.emissionRate = emissionRate;
        e.maxLifeSeconds = maxLifeSeconds;
        e.startSpeed = startSpeed;
        e.startSize = startSize;
        e.gravityMultiplier = gravityMultiplier;
        e.layer = layer;
        e.loop = loop;
        e.duration = duration;
        e.emissionShape = emissionShape;
        e.sizeBased = sizeBased;
        e.alphaBased = alphaBased;
        e.worldSpace = worldSpace;
        e.transparencyBased = transparencyBased;
        e.colorMode = colorMode;
        e.color = ColorINT.clone(color);
        e.sizeOverLifeTimeCurve = sizeOverLifeTimeCurve != null ? sizeOverLifeTimeCurve.clone() : null;
        e.alphaOverLifeTimeCurve = alphaOverLifeTimeCurve != null ? alphaOverLifeTimeCurve.clone() : null;
        e.textureFile = textureFile;
        e.getConeShapeOptions().maxAngle = getConeShapeOptions().maxAngle;
        e.getConeShapeOptions().minAngle = getConeShapeOptions().minAngle;
        e.getConeShapeOptions().radius = getConeShapeOptions().radius;
        e.getSphereShapeOptions().radius = getSphereShapeOptions().radius;
        e.getSphereShapeOptions().volume = getSphereShapeOptions().volume;
        e.getSphereShapeOptions().spherizeRotation = getSphereShapeOptions().spherizeRotation;
        e.getSphereShapeOptions().randomizeRotation = getSphereShapeOptions().randomizeRotation;
        e.enabled = enabled;
        return e;
    }

    @Override
    public List<InsEntry> getInspectorEntries(Context context) {
        List<InsEntry> entries = new LinkedList<>();
        // Without a context no entries are built, and the list is empty.
        if (context == null) return entries;

        entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable variable) {
                // Values below 1 are raised to 1.
                if (variable != null) maxParticles = Math.max(1, variable.int_value);
            }

            @Override
            public Variable get() {
                return new Variable("", maxParticles + "");
            }
        }, "Max particles", InsEntry.Type.SLInt));
        entries.add(floatEntry("Emission rate", new FloatField() {
            public float get() { return emissionRate; }
            public void set(float v) { emissionRate = Math.max(0, v); }
        }));
        entries.add(floatEntry("Life seconds", new FloatField() {
            public float get() { return maxLifeSeconds; }
            public void set(float v) { maxLifeSeconds = Math.max(0.01f, v); }
        }));
        entries.add(floatEntry("Start speed", new FloatField() {
            public float get() { return startSpeed; }
            public void set(float v) { startSpeed = v; }
        }));
        entries.add(floatEntry("Start size", new FloatField() {
            public float get() { return startSize; }
            public void set(float v) { startSize = v; }
        }));
        entries.add(floatEntry("Gravity multiplier", new FloatField() {
            public float get() { return gravityMultiplier; }
            public void set(float v) { gravityMultiplier = v; }
        }));
        // Picking a shape reloads the inspector through enumEntry, so the cone or sphere fields
        // below are swapped.
        entries.add(enumEntry("Shape", EmissionShape.values(), emissionShape, new EnumField() {
            public void set(int i) { emissionShape = EmissionShape.values()[i]; }
        }));
        if (emissionShape == EmissionShape.Cone) {
            entries.add(floatEntry("Cone max angle", new FloatField() {
                public float get() { return getConeShapeOptions().maxAngle; }
                // Cone angles are clamped to 0 to 90 degrees.
                public void set(float v) { getConeShapeOptions().maxAngle = Mathf.clamp(0, v, 90); }
            }));
            entries.add(floatEntry("Cone min angle", new FloatField() {
                public float get() { return getConeShapeOptions().minAngle; }
                public void set(float v) { getConeShapeOptions().minAngle = Mathf.clamp(0, v, 90); }
            }));
            entries.add(floatEntry("Cone radius", new FloatField() {
                public float get() { return getConeShapeOptions().radius; }
                public void set(float v) { getConeShapeOptions().radius = Math.max(0, v); }
            }));
        } else {
            entries.add(floatEntry("Sphere radius", new FloatField() {
                public float get() { return getSphereShapeOptions().radius; }
                public void set(float v) { getSphereShapeOptions().radius = Math.max(0, v); }
            }));
            entries.add(floatEntry("Sphere volume", new FloatField() {
                public float get() { return getSphereShapeOptions().volume; }
                // The volume fraction is clamped to 0 to 1.
                public void set(float v) { getSphereShapeOptions().volume = Mathf.clamp(0, v, 1); }
            }));
        }
        entries.add(enumEntry("Space", WorldSpace.values(), worldSpace, new EnumField() {
            public void set(int i) { worldSpace = WorldSpace.values()[i]; }
        }));
        entries.add(enumEntry("Size", SizeBased.values(), sizeBased, new EnumField() {
            public void set(int i) { sizeBased = SizeBased.values()[i]; }
        }));
        entries.add(enumEntry("Alpha", AlphaBased.values(), alphaBased, new EnumField() {
            public void set(int i) { alphaBased = AlphaBased.values()[i]; }
        }));
        entries.add(enumEntry("Transparency", TransparencyBased.values(), transparencyBased, new EnumField() {
            public void set(int i) { transparencyBased = TransparencyBased.values()[i]; }
        }));
        entries.add(enumEntry("Color mode", ColorMode.values(), colorMode, new EnumField() {
            public void set(int i) { colorMode = ColorMode.values()[i]; }
        }));
        entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable variable) {
                // Stores the picked ColorINT object itself, not a copy; a null colour is ignored.
                if (variable != null && variable.color_value != null) color = variable.color_value;
            }

            @Override
            public Variable get() {
                // An empty Variable used only to carry color_value.
                Variable v = new Variable("", "");
                v.color_value = color;
                return v;
            }
        }, "Color", InsEntry.Type.Color));
        entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable variable) {
                // A null pick becomes "", which getTextureInstance treats as no texture.
                if (variable != null) textureFile = variable.str_value != null ? variable.str_value : "";
            }

            @Override
            public Variable get() {
                return new Variable("", textureFile);
            }
        }, "Texture", InsEntry.Type.InputFile, ".png"));
        return entries;
    }

    /**
     * A getter and setter pair that lets floatEntry serve each float field.
     */
    private interface FloatField {
        float get();

        void set(float v);
    }

    /**
     * Receives an already clamped index into the enum's values.
     */
    private interface EnumField {
        void set(int index);
    }

    private InsEntry floatEntry(String title, final FloatField field) {
        return new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable variable) {
                if (variable != null) field.set(variable.float_value);
            }

            @Override
            public Variable get() {
                // The current value is passed as its text form.
                return new Variable("", field.get() + "");
            }
        }, title, InsEntry.Type.SLFloat);
    }

    private InsEntry enumEntry(String title, Enum[] values, Enum current, final EnumField field) {
        // Example: an index of 5 for EmissionShape's two values is clamped to 1, which selects
        // Sphere.
        final int count = values.length;
        List<String> names = new ArrayList<>();
        for (Enum e : values) names.add(e.toString());
        return new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable variable) {
                if (variable != null) {
                    field.set(Mathf.clamp(0, variable.int_value, count - 1));
                    // The inspector is reloaded after each pick, so fields that depend on the
                    // choice are rebuilt.
                    reloadInspector();
                }
            }

            @Override
            public Variable get() {
                // get gives no value; the shown selection is current.toString(), captured when the
                // entry is built.
                return null;
            }
        }, current.toString(), names, InsEntry.Type.SLDropdown, title);
    }
}
