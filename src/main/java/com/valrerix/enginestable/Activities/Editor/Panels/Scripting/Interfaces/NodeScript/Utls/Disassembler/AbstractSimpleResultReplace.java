/*
 * Gives empty bodies for both result callbacks, so a subclass overrides just what it uses.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Utls.Disassembler;

import org.ValreRix.NodeScriptV2.Result;

public class AbstractSimpleResultReplace implements SimpleResultReplace {

    @Override
    public void replace(Result result) {

    }

    @Override
    public void delete() {

    }

}
