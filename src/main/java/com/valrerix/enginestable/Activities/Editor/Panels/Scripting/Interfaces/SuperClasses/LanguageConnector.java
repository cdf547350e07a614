/*
 * Contract for adding and removing errors by line number, clearing all of them, and exposing a
 * JavaMetaInfo.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.SuperClasses;

import com.valrerix.enginestable.Core.Components.JCompiler.JavaMetaInfo;

public interface LanguageConnector {
    void removeErrors(int line);
    void removeAllErrors();
    void addError(int line);
    JavaMetaInfo getJMI();
}
