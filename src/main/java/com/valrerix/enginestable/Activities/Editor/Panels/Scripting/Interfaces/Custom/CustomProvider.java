/*
 * Adapts a script-supplied TextScriptingProvider to the editor's SuggestionProvider. The
 * line-tracking calls are passed straight through to the script, while getAll runs the script's
 * getAll inside JavaJar.execute and converts each TextScriptingSuggestion into an editor
 * Suggestion. With a null provider, each method does nothing and getAll returns an empty set.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Custom;

import JAVARuntime.TextScriptingProvider;
import JAVARuntime.TextScriptingSuggestion;

import com.valrerix.enginestable.Core.Components.JCompiler.Interfaces.Interface;
import com.valrerix.enginestable.Core.Components.JCompiler.JavaJar;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.blacksquircle.ui.language.base.model.Suggestion;
import com.blacksquircle.ui.language.base.provider.SuggestionProvider;

public class CustomProvider implements SuggestionProvider {
    public TextScriptingProvider textScriptingProvider = null;

    public CustomProvider(TextScriptingProvider textScriptingProvider) {
        this.textScriptingProvider = textScriptingProvider;
    }

    @Override
    public Set<Suggestion> getAll() {
        // Declared final so the anonymous Interface can add to it; it is returned with whatever
        // run has added once JavaJar.execute returns.
        final Set<Suggestion> sets = new HashSet<>();

        if (textScriptingProvider != null) {
            JavaJar.execute(new Interface() {
                @Override
                public void run() {
                    List<TextScriptingSuggestion> all = textScriptingProvider.getAll();
                    // A null list from the script gives an empty set rather than an exception.
                    if (all != null) {
                        for (int i = 0; i < all.size(); i++) {
                            TextScriptingSuggestion suggestion = all.get(i);
                            // The HashSet collapses suggestions that compare equal, so two
                            // identical script entries become one.
                            sets.add(suggestion.convertInternal());
                        }
                    }
                }
            });
        }

        return sets;
    }

    @Override
    public void processLine(int lineIndex, String lineText) {
        // The null guard here, and in deleteLine and clearLines, lets a CustomProvider built
        // without a script accept editor events harmlessly.
        if (textScriptingProvider != null) {
            textScriptingProvider.processLine(lineIndex, lineText);
        }
    }

    @Override
    public void deleteLine(int lineIndex) {
        if (textScriptingProvider != null) {
            textScriptingProvider.deleteLine(lineIndex);
        }
    }

    @Override
    public void clearLines() {
        if (textScriptingProvider != null) {
            textScriptingProvider.clearLines();
        }
    }
}
