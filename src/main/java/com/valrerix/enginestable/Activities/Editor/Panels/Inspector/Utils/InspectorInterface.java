package com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils;

/**
 * What an InspectorAdapter asks of its owner: redraw the card at a position (refresh), or build
 * it again from its source (reload).
 */
public interface InspectorInterface {
    void refresh(int position);

    void reload(int position);
}
