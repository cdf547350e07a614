/*
 * Bare holder with public fields and no behavior: two triangle collections, a list of vertices,
 * and a global position, rotation and scale. All fields stay null until callers set them.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.ModelRenderer.Utils;

import com.valrerix.enginestable.Engines.Engine.ComponentsV2.ModelRenderer.Primitives.Triangle;
import com.valrerix.enginestable.Engines.Engine.Quaternion.Quaternion;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;

import java.util.ArrayList;
import java.util.List;

public class MeshCache {
    public ArrayList<Triangle> SCALLED_TRIANGLE_ARRAYLIST;
    public List<Triangle> SCALLED_TRIANGLE_LIST;
    public List<Vector3> lastScalledVertices;
    public Vector3 GLOBAL_POSITION;
    public Quaternion GLOBAL_ROTATION;
    public Vector3 GLOBAL_SCALE;
}
