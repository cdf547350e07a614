/*
 * Funnels every constructor into one of two paths: text goes through setText, which parses the
 * scalars out of it, and numbers go through setNumber, which narrows one double into every scalar
 * field. Object values skip both and set only their own field plus isNull. The fields marked
 * @Expose hold what is written out: name, type, isNull, the scalars, colour, vectors, quaternion
 * and nested list. Scene objects, views and components are transient, so Java serialization and
 * Gson leave them out, and a restored Variable has them all null.
 */
package com.valrerix.enginestable.Engines.Utils;

import android.view.View;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Engines.Engine.Animation.Animation;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.AnimationPlayer.AnimationPlayer;
import com.valrerix.enginestable.Engines.Engine.Color.ColorINT;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Camera;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Collider.Collider;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.HPOP.HPOP;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Light.Light;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Sound.SoundListener;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Sound.SoundPlayer;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Vehicle.VehicleWheel;
import com.valrerix.enginestable.Engines.Engine.Laser.Laser;
import com.valrerix.enginestable.Engines.Engine.Laser.LaserHit;
import com.valrerix.enginestable.Engines.Engine.Laser.Ray;
import com.valrerix.enginestable.Engines.Engine.Laser.RayDirection;
import com.valrerix.enginestable.Engines.Engine.Material.Material;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Physics.AreaTrigger;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Physics.ForceField;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Physics.Rigidbody;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Physics.Staticbody;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Physics.Utils.Collision;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Physics.VehiclePhysics;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Transform.Transform;
import com.valrerix.enginestable.Engines.Engine.Quaternion.Quaternion;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Engine.Vertex.Vertex;
import com.valrerix.enginestable.Engines.Engine.World.Settings.LigthSettings;
import com.valrerix.enginestable.Engines.Input.VOS.Axis;
import com.valrerix.enginestable.Engines.Input.VOS.Key;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;

import java.io.Serializable;
import java.util.List;

/**
 * The inspector's value holder: one named value of one Type. A scalar is kept both typed and as
 * text, because the inspector's fields show str_value and its callbacks read the typed field:
 * new Variable("x", 1.5f) gives str_value "1.5", and new Variable("x", "1.5") gives float_value
 * 1.5, int_value 1 and so on. Every other type is kept in its own field. A Variable made from a
 * null object, or after setNull(), reports isNull().
 */
public class Variable implements Serializable {

    /**
     * Of these, the shown constructors assign only String, File (through the three-argument one),
     * Int, Float, Boolean, Color, Vector2, Vector3, Quaternion, List, Transform, GameObject,
     * Material and Vertex.
     */
    public enum Type {
        File, String, Int, Float, Boolean, Vector2, Vector3, Quaternion, Color, Transform, GameObject, Material,
        List, MeshRenderer, Collider, Rigidbody, StaticBody, Light, Camera, VehiclePhysics, VehicleWheel,
        SoundPlayer, SoundListener, Axis, Key, Collision, Animation, AnimationPlayer, Laser, LaserHit, Ray,
        RayDirection, AreaTrigger, ForceField, WorldLightSettings, HPOP, Vertex
    }

    @Expose
    public String name;
    @Expose
    public Type type;
    @Expose
    public boolean isNull;

    /**
     * The six scalar fields are mirrors of one value, filled together by setText, setNumber or the
     * boolean constructor, so any of them can be read whatever the type.
     */
    @Expose
    public String str_value;
    @Expose
    public float float_value;
    @Expose
    public int int_value;
    /**
     * Boxed, and starts at false because setText only ever sets it to true; a fresh object is
     * therefore false for any text other than "true".
     */
    @Expose
    public Boolean booolean_value = false;
    @Expose
    public long long_value;
    @Expose
    public double double_value;

    @Expose
    public ColorINT color_value;
    @Expose
    public Vector2 vector2_value;
    @Expose
    public Vector3 vector3_value;
    @Expose
    public Quaternion quaternion_value;
    /**
     * Each element is itself a Variable, so lists nest and are written out recursively.
     */
    @Expose
    public List<Variable> list_value;

