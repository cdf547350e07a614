package com.valrerix.enginestable.Activities.Editor.Panels.Files;

import java.io.File;

/**
 * Base hook that supports no file and gives no icon. supportFile and getIconForFile should agree
 * with each other.
 */
public class FilesPanelCustomIcon {

    /**
     *
     * @return whether a custom icon is supported for the file
     *
     */
    public boolean supportFile(File file){
        return false;
    }

    /**
     *
     * Returns the file from which the icon will be extracted
     *
     * @return the icon
     *
     */
    public File getIconForFile(File file){
        return null;
    }

}
