/*
 * Actions the modeller toolbar triggers; ModellerInterface calls each one from a button click or a
 * delete-menu entry.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Modeller;

public interface ModellerInterfaceListeners {
    void extrude();

    void unselect();

    void fillface();

    void invertFaces();

    void deleteVertices();

    void deleteFaces();

    void removeDoubles();

    void save();

}
