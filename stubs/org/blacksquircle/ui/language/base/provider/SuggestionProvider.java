/*
 * Stand-in for the EditorKit language-base library (org.blacksquircle.ui.language.base), which no
 * registry serves under this package. NOT the real library: written for this project from its
 * callers (the script editor languages), with only the members the project uses. Collects completion suggestions from the lines of the text being edited.
 */
package org.blacksquircle.ui.language.base.provider;

import org.blacksquircle.ui.language.base.model.Suggestion;

import java.util.Set;

public interface SuggestionProvider {
    Set<Suggestion> getAll();

    void processLine(int lineNumber, String text);

    void deleteLine(int lineNumber);

    void clearLines();
}
