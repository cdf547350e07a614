/*
 * Builds material shaders from GLSL asset files. Setter methods load a stage body, splice it into
 * the matching base template at [INSERT_CODE], and store the result in one of five Pass holders:
 * deferred, forward, depth, pos and shadows. loadFile reads each asset under
 * Engine/DeferredShaders/, resolves precision tags and splices shared snippets, which the
 * constructors cache in static fields. compile then turns each Pass with both vertex and fragment
 * into a RenderPass, substituting GPU limits and attaching that pass's RTCC conditions and
 * integers, and returns them inside a named DeferredMaterialShader. Setters and add methods must
 * run before compile, since compile reads the state as it stands at the call.
 */
package com.valrerix.enginestable.Engines.Graphics.ShaderConstructor;

import android.content.res.AssetManager;

import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Graphics.Generic.RenderPass;
import com.valrerix.enginestable.Engines.Graphics.Generic.ShaderBinder;
import com.valrerix.enginestable.Engines.Graphics.MaterialShader.Material.DeferredMaterialShader;
import com.valrerix.enginestable.Engines.Graphics.RTCC.RTCCCondition;
import com.valrerix.enginestable.Engines.Graphics.RTCC.RTCCInt;
import com.valrerix.enginestable.Engines.Graphics.RTCC.RealtimeConditionalCompiler;
import com.valrerix.enginestable.Engines.Graphics.Utils.GPUPlatform;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class ShaderConstructor {

    /**
     * Asset paths relative to the Engine/DeferredShaders/ root that loadFile prepends; the
     * set*(String) methods use these files as wrappers around a body spliced in at [INSERT_CODE].
     */
    private static final String BASE_DEFERRED_VERTEX = "Base/BaseDeferredVertex";
    private static final String BASE_DEFERRED_GEOMETRY = "Base/BaseDeferredGeometry";
    private static final String BASE_DEFERRED_FRAGMENT = "Base/BaseDeferredFragment";
    private static final String BASE_FORWARD_VERTEX = "Base/BaseForwardVertex";
    private static final String BASE_FORWARD_FRAGMENT = "Base/BaseForwardFragment";
    private static final String BASE_DEPTH_VERTEX = "Base/BaseDepthVertex";
    private static final String BASE_DEPTH_FRAGMENT = "Base/BaseDepthFragment";
    private static final String BASE_POS_VERTEX = "Base/BasePosVertex";
    private static final String BASE_POS_FRAGMENT = "Base/BasePosFragment";
    private static final String BASE_SIMPLE_SHADOWS_VERTEX = "Base/BaseShadowsVertex";
    private static final String BASE_SIMPLE_SHADOWS_FRAGMENT = "Base/BaseShadowsFragment";
    private static final String BASE_ADV_SHADOWS_VERTEX = "Base/BaseShadowsVertexAdv";
    private static final String BASE_ADV_SHADOWS_FRAGMENT = "Base/BaseShadowsFragmentAdv";

    /**
     * Default bodies that the setPT* methods splice into the matching base template.
     */
    private static final String PASSTHROUGH_DEFERRED_GEOMETRY = "PassThrough/DeferredGeometryPassThrough";
    private static final String PASSTHROUGH_DEFERRED_VERTEX = "PassThrough/DeferredVertexPassThrough";
    private static final String PASSTHROUGH_DEFERRED_FRAGMENT = "PassThrough/DeferredFragmentPassThrough";
    private static final String PASSTHROUGH_FORWARD_VERTEX = "PassThrough/ForwardVertexPassThrough";
    private static final String PASSTHROUGH_FORWARD_FRAGMENT = "PassThrough/ForwardFragmentPassThrough";
    private static final String PASSTHROUGH_DEPTH_VERTEX = "PassThrough/DepthVertexPassThrough";
    private static final String PASSTHROUGH_DEPTH_FRAGMENT = "PassThrough/DepthFragmentPassThrough";
    private static final String PASSTHROUGH_POS_FRAGMENT = "PassThrough/PosFragmentPassThrough";

    /**
     * Shared snippets spliced into any loaded file wherever their placeholder appears; their text
     * is read once into the static fields below.
     */
    private static final String HEX_COLORS = "Utils/HEXColors";
    private static final String DEFERRED_SKINNING_VERTEX = "Utils/VertexSkinning";
    private static final String DEFERRED_SKINNING_DEPTH_VERTEX = "Utils/VertexSkinningDepth";
    private static final String DEFERRED_TBN_VERTEX = "Utils/VertexTBN";

    //Static Codes
    private static String HEX_COLORS_CODE;
    /**
     * Static, so every instance shares one copy: whichever constructor runs first fills them, and
     * loadFile reuses them for all later files.
     */
    private static String VERTEX_SKINNING_CODE;
    private static String VERTEX_SKINNING_DEPTH_CODE;
    private static String VERTEX_TBN_CODE;

    /**
     * One holder per stage set; each setter overwrites the previous source for its slot, so the
     * last call wins.
     */
    private final Pass deferredPass = new Pass();
    private final Pass forwardPass = new Pass();
    private final Pass depthPass = new Pass();
    private final Pass posPass = new Pass();
    private final Pass simpleShadowsPass = new Pass();

    /**
     * Per-pass RTCC conditions and integers, appended in call order with duplicates kept; compile
     * passes the results of cloneConditions and cloneIntegers on these lists, not the lists
     * themselves.
     */
    private final List<RTCCCondition> deferredConditions = new ArrayList<>();
    private final List<RTCCCondition> forwardConditions = new ArrayList<>();
    private final List<RTCCCondition> posConditions = new ArrayList<>();
    private final List<RTCCCondition> depthConditions = new ArrayList<>();
    private final List<RTCCCondition> simpleShadowsConditions = new ArrayList<>();
    private final List<RTCCCondition> advShadowsConditions = new ArrayList<>();
    private final List<RTCCInt> deferredIntegers = new ArrayList<>();
    private final List<RTCCInt> forwardIntegers = new ArrayList<>();
    private final List<RTCCInt> posIntegers = new ArrayList<>();
    private final List<RTCCInt> depthIntegers = new ArrayList<>();
    private final List<RTCCInt> simpleShadowsIntegers = new ArrayList<>();
    private final List<RTCCInt> advShadowsIntegers = new ArrayList<>();
    /**
     * compile and compileShaderBinder both hand out shaderBinder.clone() results; this field
     * itself stays with the constructor.
     */
    private final ShaderBinder shaderBinder;
    /**
     * Required by compile. It is null after the one-argument constructor, so compile throws on
     * such instances while compilePosPass still works.
     */
    private String name;

    public ShaderConstructor(ShaderBinder shaderBinder) {
        // On first construction the snippets load in this order, so while one loads, the later
        // fields are still null; loadFile only splices a snippet whose placeholder it finds in the
        // text.
        if (VERTEX_SKINNING_CODE == null) VERTEX_SKINNING_CODE = loadFile(DEFERRED_SKINNING_VERTEX);
        if (VERTEX_SKINNING_DEPTH_CODE == null)
            VERTEX_SKINNING_DEPTH_CODE = loadFile(DEFERRED_SKINNING_DEPTH_VERTEX);
        if (VERTEX_TBN_CODE == null) VERTEX_TBN_CODE = loadFile(DEFERRED_TBN_VERTEX);
        if (HEX_COLORS_CODE == null) HEX_COLORS_CODE = loadFile(HEX_COLORS);
        this.shaderBinder = shaderBinder;
        this.name = null;
    }

    /**
     * Same snippet loading as the other constructor, plus the name that compile needs.
     */
    public ShaderConstructor(String name, ShaderBinder shaderBinder) {
        if (VERTEX_SKINNING_CODE == null) VERTEX_SKINNING_CODE = loadFile(DEFERRED_SKINNING_VERTEX);
        if (VERTEX_SKINNING_DEPTH_CODE == null)
            VERTEX_SKINNING_DEPTH_CODE = loadFile(DEFERRED_SKINNING_DEPTH_VERTEX);
        if (VERTEX_TBN_CODE == null) VERTEX_TBN_CODE = loadFile(DEFERRED_TBN_VERTEX);
        if (HEX_COLORS_CODE == null) HEX_COLORS_CODE = loadFile(HEX_COLORS);
        this.shaderBinder = shaderBinder;
        this.name = name;
    }

    /**
     * Fills the deferred vertex with the stock pass-through body inside the base template.
     */
    public ShaderConstructor setPTDeferredVertex() {
        return setDeferredVertex(PASSTHROUGH_DEFERRED_VERTEX);
    }

    /**
     * Makes two asset reads per call: shader is the body and BASE_DEFERRED_VERTEX the wrapper.
     * loadFile has already resolved precision tags and snippets in both, while GPU limit tags stay
     * until compile.
     */
    public ShaderConstructor setDeferredVertex(String shader) {
        String passThrogh = loadFile(shader);
        String base = loadFile(BASE_DEFERRED_VERTEX);
        // String.replace swaps every [INSERT_CODE] occurrence; if the template lacks the marker,
        // the body does not appear in the result.
        base = base.replace("[INSERT_CODE]", passThrogh);
        deferredPass.setVertex(base);
        return this;
    }

    /**
     * Stores the file whole, skipping the BASE_DEFERRED_VERTEX wrapper and its [INSERT_CODE]
     * splice.
     */
    public ShaderConstructor setBaseDeferredVertex(String shader) {
        String base = loadFile(shader);
        deferredPass.setVertex(base);
        return this;
    }

    public ShaderConstructor setPTDeferredGeometry() {
        return setDeferredGeometry(PASSTHROUGH_DEFERRED_GEOMETRY);
    }

    /**
     * Geometry is optional: present() ignores it, and a pass without one builds with a null
     * geometry source.
     */
    public ShaderConstructor setDeferredGeometry(String shader) {
        String passThrogh = loadFile(shader);
        String base = loadFile(BASE_DEFERRED_GEOMETRY);
        base = base.replace("[INSERT_CODE]", passThrogh);
        deferredPass.setGeometry(base);
        return this;
    }

    public ShaderConstructor setPTDeferredFragment() {
        return setDeferredFragment(PASSTHROUGH_DEFERRED_FRAGMENT);
    }

    /**
     * Same template splice as setDeferredVertex, against BASE_DEFERRED_FRAGMENT.
     */
    public ShaderConstructor setDeferredFragment(String shader) {
        String passThrogh = loadFile(shader);
        String base = loadFile(BASE_DEFERRED_FRAGMENT);
        base = base.replace("[INSERT_CODE]", passThrogh);
        deferredPass.setFragment(base);
        return this;
    }

    /**
     * Whole-file counterpart of setDeferredFragment; no wrapper is applied.
     */
    public ShaderConstructor setBaseDeferredFragment(String shader) {
        String base = loadFile(shader);
        deferredPass.setFragment(base);
        return this;
    }

    public ShaderConstructor setPTForwardVertex() {
        return setForwardVertex(PASSTHROUGH_FORWARD_VERTEX);
    }

    /**
     * The forward pass has no geometry setter, so its geometry stays null and buildGeometry passes
     * that null through.
     */
    public ShaderConstructor setForwardVertex(String shader) {
        String passThrogh = loadFile(shader);
        String base = loadFile(BASE_FORWARD_VERTEX);
        base = base.replace("[INSERT_CODE]", passThrogh);
        forwardPass.setVertex(base);
        return this;
    }

    public ShaderConstructor setPTForwardFragment() {
        return setForwardFragment(PASSTHROUGH_FORWARD_FRAGMENT);
    }

    public ShaderConstructor setForwardFragment(String shader) {
        String passThrogh = loadFile(shader);
        String base = loadFile(BASE_FORWARD_FRAGMENT);
        base = base.replace("[INSERT_CODE]", passThrogh);
        forwardPass.setFragment(base);
        return this;
    }

    public ShaderConstructor setPTDepthVertex() {
        return setDepthVertex(PASSTHROUGH_DEPTH_VERTEX);
    }

    /**
     * Fills the depth pass, which compile turns into o.depthPass once its fragment is also set.
     */
    public ShaderConstructor setDepthVertex(String shader) {
        String passThrogh = loadFile(shader);
        String base = loadFile(BASE_DEPTH_VERTEX);
        base = base.replace("[INSERT_CODE]", passThrogh);
        depthPass.setVertex(base);
        return this;
    }

    public ShaderConstructor setPTDepthFragment() {
        return setDepthFragment(PASSTHROUGH_DEPTH_FRAGMENT);
    }

    public ShaderConstructor setDepthFragment(String shader) {
        String passThrogh = loadFile(shader);
        String base = loadFile(BASE_DEPTH_FRAGMENT);
        base = base.replace("[INSERT_CODE]", passThrogh);
        depthPass.setFragment(base);
        return this;
    }

    /**
     * The no-argument form stores BASE_SIMPLE_SHADOWS_VERTEX as it is, without splicing anything
     * at [INSERT_CODE].
     */
    public ShaderConstructor setBaseShadowsVertex() {
        String passThrogh = loadFile(BASE_SIMPLE_SHADOWS_VERTEX);
        simpleShadowsPass.setVertex(passThrogh);
        return this;
    }

    /**
     * Splices shader into BASE_SIMPLE_SHADOWS_VERTEX, like the other set*(String) methods do.
     */
    public ShaderConstructor setBaseShadowsVertex(String shader) {
        String passThrogh = loadFile(shader);
        String base = loadFile(BASE_SIMPLE_SHADOWS_VERTEX);
        base = base.replace("[INSERT_CODE]", passThrogh);
        simpleShadowsPass.setVertex(base);
        return this;
    }

    public ShaderConstructor setBaseShadowsFragment() {
        String passThrogh = loadFile(BASE_SIMPLE_SHADOWS_FRAGMENT);
        simpleShadowsPass.setFragment(passThrogh);
        return this;
    }

    /**
     * Unlike the vertex overload, this stores the given file as the whole shadows fragment, with
     * no base template.
     */
    public ShaderConstructor setBaseShadowsFragment(String shader) {
        String passThrogh = loadFile(shader);
        simpleShadowsPass.setFragment(passThrogh);
        return this;
    }

    /**
     * Private: the pos vertex comes from BASE_POS_VERTEX and is reloaded by each setPosFragment
     * call.
     */
    private ShaderConstructor loadPosVertex() {
        String passThrogh = loadFile(BASE_POS_VERTEX);
        posPass.setVertex(passThrogh);
        return this;
    }

    public ShaderConstructor setPTPosFragment() {
        return setPosFragment(PASSTHROUGH_POS_FRAGMENT);
    }

    /**
     * Overwrites the pos vertex first, so a custom vertex from setBasePosVertex must be set after
     * this call or it is lost.
     */
    public ShaderConstructor setPosFragment(String shader) {
        loadPosVertex();
        String passThrogh = loadFile(shader);
        String base = loadFile(BASE_POS_FRAGMENT);
        base = base.replace("[INSERT_CODE]", passThrogh);
        posPass.setFragment(base);
        return this;
    }

    /**
     * Same as setPosFragment(String), but can print the spliced fragment; the dump comes before
     * GPU limit substitution, so [MAX_*] tags still show in it.
     */
    public ShaderConstructor setPosFragment(String shader, boolean print) {
        loadPosVertex();
        String passThrogh = loadFile(shader);
        String base = loadFile(BASE_POS_FRAGMENT);
        base = base.replace("[INSERT_CODE]", passThrogh);
        if (print) {
            System.out.println("Dumped script \n" + base);
        }
        posPass.setFragment(base);
        return this;
    }

    /**
     * Replaces the pos vertex with a whole file; call it after setPosFragment, which otherwise
     * resets it.
     */
    public ShaderConstructor setBasePosVertex(String shader) {
        String base = loadFile(shader);
        posPass.setVertex(base);
        return this;
    }

    public ShaderConstructor setBasePosFragment(String shader) {
        String base = loadFile(shader);
        posPass.setFragment(base);
        return this;
    }

    /**
     * Conditions accumulate; adding the same one twice keeps both entries.
     */
    public void addDeferredCondition(RTCCCondition condition) {
        deferredConditions.add(condition);
    }

    public void addForwardCondition(RTCCCondition condition) {
        forwardConditions.add(condition);
    }

    /**
     * forwardIntegers is the only integer list this class has an add method for; nothing here adds
     * to the other integer lists.
     */
    public void addForwardInteger(RTCCInt condition) {
        forwardIntegers.add(condition);
    }

    public void addPosCondition(RTCCCondition condition) {
        posConditions.add(condition);
    }

    public void addDepthCondition(RTCCCondition condition) {
        depthConditions.add(condition);
    }

    /**
     * compile without the debug dump.
     */
    public DeferredMaterialShader compile() {
        return compile(false);
    }

    /**
     * Throws when name is null or empty. Each present pass becomes a RenderPass wrapping a
     * RealtimeConditionalCompiler built from that pass's conditions, integers and
     * limit-substituted sources; a pass that is not present leaves its field on the result
     * unassigned.
     */
    public DeferredMaterialShader compile(boolean debug) {

        if (name == null || name.isEmpty()) {
            throw new RuntimeException("The shader name is not present on this shader instance, material shaders require a name");
        }

        // Each compiled shader gets the result of shaderBinder.clone(), not this constructor's
        // binder.
        DeferredMaterialShader o = new DeferredMaterialShader(name, shaderBinder.clone());

        // present() needs both vertex and fragment to be non-empty; for example, a deferred pass
        // where only setPTDeferredVertex was called is skipped here.
        if (deferredPass.present()) {
            o.deferredPass = new RenderPass(new RealtimeConditionalCompiler(
                    RealtimeConditionalCompiler.cloneConditions(deferredConditions),
                    RealtimeConditionalCompiler.cloneIntegers(deferredIntegers),
                    deferredPass.buildVertex(),
                    deferredPass.buildGeometry(),
                    deferredPass.buildFragment()));
        }

        if (forwardPass.present()) {
            o.forwardPass = new RenderPass(new RealtimeConditionalCompiler(
                    RealtimeConditionalCompiler.cloneConditions(forwardConditions),
                    RealtimeConditionalCompiler.cloneIntegers(forwardIntegers),
                    forwardPass.buildVertex(),
                    forwardPass.buildGeometry(),
                    forwardPass.buildFragment()));
        }

        if (posPass.present()) {
            o.posPass = new RenderPass(new RealtimeConditionalCompiler(
                    RealtimeConditionalCompiler.cloneConditions(posConditions),
                    RealtimeConditionalCompiler.cloneIntegers(posIntegers),
                    posPass.buildVertex(),
                    posPass.buildGeometry(),
                    posPass.buildFragment()));
        }

        if (depthPass.present()) {
            o.depthPass = new RenderPass(new RealtimeConditionalCompiler(
                    RealtimeConditionalCompiler.cloneConditions(depthConditions),
                    RealtimeConditionalCompiler.cloneIntegers(deferredIntegers),
                    depthPass.buildVertex(),
                    depthPass.buildGeometry(),
                    depthPass.buildFragment()));
        }

        // The shadows pass counts as present only after both a setBaseShadowsVertex call and a
        // setBaseShadowsFragment call.
        if (simpleShadowsPass.present()) {
            o.shadowsPass = new RenderPass(new RealtimeConditionalCompiler(
                    RealtimeConditionalCompiler.cloneConditions(simpleShadowsConditions),
                    RealtimeConditionalCompiler.cloneIntegers(simpleShadowsIntegers),
                    simpleShadowsPass.buildVertex(),
                    simpleShadowsPass.buildGeometry(),
                    simpleShadowsPass.buildFragment()));
        }

        // Prints the result through its toString.
        if (debug) {
            System.out.println("MaterialShaderConstructor:");
            System.out.println(o);
        }

        return o;
    }

    /**
     * Returns a new clone on each call, the same kind of binder that compile attaches to a shader.
     */
    public ShaderBinder compileShaderBinder() {
        return shaderBinder.clone();
    }

    public RenderPass compilePosPass() {
        return compilePosPass(false);
    }

    /**
     * Builds only the pos pass and does not need a name. One setPosFragment call fills both of its
     * stages; if either stage is missing or empty, this throws NullPointerException.
     */
    public RenderPass compilePosPass(boolean debug) {

        if (!posPass.present()) {
            throw new NullPointerException("the pos is not present on this shader!");
        }

        RenderPass pos = new RenderPass(new RealtimeConditionalCompiler(
                RealtimeConditionalCompiler.cloneConditions(posConditions),
                RealtimeConditionalCompiler.cloneIntegers(posIntegers),
                posPass.buildVertex(),
                posPass.buildGeometry(),
                posPass.buildFragment()));

        if (debug) {
            System.out.println("MaterialShaderConstructor POS PASS:");
            System.out.println("Pos:\n" + RenderPass.toString(pos) + "\n");
        }

        return pos;
    }

    public String getName() {
        return name;
    }

    /**
     * Callback for a missing asset; it receives the path with the Engine/DeferredShaders/ prefix
     * already added.
     */
    interface OnErrorListener {
        void onFileNotFound(String filePath);
    }

    /**
     * Default loader: a missing asset throws a NullPointerException naming the full asset path,
     * rather than returning text.
     */
    private String loadFile(String assetPath) {
        return loadFile(assetPath, new OnErrorListener() {
            @Override
            public void onFileNotFound(String filePath) {
                throw new NullPointerException("The file (" + filePath + ") was not found!");
            }
        });
    }

    /**
     * Reads the asset line by line and follows each line, including the last, with '\n'. It then
     * resolves placeholders: precision tags from the engine settings first, then shared snippets.
     * A missing file goes to onError; any other IOException is printed, and the method returns
     * codeFinal at its initial value.
     */
    private String loadFile(String assetPath, OnErrorListener onError) {
        // The constructors call this, so Main.pageToMainListener must be set before any
        // ShaderConstructor is created.
        AssetManager assetManager = Main.pageToMainListener.getContext().getAssets();
        StringBuilder s = new StringBuilder();
        String codeFinal = "";

        // Callers pass paths relative to this root; for example, "Base/BaseDepthVertex" is opened
        // as "Engine/DeferredShaders/Base/BaseDepthVertex".
        assetPath = "Engine/DeferredShaders/" + assetPath;

        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(assetManager.open(assetPath)));
            String temp;
            while ((temp = br.readLine()) != null) {
                s.append(temp);
                s.append('\n');
            }
            br.close();

            // Resolve precision and shared code placeholders
            codeFinal = s.toString();
            codeFinal = codeFinal.replace("[highp]", Core.settingsController.engine.HIGH_PRECISION);
            codeFinal = codeFinal.replace("[mediump]", Core.settingsController.engine.MEDIUM_PRECISION);
            codeFinal = codeFinal.replace("[lowp]", Core.settingsController.engine.LOW_PRECISION);

            // The contains checks keep a snippet field that is still null from reaching replace,
            // which throws on a null replacement. This matters while the constructors load the
            // snippets themselves.
            if (codeFinal.contains("[INSERT_HEXCOLORS]")) {
                codeFinal = codeFinal.replace("[INSERT_HEXCOLORS]", HEX_COLORS_CODE);
            }

            // Snippets go in as already-resolved text; a precision tag inside a snippet was
            // handled when that snippet was itself loaded.
            if (codeFinal.contains("[INSERT_SKINNING]")) {
                codeFinal = codeFinal.replace("[INSERT_SKINNING]", VERTEX_SKINNING_CODE);
            }

            if (codeFinal.contains("[INSERT_SKINNING_DEPTH]")) {
                codeFinal = codeFinal.replace("[INSERT_SKINNING_DEPTH]", VERTEX_SKINNING_DEPTH_CODE);
            }

            if (codeFinal.contains("[INSERT_TBN]")) {
                codeFinal = codeFinal.replace("[INSERT_TBN]", VERTEX_TBN_CODE);
            }

        } catch (FileNotFoundException e) {
            onError.onFileNotFound(assetPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return codeFinal;
    }

    /**
     * Raw sources for one stage set. GPU limit tags stay unresolved until a build method runs, so
     * the values reflect GPUPlatform at compile time.
     */
    private static class Pass {
        String vertex;
        String geometry;
        String fragment;

        void setVertex(String vertex) {
            this.vertex = vertex;
        }

        void setGeometry(String geometry) {
            this.geometry = geometry;
        }

        void setFragment(String fragment) {
            this.fragment = fragment;
        }

        /**
         * Leaves geometry as it was.
         */
        void set(String vertex, String fragment) {
            this.vertex = vertex;
            this.fragment = fragment;
        }

        void set(String vertex, String geometry, String fragment) {
            this.vertex = vertex;
            this.geometry = geometry;
            this.fragment = fragment;
        }

        /**
         * Substitutes platform limits as decimal text, replacing every occurrence; for example, a
         * getMaxJointQuantity() of 32 turns "[MAX_SKINNING_JOINTS]" into "32".
         */
        private String replaceLimits(String shader) {
            shader = shader.replace("[MAX_SKINNING_JOINTS]", GPUPlatform.getMaxJointQuantity() + "");
            shader = shader.replace("[MAX_NO_SHADOWS_POINT_LIGHTS]", GPUPlatform.getMaxNoShadowsPointLightsDeffered() + "");
            shader = shader.replace("[MAX_NO_SHADOWS_SUN_LIGHTS]", GPUPlatform.getMaxNoShadowsSunLightsDeffered() + "");
            shader = shader.replace("[MAX_NO_SHADOWS_SPOT_LIGHTS]", GPUPlatform.getMaxNoShadowsSpotLightsDeffered() + "");
            return shader;
        }

        /**
         * Null or empty sources are returned unchanged, so an unset stage such as forward geometry
         * skips replaceLimits.
         */
        String buildVertex() {
            return vertex != null && !vertex.isEmpty() ? replaceLimits(vertex) : vertex;
        }

        String buildGeometry() {
            return geometry != null && !geometry.isEmpty() ? replaceLimits(geometry) : geometry;
        }

        String buildFragment() {
            return fragment != null && !fragment.isEmpty() ? replaceLimits(fragment) : fragment;
        }

        /**
         * Geometry is not checked, so a pass counts as present with only a vertex and a fragment.
         */
        boolean present() {
            return vertex != null && !vertex.isEmpty() && fragment != null && !fragment.isEmpty();
        }
    }

}
