/*
 * Decides whether an explorer element is shown, from its name, its extension and the showHide
 * setting, using two hide lists from ProjectConfig.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Files;

import com.valrerix.enginestable.Engines.Utils.StringFunctions.StringUtils;
import com.valrerix.enginestable.Utils.FileExplorer.Data.EElement;
import com.valrerix.enginestable.Utils.FormatDictionaries;

public class FilesFilter {

    /**
     * Check if a element will be allow
     * @param element the element
     * @param pfSettings the settings
     */
    public static boolean allowElement(EElement element ,PFSettings pfSettings){

        // Folders: showHide admits every folder, even JAVARuntime and names starting with an
        // underscore; otherwise those two cases and any extension in either hide list are
        // rejected.
        if(element instanceof FolderElement){
            FolderElement folder = (FolderElement) element;

            if(pfSettings.showHide) return true;

            String name = StringUtils.getFileName(folder.path);
            //Filter RT
            if(name.equals("JAVARuntime")){
                return false;
            }
            //Is hide
            if(name.startsWith("_")){
                return false;
            }

            //Extension
            String extension = StringUtils.getExtensionName(folder.path);

            //Check on default hide files
            for (String ex : ProjectConfig.getHideFiles()) {
                if(FormatDictionaries.formatMatch(extension,ex)){
                    return false;
                }
            }
            //Check on always hide files
            for (String ex : ProjectConfig.getAwaysHideFiles()) {
                if(FormatDictionaries.formatMatch(extension,ex)){
                    return false;
                }
            }

            return true;
        }else if(element instanceof FileElement){
            FileElement file = (FileElement) element;

            // e.g. _notes.txt is hidden with showHide off, and with it on is shown unless its
            // extension is in the always-hide list.
            if(pfSettings.showHide) {
                //Extension filter
                String extension = StringUtils.getExtensionName(file.path);
                //Check on always hide files
                for (String ex : ProjectConfig.getAwaysHideFiles()) {
                    if(FormatDictionaries.formatMatch(extension,ex)){
                        return false;
                    }
                }
                return true;
            }
            //Is hide
            if(StringUtils.getFileName(file.path).startsWith("_")){
                return false;
            }

            //Extension
            String extension = StringUtils.getExtensionName(file.path);

            //Check on default hide files
            for (String ex : ProjectConfig.getHideFiles()) {
                if(FormatDictionaries.formatMatch(extension,ex)){
                    return false;
                }
            }
            //Check on always hide files
            for (String ex : ProjectConfig.getAwaysHideFiles()) {
                if(FormatDictionaries.formatMatch(extension,ex)){
                    return false;
                }
            }

            return true;
        }
        // An element that is neither a FolderElement nor a FileElement is always hidden.
        return false;
    }

}
