/*
 * Exposes the material of an engine SkinnedModelRenderer component to scripts, converting between
 * the script Material and the engine's material object on each call. Construction links the
 * wrapper and the engine component both ways through setRuntime.
 */
package JAVARuntime;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

/**
 * Script-side wrapper of the engine's SkinnedModelRenderer component.
 */
@ClassCategory(cat = {"Components", "Rendering"})
public class SkinnedModelRenderer extends Component {
    @IgnoreAutoComplete
    public com.valrerix.enginestable.Engines.Engine.ComponentsV2.SkinnedModelRenderer.SkinnedModelRenderer component;

    @IgnoreAutoComplete
    public SkinnedModelRenderer(com.valrerix.enginestable.Engines.Engine.ComponentsV2.SkinnedModelRenderer.SkinnedModelRenderer component) {
        super(component);
        this.component = component;
        component.setRuntime(this);
    }

    public SkinnedModelRenderer() {
        this(new com.valrerix.enginestable.Engines.Engine.ComponentsV2.SkinnedModelRenderer.SkinnedModelRenderer());
    }

    @Override
    @IgnoreAutoComplete
    public boolean componentClassMatch(Component o1, Component o2) {
        return super.componentClassMatch(o1, o2, SkinnedModelRenderer.class);
    }

    @Override
    @IgnoreAutoComplete
    public com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component getEngineComponent() {
        return component;
    }

    @HideGetSet
    public Material getMaterial() {
        Thread.requestEngineThread();
        // getMaterial() is called twice, once for the null check and once to convert; a missing
        // material returns null.
        return component.getMaterial() != null ? component.getMaterial().toJAVARuntime() : null;
    }

    @HideGetSet
    @MethodArgs(args = "material")
    public void setMaterial(Material material) {
        Thread.requestEngineThread();
        // The script Material's instance field is the engine material passed on; a null Material
        // passes null.
        component.setMaterial(material != null ? material.instance : null);
    }
}
