/*
 * Stand-in for the EditorKit language-base library (org.blacksquircle.ui.language.base), which no
 * registry serves under this package. NOT the real library: written for this project from its
 * callers (the script editor languages), with only the members the project uses. Checks a source text and reports what is wrong with it.
 */
package org.blacksquircle.ui.language.base.parser;

import org.blacksquircle.ui.language.base.model.ParseResult;

public interface LanguageParser {
    ParseResult execute(String name, String source);
}
