/*
 * Keeps one mesh and one material attached to a game object and decides each frame whether they
 * may be drawn. Both start and update run everyUpdate. It first calls makeScheduledChanges, which
 * reloads the mesh or the material only when meshFile or materialFile differ from the paths
 * handled last. It then re-links the renderer to its material, puts that material back into
 * MaterialManager when needed, and recomputes allowRender. setModelInternal and
 * setMaterialInternal move the back-links held by the vertex and the material, and onDetach drops
 * them. Inspector edits only write the path fields, so the actual load waits for the next update.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.ModelRenderer;

import android.content.Context;
import android.opengl.Matrix;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.InsEntryCallBack;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Core.Components.PackageBuilder.BuilderUtils.BuildDicFile;
import com.valrerix.enginestable.Core.Components.PackageBuilder.BuilderUtils.BuildDictionary;
import com.valrerix.enginestable.Engines.Engine.Color.ColorINT;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Camera;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.ModelRenderer.Primitives.Model;
import com.valrerix.enginestable.Engines.Engine.Engine;
import com.valrerix.enginestable.Engines.Engine.Material.Material;
import com.valrerix.enginestable.Engines.Engine.Material.MaterialInspectorCallbacks;
import com.valrerix.enginestable.Engines.Engine.Material.MaterialManager;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Dictionary.ComponentDictionary;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Dictionary.DefaultComponentInterface;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.Vertex.Vertex;
import com.valrerix.enginestable.Engines.Engine.Wireframe.Wireframe;
import com.valrerix.enginestable.Engines.Utils.DependencyRequest;
import com.valrerix.enginestable.Engines.Utils.FilesDependency;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;
import com.valrerix.enginestable.Engines.Utils.Variable;
import com.valrerix.enginestable.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Draws one mesh (a .vertex or .obj file, or a Model given in code) with one material. The mesh and
 * the material are loaded from meshFile and materialFile whenever those paths change; the renderer
 * links itself to its material, which gathers it into the frame lists when allowRender is set.
 */
public class ModelRenderer extends Component {

    /**
     * Key under which ComponentDictionary registers this component; getTittle also returns it.
     */
    public static final String SERIALIZED_NAME = "ModelRenderer";
    public static final Class SERIALIZED_CLASS_TYPE = ModelRenderer.class;
    /**
     * Prefix that getMeshPath adds to meshFile for asset meshes. A path that is only this prefix
     * counts as no mesh in makeScheduledChanges.
     */
    public static final String ASSET_PREFIX = "@@ASSET@@";

