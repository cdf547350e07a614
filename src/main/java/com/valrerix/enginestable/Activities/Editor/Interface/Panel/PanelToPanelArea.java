/*
 * Lets a panel forward clicks, request closing and read its area's bounds.
 */
package com.valrerix.enginestable.Activities.Editor.Interface.Panel;

public interface PanelToPanelArea {
    void onClick();

    boolean onLongClick();

    void close();

    float getX();
    float getY();
    float getW();
    float getH();

}
