/*
 * Draws a vertex as a model inside its own game object, which the editor listener spawns and
 * removes. start attaches the renderer to the object, makes the transform dynamic, spawns the
 * object and binds the model, material and camera. parallelUpdate then moves the object and swaps
 * in a new model when the vertex set through setVertex is not the one the current model holds.
 * destroy hands the object back to the listener.
 */
package org.ValreRix.ThermalFlow.BlockView.Vertex;

import com.valrerix.enginestable.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.ModelRenderer.Primitives.Model;
import com.valrerix.enginestable.Engines.Engine.Material.Material;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Transform.Transform;
import com.valrerix.enginestable.Engines.Engine.Vertex.Vertex;

import org.ValreRix.ThermalFlow.EditorListener;

public class TFVertexRender {
    private Vertex vertex;
    private final GameObject gameObject = new GameObject();
    /**
     * Both update paths are overridden to pass false for gizmos, so the withGizmos flag from the
     * caller is ignored whatever setRenderHasGizmo was given.
     */
    private final ModelRenderer modelRenderer = new ModelRenderer() {
        @Override
        public void update(GameObject gameObject, boolean withGizmos) {
            super.update(gameObject, false);
        }

        @Override
        public void parallelUpdate(GameObject gameObject, boolean withGizmos) {
            super.parallelUpdate(gameObject, false);
        }
    };
    private Model model = new Model();

    public void start(EditorListener editorListener, Material material) {
        gameObject.addComponent(modelRenderer);
        gameObject.transform.setState(Transform.State.DYNAMIC);
        editorListener.spawn(gameObject);
        // The model takes whatever vertex is set at this moment, possibly null; a later setVertex
        // is picked up by parallelUpdate.
        model.setVertex(getVertex());
        modelRenderer.setModel(model);
        modelRenderer.setMaterial(material);
        modelRenderer.setRenderHasGizmo(true);
        modelRenderer.setCameraAttachment(editorListener.getCamera());
    }

    /**
     * z is an int, so the depth position is always a whole number.
     */
    public void parallelUpdate(float x, float y, int z) {
        gameObject.transform.getPosition().x = x;
        gameObject.transform.getPosition().y = y;
        gameObject.transform.getPosition().z = z;
        // This compares references, so a new Model is built only when setVertex supplied a
        // different object, not when the same vertex was edited.
        if (this.model.getVertex() != getVertex()) {
            model = new Model(getVertex());
            modelRenderer.setModel(model);
        }
    }

    public Vertex getVertex() {
        return vertex;
    }

    public void setVertex(Vertex vertex) {
        this.vertex = vertex;
    }

    /**
     * Reference comparison, so passing the material already in use leaves the renderer untouched.
     */
    public void setMaterial(Material material) {
        if (this.modelRenderer.material != material) this.modelRenderer.setMaterial(material);
    }

    public Material getMaterial() {
        return this.modelRenderer.material;
    }

    public ModelRenderer getModelRenderer() {
        return modelRenderer;
    }

    public void destroy(EditorListener editorListener) {
        editorListener.destroy(gameObject);
    }
}
