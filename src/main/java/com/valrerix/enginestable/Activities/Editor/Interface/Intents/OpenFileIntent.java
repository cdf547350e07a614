/*
 * Panel intent carrying a path inside the project for the receiving panel to open.
 */
package com.valrerix.enginestable.Activities.Editor.Interface.Intents;

public class OpenFileIntent extends PanelIntent {
    public String inProjectPath;

    public OpenFileIntent(String inProjectPath) {
        this.inProjectPath = inProjectPath;
    }
}
