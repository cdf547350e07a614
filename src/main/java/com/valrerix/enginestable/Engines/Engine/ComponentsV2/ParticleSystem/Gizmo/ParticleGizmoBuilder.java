/*
 * Base for particle gizmo builders: start, update and destroy do nothing by default, so a subclass
 * overrides only the hooks it needs. getVertex throws unless it is overridden.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.ParticleSystem.Gizmo;

import JAVARuntime.GizmoObject;

import com.valrerix.enginestable.Engines.Engine.ComponentsV2.ParticleSystem.ParticleEmitter;
import com.valrerix.enginestable.Engines.Engine.Vertex.Vertex;

public class ParticleGizmoBuilder {

    public Vertex getVertex() {
        throw new RuntimeException("Override this method at " + this.getClass().getName());
    }

    public void start(ParticleEmitter emitter) {

    }

    public void update(ParticleEmitter particleEmitter, GizmoObject gizmoObject) {

    }

    public void destroy(ParticleEmitter emitter) {

    }


}
