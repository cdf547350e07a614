/*
 * Pools light map textures for reuse. emit takes a pooled map if one exists and otherwise
 * allocates a scratch texture. destroy returns a map to the static pool, and turnOff empties the
 * pool. Every pool access is synchronized on the list.
 */
package org.ValreRix.Atlas;

import com.valrerix.enginestable.Engines.Engine.Texture.ScratchTexture;
import com.valrerix.enginestable.Engines.Engine.Texture.TextureInstance;

import java.util.ArrayList;
import java.util.List;

public class LightMap {

    private final TextureInstance textureInstance;
    private static final List<LightMap> garbagePhotons = new ArrayList<LightMap>();

    public static LightMap emit(int width, int height) {
        synchronized (garbagePhotons) {
            if (!garbagePhotons.isEmpty()) return garbagePhotons.remove(0);
        }

        return new LightMap(width, height);
    }

    public static void turnOff() {
        synchronized (garbagePhotons) {
            garbagePhotons.clear();
        }
    }

    private LightMap(int width, int height) {
        this.textureInstance = new ScratchTexture(width, height);
    }

    public TextureInstance getTextureInstance() {
        return textureInstance;
    }

    public void destroy() {
        synchronized (garbagePhotons) {
            garbagePhotons.add(this);
        }
    }

}
