/*
 * Decides for each element whether it is kept; true means the element is allowed.
 */
package com.valrerix.enginestable.Utils.FileExplorer.Filter;

import com.valrerix.enginestable.Utils.FileExplorer.Data.EElement;

public interface ProjectFilter {

    boolean allowElement(EElement element);
}
