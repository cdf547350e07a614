/*
 * Passes the Bloom filter to CameraFilter together with the camera read from the filter's camera
 * field. The filter is also kept in a typed field for direct access.
 */
package JAVARuntime;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

/**
 * Script-side handle of the camera's built-in Bloom filter.
 */
@ClassCategory(cat = {"Rendering", "Camera"})
public class FilterBloom extends CameraFilter {
    @IgnoreAutoComplete
    public com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Filters.Bloom instance;

    @IgnoreAutoComplete
    public FilterBloom(com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Filters.Bloom instance) {
        super(instance, instance.camera);
        this.instance = instance;
    }
}
