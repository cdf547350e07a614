/*
 * Wraps an engine text-render font for scripts. isLoaded checks whether the font is usable; the
 * other methods pass straight through to the wrapped font.
 */
package JAVARuntime;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

/**
 * Script-side handle of a loaded font; made by FontLoader.
 */
@ClassCategory(cat = {"GUI"})
public class Font {
    @IgnoreAutoComplete
    public final com.valrerix.enginestable.Engines.Engine.TextRender.Font font;

    @IgnoreAutoComplete
    public Font(com.valrerix.enginestable.Engines.Engine.TextRender.Font font) {
        this.font = font;
    }

    public boolean isLoaded() {
        // Only this method checks for a null wrapped font. The other methods call through it
        // directly and throw when it is null, so check isLoaded first.
        return font != null && font.isLoaded();
    }

    public int getResolution() {
        return font.getResolution();
    }

    public float measureWidth(String text) {
        return font.measureWidth(text);
    }

    public float measureHeight(String text) {
        return font.measureHeight(text);
    }
}
