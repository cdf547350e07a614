/*
 * Owns one flat, statically placed model in the editor scene and keeps it in step with a rectangle
 * passed in each frame. start builds the game object, renderer and model and spawns them through
 * the editor listener. parallelUpdate moves the transform only when position, size or layer
 * change, culls against the editor camera and refreshes the vertices through FlowVertex. destroy
 * releases the object through the listener and clears the references, after which setMaterial and
 * getMaterial can no longer be used.
 */
package org.ValreRix.ThermalFlow.BlockView.SquareBlock;

import com.valrerix.enginestable.Activities.Editor.Panels.ThermalFlowEditor.ThermalFlowCamera;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.ModelRenderer.Primitives.Model;
import com.valrerix.enginestable.Engines.Engine.Material.Material;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.ObjectUtils;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Transform.Transform;

import org.ValreRix.ThermalFlow.Block.FlowVertex;
import org.ValreRix.ThermalFlow.EditorListener;
import org.ValreRix.ThermalFlow.Rect.BlockRect;

public class TFSquareRender {
    private GameObject gameObject;
    private ModelRenderer modelRenderer;
    private Model model;
    private final FlowVertex flowVertex = new FlowVertex();
    private boolean visible = true;
    /**
     * Last geometry applied to the transform, used only to skip redundant transform writes. topbar
     * and bottombar are never set here.
     */
    private final BlockRect blockRect = new BlockRect();
    /**
     * When true, parallelUpdate replaces the enabled state with the camera rect test. When false,
     * a visible strip stays enabled wherever it is.
     */
    private boolean doRectTesting = true;

    public void start(EditorListener editorListener, Material mat){
        gameObject = new GameObject();
        modelRenderer = new ModelRenderer();
        model = new Model();
        gameObject.addComponent(modelRenderer);
        gameObject.transform.setState(Transform.State.STATIC);
        editorListener.spawn(gameObject);
        model.setVertex(flowVertex.getVertex());
        modelRenderer.setDisableGraphicsFovTesting(true);
        modelRenderer.setModel(model);
        modelRenderer.setMaterial(mat);
        modelRenderer.setRenderHasGizmo(true);
        modelRenderer.setBatchingChannel(ModelRenderer.BatchingChannel.Dynamic);
        modelRenderer.setCameraAttachment(editorListener.getCamera());
    }

    public void parallelUpdate(float x, float y, int layer, int w, int h, int border, EditorListener editorListener){
        if(!ObjectUtils.notGarbage(gameObject)) return;

        // Enabled state is first reset from visible, so an invisible strip stays disabled and
        // skips both the camera test and the vertex refresh below.
        gameObject.setEnabled(visible);

        if(blockRect.x != x
                || blockRect.y != y
                || blockRect.layer != layer
                || blockRect.w != w
                || blockRect.h != h
        ){
            gameObject.transform.getPosition().x = x;
            gameObject.transform.getPosition().y = y;
            gameObject.transform.getPosition().z = layer;
            // Position fields are written in place, so the matrix recalculation has to be
            // scheduled explicitly.
            gameObject.transform.scheduleMatrixRecalculation();

            blockRect.setX(x);
            blockRect.setY(y);

            blockRect.setW(w);
            blockRect.setH(h);

            blockRect.setLayer(layer);
        }

        if(visible){
            if(doRectTesting){
                ThermalFlowCamera cam = editorListener.getCamera();
                gameObject.setEnabled(blockRect.isOnRectUpY(cam));
            }

            if(gameObject.isEnabled()){
                // Vertices are refreshed on every enabled frame, not only when the rect changed,
                // because border is not part of the change check. Culled strips keep their
                // previous vertices.
                flowVertex.update(w, h, border);
            }
        }

    }

    public void destroy(EditorListener editorListener) {
        if(gameObject != null) editorListener.destroy(gameObject);
        gameObject = null;
        modelRenderer = null;
    }

    public boolean isDoRectTesting() {
        return doRectTesting;
    }

    public void setDoRectTesting(boolean doRectTesting) {
        this.doRectTesting = doRectTesting;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setMaterial(Material material){
        // Materials are compared by reference, so the renderer is only touched when a different
        // material object is given. Calling this before start or after destroy throws
        // NullPointerException.
        if(modelRenderer.material != material){
            modelRenderer.setMaterial(material);
        }
    }

    public Material getMaterial(){
        return modelRenderer.material;
    }
}
