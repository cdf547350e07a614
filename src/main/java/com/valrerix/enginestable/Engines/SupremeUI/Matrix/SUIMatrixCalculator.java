/*
 * Recomputes SUIRect matrices across the loaded world, walking each root object's hierarchy
 * depth-first; each root starts with no parent matrix, a clean flag and no parent rect.
 */
package com.valrerix.enginestable.Engines.SupremeUI.Matrix;

import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.World.WorldController;
import com.valrerix.enginestable.Engines.SupremeUI.Components.SUIRect;

import java.util.List;

public class SUIMatrixCalculator {

    public void calculate(){
        List<GameObject> gameObjects = WorldController.loadedWorld.getObjects();
        for (int i = 0; i < gameObjects.size(); i++) {
            calculateMatrices(gameObjects.get(i), null, false, null);
        }
    }

    private void calculateMatrices(GameObject go, float[] previousMatrix, boolean wasDirty, SUIRect rectFather) {
        // The first active SUIRect of this object provides the matrix handed down to the children
        SUIRect rect = null;
        for (int i = 0; i < go.componentCount(); i++) {
            Component c = go.componentAt(i);
            if (c instanceof SUIRect) {
                rect = (SUIRect) c;
                if(rect.isHierarchyActive()){
                    // The matrix and dirty flag this rect produces replace the inherited ones for
                    // the children; if no SUIRect here is active, the inherited pair passes
                    // through unchanged.
                    boolean isDirty = rect.calculateMatrix(previousMatrix, wasDirty, rectFather);
                    previousMatrix = rect.getGlobalMatrix();
                    wasDirty = isDirty;
                    break;
                }
            }
        }
        // rect is the active SUIRect here, else the last inactive one found, else null, so
        // rectFather is always this object's own rect.
        for (int i = 0; i < go.getChildren().size(); i++) {
            calculateMatrices(go.getChildren().get(i), previousMatrix, wasDirty, rect);
        }
    }
}
