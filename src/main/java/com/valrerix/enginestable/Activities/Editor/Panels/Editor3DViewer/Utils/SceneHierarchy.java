/*
 * Collects editor axes, camera, grid and picker references in one object with public fields and no
 * behaviour. An instance is passed to CustomConstructor.createCamera, so implementations can read
 * or fill these fields directly. Every field starts out null.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Utils;

import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Axis.EditorAxis;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Axis.MousePicker.MousePicker;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Components.AxisCube;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Components.AxisCubeCamera;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Components.EditorCamera;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;

public class SceneHierarchy {
    /**
     * Ten EditorAxis handles grouped by the pos, sca and rot prefixes, each null until a caller
     * assigns it.
     */
    public EditorAxis posXAxis;
    public EditorAxis posYAxis;
    public EditorAxis posZAxis;
    public EditorAxis scaAAxis;
    public EditorAxis scaXAxis;
    public EditorAxis scaYAxis;
    public EditorAxis scaZAxis;
    public EditorAxis rotXAxis;
    public EditorAxis rotYAxis;
    public EditorAxis rotZAxis;



    /**
     * The ui-prefixed axes, thirteen counting the D-suffixed group, are plain references; nothing
     * here links or orders them.
     */
    public EditorAxis uipAxis;
    public EditorAxis uialAxis;
    public EditorAxis uiarAxis;
    public EditorAxis uibrAxis;

    public EditorAxis uitlAxis;
    public EditorAxis uitrAxis;
    public EditorAxis uiblAxis;
    public EditorAxis uiabAxis;
    public EditorAxis uiatAxis;

    public EditorAxis uiarDAxis;
    public EditorAxis uialDAxis;
    public EditorAxis uiatDAxis;
    public EditorAxis uiabDAxis;


    /**
     * Nothing here ties camera to cameraParent, so updating one leaves the other unchanged.
     */
    public EditorCamera camera;
    public GameObject cameraParent;

    /**
     * The explicit null matches Java's default that every other field here already gets.
     */
    public GameObject grid = null;
    public AxisCube axisCube;
    public AxisCubeCamera axisCubeCamera;
    public MousePicker mousePicker;
}
