/*
 * Loads fonts for scripts through the engine's static fontController and wraps each result in a
 * runtime Font. Both load methods are static, so the constructors and the font field play no part
 * in loading.
 */
package JAVARuntime;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;
import com.valrerix.enginestable.Core.Components.JCompiler.Interfaces.BuildClassConstructor;
import com.valrerix.enginestable.Engines.Engine.Engine;

@ClassCategory(cat = "Fonts")
public class FontLoader {

    @IgnoreAutoComplete
    public com.valrerix.enginestable.Engines.Engine.TextRender.Font font;

    @IgnoreAutoComplete
    public FontLoader(com.valrerix.enginestable.Engines.Engine.TextRender.Font font) {
        this.font = font;
    }

    @BuildClassConstructor
    public FontLoader(Engine engine) {}

    private FontLoader() {}

    @MethodArgs(args = "resolution")
    static public Font load(int resolution) {
        // The resolution goes to loadDefault unchanged.
        com.valrerix.enginestable.Engines.Engine.TextRender.Font font = Engine.fontController.loadDefault(resolution);
        return new Font(font);
    }

    @MethodArgs(args = {"file", "resolution"})
    static public Font load(FontFile file, int resolution) {
        // file must be non-null, because its path is read before the controller is called;
        // resolution is passed through unchanged.
        com.valrerix.enginestable.Engines.Engine.TextRender.Font font = Engine.fontController.loadFont(file.getFilePath(), resolution);
        return new Font(font);
    }
}
