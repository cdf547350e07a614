package com.valrerix.enginestable.Activities.Editor.Panels.Files;

import com.valrerix.enginestable.Utils.PopupMenu.MenuItem;

import java.io.File;

/**
 * Base hook: getMenuItem returns null, so no directory gets an extra menu.
 */
public class FilesPanelDirectoryMenu {

    /**
     *
     * @param dir the directory
     * @return null for not support or your menu!
     *
     */
    public MenuItem getMenuItem(File dir){
        return null;
    }

}
