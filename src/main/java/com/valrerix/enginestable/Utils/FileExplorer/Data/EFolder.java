/*
 * A folder entry drawn with the folder icon, whose displayed name is kept separately from its
 * path.
 */
package com.valrerix.enginestable.Utils.FileExplorer.Data;

import com.valrerix.enginestable.Utils.FileExplorer.IconDrawers.FolderIconDrawer;

public class EFolder extends EElement {

    public String name;

    public EFolder(String name, String path) {

        super(path, new FolderIconDrawer());
        this.name = name;
        this.path = path;

    }

    @Override
    public String getDisplayName() {

        return name;

    }

}
