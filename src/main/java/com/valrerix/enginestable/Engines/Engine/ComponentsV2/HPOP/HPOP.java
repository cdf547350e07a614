/*
 * Keeps a set of HPO placements, each carrying its own matrix, and draws copies of one mesh at
 * every placement. The HPO list and any bake come from an HPOPFile JSON at hpopFilePath, which is
 * loaded on a background thread. Calls to update apply the queued add and remove lists first and
 * then pick a path. In DYNAMIC mode the component registers with Engine.graphicsEngine. In BAKE
 * mode the mesh is merged once per HPO into chunked Vertex objects, each drawn by its own
 * ModelRenderer. AUTOMATIC mode renders dynamically until a bake matching the current HPO count
 * exists. The main thread, the loader thread and HPOPGenQueue share the blockUpdate flag, which
 * pauses update work while a load or bake runs.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.HPOP;

import JAVARuntime.Console;
import JAVARuntime.Log;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.google.gson.stream.JsonReader;
import com.valrerix.enginestable.Activities.Editor.Editor3DGlobalConfigs;
import com.valrerix.enginestable.Activities.Editor.Interface.Popups.PopupUtils;
import com.valrerix.enginestable.Activities.Editor.InterfaceComponents.TBButton;
import com.valrerix.enginestable.Activities.Editor.InterfaceComponents.TBButtonListener;
import com.valrerix.enginestable.Activities.Editor.InterfaceComponents.TBToggle;
import com.valrerix.enginestable.Activities.Editor.InterfaceComponents.TBToggleGroup;
import com.valrerix.enginestable.Activities.Editor.InterfaceComponents.TBToggleListener;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Axis.CustomAxis.AxisTopBarListener;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Axis.CustomAxis.HPOPBrushAxis;
import com.valrerix.enginestable.Activities.Editor.Panels.HPOPEditor.HPOPEditor;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Inspector;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.InsEntryCallBack;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.TabCallbacks;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.EntryUtils.ButtonListener;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.EntryUtils.EntryUtils;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsComponent;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Activities.Editor.Tasks.AbsCallBacks;
import com.valrerix.enginestable.Activities.Editor.Tasks.EditorTask;
import com.valrerix.enginestable.Activities.Editor.Topbar.EditorTopBar;
import com.valrerix.enginestable.Core.Components.GameController.GameController;
import com.valrerix.enginestable.Core.Components.PackageBuilder.BuilderUtils.BuildDicFile;
import com.valrerix.enginestable.Core.Components.PackageBuilder.BuilderUtils.BuildDictionary;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.Brush.Brush;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.HPOP.Utils.HPO;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.HPOP.Utils.HPOPFile;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.ModelRenderer.Primitives.Model;
import com.valrerix.enginestable.Engines.Engine.Engine;
import com.valrerix.enginestable.Engines.Engine.Material.BakeQueue;
import com.valrerix.enginestable.Engines.Engine.Material.MaterialInspectorCallbacks;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Dictionary.ComponentDictionary;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Dictionary.DefaultComponentInterface;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.InspectorEditor;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.ObjectUtils;
import com.valrerix.enginestable.Engines.Engine.Vector.Matrix4;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Engine.Vertex.Manager.VertexManager;
import com.valrerix.enginestable.Engines.Engine.Vertex.Vertex;
import com.valrerix.enginestable.Engines.Native.Base.NativeFloatBuffer;
import com.valrerix.enginestable.Engines.Native.Base.NativeIntBuffer;
import com.valrerix.enginestable.Engines.Utils.DependencyRequest;
import com.valrerix.enginestable.Engines.Utils.FilesDependency;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.RandomF;
import com.valrerix.enginestable.Engines.Utils.Variable;
import com.valrerix.enginestable.R;
import com.valrerix.enginestable.Utils.FormatDictionaries;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The editor side builds inspector entries, top bar add and remove toggles with a brush axis, and
 * a floating HPOPEditor panel. serialize() writes the HPOP file back when the HPO list changed
 * while the game was stopped.
 */
public class HPOP extends Component implements Serializable {

    public transient Component component;
    /**
     * Shown in the inspector only while the mode is AUTOMATIC or DYNAMIC.
     */
    @Expose
    public boolean enableMaxRenderDistance = false;
    @Expose
    public float maxRenderDistance = 150f;
    /**
     * The inspector maps tab positions 0, 1 and 2 to AUTOMATIC, DYNAMIC and BAKE. A version below
     * 2 found in update turns a saved DYNAMIC into AUTOMATIC.
     */
    @Expose
    public ModeType type = ModeType.AUTOMATIC;

    /**
     * Lazily created by getAppliedPivot, so a deserialized null becomes a zero vector on first
     * access.
     */
    @Expose
    private Vector3 appliedPivot = null;
    public Vector3 pivot = null;

    @Expose
    public boolean randomizeRotX = false;
    @Expose
    public boolean randomizeRotY = true;
    @Expose
    public boolean randomizeRotZ = false;
    /**
     * The serialized 256 holds only until the first bake. generateBake overwrites it with
     * MAX_VERTICES_PER_BAKE_CHUNK divided by the template's vertex count, so a 1000-vertex mesh
     * gives 524288 HPOs per chunk.
     */
    @Expose
    public int HPOS_PER_VERTEX = 256;

    /**
     * getMinScale and getMaxScale restore these defaults when deserialization leaves the fields
     * null.
     */
    @Expose
    public Vector3 minScale = new Vector3(0.8f);
    @Expose
    public Vector3 maxScale = new Vector3(1.2f);
    @Expose
    public boolean keepScaleSquare = true;

    @Expose
    public boolean castShadow = true;

    public transient boolean enabled;

    /**
     * Migration marker checked in update; after migration both steps have run and it is left at 3.
     */
    @Expose
    private int version = 3;

    @Expose
    public float editorBrushSize = 5;
    @Expose
    public float editorObjectSize = 2;

    /**
     * Set to Add or Remove by the top bar toggles and reset to None when the editor leaves the
     * custom axis.
     */
    @Expose
    public EditType editType = EditType.None;
    @Expose
    public boolean softBrush = false;

    /**
     * Out-of-range values are reset to 0 by getSelectedBrush.
     */
    @Expose
    public int selectedBrushID = 0;

    private static final int CHUNK_MARGIN = 2;
    /**
     * Divided by the template vertex count in generateBake to decide how many HPOs share one baked
     * Vertex.
     */
    private static final int MAX_VERTICES_PER_BAKE_CHUNK = 524288000;
    private static final int MAX_TRIANGLES_PER_BAKE_CHUNK = 2 << 24;
    private static final int CURRENT_VERSION = 3;

