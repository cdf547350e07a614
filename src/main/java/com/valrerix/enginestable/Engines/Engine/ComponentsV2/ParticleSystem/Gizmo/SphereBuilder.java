/*
 * Supplies a fixed low-poly sphere mesh as an emitter's gizmo, sized on each update from the
 * sphere shape radius and following the emitter's global rotation.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.ParticleSystem.Gizmo;

import JAVARuntime.GizmoObject;

import com.valrerix.enginestable.Engines.Engine.ComponentsV2.ParticleSystem.ParticleEmitter;
import com.valrerix.enginestable.Engines.Engine.Vertex.Vertex;

public class SphereBuilder extends ParticleGizmoBuilder {

    private Vertex vertex;

    @Override
    public void start(ParticleEmitter emitter) {
        vertex = Vertex.loadPrimitive(Vertex.Primitive.SPHERE_LOWPOLY);
    }

    @Override
    public void update(ParticleEmitter emitter, GizmoObject gizmoObject) {
        // The scale is twice the radius, e.g. radius 0.5 gives scale 1.
        gizmoObject.setScale(emitter.getSphereShapeOptions().getRadius() * 2);

        emitter.gameObject.transform.getGlobalRotation(gizmoObject.getRotation().quaternion);
    }

    @Override
    public Vertex getVertex() {
        return vertex;
    }
}
