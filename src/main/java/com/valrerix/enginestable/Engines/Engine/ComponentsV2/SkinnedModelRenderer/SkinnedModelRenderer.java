/*
 * A mesh and material are loaded from file paths and kept in step with those paths, and joint
 * matrices are computed each frame for the shader. start and update both call everyUpdate, which
 * loads files whose paths changed since the last load, puts the material into the frame registry
 * and decides allowRender. parallelUpdate then fills jointMatricesArray and hands it, with the
 * mesh, to the splitter. loadedMeshPath and loadedMaterialFile record what is already loaded;
 * setVertex and setMaterial update them, so a mesh or material passed in directly is not reloaded
 * from its path. Each mesh and material is linked while it is in use and unlinked when replaced or
 * detached.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.SkinnedModelRenderer;

import android.content.Context;
import android.opengl.Matrix;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.InsEntryCallBack;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Core.Components.PackageBuilder.BuilderUtils.BuildDicFile;
import com.valrerix.enginestable.Core.Components.PackageBuilder.BuilderUtils.BuildDictionary;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Camera;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.SkeletonBone.SkinJoint;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.SkeletonBone.Utils.JointMatrix;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.SkinnedModelRenderer.Splitter.Part;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.SkinnedModelRenderer.Splitter.SkinningSplitter;
import com.valrerix.enginestable.Engines.Engine.Material.Material;
import com.valrerix.enginestable.Engines.Engine.Material.MaterialInspectorCallbacks;
import com.valrerix.enginestable.Engines.Engine.Material.MaterialManager;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Dictionary.ComponentDictionary;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Dictionary.DefaultComponentInterface;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Transform.Transform;
import com.valrerix.enginestable.Engines.Engine.Vertex.Vertex;
import com.valrerix.enginestable.Engines.Utils.DependencyRequest;
import com.valrerix.enginestable.Engines.Utils.FilesDependency;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.MatrixUtils;
import com.valrerix.enginestable.Engines.Utils.Variable;
import com.valrerix.enginestable.R;

import java.util.LinkedList;
import java.util.List;

/**
 * Draws a mesh skinned to the skeleton of SkinJoints below its object. Every parallel update walks
 * the joints from the root: each joint's armature matrix is its parent's times its local transform,
 * and its joint matrix armature × inverse bind matrix goes to the shader slot of its index. Meshes
 * with more joints than the GPU holds are split into parts by the SkinningSplitter.
 */
public class SkinnedModelRenderer extends Component {

    public static final String SERIALIZED_NAME = "SkinnedModelRenderer";
    public static final Class SERIALIZED_CLASS_TYPE = SkinnedModelRenderer.class;

