/*
 * Gives ThermalFlow blocks their operators as stateless static methods. Each takes one or two
 * arguments named by MethodArgs and returns a result, so the methods can be called in any order.
 * Float and int arithmetic are separate methods because Java handles them differently, with
 * conversions between the two. Every name differs from the others, including the typed variants.
 */
package JAVARuntime;

/**
 * The operators of ThermalFlow scripts: its blocks only call methods, so arithmetic, comparisons,
 * logic and text joins are these static methods (listed as "Utils"; names are unique because the
 * blocks find a method by its name).
 */
@ClassCategory(cat = "ThermalFlow")
public class JavaThermalFlowStatics {

    @MethodArgs(args = {"a", "b"})
    public static float addFloat(float a, float b) {
        return a + b;
    }

    @MethodArgs(args = {"a", "b"})
    public static float subtractFloat(float a, float b) {
        return a - b;
    }

    @MethodArgs(args = {"a", "b"})
    public static float multiplyFloat(float a, float b) {
        return a * b;
    }

    @MethodArgs(args = {"a", "b"})
    public static float divideFloat(float a, float b) {
        // Float division by zero does not throw: 1/0 gives Infinity and 0/0 gives NaN.
        return a / b;
    }

    @MethodArgs(args = {"a", "b"})
    public static int addInt(int a, int b) {
        // int results wrap on overflow; for example, addInt(Integer.MAX_VALUE, 1) gives
        // Integer.MIN_VALUE.
        return a + b;
    }

    @MethodArgs(args = {"a", "b"})
    public static int subtractInt(int a, int b) {
        return a - b;
    }

    @MethodArgs(args = {"a", "b"})
    public static int multiplyInt(int a, int b) {
        return a * b;
    }

    /**
     * Integer division; dividing by 0 throws.
     */
    @MethodArgs(args = {"a", "b"})
    public static int divideInt(int a, int b) {
        // Rounds toward zero, so -7/2 gives -3; Integer.MIN_VALUE / -1 wraps back to
        // Integer.MIN_VALUE.
        return a / b;
    }

    @MethodArgs(args = {"a", "b"})
    public static boolean greater(float a, float b) {
        return a > b;
    }

    @MethodArgs(args = {"a", "b"})
    public static boolean less(float a, float b) {
        return a < b;
    }

    @MethodArgs(args = {"a", "b"})
    public static boolean equalsFloat(float a, float b) {
        // Exact comparison, so values differing only by float rounding compare unequal. NaN equals
        // nothing, not even itself.
        return a == b;
    }

    @MethodArgs(args = {"a", "b"})
    public static boolean equalsInt(int a, int b) {
        return a == b;
    }

    /**
     * Null-safe equality of two objects (equals, not identity).
     */
    @MethodArgs(args = {"a", "b"})
    public static boolean equalsObject(Object a, Object b) {
        // Uses a's equals, so the result follows that type's own definition of equality.
        return a == null ? b == null : a.equals(b);
    }

    @MethodArgs(args = {"a", "b"})
    public static boolean and(boolean a, boolean b) {
        // Both arguments are evaluated before the call, so unlike && in code there is no
        // short-circuit.
        return a && b;
    }

    @MethodArgs(args = {"a", "b"})
    public static boolean or(boolean a, boolean b) {
        // Like and, both inputs are already computed before the call.
        return a || b;
    }

    @MethodArgs(args = {"value"})
    public static boolean not(boolean value) {
        return !value;
    }

    @MethodArgs(args = {"a", "b"})
    public static String join(String a, String b) {
        // A null on either side becomes the text "null"; for example, join(null, "x") gives
        // "nullx".
        return String.valueOf(a) + b;
    }

    @MethodArgs(args = {"value"})
    public static String toText(Object value) {
        // A null value gives the text "null" rather than null.
        return String.valueOf(value);
    }

    @MethodArgs(args = {"value"})
    public static int floatToInt(float value) {
        // Truncates toward zero, so 2.9 gives 2 and -2.9 gives -2. NaN gives 0, and values beyond
        // the int range clamp to Integer.MIN_VALUE or Integer.MAX_VALUE.
        return (int) value;
    }

    @MethodArgs(args = {"value"})
    public static float intToFloat(int value) {
        // Large ints lose precision; for example, 16777217 becomes 16777216.0.
        return value;
    }

    @MethodArgs(args = {"value"})
    public static boolean isNull(Object value) {
        // Checks identity with null only.
        return value == null;
    }
}
