/*
 * Keeps one material's shader choice and values, and feeds the lists each frame is drawn from.
 * Values go through the compiled shader's binder when getBinder can get one. Otherwise they go
 * straight into shaderEntries, so the material works before any renderer exists. storeBinderData
 * copies binder values back before a shader switch, save, clone or comparison. Renderers link
 * through references whose get() may return null, and such links are pruned on the way. preRender
 * on the GL thread rebuilds the frame lists from the links, and parallelPreRender gives a snapshot
 * of the model links to the batching controller.
 */
package com.valrerix.enginestable.Engines.Engine.Material;

import android.content.Context;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.ButtonViewCallBack;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Activities.UtilsClasses.InterfaceUtils;
import com.valrerix.enginestable.Activities.UtilsClasses.ShadersCallBack;
import com.valrerix.enginestable.Engines.Engine.Batching.MaterialBatchingController;
import com.valrerix.enginestable.Engines.Engine.Color.ColorINT;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Camera;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.ModelRenderer.ModelLinkReference;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.SkinnedModelRenderer.SkinnedModelRenderer;
import com.valrerix.enginestable.Engines.Engine.Engine;
import com.valrerix.enginestable.Engines.Engine.Texture.FileTexture;
import com.valrerix.enginestable.Engines.Engine.Texture.Manager.TextureManager;
import com.valrerix.enginestable.Engines.Engine.Texture.TextureInstance;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Engine.Vertex.References.SkinnedLinkReference;
import com.valrerix.enginestable.Engines.Engine.Vertex.Vertex;
import com.valrerix.enginestable.Engines.Graphics.Generic.ShaderBinder;
import com.valrerix.enginestable.Engines.Graphics.MaterialShader.Deferred.SerializableShaderEntry;
import com.valrerix.enginestable.Engines.Graphics.MaterialShader.Material.DeferredMaterialShader;
import com.valrerix.enginestable.Engines.Graphics.Renderers.SceneRenderer;
import com.valrerix.enginestable.Engines.Graphics.ShaderConstructor.ShaderConstructor;
import com.valrerix.enginestable.Engines.Utils.StringFunctions.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * A material: a shader name plus the values of that shader (colours, floats, vectors, texture
 * files), stored in a .mat file as JSON. While a shader is compiled its ShaderBinder holds the live
 * values; shaderEntries holds them while no binder exists and is what gets saved.
 * Renderers link themselves here; every frame preRender gathers the linked renderers that may draw
 * into the frame lists the scene renderers walk, and parallelPreRender runs the batching.
 */
public class Material {

    /**
     * Used for new materials and whenever deserialized JSON names no shader.
     */
    public static final String DEFAULT_SHADER = "PBR/Standard";

    @Expose
    public String shaderName = DEFAULT_SHADER;
    @Expose
    public List<SerializableShaderEntry> shaderEntries = new ArrayList<>();

    /**
     * Project-relative path of the .mat this was read from, or a "@" tag for engine materials.
     */
    public transient String file;
    /**
     * Only saveable materials are written back by MaterialManager.saveMaterials.
     */
    public transient boolean saveable = false;
    public transient boolean isOnController = false;
    /**
     * Copied by clone together with renderOnlyToCamera; isOnController is not copied.
     */
    public transient boolean isGizmo = false;
    public transient Camera renderOnlyToCamera;
    /**
     * Z-ordered (transparent) shaders are not batched unless forceBakingWithZOrderedShaders is set;
     * ignoreOrderByZ makes the material count as not z-ordered.
     */
    public transient boolean ignoreOrderByZ = false;
    public transient boolean forceBakingWithZOrderedShaders = false;

    /**
     * Null while no compiled shader is available; compiledShaderName records which shaderName it
     * was built for, so getBinder can tell when shaderName changed after the compile.
     */
    public transient DeferredMaterialShader deferredMaterialShader;
    private transient String compiledShaderName;
    /**
     * Name of a shader the active renderer could not give, so it is not asked for on every access.
     */
    private transient String failedShaderName;

    /**
     * Each list is guarded by synchronizing on itself; removeLink and preRender drop links whose
     * get() returns null.
     */
    private final transient List<ModelLinkReference> modelLinks = new ArrayList<>();
    private final transient List<SkinnedLinkReference> skinnedLinks = new ArrayList<>();

