/*
 * Like ResultInterface, except that replace is overloaded to take either an Entry or a Result; the
 * other signatures are the same.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Interfaces;

import org.ValreRix.NodeScriptV2.Entry;
import org.ValreRix.NodeScriptV2.NodeScriptV2;
import org.ValreRix.NodeScriptV2.Result;

public interface ResultLevelZeroInterface {

    void replace(Entry element);

    void replace(Result element);

    Result getParent();

    void delete();

    void refresh();

    NodeScriptV2 getScript();

}
