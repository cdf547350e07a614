package JAVARuntime;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Filter;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Filters.JavaFilter;

/**
 * A camera post filter. The built-in filters are wrapped by the Filter* subclasses; a script
 * extends this class and overrides start, preDraw (before the camera image is drawn), posDraw
 * (after) and onDestroy, and is hosted by a JavaFilter.
 */
@ClassCategory(cat = {"Rendering", "Camera"})
public class CameraFilter {

    public enum Type {
        JavaFilter, AdvancedVignette, Bloom, Brightness, CBS, ChromaticAberration, Contrast, Custom, Flora,
        Forest, GaussianBlur, Happy, NightForest, Pikmin, RadialFlare, Rose, Saturation, Suspicious,
        Vignette, VignetteAverse, Violeta
    }

    @IgnoreAutoComplete
    public Type type = Type.JavaFilter;
    @IgnoreAutoComplete
    public JavaFilter javaFilter;
    @IgnoreAutoComplete
    public Filter filter;

    private com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Camera filterCamera;

    public CameraFilter() {
    }

    @IgnoreAutoComplete
    public CameraFilter(Filter filter, com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Camera camera) {
        this.filter = filter;
        this.filterCamera = camera;
        if (filter != null) {
            for (Type t : Type.values()) {
                if (t.name().equalsIgnoreCase(filter.serialisedType)) {
                    type = t;
                    break;
                }
            }
        }
    }

    public void start() {
    }

    public void preDraw() {
    }

    public void posDraw() {
    }

    public void onDestroy() {
    }

    @IgnoreAutoComplete
    public void setFilterCamera(com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Camera camera) {
        this.filterCamera = camera;
    }

    /**
     * The camera this filter is drawing for, or null before its first draw.
     */
    @HideGetSet
    public Camera getCamera() {
        Thread.requestEngineThread();
        if (filterCamera == null && filter != null) filterCamera = filter.camera;
        return filterCamera != null ? (Camera) filterCamera.toJAVARuntime() : null;
    }
}
