package JAVARuntime;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

/**
 * Script-side handle of a mesh (vertex).
 */
@ClassCategory(cat = {"Graphics"})
public class Vertex {
    /**
     * FirstHit stops at the first triangle hit, ClosestPoint looks for the nearest one.
     */
    public enum RayMode {
        FirstHit, ClosestPoint
    }

    @IgnoreAutoComplete
    public com.valrerix.enginestable.Engines.Engine.Vertex.Vertex vertex;

    @IgnoreAutoComplete
    public Vertex(com.valrerix.enginestable.Engines.Engine.Vertex.Vertex vertex) {
        this.vertex = vertex;
    }

    /**
     * A built-in mesh by the index of Engines' Vertex.Primitive (0 cube, 1 sphere, 2 low poly sphere,
     * 3 cone, 4 cylinder, 5 circle, 6 torus, 7 square, 8 square 90, 9 capsule, 10 half capsule, 11
     * cubemap, 12 panorama); null for another index or when it can't be loaded.
     */
    public static Vertex loadPrimitive(int id) {
        com.valrerix.enginestable.Engines.Engine.Vertex.Vertex.Primitive[] primitives = com.valrerix.enginestable.Engines.Engine.Vertex.Vertex.Primitive.values();
        if (id < 0 || id >= primitives.length) return null;
        com.valrerix.enginestable.Engines.Engine.Vertex.Vertex loaded = com.valrerix.enginestable.Engines.Engine.Vertex.Vertex.loadPrimitive(primitives[id]);
        return loaded == null ? null : loaded.toJAVARuntime();
    }
}
