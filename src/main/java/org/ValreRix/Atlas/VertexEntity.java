/*
 * Pairs a mesh with an accelerated raycaster when one can be allocated, and sends ray tests to
 * whichever is available.
 */
package org.ValreRix.Atlas;

import com.valrerix.enginestable.Engines.Engine.Laser.LaserHit;
import com.valrerix.enginestable.Engines.Engine.Laser.Ray;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Engine.Vertex.Utils.FastVertexRaycaster;
import com.valrerix.enginestable.Engines.Engine.Vertex.Vertex;

public class VertexEntity {

    public Vertex vertex;
    public FastVertexRaycaster fastVertexRaycaster;

    public VertexEntity(Vertex vertex) {
        this.vertex = vertex;
        this.fastVertexRaycaster = FastVertexRaycaster.tryAlloc(vertex);
    }

    /**
     * When the fast raycaster exists it always tests in ClosestPoint mode regardless of rayMode;
     * otherwise the mesh's own trace uses rayMode. Both receive true and the eight vectors
     * unchanged.
     */
    public LaserHit traceRay(Ray worldRay, JAVARuntime.Vertex.RayMode rayMode, Vector3 vector0, Vector3 vector1, Vector3 vector2, Vector3 vector3, Vector3 vector4, Vector3 vector5, Vector3 vector6, Vector3 vector7) {
        if (fastVertexRaycaster != null)
            return fastVertexRaycaster.traceRay(worldRay, JAVARuntime.Vertex.RayMode.ClosestPoint, true, vector0, vector1, vector2, vector3, vector4, vector5, vector6, vector7);
        else
            return vertex.traceRay(worldRay, rayMode, true, vector0, vector1, vector2, vector3, vector4, vector5, vector6, vector7);
    }

}
