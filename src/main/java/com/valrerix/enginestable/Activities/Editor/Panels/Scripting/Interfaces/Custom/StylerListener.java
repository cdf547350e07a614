/*
 * Supplies the script theme that CustomStyler passes to a script styler.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Custom;

import JAVARuntime.TextScriptingTheme;

public interface StylerListener {
    public TextScriptingTheme getTheme();
}
