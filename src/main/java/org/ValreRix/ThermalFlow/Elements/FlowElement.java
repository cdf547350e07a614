/*
 * Base type for every element on the flow editor canvas, holding its position, its serialized type
 * name and the editor listener it works with. It supplies empty lifecycle hooks, default touch
 * handling and default flow-point queries that report no points, while layout and hit-test methods
 * throw until a subclass overrides them. serialize writes the element through the Gson builder
 * from Core.classExporter, and deserialize reads serializedName from the JSON to choose the
 * concrete class to rebuild.
 */
package org.ValreRix.ThermalFlow.Elements;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Activities.Editor.Panels.ThermalFlowEditor.FlowComponent;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Input.VOS.Touch;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;

import org.ValreRix.ThermalFlow.Connections.ConnectablePoint;
import org.ValreRix.ThermalFlow.EditorListener;
import org.ValreRix.ThermalFlow.Elements.EndPoints.BranchElement;
import org.ValreRix.ThermalFlow.Elements.EndPoints.ConstructorCallElement;
import org.ValreRix.ThermalFlow.Elements.EndPoints.EventElement;
import org.ValreRix.ThermalFlow.Elements.EndPoints.GetExternalVariableElement;
import org.ValreRix.ThermalFlow.Elements.EndPoints.GetVariableElement;
import org.ValreRix.ThermalFlow.Elements.EndPoints.LoopElement;
import org.ValreRix.ThermalFlow.Elements.EndPoints.MethodCallElement;
import org.ValreRix.ThermalFlow.Elements.EndPoints.SetVariableElement;
import org.ValreRix.ThermalFlow.Rect.BlockRect;
import org.ValreRix.ThermalFlow.Rect.MidEntryRect;
import org.ValreRix.ThermalFlow.Variable.ThermalFlowVariable;
import org.json.JSONException;
import org.json.JSONObject;

public class FlowElement {

    /**
     * Only fields marked with Expose, such as position and serializedName, are meant to be written
     * out by the builder.
     */
    @Expose
    public Vector2 position = new Vector2();
    @Expose
    public final String serializedName;

    public boolean isAlive = false;
    public FlowComponent flowComponent;

    /**
     * Stays null until setListener is called; subclasses reach the editor through getListener.
     */
    private EditorListener listener = null;

    public FlowElement(String serializedName) {
        this.serializedName = serializedName;
    }

    public void preUpdate() {
    }

    public void start() {
    }

    public void parallelUpdate() {
    }

    public void posUpdate() {
    }

    public void update() {

    }

    public void destroy() {
    }

    /**
     * Defaults describe an element with no topbar and no touch areas; onTouchDown reports the
     * touch as not handled.
     */
    public boolean hasTopBar() {
        return false;
    }

    public int getTouchAreasCount() {
        return 0;
    }

    /**
     * Subclasses that report touch areas must override this; the base always throws.
     */
    public boolean getTouchArea(int i, MidEntryRect out) {
        throw new RuntimeException("override this method!");
    }

    public boolean onTouchDown(Touch touch, Vector2 pos, int i) {
        return false;
    }

    public void setListener(EditorListener listener) {
        this.listener = listener;
    }

    public EditorListener getListener() {
        return listener;
    }

    /**
     * Any exception during conversion is printed and null is returned, so callers must handle a
     * null tree.
     */
    public JsonElement serialize(Context context) {
        try {
            return Core.classExporter.getBuilder().toJsonTree(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * The JSON is parsed once with org.json only to read serializedName, then parsed again by Gson
     * into the class chosen from that name, compared without regard to case.
     */
    public static FlowElement deserialize(Context context, String json) {
        Gson gson = Core.classExporter.getBuilder();
        try {
            JSONObject obj = new JSONObject(json);
            String name = obj.getString("serializedName");
            // The name BlockElement is read back as MethodCallElement.
            if ("MethodCallElement".equalsIgnoreCase(name) || "BlockElement".equalsIgnoreCase(name)) {
                return gson.fromJson(json, MethodCallElement.class);
            } else if ("GetVariableElement".equalsIgnoreCase(name)) {
                return gson.fromJson(json, GetVariableElement.class);
            } else if ("BranchElement".equalsIgnoreCase(name)) {
                return gson.fromJson(json, BranchElement.class);
            } else if ("EventElement".equalsIgnoreCase(name)) {
                return gson.fromJson(json, EventElement.class);
            } else if ("SetVariableElement".equalsIgnoreCase(name)) {
                return gson.fromJson(json, SetVariableElement.class);
            } else if ("LoopElement".equalsIgnoreCase(name)) {
                return gson.fromJson(json, LoopElement.class);
            } else if ("ConstructorCallElement".equalsIgnoreCase(name)) {
                return gson.fromJson(json, ConstructorCallElement.class);
            } else if ("GetExternalVariableElement".equalsIgnoreCase(name)) {
                return gson.fromJson(json, GetExternalVariableElement.class);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public boolean isCoordinateInsideSlideableArea(float x, float y, float tolerance) {
        throw new RuntimeException("override this method!");
    }

    public void getMeasuredRect(BlockRect blockRect) {
        throw new RuntimeException("override this method!");
    }

    public boolean isCoordinateInside(float x, float y, float tolerance) {
        throw new RuntimeException("override this method!");
    }

    /**
     * Elements without flow connections keep these defaults: zero out points, null points and
     * GUIDs, and no GUID match.
     */
    public int outFlowPointCount() {
        return 0;
    }

    public ConnectablePoint getInFlowPoint() {
        return null;
    }

    public OHString getInFlowPointGUID() {
        return null;
    }

    public ConnectablePoint getOutFlowPoint(int i) {
        return null;
    }

    public OHString getOutFlowPointGUID(int i) {
        return null;
    }

    public int outFlowPointGUIDCount() {
        return 0;
    }

    public boolean containsConnectionPointWithGUID(OHString guid) {
        return false;
    }


    /**
     * Called when a variable is renamed; the base does nothing, and elements that refer to
     * variables can override it.
     */
    public void onVariableRename(EditorListener listener, ThermalFlowVariable tfv, OHString oldName, OHString newName) {

    }

    /**
     * Copying is left to concrete subclasses; the base always throws.
     */
    @Override
    public FlowElement clone() {
        throw new RuntimeException("Override this method!");
    }
}
