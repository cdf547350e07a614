/*
 * Declares two operations on some target: replacing it with a given Result, or deleting it.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Utls.Disassembler;

import org.ValreRix.NodeScriptV2.Result;

@SuppressWarnings("unused")
public interface SimpleResultReplace  {
    void replace(Result result);
    void delete();
}
