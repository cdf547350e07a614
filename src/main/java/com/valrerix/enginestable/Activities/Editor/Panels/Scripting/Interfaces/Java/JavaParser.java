/*
 * Implements the editor's LanguageParser for Java and keeps the LanguageConnector it is given at
 * construction.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Java;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.SuperClasses.LanguageConnector;

import com.blacksquircle.ui.language.base.model.ParseResult;
import com.blacksquircle.ui.language.base.parser.LanguageParser;

public class JavaParser implements LanguageParser {

    /**
     * This is the same connector instance that JavaLanguage gives to JavaProvider.
     */
    private LanguageConnector languageConnector;

    public JavaParser(LanguageConnector languageConnector) {
        this.languageConnector = languageConnector;
    }

    @Override
    public ParseResult execute(String data, String name) {
        
        return null;
    }
}
