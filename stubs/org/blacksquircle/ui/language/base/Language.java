/*
 * Stand-in for the EditorKit language-base library (org.blacksquircle.ui.language.base), which no
 * registry serves under this package. NOT the real library: written for this project from its
 * callers (the script editor languages), with only the members the project uses. A language the code editor can highlight, parse and complete.
 */
package org.blacksquircle.ui.language.base;

import org.blacksquircle.ui.language.base.parser.LanguageParser;
import org.blacksquircle.ui.language.base.provider.SuggestionProvider;
import org.blacksquircle.ui.language.base.styler.LanguageStyler;

public interface Language {
    String getName();

    LanguageParser getParser();

    SuggestionProvider getProvider();

    LanguageStyler getStyler();
}
