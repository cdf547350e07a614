/*
 * Base type for camera post-process filters. It holds the camera that last drew it, a type tag
 * that picks the subclass on load, and an editor object, plus empty hooks that subclasses
 * override. Subclasses call super.preDraw first so that camera is set before they draw or before
 * toJAVARuntime builds a wrapper around them. deserialize reads the tag from the JSON text and
 * then gives the whole text to Gson with the matching subclass; an unknown tag or malformed JSON
 * gives null.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera;

import JAVARuntime.CameraFilter;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Core.Core;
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
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.InspectorEditor;
import com.valrerix.enginestable.Engines.Graphics.FBOS.FrameBuffer;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Filter implements Serializable {

    /**
     * Holds the camera passed to the latest preDraw or posDraw call; it is null until the first
     * draw, so a wrapper built before then receives a null camera.
     */
    public Camera camera;

    /**
     * Lazily built wrapper cache for toJAVARuntime; subclasses declare their own run field of a
     * narrower type, which hides this one.
     */
    CameraFilter run;

    /**
     * Tag that deserialize matches case-insensitively; each subclass passes its SERIALIZED_NAME
     * here so a saved filter reloads as the same class.
     */
    @Expose
    public String serialisedType = "";
    @Expose
    public InspectorEditor editor = new InspectorEditor();

    public Filter(String serialised) {
        serialisedType = serialised;
    }

    public void preDraw(FrameBuffer frame, Camera sender) {
        camera = sender;
    }

    public void posDraw(FrameBuffer frame, Camera sender) {
        camera = sender;
    }

    public void setSerialisedType(String serialisedType) {
        this.serialisedType = serialisedType;
    }

    /**
     * The default returns an empty list, so a filter that does not override this has no editable
     * fields in the inspector.
     */
    public List<InsEntry> getInspectorEntries(Context ctx, Camera sender) {
        return new LinkedList<>();
    }

    /**
     * The text is parsed twice: org.json reads only the tag, then Gson builds the object from the
     * same full text. If the serialisedType key is missing, getString throws JSONException, which
     * is caught, and the method returns null. For example,
     * {"serialisedType":"bloom","intensity":2} matches the Bloom branch, because the comparison
     * ignores case.
     */
    public static Filter deserialize(String data) {
        Gson gson = Core.classExporter.getBuilder();

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(data);
            String type = jsonObject.getString("serialisedType");

            if ("JavaFilter".equalsIgnoreCase(type)) {
                return gson.fromJson(data, JavaFilter.class);
            }

            if ("Flora".equalsIgnoreCase(type)) {
                return gson.fromJson(data, Flora.class);
            }

            if ("Forest".equalsIgnoreCase(type)) {
                return gson.fromJson(data, Forest.class);
            }

            if ("Happy".equalsIgnoreCase(type)) {
                return gson.fromJson(data, Happy.class);
            }

            if ("NightForest".equalsIgnoreCase(type)) {
                return gson.fromJson(data, NightForest.class);
            }

            if ("Pikmin".equalsIgnoreCase(type)) {
                return gson.fromJson(data, Pikmin.class);
            }

            if ("Rose".equalsIgnoreCase(type)) {
                return gson.fromJson(data, Rose.class);
            }

            if ("Suspicious".equalsIgnoreCase(type)) {
                return gson.fromJson(data, Suspicious.class);
            }

            if ("Vignette".equalsIgnoreCase(type)) {
                return gson.fromJson(data, Vignette.class);
            }

            if ("VignetteAverse".equalsIgnoreCase(type)) {
                return gson.fromJson(data, VignetteAverse.class);
            }

            if ("Violeta".equalsIgnoreCase(type)) {
                return gson.fromJson(data, Violeta.class);
            }

            if ("Custom".equalsIgnoreCase(type)) {
                return gson.fromJson(data, Custom.class);
            }

            if ("CBS".equalsIgnoreCase(type)) {
                return gson.fromJson(data, CBS.class);
            }

            if ("Saturation".equalsIgnoreCase(type)) {
                return gson.fromJson(data, Saturation.class);
            }

            if ("Contrast".equalsIgnoreCase(type)) {
                return gson.fromJson(data, Contrast.class);
            }

            if ("Brightness".equalsIgnoreCase(type)) {
                return gson.fromJson(data, Brightness.class);
            }

            if ("GaussianBlur".equalsIgnoreCase(type)) {
                return gson.fromJson(data, GaussianBlur.class);
            }

            if ("Bloom".equalsIgnoreCase(type)) {
                return gson.fromJson(data, Bloom.class);
            }

            if ("ChromaticAberration".equalsIgnoreCase(type)) {
                return gson.fromJson(data, ChromaticAberration.class);
            }

            if ("AdvancedVignette".equalsIgnoreCase(type)) {
                return gson.fromJson(data, AdvancedVignette.class);
            }

            if ("RadialFlare".equalsIgnoreCase(type)) {
                return gson.fromJson(data, RadialFlare.class);
            }

            // An unmatched tag is only logged and then falls through to the null return; a new
            // filter class needs its own branch above to be loadable.
            System.out.println("Unknown filter type "+type);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Empty hook that subclasses can override to prepare their state before serialization.
     */
    public void preSerialize() {

    }

    /**
     * Empty hook; subclasses that own GPU objects, such as Bloom, release them here.
     */
    public void onDestroy() {

    }

    /**
     * The wrapper is created once, with whatever camera is set at that moment; later calls return
     * the same object even if camera has changed since.
     */
    public CameraFilter toJAVARuntime() {
        if (run == null) {
            run = new CameraFilter(this, camera);
        }

        return run;
    }

    /**
     * Default display title; each subclass shown here returns its serialized name instead.
     */
    public String getTittle() {
        return "Untitled";
    }
}
