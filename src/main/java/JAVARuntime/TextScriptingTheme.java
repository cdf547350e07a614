/*
 * Plain holder of ARGB colour fields. Each field is preset by its initializer and is public, so it
 * can be overwritten before a styler reads it.
 */
package JAVARuntime;

/**
 * The colours (ARGB) the editor hands to a script-defined styler.
 */
@ClassCategory(cat = {"Scripting"})
public class TextScriptingTheme {
    // The top byte of each value is alpha. Every default here uses 0xFF, so all preset colours are
    // fully opaque.
    public int textColor = 0xFFEEEEEE;
    public int backgroundColor = 0xFF2B2B2B;
    public int numberColor = 0xFF6897BB;
    public int operatorColor = 0xFFE8E2B7;
    public int keywordColor = 0xFFCC7832;
    public int typeColor = 0xFF4EC9B0;
    public int langConstColor = 0xFFCC7832;
    public int preprocessorColor = 0xFFBBB529;
    public int variableColor = 0xFF9876AA;
    public int methodColor = 0xFFFFC66D;
    public int stringColor = 0xFF6A8759;
    public int commentColor = 0xFF808080;

    public TextScriptingTheme() {
    }
}
