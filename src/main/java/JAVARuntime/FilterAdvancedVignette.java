/*
 * Passes the AdvancedVignette filter to CameraFilter together with the camera taken from the
 * filter's own camera field. It also keeps the filter in a typed field for direct access.
 */
package JAVARuntime;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

/**
 * Script-side handle of the camera's built-in AdvancedVignette filter.
 */
@ClassCategory(cat = {"Rendering", "Camera"})
public class FilterAdvancedVignette extends CameraFilter {
    @IgnoreAutoComplete
    public com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Filters.AdvancedVignette instance;

    @IgnoreAutoComplete
    public FilterAdvancedVignette(com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Filters.AdvancedVignette instance) {
        super(instance, instance.camera);
        this.instance = instance;
    }
}