    /**
     * Passed to the Component constructor and to the ComponentDictionary entry, so both use the
     * same serialized name.
     */
    public static final String SERIALIZED_NAME = "HPOP";
    public static final Class SERIALIZED_CLASS_TYPE = HPOP.class;

    /**
     * Template model and material. The renderer itself is never drawn (allowRender is forced
     * false); drawing goes through baked chunk renderers or the graphics engine.
     */
    @Expose
    private ModelRenderer meshRenderer;

    /**
     * Created once by setTerrainAxis and reused on later Add or Remove selections.
     */
    private HPOPBrushAxis brushAxis;

    /**
     * File with data hpos and bake
     */
    @Expose
    private String hpopFilePath;
    /**
     * Null until the loader thread finishes, and stays null if loading fails. Baked vertices and
     * their renderers live inside it.
     */
    public transient HPOPFile hpopFile;
    /**
     * False after any HPO list change or bake. serialize() uses it to decide whether to write the
     * HPOP file.
     */
    @Expose
    private boolean changesSaved;
    /**
     * Path of the last load request. makeScheduledChanges starts a reload whenever it differs from
     * hpopFilePath, including the first call, when it is null.
     */
    private transient String loadedFile;
    private transient boolean calculateFov = false;
    /**
     * Tracks registration with Engine.graphicsEngine so addHPOP and removeHPOP are each called
     * only once per switch between dynamic and baked rendering.
     */
    private transient boolean onGraphicsEngine;

    /**
     * A bake request that update consumes only once the template renderer has a model and vertex
     * data.
     */
    private transient boolean scheduleBakeGen = false;
    /**
     * When true, the next finished bake leaves changesSaved alone. generateBake resets it to false
     * after each bake.
     */
    private transient boolean scheduleBakeGenDisableSave = false;
    /**
     * True while the file loader thread or a queued bake is working. update and
     * makeScheduledChanges skip their work meanwhile, so the HPO list and bake lists aren't
     * changed under those threads.
     */
    private transient AtomicBoolean blockUpdate = new AtomicBoolean();

    //used for loop check if hpos count changed
    private transient AtomicBoolean bakeGenerated = new AtomicBoolean();
    /**
     * HPO count captured when the last bake was scheduled. AUTOMATIC mode rebakes when the live
     * count no longer matches it.
     */
    private transient int bakeGeneratedCount = 0;
    private transient float genDelay = 0;
    private transient float genDelaySec = RandomF.floatRange(0.8f, 1.2f);

    /**
     * Progress of the chunk currently being built, 0 to 99. The EditorTask label reads it while
     * baking.
     */
    private transient AtomicInteger bakeGenPercentage = new AtomicInteger();

    /**
     * Modifications to do next tick
     */
    public transient List<HPO> appendHPOs = Collections.synchronizedList(new LinkedList<>());
    /**
     * Both queues are synchronized lists, so other threads can queue changes. They are drained
     * into the HPO list only by makeScheduledChanges.
     */
    public transient List<HPO> removeHPOs = Collections.synchronizedList(new LinkedList<>());
    /**
     * Updated each update call: true once the content is ready to show or there is nothing to
     * load, false while loading or baking.
     */
    public AtomicBoolean isLoaded = new AtomicBoolean(false);

    /**
     * Automatic mode will loop check hpos changes forcing rebake when default intervals
     */
    public AtomicBoolean automaticGenTrigger = new AtomicBoolean(false);

    /**
     * AUTOMATIC renders through the graphics engine until a matching bake exists and then draws
     * the bake. DYNAMIC always uses the graphics engine. BAKE only draws baked chunks.
     */
    public enum ModeType {
        AUTOMATIC, DYNAMIC, BAKE
    }

    public enum EditType {
        None, Add, Remove
    }

    private transient HPOPEditor editorPanel = null;
    private TBToggleGroup tbToggleGroup = null;
    private TBButton tbOpenEditorPanel = null;

    static {
        // Registers the component under the "Scenario" menu so the editor can list it and map
        // SERIALIZED_NAME to this class.
        ComponentDictionary.add(
                new DefaultComponentInterface(){
                    @Override
                    public String getDisplayMenu() {
                        return "Scenario";
                    }
                    @Override
                    public String getSerializedName() {
                        return SERIALIZED_NAME;
                    }
                    @Override
                    public Class getClassType() {
                        return SERIALIZED_CLASS_TYPE;
                    }
                }
        );
    }

    /**
     * Leaves the renderer and file path unset. getMeshRenderer creates a renderer on first use,
     * and a null path loads nothing useful.
     */
    public HPOP(){
        super(SERIALIZED_NAME);
    }

    /**
     * Used by clone(). The HPO data itself is read from the file on the new instance's first start
     * or update.
     */
    public HPOP(ModelRenderer modelRenderer, String hpopFile){
        super(SERIALIZED_NAME);
        this.meshRenderer = modelRenderer;
        this.hpopFilePath = hpopFile;
    }

    public HPOP(String hpopFile){
        super(SERIALIZED_NAME);
        this.hpopFilePath = hpopFile;
    }

    /**
     * The template renderer is disabled before starting so it never draws the single mesh itself.
     * makeScheduledChanges then starts the file load.
     */
    @Override
    public void start(GameObject gameObject, boolean fromPlayer) {
        super.start(gameObject, fromPlayer);
        getMeshRenderer().enabled = false;
        getMeshRenderer().start(gameObject, fromPlayer);
        makeScheduledChanges();
    }