    static {
        // Runs once when the class is initialised, so the component is listed in
        // ComponentDictionary before any instance exists.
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
     * Disabled never batches, Automatic follows the transform state, Static and Dynamic force one
     * kind of batch.
     */
    public enum BatchingChannel {Disabled, Automatic, Static, Dynamic}

    /**
     * Mesh path; an empty string means no mesh. Changing it makes the next makeScheduledChanges
     * load the new file.
     */
    @Expose
    public String meshFile = "";
    /**
     * When true, getMeshPath prefixes meshFile with ASSET_PREFIX, and getDependencyFiles leaves
     * the mesh out of the build files.
     */
    @Expose
    public boolean meshFileFromAssets = false;
    @Expose
    public String materialFile = "";
    @Expose
    public boolean castShadow = true;
    @Expose
    public boolean dualFaceRenderer = false;
    /**
     * When true, everyUpdate arms the wireframe outline on each frame in which the renderer is
     * drawable.
     */
    @Expose
    public boolean wireFrame = false;
    @Expose
    public boolean disableGraphicsFovTesting = false;
    @Expose
    public BatchingChannel batchingChannel = BatchingChannel.Automatic;

    public transient Material material;
    /**
     * Set every update from the renderer's state; batching and baking clear it for renderers they
     * draw themselves.
     */
    public transient boolean allowRender = false;
    public transient boolean renderHasGizmo = false;
    public transient boolean disableStaticBatching = false;
    /**
     * Passed to the wireframe as its allowed camera in drawWireFrameGizmo.
     */
    public transient Camera cameraAttachment;
    /**
     * Frame in which the render matrix last changed, compared by the batching.
     */
    public transient int matrixFrameID = -1;
    /**
     * Final, so it is the same 16-float array for the whole life of the renderer.
     */
    public final transient float[] staticBatchingMatrix = new float[16];
    public transient Vertex staticBatchingVertex;

    private transient Model model;
    /**
     * Mesh path last handled by makeScheduledChanges, or set by setModel. It starts as null, so
     * the first update always handles meshFile, even an empty one.
     */
    private transient String loadedMeshPath;
    /**
     * Counterpart of loadedMeshPath for materialFile.
     */
    private transient String loadedMaterialFile;
    /**
     * Matrix given through setRenderMatrix. While it is null, the object's transform drives both
     * getRenderMatrix and matrixFrameID.
     */
    private transient float[] renderMatrix;
    /**
     * Created only when there is neither an override matrix nor a game object, then reused.
     */
    private transient float[] identityMatrix;
    private transient Wireframe wireframe;
    /**
     * Runtime wrapper, created on first request by toJAVARuntime and cached afterwards.
     */
    private transient JAVARuntime.Component run;

    public ModelRenderer() {
        super(SERIALIZED_NAME);
    }

    public ModelRenderer(String meshFile, boolean meshFileFromAssets) {
        this();
        this.meshFile = meshFile;
        this.meshFileFromAssets = meshFileFromAssets;
    }

    public ModelRenderer(String meshFile, String materialFile) {
        this();
        this.meshFile = meshFile;
        this.materialFile = materialFile;
    }

    public ModelRenderer(String meshFile, boolean meshFileFromAssets, String materialFile) {
        this(meshFile, meshFileFromAssets);
        this.materialFile = materialFile;
    }

    /**
     * Each constructor chains into the shorter ones, and enabled is set last.
     */
    public ModelRenderer(String meshFile, boolean meshFileFromAssets, String materialFile, boolean castShadow, boolean enabled) {
        this(meshFile, meshFileFromAssets, materialFile);
        this.castShadow = castShadow;
        this.enabled = enabled;
    }

    //LIFECYCLE

    @Override
    public void start(GameObject gameObject, boolean isEditor) {
        super.start(gameObject, isEditor);
        // Running the full update on start lets the mesh and material load before the first draw.
        everyUpdate();
    }

    @Override
    public void update(GameObject gameObject, boolean isEditor) {
        super.update(gameObject, isEditor);
        everyUpdate();
    }

    private void everyUpdate() {
        // Loading comes first, so allowRender and the material link already reflect a path changed
        // this frame.
        makeScheduledChanges();
        if (material != null) {
            material.addLink(this);
            // A material joins the registry (and so the frame) the first time a renderer uses it,
            // and again after the registry dropped it for having no renderer.
            if (!material.isOnController) MaterialManager.existInsert(material);
        }
        allowRender = enabled && hasModel() && material != null;
        // Without an override matrix, the frame ID follows the transform's matrix pack, so a
        // moving object is seen as changed. setRenderMatrix stamps the frame itself when an
        // override is in use.
        if (renderMatrix == null && gameObject != null) {
            matrixFrameID = gameObject.transform.getMatrixPack().getFrameID();
        }
        if (wireFrame && allowRender) {
            drawWireFrameGizmo();
        }
    }

    @Override
    public void disabledUpdate(GameObject gameObject, boolean isEditor) {
        super.disabledUpdate(gameObject, isEditor);
        // Only the render flag is cleared. The material and vertex links stay, so enabling the
        // renderer again needs no reload.
        allowRender = false;
    }

    @Override
    public void onDetach() {
        // Cleared before unlinking, so the renderer is not drawable while it is being taken off
        // its material.
        allowRender = false;
        if (material != null) material.removeLink(this);
        if (model != null && model.getVertex() != null) model.getVertex().removeLink(this);
        if (wireframe != null) {
            wireframe.removeFromController();
            wireframe = null;
        }
        super.onDetach();
    }

    /**
     * Loads what meshFile and materialFile name when they changed since the last load. Runs on the
     * engine thread.
     */
    public void makeScheduledChanges() {
        // Example: meshFile "rock.vertex" with meshFileFromAssets true gives
        // "@@ASSET@@rock.vertex". loadedMeshPath is null, so the file loads; later calls see equal
        // paths and skip the load.
        String meshPath = getMeshPath();
        if (meshPath != null && !meshPath.equals(loadedMeshPath)) {
            // The path is recorded before loading, so a file that fails to load is not retried
            // every frame; it is retried only after meshFile changes.
            loadedMeshPath = meshPath;
            Vertex vertex = null;
            if (!meshPath.isEmpty() && !meshPath.equals(ASSET_PREFIX)) {
                try {
                    vertex = Vertex.loadFile(meshPath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // A failed load or an empty path leaves the renderer with no model. Any earlier vertex
            // is unlinked by setModelInternal.
            setModelInternal(vertex != null ? new Model(vertex) : null);
        }

        // A null materialFile is skipped entirely. An empty one clears the material.
        if (materialFile != null && !materialFile.equals(loadedMaterialFile)) {
            loadedMaterialFile = materialFile;
            if (!materialFile.isEmpty()) {
                Material loaded = null;
                try {
                    loaded = MaterialManager.load(materialFile);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A failed material load keeps the current material; it is not replaced by null.
                if (loaded != null) setMaterialInternal(loaded);
            } else {
                setMaterialInternal(null);
            }
        }
    }

    /**
     * Returns null only for a null meshFile, which makes makeScheduledChanges skip the mesh. An
     * empty path stays empty even when from assets. An already prefixed path is not prefixed
     * twice.
     */
    private String getMeshPath() {
        if (meshFile == null) return null;
        if (meshFileFromAssets && !meshFile.isEmpty() && !meshFile.startsWith(ASSET_PREFIX)) {
            return ASSET_PREFIX + meshFile;
        }
        return meshFile;
    }

    //MODEL

    /**
     * A model set in code replaces the file's until meshFile changes again.
     */
    public void setModel(Model model) {
        // Marks the current file path as handled, so the next makeScheduledChanges does not
        // replace this model with the file's.
        loadedMeshPath = getMeshPath();
        setModelInternal(model);
    }

    /**
     * Compares vertices rather than models. A new Model around the same Vertex leaves the link
     * untouched; only a different vertex moves the link from old to new.
     */
    private void setModelInternal(Model model) {
        Vertex old = getVertex();
        this.model = model;
        Vertex current = getVertex();
        if (old != current) {
            if (old != null) old.removeLink(this);
            if (current != null) current.addLink(this);
        }
    }

    public Model getModel() {
        return model;
    }

    public boolean hasModel() {
        // A model whose vertex has not finished loading counts as absent, so allowRender stays
        // false until it has.
        return model != null && model.isLoaded();
    }

    public Vertex getVertex() {
        return model != null ? model.getVertex() : null;
    }

    //MATERIAL

    /**
     * The material set in code replaces the file's until materialFile changes; a material read from
     * a file gives its path to materialFile.
     */
    public void setMaterial(Material material) {
        // The material's file becomes materialFile only when it is a non-empty path not starting
        // with "@". Otherwise materialFile keeps its value.
        if (material != null && material.file != null && !material.file.isEmpty() && !material.file.startsWith("@")) {
            materialFile = material.file;
        }
        // Marking materialFile as handled stops the next update from reloading the file over the
        // material set here.
        loadedMaterialFile = materialFile;
        setMaterialInternal(material);
    }

    private void setMaterialInternal(Material material) {
        // Setting the same material again neither removes nor re-adds its link.
        if (this.material == material) return;
        if (this.material != null) this.material.removeLink(this);
        this.material = material;
        if (material != null) material.addLink(this);
    }

    public Material getMaterial() {
        return material;
    }

    //RENDER

    /**
     * The matrix given by setRenderMatrix, else the object's global matrix, else identity.
     */
    public float[] getRenderMatrix() {
        // Priority order: the override matrix, then the object's global matrix, then a cached
        // identity matrix for a renderer with no object.
        if (renderMatrix != null) return renderMatrix;
        if (gameObject != null) return gameObject.transform.getMatrixPack().getGlobalMatrix();
        if (identityMatrix == null) {
            identityMatrix = new float[16];
            Matrix.setIdentityM(identityMatrix, 0);
        }
        return identityMatrix;
    }

    public void setRenderMatrix(float[] matrix) {
        // Giving a different array, including null, stamps the current frame. Giving the same
        // non-null array stamps it too, because its contents may have been changed in place.
        // Giving null while already null changes nothing.
        if (renderMatrix != matrix) {
            renderMatrix = matrix;
            matrixFrameID = Engine.frameID;
        } else if (matrix != null) {
            matrixFrameID = Engine.frameID;
        }
    }

    public void setRenderHasGizmo(boolean renderHasGizmo) {
        this.renderHasGizmo = renderHasGizmo;
    }

    public void setCameraAttachment(Camera cameraAttachment) {
        this.cameraAttachment = cameraAttachment;
    }

    public BatchingChannel getBatchingChannel() {
        return batchingChannel;
    }

    public void setBatchingChannel(BatchingChannel batchingChannel) {
        this.batchingChannel = batchingChannel;
    }

    public void setDisableGraphicsFovTesting(boolean disableGraphicsFovTesting) {
        this.disableGraphicsFovTesting = disableGraphicsFovTesting;
    }

    /**
     * Arms the wireframe outline of the mesh for this frame, in the material's colour when it has
     * one.
     */
    public void drawWireFrameGizmo() {
        // Without a vertex there is nothing to outline, and no Wireframe is created.
        Vertex vertex = getVertex();
        if (vertex == null) return;
        // The Wireframe is created once and reused each frame; onDetach removes it from its
        // controller.
        if (wireframe == null) {
            wireframe = new Wireframe();
        }
        wireframe.setVertex(vertex);
        wireframe.setRenderMatrix(getRenderMatrix());
        wireframe.setAllowedCamera(cameraAttachment);
        if (material != null) {
            // findColor can throw when the material's shader has no "Color" entry.
            try {
                ColorINT color = material.findColor("Color");
                if (color != null) wireframe.setColorINT(color);
            } catch (RuntimeException ignored) {
                // The shader has no colour entry; the wireframe keeps its own.
            }
        }
        wireframe.update();
    }

    //FILES

    @Override
    public void reloadFilesPaths(BuildDictionary dic) {
        // Both paths are looked up as stored, and each is replaced only when the build dictionary
        // has a new name for it.
        BuildDicFile mesh = dic.findFile(meshFile);
        if (mesh != null) {
            dic.log("ModelRenderer: REPLACING " + meshFile + " TO " + mesh.getNewName());
            meshFile = mesh.getNewName();
        }
        BuildDicFile mat = dic.findFile(materialFile);
        if (mat != null) {
            dic.log("ModelRenderer: REPLACING " + materialFile + " TO " + mat.getNewName());
            materialFile = mat.getNewName();
        }
    }

    @Override
    public FilesDependency getDependencyFiles(DependencyRequest request) {
        FilesDependency dependency = new FilesDependency();
        // Only project-file meshes count as dependencies. A mesh read from assets, or one whose
        // path already carries the prefix, is left out.
        if (meshFile != null && !meshFile.isEmpty() && !meshFileFromAssets && !meshFile.startsWith(ASSET_PREFIX)) {
            dependency.files.add(meshFile);
        }
        if (materialFile != null && !materialFile.isEmpty()) dependency.files.add(materialFile);
        return dependency;
    }

    //COMPONENT

    @Override
    public Component.Type getType() {
        return Component.Type.ModelRenderer;
    }

    @Override
    public String getTittle() {
        return SERIALIZED_NAME;
    }

    @Override
    public int getIconResource() {
        return R.drawable.wo_modelrenderer2;
    }

    @Override
    public int getInspectorColor(Context context) {
        return R.color.inspector_material;
    }

    @Override
    public int iconPriority() {
        return 1;
    }

    /**
     * Copies the settings and shares the mesh and material.
     */
    @Override
    public Component clone() {
        // The constructor copies the paths, castShadow and enabled; the runtime-only settings
        // follow. The clone gets a copy of the model but the same material instance.
        ModelRenderer r = new ModelRenderer(meshFile, meshFileFromAssets, materialFile, castShadow, enabled);
        r.dualFaceRenderer = dualFaceRenderer;
        r.wireFrame = wireFrame;
        r.disableGraphicsFovTesting = disableGraphicsFovTesting;
        r.batchingChannel = batchingChannel;
        r.disableStaticBatching = disableStaticBatching;
        r.renderHasGizmo = renderHasGizmo;
        r.cameraAttachment = cameraAttachment;
        if (model != null) r.setModel(model.copy());
        if (material != null) r.setMaterial(material);
        return r;
    }

    @Override
    public void setRuntime(JAVARuntime.Component runtime) {
        this.run = runtime;
    }

    @Override
    public JAVARuntime.Component toJAVARuntime() {
        // Created on first request and reused, so scripts get the same wrapper each time.
        if (run == null) run = new JAVARuntime.ModelRenderer(this);
        return run;
    }

    @Override
    public List<InsEntry> getInspectorEntries(final Context context) {
        List<InsEntry> entries = new LinkedList<>();
        // Without a context no entries are built, and the list is empty.
        if (context == null) return entries;

        entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable variable) {
                if (variable != null) {
                    // A picked file is always treated as a project file, so the asset flag is
                    // cleared. The mesh loads on the next update.
                    meshFile = variable.str_value != null ? variable.str_value : "";
                    meshFileFromAssets = false;
                }
            }

            @Override
            public Variable get() {
                return new Variable("", meshFile);
            }
        }, "Mesh", InsEntry.Type.InputFile, ".vertex"));

        entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable variable) {
                if (variable != null) {
                    // The inspector is refreshed after the path changes, because the material's
                    // own entries are appended below.
                    materialFile = variable.str_value != null ? variable.str_value : "";
                    reloadInspector();
                }
            }

            @Override
            public Variable get() {
                return new Variable("", materialFile);
            }
        }, "Material", InsEntry.Type.InputFile, ".mat"));

        entries.add(booleanEntry("Cast shadow", new BoolField() {
            public boolean get() { return castShadow; }
            public void set(boolean v) { castShadow = v; }
        }));
        entries.add(booleanEntry("Dual face", new BoolField() {
            public boolean get() { return dualFaceRenderer; }
            public void set(boolean v) { dualFaceRenderer = v; }
        }));
        entries.add(booleanEntry("Disable frustum test", new BoolField() {
            public boolean get() { return disableGraphicsFovTesting; }
            public void set(boolean v) { disableGraphicsFovTesting = v; }
        }));

        List<String> channels = new ArrayList<>();
        for (BatchingChannel c : BatchingChannel.values()) channels.add(c.toString());
        entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable variable) {
                if (variable != null) {
                    // The dropdown index is clamped to the enum range. Example: an index of 7
                    // becomes 3, which selects Dynamic.
                    batchingChannel = BatchingChannel.values()[Mathf.clamp(0, variable.int_value, BatchingChannel.values().length - 1)];
                }
            }

            @Override
            public Variable get() {
                // get gives no value; the dropdown shows the batchingChannel name captured when
                // the entry list was built.
                return null;
            }
        }, batchingChannel.toString(), channels, InsEntry.Type.SLDropdown, "Batching"));

        // Material properties are shown only while a material is loaded. Their refresh callback
        // rebuilds this component's entries.
        if (material != null) {
            entries.addAll(material.getInspectorEntries(context, new MaterialInspectorCallbacks() {
                @Override
                public void refresh() {
                    reloadInspector();
                }
            }));
        }
        return entries;
    }

    /**
     * A getter and setter pair that lets booleanEntry serve each boolean field.
     */
    private interface BoolField {
        boolean get();

        void set(boolean v);
    }

    private InsEntry booleanEntry(String title, final BoolField field) {
        return new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable variable) {
                if (variable != null) field.set(variable.booolean_value);
            }

            @Override
            public Variable get() {
                // The current value is passed as the text "true" or "false".
                return new Variable("", field.get() + "");
            }
        }, title, InsEntry.Type.SLBoolean);
    }
}
