/*
 * Converts a jME scene graph into engine GameObjects and writes .vertex and .mat files under the
 * given folder. Nodes become GameObjects that carry the node's translation, rotation and scale.
 * Blender loading results are unpacked into their objects and materials, and each Geometry has its
 * position, UV, normal and index buffers copied into VertexData. In Object mode every geometry
 * keeps its own vertex file and becomes a ModelRenderer on its parent's GameObject. In Material
 * mode geometries are baked into world space with the parent's global matrix and merged per
 * material; the built hierarchy is then dropped and replaced by one child per material.
 */
package org.ValreRix.ModelImporter;

import android.content.Context;

import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.Color.ColorINT;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.Vertex.Data.VertexData;
import com.valrerix.enginestable.Engines.Engine.Vertex.Data.VertexSerializer;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;
import com.jme3.asset.BlenderKey;
import com.jme3.material.MatParam;
import com.jme3.material.MatParamTexture;
import com.jme3.material.Material;
import com.jme3.math.ColorRGBA;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector4f;
import com.jme3.scene.Geometry;
import com.jme3.scene.Mesh;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;
import com.jme3.scene.VertexBuffer;
import com.jme3.scene.mesh.IndexBuffer;

import java.io.File;
import java.nio.FloatBuffer;
import java.util.LinkedList;
import java.util.List;

public class SuperJMEImporter {

    /**
     * Only the two SeparateBy values are handled, so a null separateBy leaves parent untouched.
     */
    public static void importSpatial(final JMEImportOptions options, final Spatial spatial, final GameObject parent, final String folder, Context context) {

        if (options.separateBy == JMEImportOptions.SeparateBy.Object) {
            importSeparatedByObject(options, spatial, parent, folder, context);
        } else if (options.separateBy == JMEImportOptions.SeparateBy.Material) {
            final List<MaterialGroup> groups = new LinkedList<>();
            // Matrices are computed and masterParent is set before recursing, because each new
            // element copies parent.masterParent and each geometry reads its parent's global
            // matrix.
            parent.transform.recalculateHierarchyMatricesImmediate();
            parent.masterParent = parent;
            importSeparatedByMaterial(options, spatial, parent, folder, context, groups);
            // The temporary hierarchy was built only to compute global matrices. Those matrices
            // are now baked into the merged vertices, so the hierarchy is dropped.
            parent.getChildren().clear();
            for (MaterialGroup group : groups) {
                GameObject groupObject = new GameObject(group.jmeMaterial.getName());

                // fileNameOf keeps only the last path part, so with folder "out" and material name
                // "lib/Red" the path becomes "out/Red.vertex".
                String vertexLoc = folder + "/" + fileNameOf(group.jmeMaterial.getName()) + ".vertex";
                // The file is written only for All, OnlyVertexFiles and VertexAndObjects, but the
                // renderer below still references vertexLoc in every case.
                if (options.extractFiles == JMEImportOptions.ExtractFiles.All ||
                        options.extractFiles == JMEImportOptions.ExtractFiles.OnlyVertexFiles ||
                        options.extractFiles == JMEImportOptions.ExtractFiles.VertexAndObjects) {
                    VertexSerializer.serializeToFile(VertexSerializer.prepareProjectFile(vertexLoc), group.vertexData.toVertex());
                }
                String mat = importMaterial(options, folder, context, group.jmeMaterial);
                groupObject.addComponent(new ModelRenderer(vertexLoc, mat));
                parent.addChild(groupObject);
            }
        }
    }

    /**
     * A null name is passed through unchanged; otherwise the part after the last separator is
     * returned, so "a/b.png" becomes "b.png".
     */
    private static String fileNameOf(String name) {
        if (name == null) return null;
        return new File(name).getName();
    }

    /**
     * Groups match by reference, not by equals, so two distinct but equal materials form separate
     * groups. On a miss a new group is appended, which keeps the list in first-seen order.
     */
    private static MaterialGroup findGroup(List<MaterialGroup> groups, Material material) {
        for (int i = 0, groupsSize = groups.size(); i < groupsSize; i++) {
            final MaterialGroup group = groups.get(i);
            if (group.jmeMaterial == material) return group;
        }
        final MaterialGroup group = new MaterialGroup();
        group.jmeMaterial = material;
        groups.add(group);
        return group;
    }

