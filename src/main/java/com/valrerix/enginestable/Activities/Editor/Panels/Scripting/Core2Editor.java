/*
 * Contract for opening a script by its config path and checking file support.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Scripting;

public interface Core2Editor {
    void openScript(String scriptConfigPath);
    boolean supportFile(String filePath);
    boolean possibleSupportedFile(String filePath);
}
