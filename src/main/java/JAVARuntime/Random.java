package JAVARuntime;

/**
 * Random numbers for scripts, from one shared generator.
 */
@ClassCategory(cat = {"Math"})
public class Random {
    private static final java.util.Random random = new java.util.Random();

    /**
     * Uniform float in [min, max).
     */
    @MethodArgs(args = {"min", "max"})
    public static float range(float min, float max) {
        return min + random.nextFloat() * (max - min);
    }

    /**
     * Uniform int in [min, max).
     */
    @MethodArgs(args = {"min", "max"})
    public static int range(int min, int max) {
        if (max <= min) {
            return min;
        }
        return min + random.nextInt(max - min);
    }

    /**
     * Uniform float in [0, 1).
     */
    public static float value() {
        return random.nextFloat();
    }

    public static boolean bool() {
        return random.nextBoolean();
    }
}
