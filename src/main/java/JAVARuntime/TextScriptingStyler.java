package JAVARuntime;

import java.util.List;

/**
 * Highlighting of a script-defined language: execute reads the whole text and appends the spans
 * to draw, using the colours of the theme.
 */
@ClassCategory(cat = {"Scripting"})
public abstract class TextScriptingStyler {

    @MethodArgs(args = {"source", "theme", "spans"})
    public abstract void execute(String source, TextScriptingTheme theme, List<TextScriptingSyntaxHighlightSpan> spans);
}
