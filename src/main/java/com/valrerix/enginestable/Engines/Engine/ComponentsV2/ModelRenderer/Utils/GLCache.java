/*
 * Stores light settings by slot index, along with the light count from the last frame.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.ModelRenderer.Utils;

public class GLCache {
    public int lastFrameLightCount;
    private LightConfig[] lights;

    public GLCache() {
        this.lastFrameLightCount = 0;
        this.lights = new LightConfig[10];
    }

    /**
     * Grows the array to exactly i+1 only when needed and creates entries lazily; for example,
     * getLight(12) on the starting 10 slots yields a 13-slot array.
     */
    public LightConfig getLight(int i) {
        if (i >= lights.length) {
            lights = java.util.Arrays.copyOf(lights, i + 1);
        }

        if (lights[i] == null) {
            lights[i] = new LightConfig();
        }

        return lights[i];
    }
}
