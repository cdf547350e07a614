/*
 * Every public accessor goes through field(), which finds a public field on the injection's
 * runtime class and checks its declared type before any read or write. Unit accessors first pass
 * the name through unitName(). Anchor accessors go through anchor(), which also rejects an anchor
 * field that holds null. Anchor setters change the anchor object already stored in the field and
 * leave the field itself as it is. Nothing is kept between calls.
 */
package com.valrerix.enginestable.Engines.SupremeUI.Layouts.RectInjection;

import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.SupremeUI.Layouts.Types.Constraint.Injection.SUIConstraintInjection;
import com.valrerix.enginestable.Engines.SupremeUI.Layouts.Types.Constraint.Objects.HorizontalSUIAnchorObject;
import com.valrerix.enginestable.Engines.SupremeUI.Layouts.Types.Constraint.Objects.SUIAnchorObject;
import com.valrerix.enginestable.Engines.SupremeUI.Layouts.Types.Constraint.Objects.VerticalSUIAnchorObject;
import com.valrerix.enginestable.Engines.SupremeUI.Utils.SUIUnit;

import java.lang.reflect.Field;

/**
 * Reads and writes a layout injection's public fields by name ("width", "leftMargin",
 * "topAnchor"...), so scripts can drive any layout type through one API; a unit is named by its
 * value ("leftMargin" or "leftMarginUnitType" for the field leftMarginUnitType). An unknown name,
 * or a field of another type, throws.
 */
public class InjectionReflection {

    /**
     * All members are static, and the private constructor keeps the class from being instantiated.
     */
    private InjectionReflection() {
    }

    private static Field field(SUILayoutInjection injection, String fieldName, Class<?> type) throws NoSuchFieldException {
        if (injection == null) throw new NullPointerException("The rect has no layout injection");
        // getField searches the public fields of the runtime class and its superclasses, so an
        // injection subclass also exposes inherited fields; a missing name throws
        // NoSuchFieldException.
        Field field = injection.getClass().getField(fieldName);
        // The declared type must be the requested type or a subtype. For example, int.class
        // accepts only an int field, so a float or Integer field is rejected here instead of being
        // widened or unboxed by Field.setInt or getInt.
        if (!type.isAssignableFrom(field.getType())) {
            throw new IllegalArgumentException("The field " + fieldName + " of " + injection.getClass().getSimpleName() + " is a " + field.getType().getSimpleName() + ", not a " + type.getSimpleName());
        }
        return field;
    }

    public static void setInt(SUILayoutInjection injection, String fieldName, int value) throws NoSuchFieldException, IllegalAccessException {
        field(injection, fieldName, int.class).setInt(injection, value);
    }

    public static int getInt(SUILayoutInjection injection, String fieldName) throws NoSuchFieldException, IllegalAccessException {
        return field(injection, fieldName, int.class).getInt(injection);
    }

    public static void setFloat(SUILayoutInjection injection, String fieldName, float value) throws NoSuchFieldException, IllegalAccessException {
        field(injection, fieldName, float.class).setFloat(injection, value);
    }

    public static float getFloat(SUILayoutInjection injection, String fieldName) throws NoSuchFieldException, IllegalAccessException {
        return field(injection, fieldName, float.class).getFloat(injection);
    }

    private static String unitName(String fieldName) {
        // Example: "leftMargin" becomes "leftMarginUnitType", and "leftMarginUnitType" is used
        // unchanged.
        return fieldName.endsWith("UnitType") ? fieldName : fieldName + "UnitType";
    }

    public static void setUnitType(SUILayoutInjection injection, String fieldName, SUIUnit.UnitType type) throws NoSuchFieldException, IllegalAccessException {
        field(injection, unitName(fieldName), SUIUnit.UnitType.class).set(injection, type);
    }

    public static SUIUnit.UnitType getUnitType(SUILayoutInjection injection, String fieldName) throws NoSuchFieldException, IllegalAccessException {
        return (SUIUnit.UnitType) field(injection, unitName(fieldName), SUIUnit.UnitType.class).get(injection);
    }

    private static SUIAnchorObject anchor(SUILayoutInjection injection, String fieldName, Class<? extends SUIAnchorObject> type) throws NoSuchFieldException, IllegalAccessException {
        // The cast holds because field() has already proved that the field's declared type is a
        // subtype of type, which itself extends SUIAnchorObject.
        SUIAnchorObject anchor = (SUIAnchorObject) field(injection, fieldName, type).get(injection);
        // An anchor field that was never assigned fails here with a message naming the field,
        // rather than with an unexplained NullPointerException in the caller.
        if (anchor == null) throw new NullPointerException("The anchor " + fieldName + " is null");
        return anchor;
    }

    public static void setAnchorObject(SUILayoutInjection injection, String fieldName, GameObject object) throws NoSuchFieldException, IllegalAccessException {
        // Asking for the base SUIAnchorObject accepts both vertical and horizontal anchor fields,
        // since both classes extend it.
        anchor(injection, fieldName, SUIAnchorObject.class).set(object);
    }

    public static GameObject getAnchorObject(SUILayoutInjection injection, String fieldName) throws NoSuchFieldException, IllegalAccessException {
        return anchor(injection, fieldName, SUIAnchorObject.class).getObject();
    }

    /**
     * Requesting VerticalSUIAnchorObject makes field() reject a field of any other anchor type, so
     * the cast that follows cannot fail.
     */
    public static void setVerticalAnchorType(SUILayoutInjection injection, String fieldName, SUIConstraintInjection.VerticalConstraintTarget type) throws NoSuchFieldException, IllegalAccessException {
        ((VerticalSUIAnchorObject) anchor(injection, fieldName, VerticalSUIAnchorObject.class)).setConstraintTarget(type);
    }

    public static SUIConstraintInjection.VerticalConstraintTarget getVerticalAnchorType(SUILayoutInjection injection, String fieldName) throws NoSuchFieldException, IllegalAccessException {
        return ((VerticalSUIAnchorObject) anchor(injection, fieldName, VerticalSUIAnchorObject.class)).getConstraintTarget();
    }

    /**
     * This mirrors the vertical pair: the field must be declared as a HorizontalSUIAnchorObject or
     * a subtype of it.
     */
    public static void setHorizontalAnchorType(SUILayoutInjection injection, String fieldName, SUIConstraintInjection.HorizontalConstraintTarget type) throws NoSuchFieldException, IllegalAccessException {
        ((HorizontalSUIAnchorObject) anchor(injection, fieldName, HorizontalSUIAnchorObject.class)).setConstraintTarget(type);
    }

    public static SUIConstraintInjection.HorizontalConstraintTarget getHorizontalAnchorType(SUILayoutInjection injection, String fieldName) throws NoSuchFieldException, IllegalAccessException {
        return ((HorizontalSUIAnchorObject) anchor(injection, fieldName, HorizontalSUIAnchorObject.class)).getConstraintTarget();
    }
}