    /**
     * Each call runs these steps in order. It applies queued changes, migrates old versions, then,
     * when a file is loaded and non-empty, runs the AUTOMATIC checks. Next it starts any scheduled
     * bake and finally runs the DYNAMIC or BAKE path. Every step after the first checks
     * blockUpdate again, because loading or baking can begin partway through.
     */
    @Override
    public void update(GameObject gameObject, boolean fromPlayer) {
        super.update(gameObject, fromPlayer);
        makeScheduledChanges();

        // Version 1 data had DYNAMIC meaning what AUTOMATIC does now, so it is remapped once.
        // Version 3 forces keepScaleSquare on for older saves.
        if(version < 2){
            version = 2;

            if(type == ModeType.DYNAMIC){
                type = ModeType.AUTOMATIC;
            }

        }

        if(version < 3){
            version = 3;
            keepScaleSquare = true;
        }

        if(hpopFile != null) {

            // An empty HPOP counts as loaded and returns before any mode work, so nothing is
            // registered or baked.
            if(getHpos().size() == 0){
                getIsLoaded().set(true);
                return;
            }

            if (type == ModeType.AUTOMATIC){
            
                // A finished bake is used only if it was made from the same number of HPOs. For
                // example, a bake of 500 HPOs stays valid at 500, but an add that brings the list
                // to 501 clears bakeGenerated and falls through to dynamic rendering and a rebake.
                if (bakeGenerated.get() && !blockUpdate.get()) {
                    if (bakeGeneratedCount == getHpos().size()) {
                        // The game object's transform is reset because workBake applies its global
                        // matrix to chunks already transformed by each HPO's matrix. An identity
                        // transform keeps positions as baked.
                        gameObject.transform.getPosition().set(0);
                        gameObject.transform.getRotation().setIdentity();
                        gameObject.transform.getScale().set(1);

                        workBake(fromPlayer,true);
                        getIsLoaded().set(true);
                    } else {
                        bakeGenerated.set(false);
                    }
                }

                // Until a bake exists, HPOs are drawn dynamically and a bake is requested.
                // isLoaded copies the trigger, so it is false on the first pass and true once a
                // bake has been requested before.
                if (!bakeGenerated.get()) {
                    workDynamic(fromPlayer);

                    if (!blockUpdate.get()) {

                        if (automaticGenTrigger == null)
                            automaticGenTrigger = new AtomicBoolean();

                        getIsLoaded().set(automaticGenTrigger.get());
                        scheduleBakeGen = true;
                        genDelay = 0;
                        automaticGenTrigger.set(true);
                    }

                }
            }

            if (!blockUpdate.get()) {

                // Old chunks are cleared and the HPO count is recorded before generateBake. Doing
                // it in this order lets the count comparison above detect changes made while the
                // bake is queued.
                if (scheduleBakeGen && getMeshRenderer().getVertex() != null && getMeshRenderer().hasModel()) {

                    getIsLoaded().set(false);

                    clearBakes();

                    bakeGeneratedCount = getHpos().size();
                    generateBake();
                    scheduleBakeGen = false;
                }

                // Checked again because generateBake sets blockUpdate at once, so a frame that
                // just queued a bake skips the mode work below.
                if(!blockUpdate.get()) {
                    if (type == ModeType.DYNAMIC) {
                        workDynamic(fromPlayer);
                        getIsLoaded().set(true);
                    } else if (type == ModeType.BAKE) {
                        workBake(fromPlayer, false);
                        getIsLoaded().set(true);
                        // BAKE mode with no bake asks for one on the next update, unless a job is
                        // running.
                        if(!bakeGenerated.get()) {
                            if(!blockUpdate.get()){
                                scheduleBakeGen = true;
                            }
                        }
                    }
                }

                enabled = true;
            } else {
                // While loading or baking, the component reports not loaded.
                getIsLoaded().set(false);
            }
        }else{
            // Without a file there is nothing to wait for, so it reports loaded.
            getIsLoaded().set(true);
        }
    }

    /**
     * Registers this component with the graphics engine once. The template renderer is updated so
     * its model and material stay current, but it is kept from drawing, and castShadow is copied
     * onto it.
     */
    private void workDynamic(boolean fromPlayer){
        if (!onGraphicsEngine) {
            Engine.graphicsEngine.addHPOP(this);
            onGraphicsEngine = true;
        }

        getMeshRenderer().enabled = false;
        getMeshRenderer().update(gameObject, fromPlayer);
        getMeshRenderer().allowRender = false;
        getMeshRenderer().castShadow = castShadow;
    }

    /**
     * Unregisters from the graphics engine and keeps one ModelRenderer per baked Vertex, matched
     * by index. The template renderer gets only disabledUpdate, so it processes changes without
     * drawing. The update argument is not read.
     */
    private void workBake(boolean fromPlayer, boolean update) {
        if (onGraphicsEngine) {
            Engine.graphicsEngine.removeHPOP(this);
            onGraphicsEngine = false;
        }

        getMeshRenderer().enabled = false;
        getMeshRenderer().disabledUpdate(gameObject, fromPlayer);
        getMeshRenderer().allowRender = false;

        try {
            if (hpopFile != null) {
                // Renderers must line up with chunks by index. On a count mismatch, for example 3
                // chunks and 2 renderers, both renderers are detached and the list becomes three
                // nulls, which the loop below fills.
                if (hpopFile.getBakeVertexes().size() != hpopFile.getBakeRenderer().size()) {
                    for (ModelRenderer c : hpopFile.getBakeRenderer()) {
                        if (c != null)
                            c.onDetach();
                    }

                    hpopFile.getBakeRenderer().clear();
                    for (int i = 0; i < hpopFile.getBakeVertexes().size(); i++) {
                        hpopFile.getBakeRenderer().add(null);
                    }

                }

                for (int i = 0; i < hpopFile.getBakeVertexes().size(); i++) {
                    Vertex v = hpopFile.getBakeVertexes().get(i);
                    ModelRenderer renderer = hpopFile.getBakeRenderer().get(i);

                    // New renderers take the template's current material and have static batching
                    // disabled.
                    if (renderer == null) {
                        renderer = new ModelRenderer("", "");
                        renderer.enabled = true;
                        renderer.setModel(new Model(v));
                        renderer.setMaterial(getMeshRenderer().material);
                        renderer.disableStaticBatching = true;
                        try {
                            hpopFile.getBakeRenderer().set(i, renderer);
                        }catch (Exception e){ e.printStackTrace(); }
                    }

                    // These settings are re-applied on every call, so each chunk follows the game
                    // object's current global matrix and the current castShadow value.
                    renderer.setModel(new Model(v));
                    renderer.makeScheduledChanges();
                    renderer.enabled = true;
                    renderer.gameObject = gameObject;
                    renderer.setRenderMatrix(gameObject.transform.getMatrixPack().getGlobalMatrix());
                    renderer.allowRender = true;
                    renderer.castShadow = castShadow;
                    renderer.disableStaticBatching = true;
                }
            }
        }catch (NullPointerException e){
            e.printStackTrace();
        }
    }

    /**
     * A disabled HPOP leaves the graphics engine, but the template still applies its scheduled
     * changes.
     */
    @Override
    public void disabledUpdate(GameObject gameObject, boolean fromPlayer) {
        super.disabledUpdate(gameObject, fromPlayer);
        if (onGraphicsEngine) {
            Engine.graphicsEngine.removeHPOP(this);
            onGraphicsEngine = false;
        }
        getMeshRenderer().makeScheduledChanges();
    }

