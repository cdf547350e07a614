/*
 * Contract for a handle on an Entry that can swap in another Entry, reach its Sentence and
 * NodeScriptV2, and delete or refresh itself.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Interfaces;

import org.ValreRix.NodeScriptV2.Entry;
import org.ValreRix.NodeScriptV2.NodeScriptV2;
import org.ValreRix.NodeScriptV2.Sentence;

public interface EntryInterface {

    void replace(Entry element);

    Sentence getSentence();

    void delete();

    void refresh();

    NodeScriptV2 getScript();

}
