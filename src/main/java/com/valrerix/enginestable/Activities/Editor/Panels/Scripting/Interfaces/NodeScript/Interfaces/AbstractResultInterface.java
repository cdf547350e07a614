/*
 * ResultInterface implementation in which every method does nothing: replace, delete and refresh
 * have empty bodies, and getParent and getScript return null, so a subclass overrides only what it
 * needs.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Interfaces;

import org.ValreRix.NodeScriptV2.NodeScriptV2;
import org.ValreRix.NodeScriptV2.Result;

public class AbstractResultInterface implements ResultInterface {
    @Override
    public void replace(Result element) {

    }

    @Override
    public Result getParent() {
        return null;
    }

    @Override
    public void delete() {

    }

    @Override
    public void refresh() {

    }

    @Override
    public NodeScriptV2 getScript() {
        return null;
    }
}
