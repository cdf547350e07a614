/*
 * Wraps an engine ModelRenderer component for scripts and lets them get and set its material and
 * mesh. Each of those accessors calls Thread.requestEngineThread first and then converts between
 * script and engine objects, passing null through in both directions.
 */
package JAVARuntime;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

/**
 * Script-side wrapper of the engine's ModelRenderer component.
 */
@ClassCategory(cat = {"Components", "Rendering"})
public class ModelRenderer extends Component {
    @IgnoreAutoComplete
    public com.valrerix.enginestable.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer component;

    @IgnoreAutoComplete
    public ModelRenderer(com.valrerix.enginestable.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer component) {
        super(component);
        this.component = component;
        // Gives the engine renderer a reference back to this script wrapper.
        component.setRuntime(this);
    }

    public ModelRenderer() {
        this(new com.valrerix.enginestable.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer());
    }

    @Override
    @IgnoreAutoComplete
    public boolean componentClassMatch(Component o1, Component o2) {
        // Delegates to the base check with ModelRenderer.class as the class to match.
        return super.componentClassMatch(o1, o2, ModelRenderer.class);
    }

    @Override
    @IgnoreAutoComplete
    public com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component getEngineComponent() {
        return component;
    }

    @HideGetSet
    public Material getMaterial() {
        Thread.requestEngineThread();
        // Reads the engine material field directly and converts it with toJAVARuntime; returns
        // null when the renderer has none.
        return component.material != null ? component.material.toJAVARuntime() : null;
    }

    @HideGetSet
    @MethodArgs(args = "material")
    public void setMaterial(Material material) {
        Thread.requestEngineThread();
        // Writes through the engine setMaterial method rather than the field that the getter
        // reads.
        component.setMaterial(material != null ? material.instance : null);
    }

    @HideGetSet
    public Vertex getVertex() {
        Thread.requestEngineThread();
        // Calls getVertex twice, once for the null check and once to convert the result.
        return component.getVertex() != null ? component.getVertex().toJAVARuntime() : null;
    }

    @HideGetSet
    @MethodArgs(args = "vertex")
    public void setVertex(Vertex vertex) {
        Thread.requestEngineThread();
        // Builds a new engine Model from the script Vertex's vertex data, so the renderer receives
        // a Model rather than the Vertex; a null vertex passes null to setModel.
        component.setModel(vertex != null ? new com.valrerix.enginestable.Engines.Engine.ComponentsV2.ModelRenderer.Primitives.Model(vertex.vertex) : null);
    }
}