    /**
     * Rebuilt by every preRender and read by index through the frame accessors below.
     */
    private final transient List<ModelRenderer> frameMR = new ArrayList<>();
    private final transient List<SkinnedModelRenderer> frameSMR = new ArrayList<>();
    private final transient List<Vertex> frameVertex = new ArrayList<>();
    /**
     * Identity set beside frameVertex: a Vertex is listed once, compared by reference and not
     * equals, while frameVertex keeps the order of first appearance.
     */
    private final transient Set<Vertex> frameVertexSet = Collections.newSetFromMap(new IdentityHashMap<Vertex, Boolean>());

    /**
     * Owns the baked geometry that hasRenderableBake, getRenderableBake and getBakeMatrix expose.
     */
    private final transient MaterialBatchingController batchingController = new MaterialBatchingController();

    /**
     * Built lazily by getGson and shared by all materials.
     */
    private static Gson gson;

    public Material() {
    }

    public Material(String shaderName) {
        this.shaderName = shaderName;
    }

    private static Gson getGson() {
        if (gson == null) {
            // Pretty-printed and limited to @Expose fields, so links, frame lists and the compiled
            // shader never enter the file.
            gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().setPrettyPrinting().create();
        }
        return gson;
    }

    //SHADER

    public String getShaderName() {
        return shaderName;
    }

    /**
     * Keeps the current values: they are stored first and given to the new binder, which takes the
     * entries whose name and type it knows.
     */
    public void setShaderName(String shaderName) {
        // A null or empty name is ignored and the current shader stays.
        if (shaderName == null || shaderName.isEmpty()) return;
        // Must run while the old binder still exists, or edits made through it since the last
        // store would be lost with it.
        storeBinderData();
        this.shaderName = shaderName;
        // Clears the failure mark so a name that failed before is tried again.
        failedShaderName = null;
        updateShader();
    }

