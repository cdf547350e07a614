/*
 * Base type for the sound effects a SoundPlayer uses. Subclasses override setUp and update to
 * create and drive an Android audio effect on the player's MediaPlayer. They override
 * getInspectorEntries to expose their settings as editor sliders. The static deserialize picks the
 * concrete subclass from the serialisedType string in the JSON, and toJAVARuntime hands out one
 * cached runtime wrapper per instance.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.Sound.Effects;

import android.content.Context;
import android.media.MediaPlayer;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Sound.SoundPlayer;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.InspectorEditor;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class AudioEffect implements Serializable {
    @Expose
    public String serialisedType = "";

    @Expose
    public InspectorEditor editor = new InspectorEditor();

    public AudioEffect(String serialisedType) {
        this.serialisedType = serialisedType;
    }

    /**
     * Does nothing here; each subclass calls it through super before its own work.
     */
    public void setUp(SoundPlayer soundPlayer, MediaPlayer mediaPlayer, Context context) {

    }

    public void update(SoundPlayer soundPlayer, MediaPlayer mediaPlayer, Context context) {

    }

    public void setSerialisedType(String serialisedType) {
        this.serialisedType = serialisedType;
    }

    // Editor
    public List<InsEntry> getInspectorEntries(Context context) {
        return new LinkedList<>();
    }

    /**
     * Reads only the serialisedType key first, then lets Gson parse the whole string into the
     * matching subclass. For example, {"serialisedType":"bassboost","strength":0.8} yields a
     * BassBoost with strength 0.8. Returns null for an unknown type, malformed JSON or a missing
     * key.
     */
    public static AudioEffect deserialize(String json) {
        Gson gson = Core.classExporter.getBuilder();
        try {
            JSONObject obj = new JSONObject(json);
            String serialisedType = obj.getString("serialisedType");

            if (BassBoost.SERIALIZED_NAME.equalsIgnoreCase(serialisedType)) {
                return gson.fromJson(json, BassBoost.class);
            } else if (EnvironmentalReverb.SERIALIZED_NAME.equalsIgnoreCase(serialisedType)) {
                return gson.fromJson(json, EnvironmentalReverb.class);
            } else if (Virtualizer.SERIALIZED_NAME.equalsIgnoreCase(serialisedType)) {
                return gson.fromJson(json, Virtualizer.class);
            } else if (Equalizer.SERIALIZED_NAME.equalsIgnoreCase(serialisedType)) {
                return gson.fromJson(json, Equalizer.class);
            } else {
                System.out.println("Unknown filter type " + serialisedType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    JAVARuntime.AudioEffect run;
    /**
     * Builds the wrapper on the first call and returns that same object on every later call.
     */
    public JAVARuntime.AudioEffect toJAVARuntime() {
        if(run == null)
            run = new JAVARuntime.AudioEffect(this);

        return run;
    }


    public String getTittle(){
        return "Untitled";
    }

    public void onDestroy() {

    }
}