    /**
     * Transient references to live objects; they are lost on serialization and must be set again
     * afterwards.
     */
    public transient Transform transform_value;
    public transient GameObject gameObject_value;
    public transient Material material_value;
    public transient View view_value;
    public transient LigthSettings ligthSettings_value;
    public transient Animation animation_value;
    public transient Axis axis_value;
    public transient Key key_value;
    public transient Collision collision_value;
    public transient Laser laser_value;
    public transient Ray ray_value;
    public transient RayDirection rayDirection_value;
    public transient LaserHit laserHit_value;

    /**
     * Component references, one field per component kind; any number of them may be null, and
     * setNull clears them all.
     */
    public transient Camera camera;
    public transient ModelRenderer modelRenderer;
    public transient Light light;
    public transient Staticbody staticbody;
    public transient AreaTrigger areaTrigger;
    public transient ForceField forceField;
    public transient VehiclePhysics vehiclePhysics;
    public transient HPOP hpop;
    public transient Vertex vertex;
    public transient AnimationPlayer animationPlayer;
    public transient SoundPlayer soundPlayer;
    public transient SoundListener soundListener;
    public transient Rigidbody rigidbody;
    public transient Collider collider;
    public transient VehicleWheel vehicleWheel;

    public Variable() {
        // The default is an empty String-typed value, not a null one, because setText is given
        // non-null text.
        this("", "");
    }

    /**
     * A String-typed value; the numbers and the boolean are parsed from it (0 and false when it
     * is not a number or "true").
     */
    public Variable(String name, String value) {
        this(name, value, Type.String);
    }

    /**
     * Text-held value of the given type (String or File, or a scalar written as text).
     */
    public Variable(String name, String value, Type type) {
        this.name = name;
        this.type = type;
        // The type is assigned before setText runs; setText never changes it, so new Variable("n",
        // "2", Type.Int) stays Int with int_value 2 and str_value "2".
        setText(value);
    }

    public Variable(String name, float value) {
        this.name = name;
        this.type = Type.Float;
        // For 2.7f: setNumber gets about 2.7000000477 as a double, so float_value is 2.7,
        // long_value and int_value are 2, and str_value is "2.7" because the type is Float.
        setNumber(value);
    }

    public Variable(String name, int value) {
        this.name = name;
        this.type = Type.Int;
        setNumber(value);
        // Puts back the exact int; setNumber's value == 1 check also makes booolean_value true
        // only for 1.
        int_value = value;
    }

    /**
     * Kept in long_value; int_value and float_value get the narrowed number.
     */
    public Variable(String name, long value) {
        this.name = name;
        this.type = Type.Int;
        // The type must already be Int here, because setNumber picks the int text for Int.
        setNumber(value);
        long_value = value;
        // The int comes from the long, not from setNumber's double. For 5000000000L the long cast
        // wraps to 705032704, while the double-to-int cast would have stopped at
        // Integer.MAX_VALUE.
        int_value = (int) value;
        // Overwrites setNumber's text, which was built from the narrowed int, with the full long.
        str_value = String.valueOf(value);
    }

    /**
     * Kept in double_value; float_value gets the narrowed number.
     */
    public Variable(String name, double value) {
        this.name = name;
        this.type = Type.Float;
        // The type is Float, so setNumber writes the float text first.
        setNumber(value);
        double_value = value;
        // Replaces that text with the double's own: 0.1 gives "0.1" here, and float_value keeps
        // the narrowed 0.1f.
        str_value = String.valueOf(value);
    }

    public Variable(String name, boolean value) {
        this.name = name;
        this.type = Type.Boolean;
        booolean_value = value;
        // Filled by hand rather than through setNumber, so that str_value reads "true" or "false"
        // instead of a number.
        str_value = value ? "true" : "false";
        float_value = value ? 1 : 0;
        int_value = value ? 1 : 0;
        long_value = int_value;
        double_value = int_value;
    }

    public Variable(String name, ColorINT value) {
        this.name = name;
        this.type = Type.Color;
        color_value = value;
        // The object constructors touch no scalar or str_value; only the typed field and isNull
        // are set.
        isNull = value == null;
    }

