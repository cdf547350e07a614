/*
 * Callbacks to replace an Entry with another one or delete it.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Utls.Disassembler;

import org.ValreRix.NodeScriptV2.Entry;

public interface SimpleEntryResultReplace {

    void replace(Entry result);
    void delete();

}
