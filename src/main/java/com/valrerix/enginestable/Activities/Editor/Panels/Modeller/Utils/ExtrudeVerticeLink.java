/*
 * Pairs a picked border vertex with its extruded copy: the copy's position and the index it gets
 * once appended to the mesh.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Modeller.Utils;

import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Utils.VerticePickingSystem.PickVertice;

public class ExtrudeVerticeLink {

    public PickVertice original;
    public Vector3 newPos;
    public int newIdx;

    public ExtrudeVerticeLink(PickVertice original, Vector3 newPos, int newIdx) {
        this.original = original;
        this.newPos = newPos;
        this.newIdx = newIdx;
    }
}
