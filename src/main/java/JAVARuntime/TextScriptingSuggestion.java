/*
 * Describes one completion entry and converts it into the editor library's Suggestion. The
 * text-only constructor creates a WORD entry with an empty return type.
 */
package JAVARuntime;

import com.blacksquircle.ui.language.base.model.Suggestion;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

/**
 * One completion a script-defined language offers: the text to insert and, for fields and
 * methods, the type shown beside it.
 */
@ClassCategory(cat = {"Scripting"})
public class TextScriptingSuggestion {
    public Type type;
    public String text;
    public String returnType;

    @MethodArgs(args = {"type", "text", "returnType"})
    public TextScriptingSuggestion(Type type, String text, String returnType) {
        this.type = type;
        this.text = text;
        this.returnType = returnType;
    }

    @MethodArgs(args = {"text"})
    public TextScriptingSuggestion(String text) {
        // A plain word has no return type, so an empty string is passed instead of null.
        this(Type.WORD, text, "");
    }

    @IgnoreAutoComplete
    public Suggestion convertInternal() {
        Suggestion.Type internal;
        // A null type is treated as NONE. Switching on a null enum would otherwise throw a
        // NullPointerException.
        switch (type == null ? Type.NONE : type) {
            case FIELD:
                internal = Suggestion.Type.FIELD;
                break;
            case METHOD:
                internal = Suggestion.Type.METHOD;
                break;
            case WORD:
                internal = Suggestion.Type.WORD;
                break;
            // Reached only for NONE, which maps directly to the library's NONE kind.
            default:
                internal = Suggestion.Type.NONE;
                break;
        }
        // A null text or returnType is replaced with "", so the Suggestion is never built with
        // null strings.
        return new Suggestion(internal, text == null ? "" : text, returnType == null ? "" : returnType);
    }

    // Lists the same four kinds that convertInternal maps one-to-one onto Suggestion.Type.
    public enum Type {
        FIELD, METHOD, WORD, NONE
    }
}
