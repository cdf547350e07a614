package com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Modes.ViewMode;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Inspector;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InspectorContainer;
import com.valrerix.enginestable.Core.Components.PackageBuilder.BuilderUtils.BuildDictionary;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.InspectorEditor;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;
import com.valrerix.enginestable.Engines.Utils.DependencyRequest;
import com.valrerix.enginestable.Engines.Utils.FilesDependency;
import com.valrerix.enginestable.Engines.Utils.StringFunctions.StringUtils;
import com.valrerix.enginestable.R;

import java.util.LinkedList;
import java.util.List;

/**
 * Base of every engine component attached to a GameObject. The engine calls the lifecycle
 * callbacks (start, preUpdate, update, posUpdate, the parallel ones and the disabled variants)
 * through the owner's ObjectComponents; subclasses override the ones they need and register
 * themselves in ComponentDictionary under their serialized name.
 */
public class Component {

    /**
     * Key written beside a component's fields so a saved world can find its class again through
     * ComponentDictionary.
     */
    public static final String SERIALIZED_NAME_KEY = "serializedName";

    public enum Type {
        Undefined,
        Camera, ModelRenderer, MeshRenderer, SkinnedModelRenderer, Light, BlinkLight,
        Collider, Rigidbody, Staticbody, AreaTrigger, ForceField,
        VehiclePhysics, VehicleWheel, VehicleAI, VehicleAIWheel,
        SoundPlayer, SoundListener, AnimationPlayer, HPOP, JavaComponent, LaserCasting, Text3D,
        SkeletonBone, SkinJoint, DirectionalDoor, PhysicalButton, EnemyAITypeA,
        VoxelCollider, VoxelPhysics, VoxelPlayerController, ParticleEmitter, PathFinder, STerrain,
        SUIRect, SUIButton, SUICheckBox, SUICircularMask, SUICircularProgressBar, SUIDrivingWheel,
        SUIImage, SUIJoystick, SUIKeyEventListener, SUILinearLayout, SUIMask, SUIOpenLink,
        SUIProgressBar, SUIScrollView, SUISlideArea, SUIText, SUIController
    }

    public GameObject gameObject;
    @Expose
    public boolean enabled = true;
    @Expose
    private OHString uniqueGUID;
    public InspectorContainer inspectorContainer;
    public boolean privatedComponentParallelStartRunned = false;

    private final String serializedName;
    @Expose
    private InspectorEditor editor;
    private boolean started = false;
    boolean parallelRegistered = false;

    public Component(String serializedName) {
        this.serializedName = serializedName;
    }

    public String getSerializedName() {
        return serializedName;
    }

    //LIFECYCLE
    public void start(GameObject gameObject, boolean isEditor) {
        this.gameObject = gameObject;
    }

    public void preUpdate(GameObject gameObject, boolean isEditor) {
        this.gameObject = gameObject;
    }

    public void update(GameObject gameObject, boolean isEditor) {
        this.gameObject = gameObject;
    }

    public void posUpdate(GameObject gameObject, boolean isEditor) {
        this.gameObject = gameObject;
    }

    public void disabledUpdate(GameObject gameObject, boolean isEditor) {
        this.gameObject = gameObject;
    }

    public void parallelStart(GameObject gameObject, boolean isEditor) {
        this.gameObject = gameObject;
        parallelUpdate(gameObject, isEditor);
    }

    public void parallelUpdate(GameObject gameObject, boolean isEditor) {
        this.gameObject = gameObject;
    }

    public void parallelDisabledUpdate(GameObject gameObject, boolean isEditor) {
        this.gameObject = gameObject;
    }

    /**
     * Called by ObjectComponents each frame the owner is active: the first call runs start, the
     * following ones update.
     */
    void callUpdate(GameObject gameObject, boolean isEditor) {
        if (!started) {
            started = true;
            start(gameObject, isEditor);
        } else {
            update(gameObject, isEditor);
        }
    }

    boolean isStarted() {
        return started;
    }

    /**
     * Called when the component leaves its object (removed or destroyed).
     */
    public void onDetach() {
    }

    void resetLifecycle() {
        started = false;
    }

    //IDENTITY
    public Type getType() {
        return Type.Undefined;
    }

    public String getTittle() {
        return serializedName != null ? serializedName : getClass().getSimpleName();
    }

    public int getIconResource() {
        return R.drawable.unknow_component_icon_2;
    }

    public int iconPriority() {
        return 0;
    }

    public boolean isDeprecated() {
        return false;
    }

    public String getDeprecatedMessage() {
        return "";
    }

    /**
     * The unique GUID is made on first request and kept in the saved world.
     */
    public OHString getUniqueGUID() {
        if (uniqueGUID == null || uniqueGUID.isEmpty()) {
            uniqueGUID = new OHString(StringUtils.randomUUID());
        }
        return uniqueGUID;
    }

    public boolean compareUniqueGUID(OHString guid) {
        return guid != null && uniqueGUID != null && uniqueGUID.equals(guid);
    }

    /**
     * True when the component is enabled and its object and every parent of it are enabled.
     */
    public boolean isHierarchyActive() {
        if (!enabled) return false;
        GameObject obj = gameObject;
        while (obj != null) {
            if (obj.isGarbage() || !obj.isEnabled()) return false;
            obj = obj.parent;
        }
        return gameObject != null;
    }

    /**
     * The rules this component sets for the object it joins; null when it sets none.
     */
    public ComponentRequired getComponentRequired() {
        return null;
    }

    //INSPECTOR
    public List<InsEntry> getInspectorEntries(Context context) {
        return new LinkedList<>();
    }

    public int getInspectorColor(Context context) {
        return 0;
    }

    /**
     * The colour value (not the resource id) of getInspectorColor, or 0 when it has none.
     */
    public int getInspectorColorDirect(Context context) {
        int res = getInspectorColor(context);
        if (res == 0 || context == null) return 0;
        return ContextCompat.getColor(context, res);
    }

    public InspectorEditor getEditor() {
        if (editor == null) editor = new InspectorEditor();
        return editor;
    }

    public void reloadInspector() {
        Inspector.reload(this);
    }

    /**
     * Lets a component add its own 3D-editor modes while its object is selected.
     */
    public void propagateEditorViewModes(List<ViewMode> modes) {
    }

    public void inflateTopbarElements(Context context) {
    }

    public void deflateTopbarElements(Context context) {
    }

    //FILES
    public void reloadFilesPaths(BuildDictionary dictionary) {
    }

    public FilesDependency getDependencyFiles(DependencyRequest request) {
        return new FilesDependency();
    }

    //RUNTIME
    public void setRuntime(JAVARuntime.Component runtime) {
    }

    public JAVARuntime.Component toJAVARuntime() {
        return null;
    }

    //SERIALIZATION
    /**
     * Gson tree of the exposed fields, with the serialized name added so it can be read back
     * through ComponentDictionary.
     */
    public JsonElement serialize(Context context) {
        Gson gson = Core.classExporter.getBuilder();
        JsonElement element = gson.toJsonTree(this);
        if (element != null && element.isJsonObject()) {
            ((JsonObject) element).addProperty(SERIALIZED_NAME_KEY, serializedName);
        }
        return element;
    }

    @Override
    public Component clone() {
        Component c = new Component(serializedName);
        c.enabled = enabled;
        return c;
    }
}
