/*
 * Callback the Adapter invokes with the tapped row's ProjectTemplate.
 */
package com.valrerix.enginestable.Activities.Utils.NewProject;

public interface AdapterToFragment {
    void open(ProjectTemplate projectTemplate);

}
