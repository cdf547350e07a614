/*
 * Turns Java source into highlight spans by running one alternation regex over the whole text with
 * repeated find. Each match is one token, and the first alternative that matches at a position
 * wins, so a comment or string swallows any keywords inside it and the scan resumes after it. The
 * numbered group that captured picks the colour from the scheme, and each match becomes one span
 * over its start and end offsets.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Java;

import com.blacksquircle.ui.language.base.model.ColorScheme;
import com.blacksquircle.ui.language.base.span.StyleSpan;
import com.blacksquircle.ui.language.base.span.SyntaxHighlightSpan;
import com.blacksquircle.ui.language.base.styler.LanguageStyler;

import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Java highlighting for JavaLanguage: comments, strings and chars, annotations, numbers, keywords,
 * literals, types (capitalised names) and method calls, in the colours of the scheme. The text is
 * read once from left to right, so a keyword inside a comment or string is not coloured again.
 */
public class JavaStyler implements LanguageStyler {

    private static final String KEYWORDS = "abstract|assert|break|case|catch|class|const|continue|default|do|else|enum|extends|final|finally|for|goto|if|implements|import|instanceof|interface|native|new|package|private|protected|public|return|static|strictfp|super|switch|synchronized|this|throw|throws|transient|try|volatile|while|var";
    private static final String PRIMITIVES = "boolean|byte|char|double|float|int|long|short|void";
    private static final String CONSTANTS = "true|false|null";

    private static final Pattern TOKENS = Pattern.compile(
            "(//[^\\n]*|/\\*[\\s\\S]*?(?:\\*/|$))"                         // 1 comment
                    + "|(\"(?:\\\\.|[^\"\\\\\\n])*\"?|'(?:\\\\.|[^'\\\\\\n])*'?)"  // 2 string or char
                    + "|(@[A-Za-z_][A-Za-z0-9_]*)"                                  // 3 annotation
                    + "|\\b(\\d[\\d_]*(?:\\.\\d+)?(?:[eE][+-]?\\d+)?[fFdDlL]?|0[xX][0-9a-fA-F]+[lL]?)\\b" // 4 number
                    + "|\\b(" + KEYWORDS + ")\\b"                                   // 5 keyword
                    + "|\\b(" + PRIMITIVES + ")\\b"                                 // 6 primitive type
                    + "|\\b(" + CONSTANTS + ")\\b"                                  // 7 literal constant
                    + "|\\b([A-Z][A-Za-z0-9_]*)\\b"                                 // 8 type
                    + "|\\b([a-z_$][A-Za-z0-9_$]*)(?=\\s*\\()"                      // 9 method
                    + "|([-+*/%=<>!&|^~?:]+)");                                      // 10 operator

    @Override
    public List<SyntaxHighlightSpan> execute(String source, ColorScheme scheme) {
        // Matches arrive in increasing, non-overlapping order, so the list comes out sorted by
        // offset.
        List<SyntaxHighlightSpan> spans = new LinkedList<>();
        // Null or empty source gives an empty list without reading the scheme.
        if (source == null || source.isEmpty()) return spans;

        Matcher matcher = TOKENS.matcher(source);
        while (matcher.find()) {
            StyleSpan style = null;
            if (matcher.group(1) != null) {
                // Comments are the only italic span; the flags after the colour are bold, italic,
                // underline and strikethrough.
                style = new StyleSpan(scheme.getCommentColor(), false, true, false, false);
            } else if (matcher.group(2) != null) {
                style = new StyleSpan(scheme.getStringColor(), false, false, false, false);
            } else if (matcher.group(3) != null) {
                style = new StyleSpan(scheme.getPreprocessorColor(), false, false, false, false);
            } else if (matcher.group(4) != null) {
                // A hex literal such as 0x1F lands here through the second branch of group 4: the
                // decimal branch matches "0", then fails the word boundary before "x".
                style = new StyleSpan(scheme.getNumberColor(), false, false, false, false);
            } else if (matcher.group(5) != null) {
                // Keywords are bold; primitive types share the keyword colour but are not bold.
                style = new StyleSpan(scheme.getKeywordColor(), true, false, false, false);
            } else if (matcher.group(6) != null) {
                style = new StyleSpan(scheme.getKeywordColor(), false, false, false, false);
            } else if (matcher.group(7) != null) {
                style = new StyleSpan(scheme.getLangConstColor(), false, false, false, false);
            } else if (matcher.group(8) != null) {
                style = new StyleSpan(scheme.getTypeColor(), false, false, false, false);
            } else if (matcher.group(9) != null) {
                // The lookahead checks for "(" without consuming it, so for "foo (x)" only "foo"
                // is coloured.
                style = new StyleSpan(scheme.getMethodColor(), false, false, false, false);
            } else if (matcher.group(10) != null) {
                style = new StyleSpan(scheme.getOperatorColor(), false, false, false, false);
            }
            if (style != null && matcher.end() > matcher.start()) {
                spans.add(new SyntaxHighlightSpan(style, matcher.start(), matcher.end()));
            }
        }
        return spans;
    }
}
