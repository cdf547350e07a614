/*
 * Stand-in for the EditorKit language-base library (org.blacksquircle.ui.language.base), which no
 * registry serves under this package. NOT the real library: written for this project from its
 * callers (the script editor languages), with only the members the project uses. A character span from start to end that paints the text with a StyleSpan.
 */
package org.blacksquircle.ui.language.base.span;

import android.text.TextPaint;
import android.text.style.CharacterStyle;

public class SyntaxHighlightSpan extends CharacterStyle {
    private final StyleSpan span;
    public int start;
    public int end;

    public SyntaxHighlightSpan(StyleSpan span, int start, int end) {
        this.span = span;
        this.start = start;
        this.end = end;
    }

    public StyleSpan getSpan() {
        return span;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setColor(span.getColor());
        paint.setFakeBoldText(span.getBold());
        if (span.getItalic()) paint.setTextSkewX(-0.25f);
        paint.setUnderlineText(span.getUnderline());
        paint.setStrikeThruText(span.getStrikethrough());
    }
}
