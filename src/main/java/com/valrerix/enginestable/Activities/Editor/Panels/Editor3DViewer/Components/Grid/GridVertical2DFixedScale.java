/*
 * Sizes and positions a vertical grid that follows the camera in a 2D-style view. On each parallel
 * update it writes the configured scale and the negated minimum into the material's GridOptions
 * vector. It then places the grid at the camera's global X and Y and scales it from the camera's
 * ortho diameter and image ratio. The renderer is disabled under the Lite renderer setting.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Components.Grid;

import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Panel3DView;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Camera;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.valrerix.enginestable.Engines.Engine.Engine;
import com.valrerix.enginestable.Engines.Engine.Material.Material;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.Settings.GraphicsSettings;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;

public class GridVertical2DFixedScale extends Component {
    public static final String SERIALIZED_NAME = "AxisCube";

    public static final float size = 100;

    private final Camera camera;
    private final Panel3DView editor3DViewer;
    private final Material material;
    private final ModelRenderer modelRenderer;
    /**
     * Handle to the material's GridOptions vector, fetched again on every update.
     */
    private Vector2 options;
    /**
     * These defaults are always replaced by the constructor's size and min arguments.
     */
    private float scale = 1, clamp = .1f;

    public GridVertical2DFixedScale(Camera camera, Panel3DView editor3DViewer, Material material, float size, float min, ModelRenderer modelRenderer) {
        super(SERIALIZED_NAME);
        this.camera = camera;
        this.editor3DViewer = editor3DViewer;
        this.material = material;
        // The size parameter shadows the static size constant; it becomes the value sent to the
        // shader, not the object's scale.
        this.scale = size;
        this.clamp = min;
        this.modelRenderer = modelRenderer;
    }

    @Override
    public void parallelUpdate(GameObject entity, boolean isPlaying) {
        super.parallelUpdate(entity, isPlaying);

        this.modelRenderer.enabled = Engine.getGameSettings().getGraphicsSettings().renderer != GraphicsSettings.Renderer.Lite;

        try {
            options = material.findVector2("GridOptions");

            // The vector is edited in place: x gets the scale and y gets the negated minimum, so
            // min 0.1 gives y = -0.1. A missing entry or a failing lookup only prints a message,
            // and the placement below still runs.
            if (options != null) {
                options.x = scale;
                options.y = -clamp;
            } else {
                System.out.println(GridVertical2DFixedScale.class.getSimpleName() + " missing " + "\"GridOptions\"" + " entry at material");
            }

        } catch (Exception e) {
            System.out.println("GridOptions not available at grid material shader");
        }

        entity.transform.getPosition().setX(camera.gameObject.transform.getGlobalPositionX());
        entity.transform.getPosition().setY(camera.gameObject.transform.getGlobalPositionY());
        // Scale is ortho diameter times image ratio, doubled; a diameter of 10 and a ratio of 1.5
        // give 30. Z position is left untouched.
        entity.transform.getScale().set(camera.ortho_diameter * camera.getImageRatio() * 2);
    }
}