    private static void importSeparatedByMaterial(final JMEImportOptions options, final Spatial spatial, final GameObject parent, final String folder, final Context context, final List<MaterialGroup> materialGroups) {
        if (spatial instanceof Node) {
            Node spatialNode = (Node) spatial;
            GameObject element = new GameObject(spatialNode.getName());
            element.transform.getPosition().set(spatialNode.getLocalTranslation());
            element.transform.getGlobalRotation().set(spatialNode.getLocalRotation());
            element.transform.getScale().set(spatialNode.getLocalScale());
            element.masterParent = parent.masterParent;
            parent.addChild(element);
            // Recomputed on the parent after the element is added, so the hierarchy's matrices
            // include the new element before its children are processed.
            parent.transform.recalculateHierarchyMatricesImmediate();
            for (Spatial children : spatialNode.getChildren()) {
                importSeparatedByMaterial(options, children, element, folder, context, materialGroups);
            }
        }else if(spatial instanceof BlenderKey.LoadingResults){
            BlenderKey.LoadingResults models = (BlenderKey.LoadingResults) spatial;
            // Each loaded object is recursed under the same parent, and the materials are also
            // exported on their own, with the returned paths unused.
            for(Node mo : models.getObjects())importSeparatedByMaterial(options, mo, parent, folder, context, materialGroups);
            for(Material mat : models.getMaterials()){
                importMaterial(options, folder, context, mat);
            }
        }else if(spatial instanceof Geometry){
            Geometry geometry = (Geometry) spatial;
            Mesh mesh = geometry.getMesh();
            Material material = geometry.getMaterial();
            VertexData vertexData = new VertexData();
            // Each buffer is read in its own try block, so a missing buffer such as absent texture
            // coordinates only leaves that array unset while the rest still load.
            try {
                FloatBuffer buffer = mesh.getFloatBuffer(VertexBuffer.Type.Position);
                float[] vertices = Mathf.toArray(buffer);
                vertexData.setVERTICES_ARRAY(vertices);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try{
                FloatBuffer buffer = mesh.getFloatBuffer(VertexBuffer.Type.TexCoord); 
                float[] uv = Mathf.toArray(buffer, false, false);
                vertexData.setTEX_COORD_ARRAY(uv);
            }catch(Exception e){
                e.printStackTrace();
            }
            try {
                FloatBuffer buffer = mesh.getFloatBuffer(VertexBuffer.Type.Normal);
                float[] normals = Mathf.toArray(buffer);
                vertexData.setNORMALS_ARRAY(normals);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                IndexBuffer indexBuffer = mesh.getIndexBuffer();
                // The index buffer is copied entry by entry into a plain int array.
                int[] index = new int[indexBuffer.size()];
                for (int i = 0; i < indexBuffer.size(); i++) {
                    index[i] = indexBuffer.get(i);
                }
                vertexData.setIndices(index);
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            // This runs whether or not a Normal buffer was read above.
            vertexData.generateNormals();

            // Bake the parent's global transform into the vertices before merging
            vertexData.setMatrix(parent.transform.getMatrixPack().getGlobalMatrix());
            // Scaling after the bake scales world-space positions, and the baked translations with
            // them.
            vertexData.scale(options.scale);

            // The bounding volume is rebuilt last so that it matches the final transformed
            // vertices.
            vertexData.regenerateBounding();
            // The geometry's data is appended to the group for its material, and the group is
            // created on first use.
            MaterialGroup group = findGroup(materialGroups, material);
            group.vertexData.append(vertexData);
            System.gc();
        }
    }

    /**
     * Vertices stay in mesh space here; the transforms live only on the GameObjects built from
     * nodes.
     */
    private static void importSeparatedByObject(final JMEImportOptions options, final Spatial spatial, final GameObject parent, final String folder, final Context context) {
        if (spatial instanceof Node) {
            Node spatialNode = (Node) spatial;
            GameObject element = new GameObject(spatialNode.getName());
            element.transform.getPosition().set(spatialNode.getLocalTranslation());
            element.transform.getGlobalRotation().set(spatialNode.getLocalRotation());
            element.transform.getScale().set(spatialNode.getLocalScale());
            parent.addChild(element);
            for (Spatial children : spatialNode.getChildren()) {
                importSeparatedByObject(options, children, element, folder, context);
            }
        }else if(spatial instanceof BlenderKey.LoadingResults){
            BlenderKey.LoadingResults models = (BlenderKey.LoadingResults) spatial;
            // As in Material mode, objects are recursed under the same parent and materials are
            // exported separately.
            for(Node mo : models.getObjects())importSeparatedByObject(options, mo, parent, folder, context);
            for(Material mat : models.getMaterials()){
                importMaterial(options, folder, context, mat);
            }
        }else if(spatial instanceof Geometry){
            Geometry geometry = (Geometry) spatial;
            Mesh mesh = geometry.getMesh();
            Material material = geometry.getMaterial();
            VertexData vertexData = new VertexData();
            try{
                FloatBuffer buffer = mesh.getFloatBuffer(VertexBuffer.Type.Position); 
                float[] vertices = Mathf.toArray(buffer);
                vertexData.setVERTICES_ARRAY(vertices);
            }catch(Exception e){
                e.printStackTrace();
            }
            try{
                FloatBuffer buffer = mesh.getFloatBuffer(VertexBuffer.Type.TexCoord); 
                float[] uv = Mathf.toArray(buffer, false, false);
                vertexData.setTEX_COORD_ARRAY(uv);
            }catch(Exception e){
                e.printStackTrace();
            }
            try{
                FloatBuffer buffer = mesh.getFloatBuffer(VertexBuffer.Type.Normal); 
                float[] normals = Mathf.toArray(buffer);
                vertexData.setNORMALS_ARRAY(normals);
            }catch(Exception e){
                e.printStackTrace();
            }
            try{
                IndexBuffer indexBuffer = mesh.getIndexBuffer();
                int[] index = new int[indexBuffer.size()];
                for (int i = 0; i < indexBuffer.size(); i++) {
                    index[i] = indexBuffer.get(i);
                }
                vertexData.setIndices(index);
            }catch(Exception e){
                e.printStackTrace();
            }

            vertexData.generateNormals();
            vertexData.scale(options.scale);

            vertexData.regenerateBounding();
            // Vertex files are named after the geometry, so two geometries with the same name map
            // to one vertex path.
            String vertexLoc = folder + "/" + fileNameOf(geometry.getName()) + ".vertex";
            if (options.extractFiles == JMEImportOptions.ExtractFiles.All ||
                options.extractFiles == JMEImportOptions.ExtractFiles.OnlyVertexFiles ||
                options.extractFiles == JMEImportOptions.ExtractFiles.VertexAndObjects) {
                VertexSerializer.serializeToFile(VertexSerializer.prepareProjectFile(vertexLoc), vertexData.toVertex());
            }
            String mat = importMaterial(options, folder, context, material);
            // No GameObject is made for the geometry itself. The renderer goes on the parent, so a
            // node with several geometries gets several ModelRenderer components.
            parent.addComponent(new ModelRenderer(vertexLoc, mat));
        }
    }

    /**
     * Builds an engine material with an empty file and a refreshed shader, and copies only the
     * non-texture "Diffuse" parameter into its Color. Vector4f, ColorRGBA and Quaternion values
     * are read component by component; any other value, including null, leaves the default.
     * Exceptions and errors raised for a parameter are swallowed, and if several parameters match,
     * the last one wins. The .mat file is written only for All or OnlyMaterials, but its path is
     * returned either way.
     */
    public static String importMaterial(JMEImportOptions options, String folder, Context context, Material material) {

        com.valrerix.enginestable.Engines.Engine.Material.Material mat = new com.valrerix.enginestable.Engines.Engine.Material.Material();
        mat.file = "";
        mat.updateShader();
        for (MatParam param : material.getParams()) {
            if (param instanceof MatParamTexture) continue;
            if (!param.getName().equals("Diffuse")) continue;

            try {
                Object value = param.getValue();
                if (value == null) continue;
                if (value instanceof Vector4f) {
                    Vector4f params = (Vector4f) value;
                    mat.setColor("Color", new ColorINT(params.x, params.y, params.z, params.w));
                } else if (value instanceof ColorRGBA) {
                    ColorRGBA params = (ColorRGBA) value;
                    mat.setColor("Color", new ColorINT(params.getRed(), params.getGreen(), params.getBlue(), params.getAlpha()));
                } else if (value instanceof Quaternion) {
                    Quaternion params = (Quaternion) value;
                    mat.setColor("Color", new ColorINT(params.getX(), params.getY(), params.getZ(), params.getW()));
                }

            } catch (Exception e) {
            } catch (Error e) {
            }
        }
        String materialLoc = folder + "/" + fileNameOf(material.getName()) + ".mat";
        if (options.extractFiles == JMEImportOptions.ExtractFiles.All ||
                options.extractFiles == JMEImportOptions.ExtractFiles.OnlyMaterials) {
            Core.classExporter.exportJson(materialLoc, mat.serializeToString(context), context, false);
        }
        return materialLoc;
    }

}
