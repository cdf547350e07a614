/*
 * Same shape as EntryInterface, but for a Result, with a parent Result in place of a Sentence.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Interfaces;

import org.ValreRix.NodeScriptV2.NodeScriptV2;
import org.ValreRix.NodeScriptV2.Result;

public interface ResultInterface {

    void replace(Result element);

    Result getParent();

    void delete();

    void refresh();

    NodeScriptV2 getScript();

}
