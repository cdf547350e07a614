/*
 * Link from the vertex modeller to its panel: it pushes the selection's centre and bounding size,
 * and reads toggle states and the toolbar.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Modeller;

import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;

public interface ModellerToPanel {

    void setSelectedPosition(Vector3 position);

    void setSelectedPosition(float x, float y, float z);

    void setSelectedBoundingSize(float size);

    boolean mergeVerticesAtTheSameLocationWhenSelecting();

    boolean showVerticesPoint();

    boolean multiSelection();

    ModellerInterface getInterface();
}