    /**
     * Compiles the shader named by shaderName from the active renderer's templates and restores
     * the stored values into its binder. When no template can be had (no renderer yet, unknown
     * name) the binder stays null and the values remain in shaderEntries.
     */
    public void updateShader() {
        // Stores the current binder's values first, because the newly compiled shader starts from
        // shaderEntries.
        if (deferredMaterialShader != null) {
            storeBinderData();
        }
        SceneRenderer renderer = null;
        try {
            // Any failure while reaching the renderer is printed and treated as no renderer.
            renderer = Engine.graphicsEngine != null ? Engine.graphicsEngine.getActiveRenderer() : null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (renderer == null) {
            // No renderer yet (an importer or a tool without the engine): values wait in
            // shaderEntries and the next access tries again.
            return;
        }

        DeferredMaterialShader compiled = null;
        try {
            // find returns null for a name the renderer has no template for, which ends as a
            // failure below.
            ShaderConstructor constructor = renderer.shaderTemplates.find(shaderName);
            if (constructor != null) {
                compiled = constructor.compile();
            }
        } catch (Exception | Error e) {
            System.out.println("Material shader " + shaderName + " is not available: " + e);
        }

        // A compile result without a binder counts as a failure, the same as a missing template.
        if (compiled != null && compiled.shaderBinder != null) {
            try {
                // The binder takes the stored values; a failure here is printed, but the compiled
                // shader is still kept.
                compiled.restoreData(shaderEntries);
            } catch (Exception e) {
                e.printStackTrace();
            }
            deferredMaterialShader = compiled;
            compiledShaderName = shaderName;
            failedShaderName = null;
        } else {
            deferredMaterialShader = null;
            compiledShaderName = null;
            // Recording the failed name stops getBinder from recompiling it on every value access
            // until setShaderName clears it.
            failedShaderName = shaderName;
        }
    }

    private ShaderBinder getBinder() {
        // Recompiles when nothing is compiled or shaderName was assigned directly since the last
        // compile, for example after deserialize, when compiledShaderName is still null. A name
        // marked failed is not retried. With no renderer, updateShader returns before marking a
        // failure, so each access tries again.
        if (deferredMaterialShader == null || !shaderName.equals(compiledShaderName)) {
            if (!shaderName.equals(failedShaderName)) {
                updateShader();
            }
        }
        return deferredMaterialShader != null ? deferredMaterialShader.shaderBinder : null;
    }

    /**
     * Copies the binder's values into shaderEntries, keeping entries the binder does not know.
     */
    private void storeBinderData() {
        if (deferredMaterialShader == null || deferredMaterialShader.shaderBinder == null) return;
        // Saves into a fresh list first, so a failing saveData leaves shaderEntries untouched.
        List<SerializableShaderEntry> saved = new ArrayList<>();
        try {
            deferredMaterialShader.saveData(saved);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        for (SerializableShaderEntry entry : saved) {
            // Entries match on name and type. A match keeps its object and takes the new data, and
            // an unmatched entry is appended as a copy. Entries the binder no longer reports stay,
            // so values of an earlier shader survive switching back to it.
            SerializableShaderEntry old = SerializableShaderEntry.find(entry.name, entry.type, shaderEntries);
            if (old != null) {
                old.data = entry.data;
            } else {
                shaderEntries.add(entry.clone());
            }
        }
    }

    /**
     * Returns the entry of this name and type, creating it through findOrCreate and appending it
     * when find gives none.
     */
    private SerializableShaderEntry entry(String name, String type) {
        SerializableShaderEntry e = SerializableShaderEntry.find(name, type, shaderEntries);
        if (e == null) {
            e = SerializableShaderEntry.findOrCreate(name, type, shaderEntries);
            shaderEntries.add(e);
        }
        return e;
    }

    //VALUES

    public void setFloat(String name, float value) {
        ShaderBinder binder = getBinder();
        if (binder != null) {
            binder.setFloat(name, value);
        } else {
            // Without a binder the value is stored in the entry, which restoreData hands to the
            // binder once a shader compiles.
            SerializableShaderEntry.setData(entry(name, SerializableShaderEntry.FLOAT_TYPE), value);
        }
    }

    public float findFloat(String name) {
        ShaderBinder binder = getBinder();
        if (binder != null) return binder.findFloat(name);
        SerializableShaderEntry e = SerializableShaderEntry.find(name, SerializableShaderEntry.FLOAT_TYPE, shaderEntries);
        // Without a binder, a missing entry throws EntryNotFoundException; with a binder the
        // lookup and its failure case are the binder's.
        if (e == null) throw new EntryNotFoundException("Entry not found: " + name);
        return SerializableShaderEntry.floatFromData(e);
    }

    public void setColor(String name, ColorINT value) {
        // A null colour is ignored rather than stored; setVector2 does the same, while setTexture
        // stores a null.
        if (value == null) return;
        ShaderBinder binder = getBinder();
        if (binder != null) {
            binder.setColor(name, value);
        } else {
            SerializableShaderEntry.setData(entry(name, SerializableShaderEntry.COLOR_TYPE), value);
        }
    }

    public ColorINT findColor(String name) {
        ShaderBinder binder = getBinder();
        if (binder != null) return binder.findColor(name);
        SerializableShaderEntry e = SerializableShaderEntry.find(name, SerializableShaderEntry.COLOR_TYPE, shaderEntries);
        if (e == null) throw new EntryNotFoundException("Entry not found: " + name);
        return SerializableShaderEntry.colorFromData(e);
    }

    public void setVector2(String name, Vector2 value) {
        if (value == null) return;
        ShaderBinder binder = getBinder();
        if (binder != null) {
            binder.setVector2(name, value);
        } else {
            SerializableShaderEntry.setData(entry(name, SerializableShaderEntry.VEC2_TYPE), value);
        }
    }

    public Vector2 findVector2(String name) {
        ShaderBinder binder = getBinder();
        if (binder != null) return binder.findVector2(name);
        SerializableShaderEntry e = SerializableShaderEntry.find(name, SerializableShaderEntry.VEC2_TYPE, shaderEntries);
        if (e == null) throw new EntryNotFoundException("Entry not found: " + name);
        return SerializableShaderEntry.vec2FromData(e);
    }

    /**
     * A texture set directly is runtime-only unless it comes from a file; a file texture also
     * stores its path.
     */
    public void setTexture(String name, TextureInstance texture) {
        ShaderBinder binder = getBinder();
        if (binder != null) {
            binder.setTexture(name, texture);
        } else if (texture == null) {
            SerializableShaderEntry.setData(entry(name, SerializableShaderEntry.TEXTURE_TYPE), (FileTexture) null);
        } else if (texture instanceof FileTexture) {
            SerializableShaderEntry.setData(entry(name, SerializableShaderEntry.TEXTURE_TYPE), (FileTexture) texture);
        }
    }

    public TextureInstance findTexture(String name) {
        ShaderBinder binder = getBinder();
        if (binder != null) return binder.findTexture(name);
        SerializableShaderEntry e = SerializableShaderEntry.find(name, SerializableShaderEntry.TEXTURE_TYPE, shaderEntries);
        if (e == null) throw new EntryNotFoundException("Entry not found: " + name);
        return SerializableShaderEntry.textureFromData(e);
    }

    public void setTextureFile(String name, String textureFile) {
        ShaderBinder binder = getBinder();
        if (binder != null) {
            binder.setTextureFile(name, textureFile);
        } else {
            // Without a binder the path string itself is stored as the entry's data.
            SerializableShaderEntry.setData(entry(name, SerializableShaderEntry.TEXTURE_TYPE), textureFile);
        }
    }

    public String findTextureFile(String name) {
        ShaderBinder binder = getBinder();
        if (binder != null) return binder.findTextureFile(name);
        SerializableShaderEntry e = SerializableShaderEntry.find(name, SerializableShaderEntry.TEXTURE_TYPE, shaderEntries);
        if (e == null) throw new EntryNotFoundException("Entry not found: " + name);
        return SerializableShaderEntry.stringFromData(e);
    }

    //LINKS

    public void addLink(ModelRenderer renderer) {
        // Duplicates are found by reference through each link's get(), so a renderer is linked at
        // most once.
        if (renderer == null) return;
        synchronized (modelLinks) {
            for (int i = 0; i < modelLinks.size(); i++) {
                if (modelLinks.get(i).get() == renderer) return;
            }
            modelLinks.add(new ModelLinkReference(renderer));
        }
    }

    public void removeLink(ModelRenderer renderer) {
        synchronized (modelLinks) {
            // Walks backwards so remove(i) does not shift indices still to be visited; dead links
            // are dropped on the way.
            for (int i = modelLinks.size() - 1; i >= 0; i--) {
                ModelRenderer r = modelLinks.get(i).get();
                if (r == null || r == renderer) modelLinks.remove(i);
            }
        }
    }

    public void addLink(SkinnedModelRenderer renderer) {
        if (renderer == null) return;
        synchronized (skinnedLinks) {
            for (int i = 0; i < skinnedLinks.size(); i++) {
                if (skinnedLinks.get(i).get() == renderer) return;
            }
            skinnedLinks.add(new SkinnedLinkReference(renderer));
        }
    }

    public void removeLink(SkinnedModelRenderer renderer) {
        synchronized (skinnedLinks) {
            for (int i = skinnedLinks.size() - 1; i >= 0; i--) {
                SkinnedModelRenderer r = skinnedLinks.get(i).get();
                if (r == null || r == renderer) skinnedLinks.remove(i);
            }
        }
    }

    /**
     * The count can include links whose renderer is gone but which have not been pruned yet.
     */
    public int linkMRCount() {
        synchronized (modelLinks) {
            return modelLinks.size();
        }
    }

    public int linkSMRCount() {
        synchronized (skinnedLinks) {
            return skinnedLinks.size();
        }
    }

    //FRAME

    /**
     * Runs on the GL thread before the scene is drawn: the binder's own pre-render, then the frame
     * lists are rebuilt from the live links whose renderer may draw this frame.
     */
    public void preRender() {
        // getBinder may compile the shader here on first use; deferredMaterialShader is non-null
        // whenever binder is.
        ShaderBinder binder = getBinder();
        if (binder != null) {
            deferredMaterialShader.preRender();
        }

        // All four lists are cleared together so frameVertex and frameVertexSet stay in step.
        frameMR.clear();
        frameSMR.clear();
        frameVertex.clear();
        frameVertexSet.clear();

        synchronized (modelLinks) {
            // Walks from the end so dead links can be removed in place; frameMR is therefore
            // filled in reverse link order.
            for (int i = modelLinks.size() - 1; i >= 0; i--) {
                ModelRenderer mr = modelLinks.get(i).get();
                if (mr == null) {
                    modelLinks.remove(i);
                    continue;
                }
                // A renderer now pointing at another material is skipped but stays linked.
                if (mr.material != this) continue;
                if (!mr.allowRender) continue;
                Vertex v = mr.getVertex();
                // Renderers without a vertex are skipped before any list gets them, so the frame
                // lists only hold drawable entries.
                if (v == null) continue;
                frameMR.add(mr);
                addFrameVertex(v);
            }
        }
        synchronized (skinnedLinks) {
            for (int i = skinnedLinks.size() - 1; i >= 0; i--) {
                SkinnedModelRenderer smr = skinnedLinks.get(i).get();
                if (smr == null) {
                    skinnedLinks.remove(i);
                    continue;
                }
                if (smr.getMaterial() != this) continue;
                if (!smr.allowRender) continue;
                Vertex v = smr.getVertex();
                if (v == null) continue;
                frameSMR.add(smr);
                addFrameVertex(v);
            }
        }
    }

    private void addFrameVertex(Vertex v) {
        // add returns false for a vertex already present. For example, two renderers sharing mesh
        // V give frameMR two entries but frameVertex one.
        if (frameVertexSet.add(v)) {
            frameVertex.add(v);
        }
    }

    /**
     * Runs on a worker of the parallel pre-render: the passes' parallel work, then the batching of
     * the linked model renderers (after the engine's start delay, and not for z-ordered shaders
     * unless forced).
     */
    public void parallelPreRender() {
        // Reads the field directly rather than calling getBinder, so this worker never starts a
        // compile.
        if (deferredMaterialShader != null && deferredMaterialShader.shaderBinder != null) {
            deferredMaterialShader.parallelPreRender();
        }

        // For example, a binder reporting isOrderedByZ makes zOrdered true unless ignoreOrderByZ
        // is set, and then batching needs forceBakingWithZOrderedShaders. With no binder, zOrdered
        // is false.
        boolean zOrdered = deferredMaterialShader != null && deferredMaterialShader.shaderBinder != null
                && deferredMaterialShader.shaderBinder.isOrderedByZ() && !ignoreOrderByZ;
        // Until loadedFrameCount exceeds START_STATIC_BATCHING_AFTER_FRAMES nothing is batched,
        // and the controller gets updateEmpty instead.
        boolean batch = Engine.loadedFrameCount > Engine.START_STATIC_BATCHING_AFTER_FRAMES
                && (!zOrdered || forceBakingWithZOrderedShaders);

        if (batch) {
            List<ModelLinkReference> links;
            synchronized (modelLinks) {
                // The controller gets a snapshot, so other threads can add or remove links while
                // batching runs.
                links = new ArrayList<>(modelLinks);
            }
            batchingController.update(links, Engine.graphicsEngine);
        } else {
            batchingController.updateEmpty();
        }
    }

    public int frameMRCount() {
        return frameMR.size();
    }

    /**
     * Valid indices are 0 to frameMRCount()-1 from the last preRender; any other index throws from
     * the list.
     */
    public ModelRenderer frameMRAt(int index) {
        return frameMR.get(index);
    }

    /**
     * Removes by equals from frameMR only; the renderer's vertex stays in frameVertex.
     */
    public void removeFrameMR(ModelRenderer renderer) {
        frameMR.remove(renderer);
    }

    public int frameSMRCount() {
        return frameSMR.size();
    }

    public SkinnedModelRenderer frameSMRAt(int index) {
        return frameSMR.get(index);
    }

    public int frameVertexCount() {
        return frameVertex.size();
    }

    public Vertex frameVertexAt(int index) {
        return frameVertex.get(index);
    }

    //BAKES

    public boolean hasRenderableBake() {
        // The bake accessors all delegate to the batching controller's latest result.
        return batchingController.hasRenderableBake();
    }

    public int bakeVertexCount() {
        return batchingController.bakeVertexCount();
    }

    public Vertex getRenderableBake(int index) {
        return batchingController.getRenderableBake(index);
    }

    /**
     * The matrix the baked vertices are drawn with, as the batching controller gives it.
     */
    public float[] getBakeMatrix() {
        return batchingController.getRenderMatrix();
    }

    //FILE

    /**
     * Called by MaterialManager once a material read from a file is registered: it compiles the
     * shader so the first frame already has it.
     */
    public void onLoaded() {
        // Skips compiling when a shader is already present, for example after setShaderName has
        // run.
        if (deferredMaterialShader == null) {
            updateShader();
        }
    }

    public String serializeToString() {
        // Binder values are copied back first so the JSON holds the current edits.
        storeBinderData();
        return getGson().toJson(this);
    }

    /**
     * The context is not used; the output is the same as the no-argument form.
     */
    public String serializeToString(Context context) {
        return serializeToString();
    }

    /**
     * Returns null when the text is not a material.
     */
    public static Material deserialize(String json) {
        if (json == null || json.isEmpty()) return null;
        try {
            // Gson fills only exposed fields; file and saveable are left unset for the caller.
            Material material = getGson().fromJson(json, Material.class);
            if (material == null) return null;
            // JSON that omits or blanks these fields gets the default shader and an empty list
            // instead of nulls.
            if (material.shaderName == null || material.shaderName.isEmpty()) material.shaderName = DEFAULT_SHADER;
            if (material.shaderEntries == null) material.shaderEntries = new ArrayList<>();
            return material;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same shader and the same values. With combineTextures, textures count as equal when their
     * file names match, whatever their folders.
     */
    public boolean identical(Material other, boolean combineTextures) {
        if (other == null) return false;
        if (other == this) return true;
        // Different shader names end the comparison before any binder values are stored.
        if (!StringUtils.equals(shaderName, other.shaderName)) return false;

        // Both sides store their binder values so the comparison sees live edits.
        storeBinderData();
        other.storeBinderData();

        // Checked both ways because entriesContained only walks the entries of its first list.
        if (!entriesContained(shaderEntries, other.shaderEntries, combineTextures)) return false;
        return entriesContained(other.shaderEntries, shaderEntries, combineTextures);
    }

    private static boolean entriesContained(List<SerializableShaderEntry> a, List<SerializableShaderEntry> b, boolean combineTextures) {
        for (SerializableShaderEntry ea : a) {
            SerializableShaderEntry eb = SerializableShaderEntry.find(ea.name, ea.type, b);
            // A missing entry and null data both count as empty text, so an entry without data
            // equals an absent one.
            String da = ea.data == null ? "" : ea.data;
            String db = (eb == null || eb.data == null) ? "" : eb.data;
            // The type is compared case-insensitively, and only texture entries are reduced to
            // file names.
            if (SerializableShaderEntry.TEXTURE_TYPE.equalsIgnoreCase(ea.type) && combineTextures) {
                da = da.isEmpty() ? "" : StringUtils.getFileName(da);
                db = db.isEmpty() ? "" : StringUtils.getFileName(db);
            }
            if (!da.equals(db)) return false;
        }
        return true;
    }

    @Override
    public Material clone() {
        storeBinderData();
        // The copy shares no entry objects and takes no links, frame lists, compiled shader or
        // file; it compiles its own shader on first access.
        Material material = new Material(shaderName);
        for (SerializableShaderEntry e : shaderEntries) {
            material.shaderEntries.add(e.clone());
        }
        material.isGizmo = isGizmo;
        // The camera is shared by reference, not copied.
        material.renderOnlyToCamera = renderOnlyToCamera;
        material.ignoreOrderByZ = ignoreOrderByZ;
        material.forceBakingWithZOrderedShaders = forceBakingWithZOrderedShaders;
        return material;
    }

    //INSPECTOR

    /**
     * A button naming the shader, which opens the shader list, followed by the binder's own
     * entries. Choosing another shader asks the drawer to rebuild.
     */
    public List<InsEntry> getInspectorEntries(final Context context, final MaterialInspectorCallbacks callbacks) {
        List<InsEntry> entries = new LinkedList<>();
        // Without a context nothing is built, not even the shader button.
        if (context == null) return entries;

        entries.add(new InsEntry(new ButtonViewCallBack() {
            @Override
            public void set(final View view) {
                InterfaceUtils.showShadersPopup(context, view, new ShadersCallBack() {
                    @Override
                    public void onSelected(final String totalTittle) {
                        // The shader change is handed to Engine.runOnEngine rather than run in the
                        // popup callback.
                        Engine.runOnEngine(new JAVARuntime.Runnable() {
                            @Override
                            public void run() {
                                setShaderName(totalTittle);
                                // Saved only for saveable materials; the refresh follows so the
                                // drawer shows the new shader's entries.
                                if (saveable) MaterialManager.saveMaterials();
                                if (callbacks != null) callbacks.refresh();
                            }
                        });
                    }
                });
            }
        }, "Shader: " + shaderName, InsEntry.Type.Button));

        ShaderBinder binder = getBinder();
        if (binder != null) {
            entries.addAll(binder.getInspectorEntries(context, new ShaderBinder.InflateListener() {
                @Override
                public void onValueChanged() {
                    // Each edit is copied into shaderEntries at once, so a save right after sees
                    // it; saving also needs a file.
                    storeBinderData();
                    if (saveable && file != null) MaterialManager.saveMaterials();
                }

                @Override
                public void refresh() {
                    if (callbacks != null) callbacks.refresh();
                }
            }));
        }
        return entries;
    }

    public JAVARuntime.Material toJAVARuntime() {
        // Created once and reused, so every call returns the same wrapper.
        if (run == null) run = new JAVARuntime.Material(this);
        return run;
    }

    private transient JAVARuntime.Material run;

    @Override
    public String toString() {
        // For example, a material with the default shader and no file prints as
        // Material(PBR/Standard).
        return "Material(" + shaderName + (file != null ? ", " + file : "") + ")";
    }
}
