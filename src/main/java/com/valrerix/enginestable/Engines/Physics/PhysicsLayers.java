/*
 * Builds the collision-layer graph from the game's physics settings. Each non-default settings
 * layer gets a new Layer registered with layersController, and the default layer maps to the
 * shared DEFAULT_LAYER. Ignore pairs are linked by GUID before apply. update rebuilds only when
 * the shared generation differs from the one this instance built or the layer count changed.
 */
package com.valrerix.enginestable.Engines.Physics;

import com.CalraFen.Layers.Layer;
import com.CalraFen.Layers.LayersController;
import com.valrerix.enginestable.Engines.Engine.Engine;
import com.valrerix.enginestable.Engines.Engine.Settings.Physics.PhysicsSettings;
import com.valrerix.enginestable.Engines.Engine.World.World;

import java.util.Objects;

public class PhysicsLayers {
    /**
     * Static, so invalidate() reaches every instance; each instance tracks the generation it last
     * built so every one of them rebuilds.
     */
    private static int updateGeneration = 0;
    private int builtGeneration = -1;
    public final LayersController layersController = new LayersController() {

        @Override
        public boolean needsCollision(Layer layer, Layer layer1) {
            return super.needsCollision(layer, layer1);
        }
    };
    private int layerCount = -1;

    /**
     * Each new instance bumps the shared counter, so its first update builds and every existing
     * instance rebuilds too.
     */
    public PhysicsLayers() {
        updateGeneration++;
    }

    public void update(World world) {
        PhysicsSettings physicsSettings = Engine.getGameSettings().getPhysicsSettings();
        if (builtGeneration != updateGeneration || layerCount != physicsSettings.layersCount()) {
            // The generation is captured before building, so an invalidate during the build still
            // causes another rebuild.
            final int generation = updateGeneration;
            layersController.clear();
            layerCount = physicsSettings.layersCount();


            for (int i = 0; i < layerCount; i++) {
                com.valrerix.enginestable.Engines.Engine.Settings.Physics.Layer layer = physicsSettings.layerAt(i);
                if (layer.isDefault) {
                    // The shared default layer is cleared and reused rather than replaced, so
                    // other references to it stay valid. It is not added to layersController.
                    LayersController.DEFAULT_LAYER.clear();
                    layer.setPhysicsLayer(LayersController.DEFAULT_LAYER);
                } else {
                    Layer physicsLayer = new Layer() {
                        @Override
                        public String getName() {
                            // The name field is read on every call, so a later rename shows
                            // without a rebuild.
                            return layer.name.toString();
                        }
                    };
                    layer.setPhysicsLayer(physicsLayer);
                    layersController.addLayer(physicsLayer);
                }
            }


            // Ignores are linked only after every layer has its physics layer, since an ignore may
            // point to a later layer.
            for (int i = 0; i < layerCount; i++) {
                com.valrerix.enginestable.Engines.Engine.Settings.Physics.Layer layer = physicsSettings.layerAt(i);
                for (int j = 0; j < layer.ignoreCount(); j++) {

                    com.valrerix.enginestable.Engines.Engine.Settings.Physics.Layer ignoreLayer = physicsSettings.findGUID(layer.getIgnoreAt(j));
                    // An unknown ignore GUID throws here before the build is marked done, so the
                    // next update retries.
                    Objects.requireNonNull(ignoreLayer, "ignore layer cant be null");
                    layer.getPhysicsLayer().addIgnoreLayer(ignoreLayer.getPhysicsLayer());
                }
            }

            layersController.apply();
            builtGeneration = generation;


        }
    }

    public static void invalidate() {
        updateGeneration++;
    }
}
