/*
 * Gives scripts float-only versions of common math functions. Most of them forward to
 * java.lang.Math or the engine's Mathf and cast double results down to float.
 */
package JAVARuntime;

import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;

/**
 * Float maths for scripts. Angles of sin, cos and tan are in degrees, as in the engine's Mathf.
 */
@ClassCategory(cat = {"Math"})
public class Math {
    public static final float PI = Mathf.PI;
    public static final float Deg2Rad = Mathf.RADIANS;
    // PI and the two conversion factors are copied from Mathf, so they match the engine's own
    // values.
    public static final float Rad2Deg = Mathf.Rad2Deg;

    @MethodArgs(args = {"value"})
    public static float floor(float value) {
        // java.lang.Math works in double, so the result is cast back to float; ceil does the same.
        return (float) java.lang.Math.floor(value);
    }

    @MethodArgs(args = {"value"})
    public static float ceil(float value) {
        return (float) java.lang.Math.ceil(value);
    }

    @MethodArgs(args = {"value"})
    public static int round(float value) {
        // Returns an int with halves rounded up, so round(2.5f) is 3 and round(-2.5f) is -2;
        // values beyond the int range saturate at its limits.
        return java.lang.Math.round(value);
    }

    @MethodArgs(args = {"value"})
    public static float abs(float value) {
        return java.lang.Math.abs(value);
    }

    @MethodArgs(args = {"a", "b"})
    public static float min(float a, float b) {
        return java.lang.Math.min(a, b);
    }

    @MethodArgs(args = {"a", "b"})
    public static float max(float a, float b) {
        return java.lang.Math.max(a, b);
    }

    @MethodArgs(args = {"value", "min", "max"})
    public static float clamp(float value, float min, float max) {
        // Mathf.clamp takes min first and value second, so the arguments are reordered here.
        return Mathf.clamp(min, value, max);
    }

    @MethodArgs(args = {"a", "b", "t"})
    public static float lerp(float a, float b, float t) {
        // t is not clamped: lerp(0, 10, 0.25f) is 2.5, and lerp(0, 10, 1.5f) is 15.
        return a + (b - a) * t;
    }

    @MethodArgs(args = {"value"})
    public static float sqrt(float value) {
        return Mathf.sqrt(value);
    }

    @MethodArgs(args = {"value", "power"})
    public static float pow(float value, float power) {
        return Mathf.pow(value, power);
    }

    @MethodArgs(args = {"degrees"})
    public static float sin(float degrees) {
        // Forwards degrees unchanged, because Mathf's trigonometry takes degrees; cos and tan do
        // the same.
        return Mathf.sin(degrees);
    }

    @MethodArgs(args = {"degrees"})
    public static float cos(float degrees) {
        return Mathf.cos(degrees);
    }

    @MethodArgs(args = {"degrees"})
    public static float tan(float degrees) {
        return Mathf.tan(degrees);
    }

    /**
     * Angle of (x, y) in degrees, from atan2(y, x).
     */
    @MethodArgs(args = {"y", "x"})
    public static float atan2(float y, float x) {
        // The result lies between -180 and 180 degrees, so atan2(1, 0) gives 90. Note that y comes
        // before x.
        return (float) java.lang.Math.toDegrees(java.lang.Math.atan2(y, x));
    }
}
