package com.valrerix.enginestable.Activities.Editor.Panels.Files;

import com.valrerix.enginestable.Utils.PopupMenu.MenuItem;

import java.io.File;

/**
 * Base hook: getMenuItem returns null, so no file gets an extra menu.
 */
public class FilesPanelFileMenu {

    /**
     *
     * @param dir the file
     * @return null for not support or your menu!
     *
     */
    public MenuItem getMenuItem(File dir){
        return null;
    }


}
