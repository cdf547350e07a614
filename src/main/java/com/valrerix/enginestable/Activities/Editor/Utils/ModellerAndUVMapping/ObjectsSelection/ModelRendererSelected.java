/*
 * Adapts a ModelRenderer to the SelectedObject interface the modeller works with. Vertex, material
 * and game object come from the renderer. File paths read and write the renderer's meshFile. New
 * geometry is installed by wrapping it in a Model.
 */
package com.valrerix.enginestable.Activities.Editor.Utils.ModellerAndUVMapping.ObjectsSelection;

import com.valrerix.enginestable.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.ModelRenderer.Primitives.Model;
import com.valrerix.enginestable.Engines.Engine.Material.Material;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.Vertex.Vertex;

@SuppressWarnings("all")
public class ModelRendererSelected extends SelectedObject {

    private ModelRenderer renderer;

    public ModelRendererSelected(ModelRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public Vertex getVertex() {
        return renderer.getVertex();
    }

    @Override
    public Material getMaterial() {
        return renderer.material;
    }

    @Override
    public GameObject getGameObject() {
        return renderer.gameObject;
    }

    /**
     * Returning the renderer makes two wrappers around the same renderer compare as equal through
     * SelectedObject.compare.
     */
    @Override
    public Object getCompareObject() {
        return renderer;
    }

    @Override
    public String getExampleExportPath() {
        // A mesh path starting with the "@@ASSET@@" prefix leads to a suggested path named after
        // the object, e.g. a transform named Cube gives "Files/Models/3DModeller/Cube.vertex". Any
        // other path, or a missing game object, returns meshFile as it is, which can be null.
        if (renderer.meshFile != null && renderer.meshFile.startsWith("@@ASSET@@") && renderer.gameObject != null) {
            return "Files/Models/3DModeller/" + renderer.gameObject.transform.name + ".vertex";
        } else {
            return renderer.meshFile;
        }
    }

    @Override
    public String getAttachedFile() {
        return renderer.meshFile;
    }

    @Override
    public void setAttachedFile(String path) {
        // The renderer is also marked as no longer loading from assets, so the new path counts as
        // a project file.
        renderer.meshFile = path;
        renderer.meshFileFromAssets = false;
    }

    @Override
    public void setVertex(Vertex vertex) {
        // The vertex is wrapped in a new Model before it is handed to the renderer.
        renderer.setModel(new Model(vertex));
    }

}