    static {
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
     * With meshFileFromAssets set, makeScheduledChanges prefixes ModelRenderer.ASSET_PREFIX unless
     * the path already starts with it.
     */
    @Expose
    public String meshFile = "";
    @Expose
    public boolean meshFileFromAssets = false;
    @Expose
    public String materialFile = "";
    /**
     * Size of jointMatricesArray; zero or less skips the matrix calculation entirely.
     */
    @Expose
    public int jointQuantity = 0;
    @Expose
    public boolean castShadow = true;
    @Expose
    public boolean dualFaceRenderer = false;
    /**
     * When set, matrices are not recomputed unless sendShaderBonesEvenWithSkinningDisabled is
     * true, but the splitter still gets the last array.
     */
    @Expose
    private boolean disableSkinning = false;

    public transient Material material;
    /**
     * Recomputed on each update; disabledUpdate and onDetach clear it.
     */
    public transient boolean allowRender = false;
    public transient boolean renderHasGizmo = false;
    public transient Camera renderToCamera;
    public transient boolean sendShaderBonesEvenWithSkinningDisabled = false;
    /**
     * Indexed by joint index; replaced by identities whenever its length no longer matches
     * jointQuantity.
     */
    public transient JointMatrix[] jointMatricesArray;

    private transient Vertex vertex;
    /**
     * Compared with the current path on each update, so a file loads only when its path changes.
     */
    private transient String loadedMeshPath;
    private transient String loadedMaterialFile;
    private final transient SkinningSplitter splitter = new SkinningSplitter();
    /**
     * Reused for every joint; each joint copies it into its own armature before recursing, so
     * children may overwrite it.
     */
    private final transient float[] tmpLocal = new float[16];
    private transient JAVARuntime.Component run;

    public SkinnedModelRenderer() {
        super(SERIALIZED_NAME);
    }

    public SkinnedModelRenderer(String meshFile, String materialFile, int jointQuantity) {
        this();
        this.meshFile = meshFile;
        this.materialFile = materialFile;
        this.jointQuantity = jointQuantity;
    }

    //LIFECYCLE

    @Override
    public void start(GameObject gameObject, boolean isEditor) {
        super.start(gameObject, isEditor);
        // Running the same work on start gives the first frame a mesh and material.
        everyUpdate();
    }

    @Override
    public void update(GameObject gameObject, boolean isEditor) {
        super.update(gameObject, isEditor);
        everyUpdate();
    }

    private void everyUpdate() {
        makeScheduledChanges();
        if (material != null) {
            // Called on every update, not only when the material changes.
            material.addLink(this);
            // A material joins the registry (and so the frame) the first time a renderer uses it,
            // and again after the registry dropped it for having no renderer.
            if (!material.isOnController) MaterialManager.existInsert(material);
        }
        // An empty or failed path leaves vertex or material null, which keeps the renderer from
        // drawing.
        allowRender = enabled && vertex != null && material != null;
    }

    @Override
    public void parallelUpdate(GameObject gameObject, boolean isEditor) {
        super.parallelUpdate(gameObject, isEditor);
        // Bone matrices are sent when skinning is on, or when forced while it is off.
        if (!disableSkinning || sendShaderBonesEvenWithSkinningDisabled) {
            calculateJointMatrices();
        }
        // A failure in the splitter is printed and swallowed, so the rest of the update goes on.
        try {
            splitter.parallelUpdate(jointMatricesArray, vertex, jointQuantity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void disabledUpdate(GameObject gameObject, boolean isEditor) {
        super.disabledUpdate(gameObject, isEditor);
        allowRender = false;
    }

    @Override
    public void onDetach() {
        allowRender = false;
        // Unlinking lets the mesh and material stop counting this renderer.
        if (material != null) material.removeLink(this);
        if (vertex != null) vertex.removeLink(this);
        super.onDetach();
    }

    public void makeScheduledChanges() {
        String path = meshFile;
        // For example, with meshFileFromAssets set, "Models/a.vertex" becomes ASSET_PREFIX +
        // "Models/a.vertex".
        if (path != null && meshFileFromAssets && !path.isEmpty() && !path.startsWith(ModelRenderer.ASSET_PREFIX)) {
            path = ModelRenderer.ASSET_PREFIX + path;
        }
        // The path is recorded before loading, so a failing load is not retried each frame until
        // the path changes again.
        if (path != null && !path.equals(loadedMeshPath)) {
            loadedMeshPath = path;
            Vertex loaded = null;
            if (!path.isEmpty()) {
                try {
                    loaded = Vertex.loadFile(path);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Null clears the mesh and unlinks the old one.
            setVertexInternal(loaded);
        }
        // Same rule as the mesh: load once per path change, and an empty path clears the material.
        if (materialFile != null && !materialFile.equals(loadedMaterialFile)) {
            loadedMaterialFile = materialFile;
            Material loaded = null;
            if (!materialFile.isEmpty()) {
                try {
                    loaded = MaterialManager.load(materialFile);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            setMaterialInternal(loaded);
        }
    }

    //SKELETON

    /**
     * The first object at or below this renderer's object that carries a SkinJoint.
     */
    public GameObject getRootJoint() {
        if (gameObject == null) return null;
        return findRootJoint(gameObject);
    }

    private static GameObject findRootJoint(GameObject object) {
        // Pre-order depth-first search: the object comes before its children, so a joint on the
        // renderer's own object makes that object the root.
        if (object.findComponent(Component.Type.SkinJoint) != null) return object;
        for (int i = 0; i < object.childrenCount(); i++) {
            GameObject child = object.childAt(i);
            if (child == null) continue;
            GameObject found = findRootJoint(child);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Fills jointMatricesArray, indexed by joint index, from the joints' current local transforms.
     */
    public void calculateJointMatrices() {
        GameObject root = getRootJoint();
        if (root == null || jointQuantity <= 0) return;
        // For example, jointQuantity 21 and no array gives 21 identities with jointIndex 0..20; a
        // slot no joint writes keeps its identity.
        if (jointMatricesArray == null || jointMatricesArray.length != jointQuantity) {
            JointMatrix[] array = new JointMatrix[jointQuantity];
            for (int i = 0; i < jointQuantity; i++) {
                array[i] = new JointMatrix(new float[16], i);
                Matrix.setIdentityM(array[i].matrix, 0);
            }
            jointMatricesArray = array;
        }
        // Joints below a child without a SkinJoint are not reached and keep their last matrix.
        calculateJoint(root, null);
    }

    private void calculateJoint(GameObject object, float[] parentArmature) {
        SkinJoint joint = (SkinJoint) object.findComponent(Component.Type.SkinJoint);
        if (joint == null) return;

        // A new array for each joint, because children keep it as their parent matrix while the
        // walk goes on.
        float[] armature = new float[16];
        Transform t = object.transform;
        Matrix.setIdentityM(tmpLocal, 0);
        MatrixUtils.translate(tmpLocal, t.getPosition());
        MatrixUtils.rotate(tmpLocal, t.getRotation());
        MatrixUtils.scale(tmpLocal, t.getScale());
        // Root gets its local matrix as armature, the same chain
        // SkinJoint.getBoneMatrixForInversion uses for the bind pose.
        if (parentArmature == null) {
            MatrixUtils.copy(tmpLocal, armature);
        } else {
            MatrixUtils.multiply(armature, parentArmature, tmpLocal);
        }

        int index = joint.getIndex();
        if (index >= 0 && index < jointMatricesArray.length) {
            JointMatrix jm = jointMatricesArray[index];
            if (joint.inverseMatrix != null && joint.inverseMatrix.length == 16) {
                // Armature × inverse bind: identity in bind pose, otherwise the motion from bind
                // pose to the current pose.
                MatrixUtils.multiply(jm.matrix, armature, joint.inverseMatrix);
            } else {
                // Without a usable inverse, the armature itself is sent.
                MatrixUtils.copy(armature, jm.matrix);
            }
            jm.jointIndex = index;
        }

        for (int i = 0; i < object.childrenCount(); i++) {
            GameObject child = object.childAt(i);
            if (child != null) calculateJoint(child, armature);
        }
    }

    /**
     * Every joint below the root goes back to its bind pose.
     */
    public void resetAllBones() {
        GameObject root = getRootJoint();
        if (root != null) resetBones(root);
    }

    private static void resetBones(GameObject object) {
        SkinJoint joint = (SkinJoint) object.findComponent(Component.Type.SkinJoint);
        // The walk stops at the first object without a joint, as in calculateJoint.
        if (joint == null) return;
        joint.resetToBindPose();
        for (int i = 0; i < object.childrenCount(); i++) {
            GameObject child = object.childAt(i);
            if (child != null) resetBones(child);
        }
    }

    public boolean isDisableSkinning() {
        return disableSkinning;
    }

    public void setDisableSkinning(boolean disableSkinning) {
        this.disableSkinning = disableSkinning;
    }

    public boolean sendShaderBonesEvenWithSkinningDisabled() {
        return sendShaderBonesEvenWithSkinningDisabled;
    }

    public boolean useSplittedRender() {
        return splitter.requireSplittedRendering();
    }

    public int partCount() {
        return splitter.partsCount();
    }

    public Part partAt(int index) {
        return splitter.partAt(index);
    }

    //MESH AND MATERIAL

    public Vertex getVertex() {
        return vertex;
    }

    public void setVertex(Vertex vertex) {
        // Marks the current path as loaded so the next update keeps this vertex instead of loading
        // meshFile over it.
        loadedMeshPath = meshFile;
        setVertexInternal(vertex);
    }

    private void setVertexInternal(Vertex vertex) {
        // Same instance: no unlink and relink.
        if (this.vertex == vertex) return;
        if (this.vertex != null) this.vertex.removeLink(this);
        this.vertex = vertex;
        if (vertex != null) vertex.addLink(this);
    }

    public Material getMaterial() {
        return material;
    }

    public void setMaterial(Material material) {
        // The path is adopted only when it is non-empty and does not start with "@"; otherwise
        // materialFile stays as it was.
        if (material != null && material.file != null && !material.file.isEmpty() && !material.file.startsWith("@")) {
            materialFile = material.file;
        }
        // Marks materialFile as loaded, so the next update keeps the given material.
        loadedMaterialFile = materialFile;
        setMaterialInternal(material);
    }

    private void setMaterialInternal(Material material) {
        if (this.material == material) return;
        if (this.material != null) this.material.removeLink(this);
        this.material = material;
        if (material != null) material.addLink(this);
    }

    public void setRenderHasGizmo(boolean renderHasGizmo) {
        this.renderHasGizmo = renderHasGizmo;
    }

    public void setRenderToCamera(Camera renderToCamera) {
        this.renderToCamera = renderToCamera;
    }

    public float[] getRenderMatrix() {
        // Without an object the mesh is drawn with a fresh identity matrix.
        if (gameObject != null) return gameObject.transform.getMatrixPack().getGlobalMatrix();
        float[] identity = new float[16];
        Matrix.setIdentityM(identity, 0);
        return identity;
    }

    //FILES

    @Override
    public void reloadFilesPaths(BuildDictionary dic) {
        // Paths renamed by the build are rewritten; paths not in the dictionary stay as they are.
        BuildDicFile mesh = dic.findFile(meshFile);
        if (mesh != null) {
            dic.log("SkinnedModelRenderer: REPLACING " + meshFile + " TO " + mesh.getNewName());
            meshFile = mesh.getNewName();
        }
        BuildDicFile mat = dic.findFile(materialFile);
        if (mat != null) {
            dic.log("SkinnedModelRenderer: REPLACING " + materialFile + " TO " + mat.getNewName());
            materialFile = mat.getNewName();
        }
    }

    @Override
    public FilesDependency getDependencyFiles(DependencyRequest request) {
        FilesDependency dependency = new FilesDependency();
        // Asset meshes, whether flagged or already prefixed, are not project files and are left
        // out.
        if (meshFile != null && !meshFile.isEmpty() && !meshFileFromAssets && !meshFile.startsWith(ModelRenderer.ASSET_PREFIX)) {
            dependency.files.add(meshFile);
        }
        if (materialFile != null && !materialFile.isEmpty()) dependency.files.add(materialFile);
        return dependency;
    }

    //COMPONENT

    @Override
    public Component.Type getType() {
        return Component.Type.SkinnedModelRenderer;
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

    /**
     * Copies the settings and shares the mesh and material.
     */
    @Override
    public Component clone() {
        SkinnedModelRenderer r = new SkinnedModelRenderer(meshFile, materialFile, jointQuantity);
        r.meshFileFromAssets = meshFileFromAssets;
        r.castShadow = castShadow;
        r.dualFaceRenderer = dualFaceRenderer;
        r.disableSkinning = disableSkinning;
        r.enabled = enabled;
        // setVertex and setMaterial also mark the copied paths as loaded, so the clone's first
        // update does not load them again.
        if (vertex != null) r.setVertex(vertex);
        if (material != null) r.setMaterial(material);
        return r;
    }

    @Override
    public void setRuntime(JAVARuntime.Component runtime) {
        this.run = runtime;
    }

    @Override
    public JAVARuntime.Component toJAVARuntime() {
        if (run == null) run = new JAVARuntime.SkinnedModelRenderer(this);
        return run;
    }

    @Override
    public List<InsEntry> getInspectorEntries(Context context) {
        List<InsEntry> entries = new LinkedList<>();
        if (context == null) return entries;
        entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable variable) {
                if (variable != null) {
                    // A null value becomes an empty path, which clears the mesh on the next
                    // update; the picked file is a project file, so the asset flag is dropped.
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
                    materialFile = variable.str_value != null ? variable.str_value : "";
                    // The inspector is rebuilt at once, though the new material only loads on the
                    // next update.
                    reloadInspector();
                }
            }

            @Override
            public Variable get() {
                return new Variable("", materialFile);
            }
        }, "Material", InsEntry.Type.InputFile, ".mat"));
        entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable variable) {
                if (variable != null) castShadow = variable.booolean_value;
            }

            @Override
            public Variable get() {
                return new Variable("", castShadow + "");
            }
        }, "Cast shadow", InsEntry.Type.SLBoolean));
        // Read-only label.
        entries.add(new InsEntry("Joints " + jointQuantity, 14));
        if (material != null) {
            // The material's own entries are appended, and their refresh rebuilds this whole
            // inspector.
            entries.addAll(material.getInspectorEntries(context, new MaterialInspectorCallbacks() {
                @Override
                public void refresh() {
                    reloadInspector();
                }
            }));
        }
        return entries;
    }
}
