/*
 * Passes the Violeta filter to CameraFilter together with the camera taken from the filter's
 * camera field. The filter is also kept in a typed field for direct access.
 */
package JAVARuntime;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

/**
 * Script-side handle of the camera's built-in Violeta filter.
 */
@ClassCategory(cat = {"Rendering", "Camera"})
public class FilterVioleta extends CameraFilter {
    @IgnoreAutoComplete
    public com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Filters.Violeta instance;

    @IgnoreAutoComplete
    public FilterVioleta(com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Filters.Violeta instance) {
        super(instance, instance.camera);
        this.instance = instance;
    }
}
