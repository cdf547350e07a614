package com.valrerix.enginestable.Activities.Home.Fragments.Projects.Viewers;

/**
 * What a grid viewer asks of the Projects page: open the editor on a project.
 */
public interface ViewerListener {

    void openEditor(String projectName);
}
