package JAVARuntime;

/**
 * A style applied to the characters from start (inclusive) to end (exclusive) of the text.
 */
@ClassCategory(cat = {"Scripting"})
public class TextScriptingSyntaxHighlightSpan {
    public int start, end;
    private TextScriptingStyleSpan span;

    @MethodArgs(args = {"span", "start", "end"})
    public TextScriptingSyntaxHighlightSpan(TextScriptingStyleSpan span, int start, int end) {
        this.span = span;
        this.start = start;
        this.end = end;
    }

    public TextScriptingStyleSpan getSpan() {
        return span;
    }

    public void setSpan(TextScriptingStyleSpan span) {
        this.span = span;
    }
}
