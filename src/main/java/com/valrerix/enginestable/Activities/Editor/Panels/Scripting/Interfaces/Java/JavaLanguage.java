/*
 * Bundles the parser, suggestion provider and styler that the editor requests for the "java"
 * language. The constructor builds each one once and gives the same LanguageConnector to the
 * provider and the parser. The styler needs no connector. Each getter returns that same instance
 * on every call, so any state a component keeps lasts as long as this JavaLanguage.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Java;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.SuperClasses.LanguageConnector;

import com.blacksquircle.ui.language.base.Language;
import com.blacksquircle.ui.language.base.parser.LanguageParser;
import com.blacksquircle.ui.language.base.provider.SuggestionProvider;
import com.blacksquircle.ui.language.base.styler.LanguageStyler;

public class JavaLanguage implements Language {

    private LanguageConnector languageConnector;

    private JavaProvider javaProvider;
    private JavaParser javaParser;
    private JavaStyler styler;

    public JavaLanguage(LanguageConnector languageConnector) {
        javaProvider = new JavaProvider(languageConnector);
        javaParser = new JavaParser(languageConnector);
        styler = new JavaStyler();
    }

    @Override
    public LanguageParser getParser() {
        return javaParser;
    }

    @Override
    public SuggestionProvider getProvider() {
        return javaProvider;
    }

    @Override
    public LanguageStyler getStyler() {
        return styler;
    }

    @Override
    public String getName() {
        // The identifier the editor uses to refer to this language.
        return "java";
    }
}
