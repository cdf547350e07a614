package com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Components;

import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Utils.SceneHierarchy;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;

/**
 * The orientation cube in a corner of a 3D viewer. It stays at LOCATION, far from the scene; each
 * frame its camera takes the editor camera's rotation and sits DISTANCE in front of it, so the
 * cube shows the scene axes as the editor camera sees them.
 */
public class AxisCube extends Component {
    public static final String SERIALIZED_NAME = "AxisCube";
    public static final Vector3 LOCATION = new Vector3(0, -100000, 0);
    public static final float DISTANCE = 3f;

    private final SceneHierarchy sceneHierarchy;
    private final GameObject cameraObject;
    private final Vector3 forward = new Vector3();

    public AxisCube(SceneHierarchy sceneHierarchy, GameObject cameraObject) {
        super(SERIALIZED_NAME);
        this.sceneHierarchy = sceneHierarchy;
        this.cameraObject = cameraObject;
    }

    @Override
    public void update(GameObject cube, boolean isEditor) {
        super.update(cube, isEditor);
        final EditorCamera editorCamera = sceneHierarchy.camera;
        if (editorCamera == null || editorCamera.gameObject == null) return;

        editorCamera.gameObject.transform.getGlobalRotation(cameraObject.transform.getRotation());
        editorCamera.gameObject.transform.forward(forward);
        cube.transform.getGlobalPosition(cameraObject.transform.getPosition());
        cameraObject.transform.getPosition().addLocal(-forward.x * DISTANCE, -forward.y * DISTANCE, -forward.z * DISTANCE);
    }
}
