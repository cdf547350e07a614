package com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Components.Grid;

import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Panel3DView;
import com.valrerix.enginestable.Engines.Engine.Settings.GraphicsSettings;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Camera;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.valrerix.enginestable.Engines.Engine.Engine;
import com.valrerix.enginestable.Engines.Engine.Material.Material;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;

/**
 * Vertical grid for a 2D view that covers a fixed area, such as the UV square: unlike
 * GridVertical2DFixedScale it does not follow the camera. Its object keeps its position and is
 * held at fixedScale; only the grid options (cell size and minimum line width) are written to the
 * material each update.
 */
public class GridVertical2DFixedScaleAndPosition extends Component {
    public static final String SERIALIZED_NAME = "GridVertical2DFixedScaleAndPosition";

    private final Camera camera;
    private final Panel3DView editor3DViewer;
    private final Material material;
    private final ModelRenderer modelRenderer;
    private final float scale, clamp, fixedScale;

    public GridVertical2DFixedScaleAndPosition(Camera camera, Panel3DView editor3DViewer, Material material, float size, float min, float fixedScale, ModelRenderer modelRenderer) {
        super(SERIALIZED_NAME);
        this.camera = camera;
        this.editor3DViewer = editor3DViewer;
        this.material = material;
        this.scale = size;
        this.clamp = min;
        this.fixedScale = fixedScale;
        this.modelRenderer = modelRenderer;
    }

    @Override
    public void parallelUpdate(GameObject entity, boolean isPlaying) {
        super.parallelUpdate(entity, isPlaying);

        this.modelRenderer.enabled = editor3DViewer.enableGrid && Engine.getGameSettings().getGraphicsSettings().renderer != GraphicsSettings.Renderer.Lite;
        this.modelRenderer.setCameraAttachment(camera);

        try {
            Vector2 options = material.findVector2("GridOptions");
            if (options != null) {
                options.x = scale;
                options.y = -clamp;
            } else {
                System.out.println(GridVertical2DFixedScaleAndPosition.class.getSimpleName() + " missing \"GridOptions\" entry at material");
            }
        } catch (Exception e) {
            System.out.println("GridOptions not available at grid material shader");
        }

        entity.transform.getScale().set(fixedScale);
    }
}
