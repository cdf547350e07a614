/*
 * Callback that receives the Option a user picks from a menu.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Utls.Disassembler;

public interface DisassemblyInterface {

    void onSelect(Option option);

}
