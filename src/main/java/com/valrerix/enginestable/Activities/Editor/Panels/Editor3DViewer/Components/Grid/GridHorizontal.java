/*
 * Keeps a horizontal grid object under the camera on each parallel update. X and Z track the
 * camera's global position, Y follows the scene hierarchy's camera parent, and the scale is fixed
 * at twice the class size constant. The grid's renderer is switched off while the Lite renderer
 * setting is active.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Components.Grid;

import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Panel3DView;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Camera;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.valrerix.enginestable.Engines.Engine.Engine;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.Settings.GraphicsSettings;

public class GridHorizontal extends Component {
    public static final String SERIALIZED_NAME = "AxisCube";

    public static final float size = 100;

    private final Camera camera;
    private final Panel3DView editor3DViewer;
    private final ModelRenderer modelRenderer;


    public GridHorizontal(Camera camera, Panel3DView editor3DViewer, ModelRenderer modelRenderer) {
        super(SERIALIZED_NAME);
        this.camera = camera;
        this.editor3DViewer = editor3DViewer;
        this.modelRenderer = modelRenderer;
    }

    @Override
    public void parallelUpdate(GameObject entity, boolean isPlaying) {
        super.parallelUpdate(entity, isPlaying);

        // Re-evaluated every update, so a change to the renderer setting shows or hides the grid
        // on the next pass.
        this.modelRenderer.enabled = Engine.getGameSettings().getGraphicsSettings().renderer != GraphicsSettings.Renderer.Lite;

        entity.transform.getPosition().setX(camera.gameObject.transform.getGlobalPositionX());
        entity.transform.getPosition().setZ(camera.gameObject.transform.getGlobalPositionZ());

        // If the hierarchy or its camera parent cannot be reached, the exception is swallowed and
        // Y keeps its previous value, while X, Z and scale are still applied.
        try {
            entity.transform.getPosition().setY(editor3DViewer.sceneHierarchy.cameraParent.transform.getGlobalPositionY());
        } catch (Exception e) {

        }

        // With size 100 the uniform scale is 200 on every axis.
        entity.transform.getScale().set(size * 2);
    }


}
