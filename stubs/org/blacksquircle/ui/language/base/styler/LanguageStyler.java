/*
 * Stand-in for the EditorKit language-base library (org.blacksquircle.ui.language.base), which no
 * registry serves under this package. NOT the real library: written for this project from its
 * callers (the script editor languages), with only the members the project uses. Turns a source text into the highlight spans to lay over it.
 */
package org.blacksquircle.ui.language.base.styler;

import org.blacksquircle.ui.language.base.model.ColorScheme;
import org.blacksquircle.ui.language.base.span.SyntaxHighlightSpan;

import java.util.List;

public interface LanguageStyler {
    List<SyntaxHighlightSpan> execute(String source, ColorScheme scheme);
}
