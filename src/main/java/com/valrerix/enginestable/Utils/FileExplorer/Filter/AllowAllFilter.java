/*
 * A project filter that returns true for every element, letting all of them through.
 */
package com.valrerix.enginestable.Utils.FileExplorer.Filter;

import com.valrerix.enginestable.Utils.FileExplorer.Data.EElement;

public class AllowAllFilter implements ProjectFilter {

    @Override
    public boolean allowElement(EElement element) {

        return true;

    }       
}
