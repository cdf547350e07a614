package JAVARuntime;

import com.valrerix.enginestable.Activities.Editor.Interface.Objects.PercentageRect;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;
import com.valrerix.enginestable.Engines.Graphics.GraphicsEngine;

/**
 * Something the graphics engine draws over the scene for one frame, sorted by layer.
 */
@ClassCategory(cat = {"GUI"})
public abstract class GUIElement {

    public abstract float getLayer();

    /**
     * Draws the element; parent is the game view's rect on the surface (in fractions), or null for
     * the whole surface.
     */
    @IgnoreAutoComplete
    public abstract void drawRender(GraphicsEngine engine, PercentageRect parent);
}
