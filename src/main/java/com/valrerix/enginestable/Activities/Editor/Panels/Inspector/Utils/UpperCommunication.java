package com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils;

/**
 * Lets a card drawn inside a list ask its owner to draw the list again.
 */
public interface UpperCommunication {
    void refresh(int drawerId);
}
