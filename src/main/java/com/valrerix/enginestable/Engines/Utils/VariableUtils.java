/*
 * Copies a value from one Variable into another and compares two Variables, dispatching on the
 * pair of their type tags. mergeVariables writes into the target in place and returns that same
 * object, converting between Float, Int, String and Boolean where a branch exists. For the other
 * types it copies the field only when both tags match. equals tests the field that matches the
 * shared type, and every pair without a branch yields false.
 */
package com.valrerix.enginestable.Engines.Utils;

import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;

/**
 * Static helpers with no state of their own, so calls can come in any order; every effect lands on
 * the Variable arguments.
 */
public class VariableUtils {

    /**
     * Keeps the target's type tag and overwrites only that type's field, so the result keeps
     * target's type whatever source holds. Branches are checked in order and the first matching
     * type pair returns. The caller gets back the same target reference, or null when target is
     * null.
     */
    public static Variable mergeVariables(Variable target, Variable source) {
        // A null target returns null at once, before source is read.
        if (target == null) return target;

        // A null source does not leave target as it was; it calls target.setNull() and still
        // returns target.
        if (source == null) {
            target.setNull();
            return target;
        }


        if (target.type == Variable.Type.Float && source.type == Variable.Type.Float) {
            target.float_value = source.float_value;
            return target;
        }

        // Int to Float widens the int. Very large ints can lose low digits, since a float holds
        // only 24 bits of mantissa: 16777217 becomes 16777216.0.
        if (target.type == Variable.Type.Float && source.type == Variable.Type.Int) {
            target.float_value = source.int_value;
            return target;
        }

        // The text is parsed with Mathf.stringToFloat, passing 0.0F as the second argument, the
        // default value for that call.
        if (target.type == Variable.Type.Float && source.type == Variable.Type.String) {
            target.float_value = Mathf.stringToFloat(source.str_value, 0.0F);
            return target;
        }


        // The cast truncates toward zero: 2.9 gives 2 and -2.9 gives -2. By Java rules NaN gives
        // 0, and values beyond the int range clamp to Integer.MAX_VALUE or Integer.MIN_VALUE.
        if (target.type == Variable.Type.Int && source.type == Variable.Type.Float) {
            target.int_value = (int) source.float_value;
            return target;
        }

        if (target.type == Variable.Type.Int && source.type == Variable.Type.Int) {
            target.int_value = source.int_value;
            return target;
        }

        // Parsed with Mathf.stringToInt, passing 0 as the default value, as in the Float case.
        if (target.type == Variable.Type.Int && source.type == Variable.Type.String) {
            target.int_value = Mathf.stringToInt(source.str_value, 0);
            return target;
        }


        // String to String is the only branch that replaces a null result, so a String target
        // never ends up holding null from this path.
        if (target.type == Variable.Type.String && source.type == Variable.Type.String) {
            target.str_value = source.str_value;
            if (target.str_value == null) target.str_value = "";
            return target;
        }

        // Concatenation with "" uses Java's float text form: 2.0f gives "2.0", and 1e10f gives
        // "1.0E10".
        if (target.type == Variable.Type.String && source.type == Variable.Type.Float) {
            target.str_value = source.float_value + "";
            return target;
        }

        if (target.type == Variable.Type.String && source.type == Variable.Type.Int) {
            target.str_value = source.int_value + "";
            return target;
        }

        // Boolean text is always lowercase, "true" or "false".
        if (target.type == Variable.Type.String && source.type == Variable.Type.Boolean) {
            target.str_value = source.booolean_value + "";
            return target;
        }


        if (target.type == Variable.Type.Boolean && source.type == Variable.Type.Boolean) {
            target.booolean_value = source.booolean_value;
            return target;
        }

        // equalsIgnoreCase matches "true", "TRUE" or "True"; any other text, such as "yes" or "1",
        // and a null str_value give false.
        if (target.type == Variable.Type.Boolean && source.type == Variable.Type.String) {
            target.booolean_value = "true".equalsIgnoreCase(source.str_value);
            return target;
        }

        // Only exactly 1.0 counts as true: 0.999 and 2.0 both give false.
        if (target.type == Variable.Type.Boolean && source.type == Variable.Type.Float) {
            target.booolean_value = source.float_value == 1;
            return target;
        }

        // Only exactly 1 counts as true; 0, 2 and -1 give false. No branch sets an Int or Float
        // from a Boolean, so such pairs fall through and leave target unchanged.
        if (target.type == Variable.Type.Boolean && source.type == Variable.Type.Int) {
            target.booolean_value = source.int_value == 1;
            return target;
        }


        // From here each branch needs both tags to be equal and assigns the one field that belongs
        // to that type.
        if (target.type == Variable.Type.Vector2 && source.type == Variable.Type.Vector2) {
            target.vector2_value = source.vector2_value;
            return target;
        }

        if (target.type == Variable.Type.Vector3 && source.type == Variable.Type.Vector3) {
            target.vector3_value = source.vector3_value;
            return target;
        }

        if (target.type == Variable.Type.Quaternion && source.type == Variable.Type.Quaternion) {
            target.quaternion_value = source.quaternion_value;
            return target;
        }

        if (target.type == Variable.Type.Transform && source.type == Variable.Type.Transform) {
            target.transform_value = source.transform_value;
            return target;
        }

        if (target.type == Variable.Type.GameObject && source.type == Variable.Type.GameObject) {
            target.gameObject_value = source.gameObject_value;
            return target;
        }

        // The MeshRenderer type keeps its value in the modelRenderer field, not a field named
        // after the type.
        if (target.type == Variable.Type.MeshRenderer && source.type == Variable.Type.MeshRenderer) {
            target.modelRenderer = source.modelRenderer;
            return target;
        }

        if (target.type == Variable.Type.Collider && source.type == Variable.Type.Collider) {
            target.collider = source.collider;
            return target;
        }

        if (target.type == Variable.Type.Rigidbody && source.type == Variable.Type.Rigidbody) {
            target.rigidbody = source.rigidbody;
            return target;
        }

        if (target.type == Variable.Type.StaticBody && source.type == Variable.Type.StaticBody) {
            target.staticbody = source.staticbody;
            return target;
        }

        if (target.type == Variable.Type.Light && source.type == Variable.Type.Light) {
            target.light = source.light;
            return target;
        }

        if (target.type == Variable.Type.Camera && source.type == Variable.Type.Camera) {
            target.camera = source.camera;
            return target;
        }

        if (target.type == Variable.Type.VehiclePhysics && source.type == Variable.Type.VehiclePhysics) {
            target.vehiclePhysics = source.vehiclePhysics;
            return target;
        }

        if (target.type == Variable.Type.List && source.type == Variable.Type.List) {
            target.list_value = source.list_value;
            return target;
        }

        if (target.type == Variable.Type.SoundPlayer && source.type == Variable.Type.SoundPlayer) {
            target.soundPlayer = source.soundPlayer;
            return target;
        }

        // File shares the str_value field with String, but unlike the String branch it keeps a
        // null path as null.
        if (target.type == Variable.Type.File && source.type == Variable.Type.File) {
            target.str_value = source.str_value;
            return target;
        }

        if (target.type == Variable.Type.Axis && source.type == Variable.Type.Axis) {
            target.axis_value = source.axis_value;
            return target;
        }

        if (target.type == Variable.Type.Collision && source.type == Variable.Type.Collision) {
            target.collision_value = source.collision_value;
            return target;
        }

        if (target.type == Variable.Type.Material && source.type == Variable.Type.Material) {
            target.material_value = source.material_value;
            return target;
        }

        if (target.type == Variable.Type.Animation && source.type == Variable.Type.Animation) {
            target.animation_value = source.animation_value;
            return target;
        }

        if (target.type == Variable.Type.AnimationPlayer && source.type == Variable.Type.AnimationPlayer) {
            target.animationPlayer = source.animationPlayer;
            return target;
        }

        if (target.type == Variable.Type.Laser && source.type == Variable.Type.Laser) {
            target.laser_value = source.laser_value;
            return target;
        }

        if (target.type == Variable.Type.LaserHit && source.type == Variable.Type.LaserHit) {
            target.laserHit_value = source.laserHit_value;
            return target;
        }

        if (target.type == Variable.Type.RayDirection && source.type == Variable.Type.RayDirection) {
            target.rayDirection_value = source.rayDirection_value;
            return target;
        }

        if (target.type == Variable.Type.Ray && source.type == Variable.Type.Ray) {
            target.ray_value = source.ray_value;
            return target;
        }

        if (target.type == Variable.Type.AreaTrigger && source.type == Variable.Type.AreaTrigger) {
            target.areaTrigger = source.areaTrigger;
            return target;
        }

        if (target.type == Variable.Type.ForceField && source.type == Variable.Type.ForceField) {
            target.forceField = source.forceField;
            return target;
        }

        // WorldLightSettings is held in the ligthSettings_value field; use that spelling as it
        // stands.
        if (target.type == Variable.Type.WorldLightSettings && source.type == Variable.Type.WorldLightSettings) {
            target.ligthSettings_value = source.ligthSettings_value;
            return target;
        }

        if (target.type == Variable.Type.Color && source.type == Variable.Type.Color) {
            target.color_value = source.color_value;
            return target;
        }

        if (target.type == Variable.Type.HPOP && source.type == Variable.Type.HPOP) {
            target.hpop = source.hpop;
            return target;
        }

        if (target.type == Variable.Type.SoundListener && source.type == Variable.Type.SoundListener) {
            target.soundListener = source.soundListener;
            return target;
        }

        if (target.type == Variable.Type.Vertex && source.type == Variable.Type.Vertex) {
            target.vertex = source.vertex;
            return target;
        }

        if (target.type == Variable.Type.Key && source.type == Variable.Type.Key) {
            target.key_value = source.key_value;
            return target;
        }

        if (target.type == Variable.Type.VehicleWheel && source.type == Variable.Type.VehicleWheel) {
            target.vehicleWheel = source.vehicleWheel;
            return target;
        }

        // Any pair without a branch falls through here and returns target unchanged, for example a
        // Vector2 target with a Vector3 source, or an Int target with a Boolean source.
        return target;
    }

