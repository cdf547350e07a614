/*
 * Lets the mapper push the selection's center and bounding size to its panel, and read the
 * multi-selection and vertex-merge toggles.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.UVMapper;

import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;

public interface UVMapperToPanel {
    void setSelectedPosition(float x, float y, float z);
    void setSelectedPosition(Vector3 position);
    void setSelectedBoundingSize(float size);
    boolean multiSelection();
    boolean mergeVerticesAtTheSameLocationWhenSelecting();
}
