/*
 * Holds a fixed table of inspector entries, one taken from each listed JAVARuntime type's
 * inspectorController(). The table is built once, when the class is initialized. getClasses
 * exposes that table to callers, which look up how to inspect a value of each type. Adding a type
 * to the inspector means adding its inspectorController() call to the array.
 */
package com.valrerix.enginestable.Engines.Engine.ClassInspector;

import JAVARuntime.Color;
import JAVARuntime.Component;
import JAVARuntime.Curve;
import JAVARuntime.FloatSlider;
import JAVARuntime.FontFile;
import JAVARuntime.FragmentGLSLFile;
import JAVARuntime.IntSlider;
import JAVARuntime.Map2;
import JAVARuntime.MaterialFile;
import JAVARuntime.ObjectFile;
import JAVARuntime.OutPFile;
import JAVARuntime.Point2;
import JAVARuntime.Point3;
import JAVARuntime.PropertiesButton;
import JAVARuntime.SoundFile;
import JAVARuntime.SpatialObject;
import JAVARuntime.Texture;
import JAVARuntime.TextureFile;
import JAVARuntime.Vector2;
import JAVARuntime.Vector3;
import JAVARuntime.VertexFile;
import JAVARuntime.VertexGLSLFile;
import JAVARuntime.WorldFile;

public class ClassInspectorDic {

    /**
     * Order of entries follows the listing here; 23 types are registered, each through its own
     * static factory.
     */
    private static ClassInspectorEntry[] classes = new ClassInspectorEntry[]{
            Color.inspectorController(),
            OutPFile.inspectorController(),
            Vector3.inspectorController(),
            Vector2.inspectorController(),
            FloatSlider.inspectorController(),
            IntSlider.inspectorController(),
            Texture.inspectorController(),
            Map2.inspectorController(),
            SpatialObject.inspectorController(),
            Component.inspectorController(),
            Point3.inspectorController(),
            Point2.inspectorController(),
            PropertiesButton.inspectorController(),
            VertexGLSLFile.inspectorController(),
            FragmentGLSLFile.inspectorController(),
            ObjectFile.inspectorController(),
            MaterialFile.inspectorController(),
            WorldFile.inspectorController(),
            SoundFile.inspectorController(),
            TextureFile.inspectorController(),
            VertexFile.inspectorController(),
            FontFile.inspectorController(),
            Curve.inspectorController()
    };

    /**
     * Returns the shared array itself, so changes a caller makes to it are seen by every other
     * caller.
     */
    public static ClassInspectorEntry[] getClasses() {
        return classes;
    }

}
