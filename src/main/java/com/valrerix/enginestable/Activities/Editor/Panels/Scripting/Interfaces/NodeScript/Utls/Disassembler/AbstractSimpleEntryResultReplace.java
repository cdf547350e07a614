/*
 * Gives empty bodies for both entry callbacks, so a subclass can override only the one it needs.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Utls.Disassembler;

import org.ValreRix.NodeScriptV2.Entry;

public class AbstractSimpleEntryResultReplace implements SimpleEntryResultReplace {

    @Override
    public void replace(Entry result) {

    }

    @Override
    public void delete() {

    }

}
