/*
 * Builds a new set of completion suggestions on each getAll call from four sources. These are the
 * fixed keyword list, JCompiler's official classes, the words stored per line by processLine, and
 * the members AutoCompleter finds by reflection on the script's loaded class. Callers rebuild the
 * word table by calling clearLines and then processLine for each line. Every access to that table
 * holds its lock.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Java;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.SuperClasses.LanguageConnector;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.AutoCompleter;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.Option;
import com.valrerix.enginestable.Core.Components.JCompiler.JCompiler;
import com.valrerix.enginestable.Core.Components.JCompiler.JavaMetaInfo;
import com.valrerix.enginestable.Core.Components.JCompiler.Classes.OfficialClass;

import com.blacksquircle.ui.language.base.model.Suggestion;
import com.blacksquircle.ui.language.base.provider.SuggestionProvider;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Completions for JavaLanguage: Java keywords, the engine's scripting classes, the words of the
 * script and the fields and methods of the script's compiled class (its own and inherited ones),
 * found by reflection through AutoCompleter. A deleted line loses its error mark.
 */
public class JavaProvider implements SuggestionProvider {

    private static final String[] KEYWORDS = {"abstract", "boolean", "break", "byte", "case", "catch", "char", "class",
            "continue", "default", "do", "double", "else", "extends", "false", "final", "finally", "float", "for", "if",
            "implements", "import", "instanceof", "int", "interface", "long", "new", "null", "private", "protected",
            "public", "return", "short", "static", "super", "switch", "synchronized", "this", "throw", "throws", "true",
            "try", "void", "while"};

    private final LanguageConnector languageConnector;
    /**
     * Maps a line index to the words split out of that line. Processing a line again keeps only
     * its latest words.
     */
    private final Map<Integer, String[]> lines = new HashMap<>();

    public JavaProvider(LanguageConnector languageConnector) {
        this.languageConnector = languageConnector;
    }

    @Override
    public Set<Suggestion> getAll() {
        Set<Suggestion> all = new HashSet<>();
        for (String keyword : KEYWORDS) {
            all.add(new Suggestion(Suggestion.Type.WORD, keyword, ""));
        }
        // Official classes that have no class object are skipped.
        for (int i = 0; i < JCompiler.officialClassesCount(); i++) {
            OfficialClass officialClass = JCompiler.officialClassAt(i);
            if (officialClass != null && officialClass.getCls() != null) {
                all.add(new Suggestion(Suggestion.Type.WORD, officialClass.getCls().getSimpleName(), ""));
            }
        }
        synchronized (lines) {
            for (String[] words : lines.values()) {
                for (String word : words) {
                    // Single characters and tokens that start with a digit, such as "i" or "42f",
                    // are left out. The empty first token from a line that starts with a separator
                    // fails the same length check.
                    if (word.length() > 1 && !Character.isDigit(word.charAt(0))) {
                        all.add(new Suggestion(Suggestion.Type.WORD, word, ""));
                    }
                }
            }
        }

        // Members are offered only while the compiler has a loaded class for the open script;
        // otherwise only keywords, engine classes and script words appear.
        Class scriptClass = scriptClass();
        if (scriptClass != null) {
            List<Option> options = AutoCompleter.mergeIdenticalOptions(AutoCompleter.listInsideClass(scriptClass, ""));
            for (Option option : options) {
                // A member with a null type gets an empty type label.
                all.add(new Suggestion(option.isMethod ? Suggestion.Type.METHOD : Suggestion.Type.FIELD, option.name,
                        option.type == null ? "" : option.type.getSimpleName()));
            }
        }
        return all;
    }

    private Class scriptClass() {
        if (languageConnector == null) return null;
        JavaMetaInfo jmi = languageConnector.getJMI();
        // Null at any step means no member suggestions, not an error.
        if (jmi == null || jmi.className == null) return null;
        return JCompiler.findLoadedClass(jmi.className);
    }

    @Override
    public void processLine(int lineIndex, String lineText) {
        synchronized (lines) {
            // Splits on runs of non-name characters: "int x = a.b(1);" gives int, x, a, b and 1,
            // and getAll later drops x and 1. A null line stores no words.
            lines.put(lineIndex, lineText == null ? new String[0] : lineText.split("[^A-Za-z0-9_$]+"));
        }
    }

    @Override
    public void deleteLine(int lineIndex) {
        synchronized (lines) {
            lines.remove(lineIndex);
        }
        if (languageConnector != null) {
            // The index is passed unchanged to the connector's removeErrors.
            languageConnector.removeErrors(lineIndex);
        }
    }

    @Override
    public void clearLines() {
        synchronized (lines) {
            // All words are dropped, so a line not processed again afterwards contributes none.
            lines.clear();
        }
    }
}