    /**
     * Checks the shared type tag and returns the result for the first matching type. Pairs of
     * different types give false, and so do Float, Int, String and Boolean pairs, since none of
     * them has a branch. Other than File, each branch compares its field with == and never calls
     * equals().
     */
    public static boolean equals(Variable a, Variable b) {

        // Null on either side gives false, even when both are null.
        if (a == null || b == null) return false;

        if (a.type == Variable.Type.Vector2 && b.type == Variable.Type.Vector2) {
            return a.vector2_value == b.vector2_value;
        }

        if (a.type == Variable.Type.Vector3 && b.type == Variable.Type.Vector3) {
            return a.vector3_value == b.vector3_value;
        }

        if (a.type == Variable.Type.Quaternion && b.type == Variable.Type.Quaternion) {
            return a.quaternion_value == b.quaternion_value;
        }

        if (a.type == Variable.Type.Transform && b.type == Variable.Type.Transform) {
            return a.transform_value == b.transform_value;
        }

        if (a.type == Variable.Type.GameObject && b.type == Variable.Type.GameObject) {
            return a.gameObject_value == b.gameObject_value;
        }

        if (a.type == Variable.Type.MeshRenderer && b.type == Variable.Type.MeshRenderer) {
            return a.modelRenderer == b.modelRenderer;
        }

        if (a.type == Variable.Type.Collider && b.type == Variable.Type.Collider) {
            return a.collider == b.collider;
        }

        if (a.type == Variable.Type.Rigidbody && b.type == Variable.Type.Rigidbody) {
            return a.rigidbody == b.rigidbody;
        }

        if (a.type == Variable.Type.StaticBody && b.type == Variable.Type.StaticBody) {
            return a.staticbody == b.staticbody;
        }

        if (a.type == Variable.Type.Light && b.type == Variable.Type.Light) {
            return a.light == b.light;
        }

        if (a.type == Variable.Type.Camera && b.type == Variable.Type.Camera) {
            return a.camera == b.camera;
        }

        if (a.type == Variable.Type.VehiclePhysics && b.type == Variable.Type.VehiclePhysics) {
            return a.vehiclePhysics == b.vehiclePhysics;
        }

        // Lists are tested with ==, so their contents are never compared element by element here.
        if (a.type == Variable.Type.List && b.type == Variable.Type.List) {
            return a.list_value == b.list_value;
        }

        if (a.type == Variable.Type.SoundPlayer && b.type == Variable.Type.SoundPlayer) {
            return a.soundPlayer == b.soundPlayer;
        }

        // File is the only branch that compares content, so two File variables holding the same
        // path text are equal.
        if (a.type == Variable.Type.File && b.type == Variable.Type.File) {
            // File is the only type compared by content with equals(). Two null paths count as
            // equal.
            return a.str_value == null ? b.str_value == null : a.str_value.equals(b.str_value);
        }

        if (a.type == Variable.Type.Axis && b.type == Variable.Type.Axis) {
            return a.axis_value == b.axis_value;
        }

        if (a.type == Variable.Type.Collision && b.type == Variable.Type.Collision) {
            return a.collision_value == b.collision_value;
        }

        if (a.type == Variable.Type.Material && b.type == Variable.Type.Material) {
            return a.material_value == b.material_value;
        }

        if (a.type == Variable.Type.Animation && b.type == Variable.Type.Animation) {
            return a.animation_value == b.animation_value;
        }

        if (a.type == Variable.Type.AnimationPlayer && b.type == Variable.Type.AnimationPlayer) {
            return a.animationPlayer == b.animationPlayer;
        }

        if (a.type == Variable.Type.Laser && b.type == Variable.Type.Laser) {
            return a.laser_value == b.laser_value;
        }

        if (a.type == Variable.Type.LaserHit && b.type == Variable.Type.LaserHit) {
            return a.laserHit_value == b.laserHit_value;
        }

        if (a.type == Variable.Type.RayDirection && b.type == Variable.Type.RayDirection) {
            return a.rayDirection_value == b.rayDirection_value;
        }

        if (a.type == Variable.Type.Ray && b.type == Variable.Type.Ray) {
            return a.ray_value == b.ray_value;
        }

        if (a.type == Variable.Type.AreaTrigger && b.type == Variable.Type.AreaTrigger) {
            return a.areaTrigger == b.areaTrigger;
        }

        if (a.type == Variable.Type.ForceField && b.type == Variable.Type.ForceField) {
            return a.forceField == b.forceField;
        }

        if (a.type == Variable.Type.WorldLightSettings && b.type == Variable.Type.WorldLightSettings) {
            return a.ligthSettings_value == b.ligthSettings_value;
        }

        // Color, like the other types outside File, is tested with == on its field.
        if (a.type == Variable.Type.Color && b.type == Variable.Type.Color) {
            return a.color_value == b.color_value;
        }

        if (a.type == Variable.Type.HPOP && b.type == Variable.Type.HPOP) {
            return a.hpop == b.hpop;
        }

        if (a.type == Variable.Type.SoundListener && b.type == Variable.Type.SoundListener) {
            return a.soundListener == b.soundListener;
        }

        if (a.type == Variable.Type.Vertex && b.type == Variable.Type.Vertex) {
            return a.vertex == b.vertex;
        }

        if (a.type == Variable.Type.Key && b.type == Variable.Type.Key) {
            return a.key_value == b.key_value;
        }

        // This is the last branch; mergeVariables handles the same set of types beyond the four
        // scalar ones.
        if (a.type == Variable.Type.VehicleWheel && b.type == Variable.Type.VehicleWheel) {
            return a.vehicleWheel == b.vehicleWheel;
        }

        // Reached for mismatched types and for any type with no branch above.
        return false;
    }
}
