/*
 * Passes the Happy filter to CameraFilter together with the camera read from the filter's camera
 * field. The filter is also kept in a typed field for direct access.
 */
package JAVARuntime;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

/**
 * Script-side handle of the camera's built-in Happy filter.
 */
@ClassCategory(cat = {"Rendering", "Camera"})
public class FilterHappy extends CameraFilter {
    @IgnoreAutoComplete
    public com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Filters.Happy instance;

    @IgnoreAutoComplete
    public FilterHappy(com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Filters.Happy instance) {
        super(instance, instance.camera);
        this.instance = instance;
    }
}
