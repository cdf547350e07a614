/*
 * Passes the Pikmin filter to CameraFilter together with the camera taken from the filter's camera
 * field. The filter is also kept in a typed field for direct access.
 */
package JAVARuntime;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

/**
 * Script-side handle of the camera's built-in Pikmin filter.
 */
@ClassCategory(cat = {"Rendering", "Camera"})
public class FilterPikmin extends CameraFilter {
    @IgnoreAutoComplete
    public com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Filters.Pikmin instance;

    @IgnoreAutoComplete
    public FilterPikmin(com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Filters.Pikmin instance) {
        super(instance, instance.camera);
        this.instance = instance;
    }
}
