/*
 * Reads a 3DS model through the engine's input-stream helper, turns each loaded part a quarter
 * turn about X into its mesh data, and merges every part into one built Object3D.
 */
package org.ValreRix.ModelImporter;

import android.content.Context;

import com.valrerix.enginestable.Core.Core;
import com.threed.jpct.Loader;
import com.threed.jpct.Matrix;
import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads a 3DS file and returns all of its objects merged into one object, with each part
 * flattened into mesh space first.
 */
public class D3DS {

    public static Object3D extractVertex(String file, Context context) {
        InputStream is = Core.classExporter.getInputStream(file, context);
        Object3D[] objects;
        try {
            objects = Loader.load3DS(is, 1);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
        }
        Object3D merged = new Object3D(0);
        for (int vi = 0; vi < objects.length; vi++) {
            Object3D jpct3D = objects[vi];
            jpct3D.setCenter(SimpleVector.ORIGIN);
            // rotateMesh bakes the -π/2 turn about X into the vertices, then the rotation matrix
            // is reset so the turn is not applied a second time.
            jpct3D.rotateX((float) (-.5f * Math.PI));
            jpct3D.rotateMesh();
            jpct3D.setRotationMatrix(new Matrix());
            merged = Object3D.mergeObjects(merged, jpct3D);
            merged.build();
        }
        return merged;
    }

}
