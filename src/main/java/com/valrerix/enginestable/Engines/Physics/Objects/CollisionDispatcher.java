package com.valrerix.enginestable.Engines.Physics.Objects;

import com.CalraFen.Layers.Layer;
import com.CalraFen.Layers.LayersController;
import com.bulletphysics.collision.dispatch.CollisionConfiguration;
import com.bulletphysics.collision.dispatch.CollisionObject;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * jbullet's CollisionDispatcher with the project's collision layers (the served jbullet lacks
 * them; the project used a modified copy). A pair is tested only when neither object's layer
 * ignores the other's and the configuration's listener, if any, agrees. Objects without a layer
 * are on LayersController.DEFAULT_LAYER.
 */
@ModifiedBulletClass
public class CollisionDispatcher extends com.bulletphysics.collision.dispatch.CollisionDispatcher {
    private static final Map<CollisionObject, Layer> layers = Collections.synchronizedMap(new WeakHashMap<CollisionObject, Layer>());
    private final LayersController layersController;

    public CollisionDispatcher(CollisionConfiguration collisionConfiguration, LayersController layersController) {
        super(collisionConfiguration);
        this.layersController = layersController;
    }

    public static void setCollisionLayer(CollisionObject object, Layer layer) {
        if (layer == null) layers.remove(object);
        else layers.put(object, layer);
    }

    public static Layer getCollisionLayer(CollisionObject object) {
        Layer layer = object == null ? null : layers.get(object);
        return layer == null ? LayersController.DEFAULT_LAYER : layer;
    }

    /**
     * Either side ignoring the other stops the pair. No controller means every layer collides.
     */
    public static boolean layersCollide(LayersController controller, Layer a, Layer b) {
        if (controller == null) return true;
        return controller.needsCollision(a, b) && controller.needsCollision(b, a);
    }

    @Override
    public LayersController getLayerController() {
        return layersController;
    }

    @Override
    public boolean needsCollision(CollisionObject body0, CollisionObject body1) {
        if (!super.needsCollision(body0, body1)) return false;
        if (!layersCollide(layersController, getCollisionLayer(body0), getCollisionLayer(body1))) return false;
        if (getCollisionConfiguration() instanceof DefaultCollisionConfiguration) {
            DefaultCollisionConfiguration configuration = (DefaultCollisionConfiguration) getCollisionConfiguration();
            if (configuration.getListener() != null) return configuration.getListener().needsCollision(body0, body1);
        }
        return true;
    }
}
