/*
 * Receives the sentence picked from the creation menu.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Utls;

import org.ValreRix.NodeScriptV2.Sentence;

public interface SentenceCreationListener {
    void onSelected(Sentence sentence);
}
