/*
 * Stand-in for the EditorKit language-base library (org.blacksquircle.ui.language.base), which no
 * registry serves under this package. NOT the real library: written for this project from its
 * callers (the script editor languages), with only the members the project uses. How a highlighted piece of text looks: colour and text styles.
 */
package org.blacksquircle.ui.language.base.span;

public class StyleSpan {
    private final int color;
    private final boolean bold;
    private final boolean italic;
    private final boolean underline;
    private final boolean strikethrough;

    public StyleSpan(int color, boolean bold, boolean italic, boolean underline, boolean strikethrough) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.underline = underline;
        this.strikethrough = strikethrough;
    }

    public int getColor() {
        return color;
    }

    public boolean getBold() {
        return bold;
    }

    public boolean getItalic() {
        return italic;
    }

    public boolean getUnderline() {
        return underline;
    }

    public boolean getStrikethrough() {
        return strikethrough;
    }
}
