/*
 * Holds a colour and four font flags that a script-defined language gives to the highlighter, and
 * converts them into the editor library's StyleSpan.
 */
package JAVARuntime;

import com.blacksquircle.ui.language.base.span.StyleSpan;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

/**
 * How a piece of text is drawn by a script-defined language: colour and font style.
 */
@ClassCategory(cat = {"Scripting"})
public class TextScriptingStyleSpan {
    public int color;
    public boolean bold, italic, underline, strikethrough;

    // Only the colour is set here; bold, italic, underline and strikethrough keep Java's default
    // value, false.
    public TextScriptingStyleSpan(int color) {
        this.color = color;
    }

    @MethodArgs(args = {"color", "bold", "italic", "underline", "strikethrough"})
    public TextScriptingStyleSpan(int color, boolean bold, boolean italic, boolean underline, boolean strikethrough) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.underline = underline;
        this.strikethrough = strikethrough;
    }

    @IgnoreAutoComplete
    public StyleSpan convertInternal() {
        // Builds a new StyleSpan from the current field values on every call. All of them are
        // primitives, so changing this object later does not affect spans that were already
        // returned.
        return new StyleSpan(color, bold, italic, underline, strikethrough);
    }
}
