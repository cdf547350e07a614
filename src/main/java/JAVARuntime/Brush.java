package JAVARuntime;

/**
 * A terrain/HPOP brush written in a script: how strongly it acts at (u, v), both 0 to 1 across the
 * brush.
 */
@ClassCategory(cat = {"Terrain"})
public abstract class Brush {
    public abstract float getIntensity(float u, float v);
}
