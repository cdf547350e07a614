/*
 * A file entry in the explorer tree that is drawn with a path-based icon. It keeps its display
 * name separate from its path and holds a link to its folder.
 */
package com.valrerix.enginestable.Utils.FileExplorer.Data;

import com.valrerix.enginestable.Utils.FileExplorer.IconDrawers.FileIconDrawer;

public class EFile extends EElement {

    public String name;
    public EFolder folder;

    public EFile(String name, String path, EFolder folder) {
        super(path, new FileIconDrawer());

        this.name = name;
        this.folder = folder;

    }

    @Override
    public String getDisplayName() {

        return name;

    }
}