    public Variable(String name, Vector2 value) {
        this.name = name;
        this.type = Type.Vector2;
        vector2_value = value;
        isNull = value == null;
    }

    public Variable(String name, Vector3 value) {
        this.name = name;
        this.type = Type.Vector3;
        vector3_value = value;
        isNull = value == null;
    }

    public Variable(String name, Quaternion value) {
        this.name = name;
        this.type = Type.Quaternion;
        quaternion_value = value;
        isNull = value == null;
    }

    public Variable(String name, List<Variable> value) {
        this.name = name;
        this.type = Type.List;
        list_value = value;
        isNull = value == null;
    }

    public Variable(String name, Transform value) {
        this.name = name;
        this.type = Type.Transform;
        transform_value = value;
        isNull = value == null;
    }

    public Variable(String name, GameObject value) {
        this.name = name;
        this.type = Type.GameObject;
        gameObject_value = value;
        isNull = value == null;
    }

    public Variable(String name, Material value) {
        this.name = name;
        this.type = Type.Material;
        material_value = value;
        isNull = value == null;
    }

    public Variable(String name, Vertex value) {
        this.name = name;
        this.type = Type.Vertex;
        vertex = value;
        isNull = value == null;
    }

    /**
     * A dropdown choice: the index picked and the view it was picked from.
     */
    public Variable(String name, int value, View view) {
        // Goes through the int constructor, so int_value, str_value and the rest carry the picked
        // index.
        this(name, value);
        view_value = view;
    }

    private void setText(String value) {
        str_value = value;
        // Null text marks the variable null and leaves every number at its current value.
        isNull = value == null;
        if (value == null) {
            return;
        }
        // The text is trimmed before parsing, but str_value keeps the untrimmed value as given.
        String text = value.trim();
        double_value = Mathf.stringToDouble(text, 0);
        float_value = (float) double_value;
        // Casts truncate toward zero: "-1.9" gives double_value -1.9, long_value -1 and int_value
        // -1; float_value is -1.9f.
        long_value = (long) double_value;
        int_value = (int) long_value;
        // The check ignores case and overrides the parsed numbers with 1, so " TRUE " gives
        // booolean_value true and every scalar 1.
        if (text.equalsIgnoreCase("true")) {
            booolean_value = true;
            float_value = 1;
            int_value = 1;
            long_value = 1;
            double_value = 1;
        }
    }

    private void setNumber(double value) {
        double_value = value;
        float_value = (float) value;
        long_value = (long) value;
        int_value = (int) value;
        // Only exactly 1 counts as true: 1.0 is true, while 2 and 0.5 are false.
        booolean_value = value == 1;
        // The text comes from the narrowed field, so this depends on type being set before the
        // call.
        str_value = (type == Type.Int) ? String.valueOf(int_value) : String.valueOf(float_value);
    }

    public boolean isNull() {
        return isNull;
    }

    /**
     * Clears every value and marks the variable as null; its name and type stay.
     */
    public void setNull() {
        // The scalars are zeroed as well, so a later read of int_value or str_value gets 0 or null
        // rather than the old value.
        isNull = true;
        str_value = null;
        float_value = 0;
        int_value = 0;
        booolean_value = false;
        long_value = 0;
        double_value = 0;
        color_value = null;
        vector2_value = null;
        vector3_value = null;
        quaternion_value = null;
        list_value = null;
        transform_value = null;
        gameObject_value = null;
        material_value = null;
        view_value = null;
        ligthSettings_value = null;
        animation_value = null;
        axis_value = null;
        key_value = null;
        collision_value = null;
        laser_value = null;
        ray_value = null;
        rayDirection_value = null;
        laserHit_value = null;
        camera = null;
        modelRenderer = null;
        light = null;
        staticbody = null;
        areaTrigger = null;
        forceField = null;
        vehiclePhysics = null;
        hpop = null;
        vertex = null;
        animationPlayer = null;
        soundPlayer = null;
        soundListener = null;
        rigidbody = null;
        collider = null;
        vehicleWheel = null;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        // Returns name, type and, unless isNull is set, str_value, e.g. "speed (Float): 2.5".
        return name + " (" + type + "): " + (isNull ? "null" : str_value);
    }
}
