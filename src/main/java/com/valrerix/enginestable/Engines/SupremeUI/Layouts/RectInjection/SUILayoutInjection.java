/*
 * Base for the layout parameters an SUIRect carries for its parent layout, serialised by Gson with
 * a type tag. getCls, clone, the four padding getters and applyPaddingToMyself throw until a
 * subclass overrides them. deserialize reads the tag and hands the JSON to Gson as the matching
 * subclass.
 */
package com.valrerix.enginestable.Engines.SupremeUI.Layouts.RectInjection;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.SupremeUI.Components.SUIRect;
import com.valrerix.enginestable.Engines.SupremeUI.Layouts.Types.Constraint.Injection.SUIConstraintInjection;
import com.valrerix.enginestable.Engines.SupremeUI.Layouts.Types.Coordinator.Injection.SUICoordinatorInjection;
import com.valrerix.enginestable.Engines.SupremeUI.Layouts.Types.Linear.Injection.SUILinearInjection;
import com.valrerix.enginestable.Engines.SupremeUI.Utils.SUIEntryUtils;
import com.valrerix.enginestable.Engines.SupremeUI.Utils.UnitOutput;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SUILayoutInjection implements Serializable{
    /**
     * Type tag in the JSON; deserialize matches it, ignoring case, against three subclass names.
     */
    @Expose
    public String serializedSUILayoutInjectionType;

    public Class getCls() {
        throw new RuntimeException("Override this method!");
    }

    /**
     * deserialize only recognises the result if cls equals one of those names, ignoring case.
     */
    public SUILayoutInjection(String cls) {
        serializedSUILayoutInjectionType = cls;
    }

    private SUIRect myRect;

    public SUIRect getMyRect() {
        return myRect;
    }

    public void setMyRect(SUIRect myRect) {
        this.myRect = myRect;
    }

    /**
     * Lets subclasses build a value-and-unit inspector entry through SUIEntryUtils, wired to
     * listener.
     */
    public InsEntry createDual(Context context, String name, DualEntryListener listener) {
        return SUIEntryUtils.createDual(context, name, listener);
    }


    @Override
    public SUILayoutInjection clone() {
        throw new RuntimeException("Override this method!");
    }

    /**
     * The base returns null rather than an empty list, so a subclass with no entries yields null.
     */
    public List<InsEntry> getInspectorEntries(Context context, InjectionEntryListener injectionEntryListener) {return null;}


    public void update() {

    }

    public UnitOutput getLeftPadding(UnitOutput unitOutput) {
        throw new RuntimeException("Override this method!");
    }

    public UnitOutput getTopPadding(UnitOutput unitOutput) {
        throw new RuntimeException("Override this method!");
    }

    public UnitOutput getRightPadding(UnitOutput unitOutput) {
        throw new RuntimeException("Override this method!");
    }

    public UnitOutput getBottomPadding(UnitOutput unitOutput) {
        throw new RuntimeException("Override this method!");
    }

    public boolean applyPaddingToMyself() {
        throw new RuntimeException("Override this method!");
    }

    /**
     * Parses once with org.json only to read the tag, then again with the Core Gson builder into
     * the chosen subclass. A missing tag makes getString throw JSONException; an unknown tag
     * prints a message and returns null. Example: a tag of suilinearinjection still yields
     * SUILinearInjection.
     */
    public static SUILayoutInjection deserialize(String json) throws JSONException {
        Gson g = Core.classExporter.getBuilder();

        JSONObject object = new JSONObject(json);
        String type = object.getString("serializedSUILayoutInjectionType");

        if ("SUICoordinatorInjection".equalsIgnoreCase(type)) {
            return g.fromJson(json, SUICoordinatorInjection.class);
        } else if ("SUIConstraintInjection".equalsIgnoreCase(type)) {
            return g.fromJson(json, SUIConstraintInjection.class);
        } else if ("SUILinearInjection".equalsIgnoreCase(type)) {
            return g.fromJson(json, SUILinearInjection.class);
        } else {
            System.out.println("Unknown SUILayoutInjection type " + type);
            return null;
        }
    }

}