    /**
     * Make scheduled changes, do not call this from other thread than main thread
     */
    private void makeScheduledChanges() {
        // Nothing is applied while a load or bake holds blockUpdate; the queues simply wait.
        // Appends are applied before removals, so an HPO queued in both lists during one tick ends
        // up removed.
        if (blockUpdate.get()) return;

        if (!appendHPOs.isEmpty()) {
            try {
                getHpos().addAll(appendHPOs);
            }catch (Exception e){e.printStackTrace();}
            appendHPOs.clear();
        }

        if (!removeHPOs.isEmpty()) {
            try {
                getHpos().removeAll(removeHPOs);
            }catch (Exception e){e.printStackTrace();}

            removeHPOs.clear();
        }

        getMeshRenderer().makeScheduledChanges();

        // A changed hpopFilePath, for example one picked in the inspector, starts a fresh load.
        // changesSaved is set true so loading the file does not mark it for saving again.
        if (loadedFile == null || !loadedFile.equals(hpopFilePath)) {
            loadedFile = hpopFilePath;
            blockUpdate.set(true);
            changesSaved = true;

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // First attempt: full deserialization with the project's shared Gson
                        // builder, bake data included.
                        hpopFile = Core.classExporter.getBuilder().fromJson(Core.classExporter.loadJson(hpopFilePath), HPOPFile.class);
                    }catch (OutOfMemoryError e1){
                        try {
                            // Fallback after running out of memory: only @Expose fields, minus
                            // bakeVertexes, streamed from the file. Without bake data,
                            // bakeGenerated stays false and update schedules a new bake.
                            Gson gson = new GsonBuilder()
                                    .excludeFieldsWithoutExposeAnnotation()
                                    .setExclusionStrategies(new ExclusionStrategy() {
                                        @Override
                                        public boolean shouldSkipField(FieldAttributes fieldAttributes)
                                        {
                                            if(fieldAttributes.getName().equals("bakeVertexes")){
                                                return true;
                                            }
                                            return false;
                                        }

                                        @Override
                                        public boolean shouldSkipClass(Class<?> aClass)
                                        {
                                            return false;
                                        }
                                    })
                                    .create();

                            try (InputStream inputStream = Core.classExporter.getInputStream(hpopFilePath);
                                 JsonReader reader = new JsonReader(new InputStreamReader(inputStream))) {
                                hpopFile = gson.fromJson(reader, HPOPFile.class);
                            }

                            Log log = new Log();
                            log.setTittle("Failed to load HPOPFile ("+hpopFilePath+") out of memory error");
                            log.setMessage("This HPOPFile was loaded without bake information due to OutOfMemory error, the bake will be regenerated automatically, maybe to many HPOs on the file? you can split in 2 or more HPOPs");
                            Console.log(log);
                        } catch (OutOfMemoryError e2){
                            Log log = new Log();
                            log.setTittle("Failed to load HPOPFile ("+hpopFilePath+") out of memory error");
                            log.setMessage("Maybe to many HPOs on the file? you can split in 2 or more HPOPs");
                            Console.log(log);

                            e2.printStackTrace();
                        } catch (Exception e2){
                            Console.log("Failed to load HPOPFile: "+hpopFilePath);
                            e2.printStackTrace();
                        }

                    }catch (Exception e){
                        Console.log("Failed to load HPOPFile: "+hpopFilePath);
                        e.printStackTrace();
                    }
                    // Cleared on every outcome, so update resumes even if hpopFile is still null.
                    // It then reports loaded with no content.
                    blockUpdate.set(false);
                }
            }).start();
        }
    }

    /**
     * Writes hpopFile to hpopFilePath on a new thread through HPOPFile.saveWithouBake, also
     * passing the last loaded path. Nothing happens without a file or a non-empty path, and a
     * failure only logs a console message.
     */
    public void SaveFile(Context context){
        if(hpopFile != null && hpopFilePath != null && !hpopFilePath.isEmpty()){
            new Thread(new Runnable() {
                @Override
                public void run()
                {
                    try {
                        HPOPFile.saveWithouBake(hpopFile, hpopFilePath, loadedFile, context);
                    }catch (Exception e){
                        Console.log("Failed to save HPOP, something wen't wrong");
                    }
                }
            }).start();
        }
    }

    /**
     * Builds the inspector list from top to bottom. It has the file picker, the HPO count, model
     * and material, mode tabs, mode-specific entries and a delete-all button. A null context
     * returns an empty list.
     */
    @Override
    public List<InsEntry> getInspectorEntries(Context context) {

        List<InsEntry> insEntries = new LinkedList<>();
        if (context == null) return insEntries;

        insEntries.add(new InsEntry(
                new InsEntryCallBack() {
                    @Override
                    public void set(Variable v) {
                        if (v != null) {
                            hpopFilePath = v.str_value;
                        }
                    }

                    @Override
                    public Variable get() {
                        return new Variable("temp", hpopFilePath + "");
                    }
                }, "HPOP File", InsEntry.Type.InputFile, FormatDictionaries.HPOP));

        insEntries.add(new InsEntry("HPOs: "+getHpos().size(), 14));

        InsEntry modelMaterialEntry = new InsEntry(new InsComponent("Model and material", true));
        modelMaterialEntry.insComponent.topbarColor = R.color.interface_panel;
        modelMaterialEntry.insComponent.entries.addAll(getMeshRendererEntries(context));
        insEntries.add(modelMaterialEntry);

        // Converts the mode to a tab index: AUTOMATIC gives 0, DYNAMIC gives 1 and BAKE gives 2.
        int typeAsInt = type == ModeType.DYNAMIC ? 1 : 0;
        typeAsInt = type == ModeType.BAKE ? 2 : typeAsInt;

        insEntries.add(new InsEntry("Mode", 12));

        insEntries.add(new InsEntry(new String[]{"Automatic", "Dynamic", "Bake"}, typeAsInt, new TabCallbacks() {
            @Override
            public void onTabSelected(TabLayout.Tab tab, int position) {
                switch (position) {
                    case 0:
                        type = ModeType.AUTOMATIC;
                        break;

                    case 1:
                        type = ModeType.DYNAMIC;
                        break;

                    case 2:
                        type = ModeType.BAKE;
                        break;
                }
                // Reloads the inspector 50 ms later so the entries for the newly selected mode
                // appear.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Inspector.reload(HPOP.this);
                    }
                }, 50);
            }
        }));

        if (type == ModeType.DYNAMIC || type == ModeType.AUTOMATIC) {

            InsEntry maxDistanceEntry = new InsEntry(new InsComponent("Enable max distance", enableMaxRenderDistance, new InsEntryCallBack() {
                @Override
                public void set(Variable v) {
                    if (v != null) {
                        enableMaxRenderDistance = v.booolean_value;
                    }
                }

                @Override
                public Variable get() {
                    return new Variable("", Boolean.valueOf(enableMaxRenderDistance));
                }
            }));

            maxDistanceEntry.insComponent.topbarColor = R.color.interface_panel;
            maxDistanceEntry.insComponent.entries.add(new InsEntry(new InsEntryCallBack() {
                @Override
                public void set(Variable v) {
                    if (v != null) {
                        maxRenderDistance = v.float_value;
                    }
                }

                @Override
                public Variable get() {
                    return new Variable("", maxRenderDistance + "");
                }
            }, "Distance", InsEntry.Type.SLFloat));

            insEntries.add(maxDistanceEntry);
        }

        if (type == ModeType.BAKE || type == ModeType.AUTOMATIC) {
            insEntries.add(EntryUtils.createButton("Generate bake", new ButtonListener() {
                @Override
                public void onClick() {
                    // Only flags the request. The bake itself starts on a later update once the
                    // template has a model.
                    scheduleBakeGen = true;
                }
            }));

            // Shows the first chunk's vertex count times the number of chunks. Any exception here,
            // such as no file or no bake, just leaves the line out.
            try {
                insEntries.add(new InsEntry("Statistic:\n" +
                        "vertices (" + hpopFile.getBakeVertexes().get(0).getVerticesCount() + " x " + hpopFile.getBakeVertexes().size() + ")", 12));
            } catch (Exception e) {
            }
        }

        insEntries.add(new InsEntry("", 12));
        insEntries.add(EntryUtils.createButton("Delete all hpos", new ButtonListener() {
            @Override
            public void onClick() {
                // Asks for confirmation. Confirming queues every current HPO for removal through
                // removeAllHPO.
                SweetAlertDialog warn = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE);
                warn.setTitle("Remove all?");
                warn.setContentText("All objects from this HPOP will be deleted!");
                warn.setConfirmText("Yes");
                warn.setCancelText("Cancel");
                warn.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        removeAllHPO();
                        warn.dismissWithAnimation();
                    }
                });
                warn.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        warn.dismissWithAnimation();
                    }
                });
                warn.show();
            }
        }));

        return insEntries;
    }

    /**
     * Entries for the template renderer: the model file (OBJ or vertex formats), the material file
     * with the material's own inspector entries when one is loaded, and the castShadow toggle
     * shared with the baked and dynamic paths.
     */
    private List<InsEntry> getMeshRendererEntries(Context context) {
        List<InsEntry> entries = new LinkedList<>();
        entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable v)
            {
                if (v != null)
                {
                    getMeshRenderer().meshFile = v.str_value;
                }
            }

            @Override
            public Variable get()
            {
                return new Variable("temp", getMeshRenderer().meshFile+"");
            }
        }, context.getResources().getString(R.string.activity_editor_inspector_meshrenderer_model),
                InsEntry.Type.InputFile, FormatDictionaries.OBJ + FormatDictionaries.VERTEX));

        InsEntry material = new InsEntry(new InsComponent(context.getResources().getString(R.string.activity_editor_inspector_meshrenderer_material), false, new InspectorEditor(true)));
        material.insComponent.topbarColor = R.color.inspector_material;
        material.insComponent.topbar_entries = new LinkedList<>();
        material.insComponent.topbar_entries.add(
                new InsEntry(new InsEntryCallBack() {
                    @Override
                    public void set(Variable v)
                    {
                        if (v != null)
                        {
                            getMeshRenderer().materialFile = v.str_value;
                        }
                    }

                    @Override
                    public Variable get()
                    {
                        if (getMeshRenderer().materialFile != null)
                        {
                            return new Variable("temp", getMeshRenderer().materialFile+"");
                        }
                        return new Variable("", "");
                    }
                }, null, InsEntry.Type.InputFile, FormatDictionaries.MATERIAL)
        );

        entries.add(material);

        entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable v) {
                if(v != null) {
                    castShadow = v.booolean_value;
                }
            }

            @Override
            public Variable get() {
                return new Variable("", castShadow + "");
            }
        }, "Cast shadows", InsEntry.Type.SLBoolean));

        if (getMeshRenderer().material != null)
            material.insComponent.entries.addAll(getMeshRenderer().material.getInspectorEntries(context, new MaterialInspectorCallbacks() {
                @Override
                public void refresh()
                {
                    // A material change reloads the inspector after 50 ms so the material section
                    // is rebuilt.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run()
                        {
                            Inspector.reload(HPOP.this);
                        }
                    }, 50);
                }
            }));

        return entries;
    }

    /**
     * Deflates first so repeated calls don't stack duplicate buttons. The Add and Remove toggles
     * share a group that starts with nothing selected. Selecting either sets editType, installs
     * the brush axis and closes the editor panel. The third button opens or closes that panel.
     */
    @Override
    public void inflateTopbarElements(final Context context)
    {
        deflateTopbarElements(context);
        final TBToggle toggleAddHPO = new TBToggle(R.drawable.hpop_add, new TBToggleListener() {

            @Override
            public void onCheckedChange(boolean isChecked, View button, Context context, TBToggle toggle)
            {
                if (isChecked) {
                    editType = EditType.Add;
                    setTerrainAxis();
                    detachEditorPanel();
                }
            }
        }, TBButton.Connector.Left, context);

        final TBToggle toggleRemoveHPO = new TBToggle(R.drawable.hpop_remove, new TBToggleListener() {
            @Override
            public void onCheckedChange(boolean isChecked, View button, Context context, TBToggle toggle)
            {
                if (isChecked) {
                    editType = EditType.Remove;
                    setTerrainAxis();
                    detachEditorPanel();
                }
            }
        }, TBButton.Connector.Right, context);

        tbToggleGroup = new TBToggleGroup(context);
        tbToggleGroup.addElement(toggleAddHPO);
        tbToggleGroup.addElement(toggleRemoveHPO);
        tbToggleGroup.setSelected(null);
        EditorTopBar.staticCalls.inflateMiddleElement(tbToggleGroup);

        tbOpenEditorPanel = new TBButton(R.drawable.terrain_config_v1, new TBButtonListener()
        {
            @Override
            public void onClick(View view, Context context, TBButton button)
            {
                toggleEditorPanel(view, context);
            }
        }, context);
        EditorTopBar.staticCalls.inflateMiddleElement(tbOpenEditorPanel);
    }

    /**
     * The custom axis is cleared only when it is an HPOP brush axis, so an axis set by another
     * component is kept.
     */
    @Override
    public void deflateTopbarElements(Context context)
    {
        if (tbToggleGroup != null)
        {
            EditorTopBar.staticCalls.deflateElement(tbToggleGroup);
            tbToggleGroup = null;

            if (Editor3DGlobalConfigs.getCustomAxis() instanceof HPOPBrushAxis)
            {
                Editor3DGlobalConfigs.setCustomAxis(null);
            }
        }

        if (tbOpenEditorPanel != null)
        {
            EditorTopBar.staticCalls.deflateElement(tbOpenEditorPanel);
            tbOpenEditorPanel = null;
        }
    }

    /**
     * The listener turns editing off and unselects both toggles when the user switches to any axis
     * other than Custom. The axis is pointed at this HPOP each time, and it is installed only if
     * another axis is active.
     */
    private void setTerrainAxis()
    {
        if (brushAxis == null)
        {
            brushAxis = new HPOPBrushAxis(this, new AxisTopBarListener()
            {
                @Override
                public void onAxisChange()
                {
                    if (tbToggleGroup != null)
                    {
                        if (Editor3DGlobalConfigs.getAxis() != Editor3DGlobalConfigs.AxisType.Custom)
                        {
                            editType = EditType.None;
                            tbToggleGroup.setSelected(null);
                        }
                    }
                }

                @Override
                public void onDetach()
                {

                }
            });
        }

        brushAxis.selectedHPOP = this;

        if (Editor3DGlobalConfigs.getCustomAxis() == null ||
                Editor3DGlobalConfigs.getCustomAxis() != brushAxis)
        {
            Editor3DGlobalConfigs.setCustomAxis(brushAxis);
        }
    }

    /**
     * Each press switches the panel, opening it when closed and closing it when open.
     */
    private void toggleEditorPanel(View toggle, Context context)
    {
        if (editorPanel == null)
        {
            inflateEditorPanel(toggle, context);
        }
        else
        {
            detachEditorPanel();
        }
    }

    private void detachEditorPanel()
    {
        if (editorPanel != null)
        {
            editorPanel.requestDetach();
            editorPanel = null;
        }
    }

    /**
     * Opens only while the game object is live, anchored below the pressed button with the 0.3f
     * and 0.8f sizing arguments.
     */
    private void inflateEditorPanel(View toggle, Context context)
    {
        if (editorPanel == null)
        {
            if (ObjectUtils.notGarbage(gameObject)) {
                editorPanel = new HPOPEditor();
                editorPanel.selectedHPOP = this;
                PopupUtils.inflateAnchoredFloatingPanel(toggle, editorPanel, PopupUtils.AnchorSide.Below, 0.3f, 0.8f);
            }
        }
    }

    /**
     * Returns null when no brushes are loaded. An out-of-range ID is reset and stored; with 3
     * brushes, an ID of 5 becomes 0.
     */
    public Brush getSelectedBrush(){
        if(Engine.brushLoader.getBrushCount() > 0){

            if(selectedBrushID >= Engine.brushLoader.getBrushCount() || selectedBrushID < 0){
                selectedBrushID = 0;
            }

            return Engine.brushLoader.getBrush(selectedBrushID);
        }
        return null;
    }

    /**
     * Applies the build dictionary's rename to the HPOP file path and forwards it to the template
     * renderer for its own files.
     */
    @Override
    public void reloadFilesPaths(BuildDictionary dic) {

        BuildDicFile dicFile = dic.findFile(hpopFilePath);

        if(dicFile != null){
            dic.log("MeshRenderer: REPLACING " +hpopFilePath+" TO "+dicFile.getNewName());
            hpopFilePath = dicFile.getNewName();
        }

        if(getMeshRenderer() != null){
            getMeshRenderer().reloadFilesPaths(dic);
        }
    }

    /**
     * Reports only the HPOP file path as a dependency.
     */
    @Override
    public FilesDependency getDependencyFiles(DependencyRequest request) {
        FilesDependency filesDependency = new FilesDependency();
        filesDependency.files.add(hpopFilePath);
        return filesDependency;
    }

    /**
     * Copies only the renderer clone and the file path; other settings start from their field
     * defaults. Since the path is shared, the clone loads the same HPOs from the same file.
     */
    @Override
    public Component clone() {
        return new HPOP((ModelRenderer) meshRenderer.clone(), hpopFilePath);
    }

    /**
     * Unregistration errors are ignored so the bakes are still freed and the base detach still
     * runs.
     */
    @Override
    public void onDetach() {
        try {
            if (onGraphicsEngine) {
                Engine.graphicsEngine.removeHPOP(this);
                onGraphicsEngine = false;
            }
        }catch (Exception e){}

        clearBakes();
        super.onDetach();
    }

    @Override
    public Type getType() {
        return Type.HPOP;
    }

    /**
     * With no file loaded this returns a fresh empty list, so changes made to it are not kept.
     */
    public ArrayList<HPO> getHpos() {
        if(hpopFile != null){
            return hpopFile.getHpos();
        }
        return new ArrayList<>();
    }

    /**
     * Callers must make sure hpopFile is loaded; there is no null check.
     */
    public ArrayList<HPO> getHposNonCheck() {
        return hpopFile.getHpos();
    }

    public ModelRenderer getMeshRenderer() {
        if (meshRenderer == null) {
            meshRenderer = new ModelRenderer("", false);
        }

        return meshRenderer;
    }

    boolean calculateDistance = false;

    /**
     * Flips the flag on every call, so successive calls return true, false, true and so on.
     */
    public boolean isCalculateDistance() {
        calculateDistance = !calculateDistance;
        return calculateDistance;
    }

    public Vector3 getAppliedPivot(){
        if(appliedPivot == null){
            appliedPivot = new Vector3();
        }

        return appliedPivot;
    }

    /**
     * Frees each baked Vertex through VertexManager, detaches the chunk renderers and resets the
     * bake state. It does nothing when no bake list exists, and in that case the flags are left as
     * they are.
     */
    private void clearBakes() {
        if (hpopFile != null && hpopFile.bakeVertexes != null) {
            for (Vertex v : hpopFile.getBakeVertexes()) {
                VertexManager.remove(v);
            }
            hpopFile.getBakeVertexes().clear();
            for (ModelRenderer renderer : hpopFile.getBakeRenderer()) {
                if(renderer != null){
                    renderer.onDetach();
                }
            }
            hpopFile.getBakeRenderer().clear();
            hpopFile.bakeVertexes = null;
            bakeGenerated.set(false);
            bakeGeneratedCount = 0;
        }
    }

    /**
     * The HPO is queued and joins the list on the next makeScheduledChanges, which keeps edits
     * from other threads off the live list.
     */
    public void addHPO(HPO hpo) {
        tryAdding(hpo, 0);
        changesSaved = false;
    }

    /**
     * Retries up to three more times, four attempts in all, when the add throws
     * ConcurrentModificationException.
     */
    private void tryAdding(HPO hpo, int attempT){
        try {
            appendHPOs.add(hpo);
        }catch (ConcurrentModificationException e){
            e.printStackTrace();
            if(attempT < 3){
                tryAdding(hpo, attempT + 1);
            }
        }
    }

    public void removeHPO(HPO hpo) {
        removeHPOs.add(hpo);
        changesSaved = false;
    }

    public void removeHPO(ArrayList<HPO> hpos) {
        removeHPOs.addAll(hpos);
        changesSaved = false;
    }

    /**
     * Queues a snapshot of the current HPOs. HPOs still waiting in appendHPOs are added after this
     * removal is applied.
     */
    public void removeAllHPO(){
        removeHPOs.addAll(getHpos());
        changesSaved = false;
    }

    public void invalidateSave()
    {
        changesSaved = false;
    }

    /**
     * Sets blockUpdate right away so the caller's update skips mode work, then queues the bake on
     * HPOPGenQueue. The queued job shows an EditorTask with live progress and builds one Vertex
     * per chunk of HPOs. It sets bakeGenerated on success and clears blockUpdate whether the bake
     * succeeds or fails.
     */
    public void generateBake() {
        blockUpdate.set(true);
        meshRenderer.makeScheduledChanges();
        bakeGenPercentage.set(0);

        HPOPGenQueue.add(new BakeQueue() {
            @Override
            public void execute()
            {
                final EditorTask task = new EditorTask(new AbsCallBacks()
                {
                    @Override
                    public String refresh()
                    {
                        try
                        {
                            // Label text: "hpop" in any case is removed from the object name, and
                            // names of 11 or more characters are cut to 10 with any trailing space
                            // dropped. For example, "Grass HPOP Field North" becomes "Grass  Field
                            // North" and then "Grass  Fie..".
                            final String name = gameObject.transform.getNameString();
                            if (name != null && !name.isEmpty())
                            {
                                String filterName = name.replaceAll("(?i)hpop", "");
                                filterName = filterName.replaceAll("(?i)hpop", "");
                                if (filterName.length() >= 11)
                                {
                                    String sub;
                                    sub = filterName.substring(0, 10);
                                    if (sub.endsWith(" "))
                                    {
                                        sub = sub.substring(0, sub.length() - 1);
                                    }
                                    filterName = sub + "..";
                                }

                                if (filterName != null && !filterName.isEmpty()) {
                                    return "Baking " + filterName + " " + bakeGenPercentage.get() + "%";
                                } else {
                                    return "Baking HPOP " + bakeGenPercentage.get() + "%";
                                }
                            } else {
                                return "Baking HPOP";
                            }
                        }
                        catch (Exception e)
                        {e.printStackTrace();}
                        return "";
                    }
                });

                try {
                    if (hpopFile != null && meshRenderer != null) {
                        Vertex g = meshRenderer.getVertex();

                        if (g != null) {
                            final int verticesCount = g.getVerticesCount();
                            // Example: a 2000-vertex template gives 262144 HPOs per chunk. With
                            // 600000 HPOs the loop starts chunks at 0, 262144 and 524288, and
                            // Math.min caps the last chunk at 75712 HPOs. A vertex count of 0
                            // throws here, which the outer catch handles by clearing blockUpdate.
                            HPOS_PER_VERTEX = MAX_VERTICES_PER_BAKE_CHUNK / verticesCount;
                            // A template with more vertices than the limit divides to 0 and is
                            // raised to 1. A result of 1 then fails the check below, so no bake is
                            // built and the failure is logged.
                            if (HPOS_PER_VERTEX <= 0) HPOS_PER_VERTEX = 1;

                            if (HPOS_PER_VERTEX > 1) {

                                boolean err = false;
                                for (int i = 0; i < getHpos().size(); i += HPOS_PER_VERTEX) {
                                    if (!err) {

                                        try {

                                            Vertex toAdd = generateVertexBakeFromHPOS(g, getHpos().subList(i,
                                                    Math.min(getHpos().size(), HPOS_PER_VERTEX + i)));
                                            // One failed chunk clears every chunk built so far and
                                            // sets err, so later iterations skip and bakeGenerated
                                            // stays false.
                                            hpopFile.addVertex(toAdd);

                                        } catch (OutOfMemoryError e) {
                                            Core.console.log("HPOP Bake failed: " + e.toString());
                                            hpopFile.getBakeVertexes().clear();
                                            e.printStackTrace();
                                            err = true;
                                        } catch (RuntimeException e) {
                                            Core.console.log("HPOP Bake failed: " + e.toString());
                                            hpopFile.getBakeVertexes().clear();
                                            e.printStackTrace();
                                            err = true;
                                        } catch (Exception e) {
                                            Core.console.log("HPOP Bake failed: " + e.toString());
                                            hpopFile.getBakeVertexes().clear();
                                            e.printStackTrace();
                                            err = true;
                                        }
                                    }
                                }

                                if (!err) {
                                    bakeGenerated.set(true);
                                }

                            } else {
                                Core.console.log("HPOP Bake failed, vertex has more vertices than 60000");
                            }
                        }else{
                            // Without template vertex data there is nothing to merge, so the bake
                            // counts as done with no chunks.
                            bakeGenerated.set(true);
                        }

                        if (!scheduleBakeGenDisableSave)
                            changesSaved = false;

                        scheduleBakeGenDisableSave = false; //so next call scheduleBakeGen will not block save
                    }
                    blockUpdate.set(false);
                } catch (Exception | Error e) {
                    e.printStackTrace();
                    blockUpdate.set(false);
                }

                // After the work finishes, the task label switches to a success message, using the
                // same name shortening as above.
                task.callbacks = new AbsCallBacks()
                {
                    @Override
                    public String refresh()
                    {
                        try
                        {
                            final String name = gameObject.transform.getNameString();
                            if (name != null && !name.isEmpty())
                            {
                                String filterName = name.replaceAll("(?i)hpop", "");
                                filterName = filterName.replaceAll("(?i)hpop", "");
                                if (filterName.length() >= 11)
                                {
                                    String sub;
                                    sub = filterName.substring(0, 10);
                                    if (sub.endsWith(" "))
                                    {
                                        sub = sub.substring(0, sub.length() - 1);
                                    }
                                    filterName = sub + "..";
                                }

                                if (filterName != null && !filterName.isEmpty())
                                    return "Bake " + filterName + " success";
                            }

                            return "Baking HPOP success";
                        }
                        catch (Exception e)
                        {e.printStackTrace();}
                        return "";
                    }
                };

                task.setDestroyTime(1);
            }
        });
    }

    /**
     * Only requests a rebake. update runs it once no load or bake is in progress.
     */
    public void invalideBake() {
        scheduleBakeGen = true;
    }

    public Vector3 getMinScale()
    {
        if (minScale == null)
        {
            minScale = new Vector3(0.8f);
        }
        return minScale;
    }

    public void setMinScale(Vector3 minScale)
    {
        this.minScale = minScale;
    }

    public Vector3 getMaxScale()
    {
        if (maxScale == null)
        {
            maxScale = new Vector3(1.2f);
        }
        return maxScale;
    }

    public void setMaxScale(Vector3 maxScale)
    {
        this.maxScale = maxScale;
    }

    /**
     * One scratch Matrix4 and Vector3 per thread, reused for every vertex of a bake instead of
     * allocating per vertex. Each baking thread has its own pair.
     */
    private final ThreadLocal<Matrix4> matrix4ThreadLocal = new ThreadLocal<Matrix4>(){
        @Override
        protected Matrix4 initialValue() {
            return new Matrix4();
        }
    };

    private final ThreadLocal<Vector3> vector3ThreadLocal = new ThreadLocal<Vector3>(){
        @Override
        protected Vector3 initialValue() {
            return new Vector3();
        }
    };

    /**
     * Builds one Vertex holding a copy of the template for each given HPO. Buffers are sized as
     * template capacity times HPO count. Positions go through the HPO matrix, and normals get the
     * normal transform and are renormalized. Tangents, bitangents and UVs are copied unchanged,
     * and indices are shifted per copy. Example: a 4-vertex quad with 6 indices and 3 HPOs gives
     * 36 position floats and 18 indices, with the second copy's indices offset by 4 and the third
     * by 8.
     */
    private Vertex generateVertexBakeFromHPOS(Vertex origin, List<HPO> hposToIncrease) {

        Vertex newV = new Vertex();

        // Tangent data is generated on the template when it has normals and positions but no
        // tangents, so baked chunks carry tangents too.
        if(origin.getTangents() == null && origin.getNormals() != null && origin.getVertices() != null){
            origin.generateTBN();
        }

        NativeFloatBuffer vertices = origin.getVertices();
        NativeFloatBuffer normals = origin.getNormals();
        NativeFloatBuffer tangents = origin.getTangents();
        NativeFloatBuffer biTangents = origin.getBiTangents();
        NativeFloatBuffer uvs = origin.getUVs();
        NativeIntBuffer triangles = origin.getTriangles();

        final int hposCount = hposToIncrease.size();

        final NativeFloatBuffer vFinal = vertices == null ? null : new NativeFloatBuffer(vertices.capacity() * hposCount);
        final NativeFloatBuffer vnFinal = normals == null ? null : new NativeFloatBuffer(normals.capacity() * hposCount);
        final NativeFloatBuffer vtnFinal = tangents == null ? null : new NativeFloatBuffer(tangents.capacity() * hposCount);
        final NativeFloatBuffer vBTangetFinal = biTangents == null ? null : new NativeFloatBuffer(biTangents.capacity() * hposCount);
        final NativeFloatBuffer vuvFinal = uvs == null ? null : new NativeFloatBuffer(uvs.capacity() * hposCount);
        final NativeIntBuffer tFinal = triangles == null ? null : new NativeIntBuffer(triangles.capacity() * hposCount);

        Matrix4 matrix = this.matrix4ThreadLocal.get();
        Vector3 vec3 = this.vector3ThreadLocal.get();
        int iteration = 0;
        bakeGenPercentage.set(0);
        for (int e = 0; e < hposCount; e++) {
            HPO hpo = hposToIncrease.get(e);

            matrix.setCollumMajorQuick(hpo.getMatrix());

            /**
             * Add triangles with last index vertices
             */

            if(triangles != null) {
                // Indices are written before this copy's vertices increase iteration, so copy k is
                // offset by k times the template vertex count.
                for (int s = 0; s < triangles.capacity(); s++) {
                    tFinal.put(triangles.get(s) + iteration);
                }
            }

            if(vertices != null) {
                for (int s = 0; s < vertices.capacity(); s += 3) {
                    vec3.x = vertices.get(s + 0);
                    vec3.y = vertices.get(s + 1);
                    vec3.z = vertices.get(s + 2);

                    matrix.multQuick(vec3, vec3);

                    vFinal.put(vec3);

                    iteration += 1;
                }
            }

            if(normals != null) {
                /* Normals */
                for (int s = 0; s < normals.capacity(); s += 3) {
                    vec3.x = normals.get(s + 0);
                    vec3.y = normals.get(s + 1);
                    vec3.z = normals.get(s + 2);

                    matrix.multNormalQuick(vec3, vec3);
                    vec3.normalizeLocal();

                    vnFinal.put(vec3);

                }
            }

            if(tangents != null) {
                /* Tangent */
                vtnFinal.put(tangents);
            }

            if(biTangents != null) {
                /* Bi tangent */
                vBTangetFinal.put(biTangents);
            }

            if(uvs != null) {
                /* uvs */
                vuvFinal.put(uvs);
            }

            // Progress is computed before the HPO count reaches the end, so 4 HPOs report 0, 25,
            // 50 and 75, and the value is reset when the next chunk starts.
            final float progress = ((float) e) / ((float) hposCount);
            bakeGenPercentage.set((int) (progress * 100f));
        }

        // Buffers are rewound to position 0 before being handed to the Vertex, because every put
        // above advanced them.
        if(vFinal != null) {
            vFinal.position(0);
            newV.setVertices(vFinal);
        }
        if(vnFinal != null) {
            vnFinal.position(0);
            newV.setNormals(vnFinal);
        }
        if(vtnFinal != null) {
            vtnFinal.position(0);
            newV.setTangents(vtnFinal);
        }
        if(vBTangetFinal != null) {
            vBTangetFinal.position(0);
            newV.setBiTangents(vBTangetFinal);
        }
        if(vuvFinal != null) {
            vuvFinal.position(0);
            newV.setUVs(vuvFinal);
        }
        if(tFinal != null) {
            tFinal.position(0);
            newV.setTriangles(tFinal);
        }

        newV.getBoundingBox();
        newV.getBoundingSize();

        return newV;
    }

    /**
     * Recreated if deserialization left the field null.
     */
    public AtomicBoolean getIsLoaded()
    {
        if(isLoaded == null){
            isLoaded = new AtomicBoolean();
        }
        return isLoaded;
    }

    @Override
    public int iconPriority() {
        return 2;
    }

    JAVARuntime.Component run;

    @Override
    public void setRuntime(JAVARuntime.Component run) {
        this.run = run;
    }

    /**
     * The runtime wrapper is created once and cached in run, unless setRuntime supplied one
     * already.
     */
    @Override
    public JAVARuntime.Component toJAVARuntime() {
        if (run == null) run = new JAVARuntime.HPOP(this);

        return run;
    }

    @Override
    public int getIconResource()
    {
        return R.drawable.wo_hpop;
    }

    @Override
    public int getInspectorColor(Context context)
    {
        return R.color.inspector_hpop;
    }

    @Override
    public String getTittle()
    {
        return "HPOP";
    }

    /**
     * Saves the HPOP file only when there are unsaved changes and the game is stopped.
     * changesSaved is set true in either case, so edits made while the game runs are not written
     * by a later serialize.
     */
    @Override
    public JsonElement serialize(Context context) {
        if (!changesSaved)
        {
            if(GameController.isStopped()){
                SaveFile(context);
            }
            changesSaved = true;
        }

        return super.serialize(context);
    }
}
