/*
 * Base body controller whose methods do nothing or return defaults until a concrete body type
 * overrides them. update and disabledUpdate only record the game object, turnGarbage clears it,
 * the queries return false or null, and getType reports Disabled. deserializeType turns a saved
 * type name and JSON text into the matching subclass.
 */
package com.valrerix.enginestable.Engines.Engine.ObjectOriented.Physics;

import JAVARuntime.PhysicsEntity;

import android.content.Context;

import com.bulletphysics.collision.dispatch.CollisionObject;
import com.bulletphysics.collision.shapes.CompoundShape;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.InspectorEditor;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Physics.Utils.Collision;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Physics.Utils.Freeze;
import com.valrerix.enginestable.R;

import java.io.Serializable;
import java.util.List;

public class PhysicsController implements Serializable {

    @Expose
    private InspectorEditor editor;
    /**
     * Cached runtime wrapper, built on the first toJAVARuntime call.
     */
    private PhysicsEntity run;

    /**
     * Transient back-reference, refreshed by every update or disabledUpdate and cleared by
     * turnGarbage.
     */
    public transient GameObject gameObject;

    public void update(GameObject gameObject) {
        this.gameObject = gameObject;
    }

    public void disabledUpdate(GameObject gameObject) {
        this.gameObject = gameObject;
    }

    public void fixAssertionErrorOnCompound() {
    }

    public String getTittle() {
        return "";
    }
    public int getColor() {
        return R.color.hierarchy_container_tittle;
    }

    public void posPhysic() {
    }

    public void turnGarbage() {
        gameObject = null;
    }

    public List<InsEntry> getInspectorEntries(Context context) {
        return null;
    }

    public boolean isEnabled() {
        return false;
    }

    public boolean isOnPhysics() {
        return false;
    }

    public boolean enablePredictUnconstraintMotion() {
        return false;
    }

    public void addCollision(Collision coll) {
    }

    public void clearCollisions() {
    }

    public void reset() {
    }

    public void onDeletedCollider() {
    }


    public CollisionObject getBulletObject() {
        return null;
    }

    public CompoundShape getBulletShape() {
        return null;
    }

    public Freeze getFreeze() {
        return null;
    }

    /**
     * Created on first request, so a controller loaded from JSON without an editor still returns
     * one.
     */
    public InspectorEditor getEditor() {
        if (editor == null) editor = new InspectorEditor();
        return editor;
    }


    public Type getType() {
        return Type.Disabled;
    }

    public PhysicsEntity toJAVARuntime() {
        if (run == null) run = new PhysicsEntity(this);
        return run;
    }

    /**
     * Picks the Gson target class by exact, case-sensitive name. Any other name, including
     * "Disabled" and "TerrainStaticbody", returns null. For example, ("Rigidbody", json) parses
     * the text into a Rigidbody.
     */
    public static PhysicsController deserializeType(String type, String json) {
        PhysicsController controller = null;
        Gson gson = Core.classExporter.getBuilder();
        if ("Staticbody".equals(type)) {
            controller = gson.fromJson(json, Staticbody.class);
        } else if ("Rigidbody".equals(type)) {
            controller = gson.fromJson(json, Rigidbody.class);
        } else if ("AreaTrigger".equals(type)) {
            controller = gson.fromJson(json, AreaTrigger.class);
        } else if ("ForceField".equals(type)) {
            controller = gson.fromJson(json, ForceField.class);
        } else if ("Characterbody".equals(type)) {
            controller = gson.fromJson(json, Characterbody.class);
        }
        return controller;
    }

    /**
     * Returns null in the base class, so an ObjectPhysics clone gets a null controller unless the
     * subclass provides its own copy.
     */
    @Override
    public PhysicsController clone() {
        return null;
    }

    /**
     * ObjectPhysics uses Disabled for "no controller". TerrainStaticbody has no branch in
     * deserializeType and no row in the inspector choices.
     */
    public enum Type {
        Disabled, Rigidbody, AreaTrigger, ForceField, Staticbody, TerrainStaticbody, Characterbody
    }
}
