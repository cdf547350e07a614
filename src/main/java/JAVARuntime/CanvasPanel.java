package JAVARuntime;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;
import com.valrerix.enginestable.Activities.Editor.Panels.TexturePanel.TexturePanel;

/**
 * Script-facing view of a texture (canvas) panel; the draw mode tells whether the panel copies
 * the drawn texture into its own one or shows it directly.
 */
@ClassCategory(cat = "Editor")
public class CanvasPanel extends EditorPanel {

    public enum DrawMode {
        CopyPixels, DirectDraw
    }

    @IgnoreAutoComplete
    public CanvasPanel(TexturePanel panel) {
        super(panel);
    }
}
