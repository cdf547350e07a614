/*
 * Adapts a SkinnedModelRenderer to SelectedObject in the same way as ModelRendererSelected. The
 * differences are that the material is read through getMaterial() and new geometry goes straight
 * to the renderer's setVertex without being wrapped in a Model.
 */
package com.valrerix.enginestable.Activities.Editor.Utils.ModellerAndUVMapping.ObjectsSelection;

import com.valrerix.enginestable.Engines.Engine.ComponentsV2.SkinnedModelRenderer.SkinnedModelRenderer;
import com.valrerix.enginestable.Engines.Engine.Material.Material;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.Vertex.Vertex;

@SuppressWarnings("all")
public class SkinnedModelRendererSelected extends SelectedObject {

    private SkinnedModelRenderer renderer;

    public SkinnedModelRendererSelected(SkinnedModelRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public Vertex getVertex() {
        return renderer.getVertex();
    }

    @Override
    public Material getMaterial() {
        return renderer.getMaterial();
    }

    @Override
    public GameObject getGameObject() {
        return renderer.gameObject;
    }

    @Override
    public Object getCompareObject() {
        return renderer;
    }

    @Override
    public String getExampleExportPath() {
        // The "@@ASSET@@" prefix plus a game object gives a path named after the object, e.g. Arm
        // gives "Files/Models/3DModeller/Arm.vertex". Otherwise meshFile is returned as it is.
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
        renderer.meshFile = path;
        // Clears the from-assets flag so the renderer treats the new path as a project file.
        renderer.meshFileFromAssets = false;
    }

    @Override
    public void setVertex(Vertex vertex) {
        renderer.setVertex(vertex);
    }
}
