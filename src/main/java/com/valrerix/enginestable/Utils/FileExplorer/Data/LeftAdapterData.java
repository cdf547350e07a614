/*
 * Holds a list of child elements and whether that branch is open.
 */
package com.valrerix.enginestable.Utils.FileExplorer.Data;

import java.util.List;

public class LeftAdapterData {

    public List<EElement> children;
    public boolean open;

}
