/*
 * Panel intent carrying the vertices just picked; VertexModeller sends one whenever its selection
 * is set. The list is kept by reference, not copied.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Modeller;

import com.valrerix.enginestable.Activities.Editor.Interface.Intents.PanelIntent;
import com.valrerix.enginestable.Utils.VerticePickingSystem.PickVertice;

import java.util.List;

public class OnVerticesSelectedPanelIntent extends PanelIntent {

    public List<PickVertice> selectedVertices;

    public OnVerticesSelectedPanelIntent(List<PickVertice> selectedVertices) {
        this.selectedVertices = selectedVertices;
    }
}
