/*
 * Passes the Vignette filter to CameraFilter together with the camera taken from the filter's
 * camera field. The filter is also kept in a typed field for direct access.
 */
package JAVARuntime;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

/**
 * Script-side handle of the camera's built-in Vignette filter.
 */
@ClassCategory(cat = {"Rendering", "Camera"})
public class FilterVignette extends CameraFilter {
    @IgnoreAutoComplete
    public com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Filters.Vignette instance;

    @IgnoreAutoComplete
    public FilterVignette(com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Filters.Vignette instance) {
        super(instance, instance.camera);
        this.instance = instance;
    }
}
