/*
 * Stand-in for jME3's BlenderKey (com.jme3.asset, from jme3-blender), which no registry serves in a
 * version that still has BlenderKey.LoadingResults. NOT the real library: written for this project
 * from its caller (ModelImporter/SuperJMEImporter), with only the members the project uses. A model
 * key for .blend files; LoadingResults is the spatial a blend loader hands back: the loaded object
 * nodes and materials, counted and traversed through those nodes.
 */
package com.jme3.asset;

import com.jme3.bounding.BoundingVolume;
import com.jme3.collision.Collidable;
import com.jme3.collision.CollisionResults;
import com.jme3.material.Material;
import com.jme3.scene.Node;
import com.jme3.scene.SceneGraphVisitor;
import com.jme3.scene.Spatial;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

public class BlenderKey extends ModelKey {

    public BlenderKey(String name) {
        super(name);
    }

    public static class LoadingResults extends Spatial {
        private final List<Node> objects = new ArrayList<>();
        private final List<Material> materials = new ArrayList<>();

        public LoadingResults(List<Node> objects, List<Material> materials) {
            super("LoadingResults");
            if (objects != null) this.objects.addAll(objects);
            if (materials != null) this.materials.addAll(materials);
        }

        public List<Node> getObjects() {
            return objects;
        }

        public List<Material> getMaterials() {
            return materials;
        }

        @Override
        public void updateModelBound() {
            for (Node node : objects) node.updateModelBound();
        }

        @Override
        public void setModelBound(BoundingVolume modelBound) {
            for (Node node : objects) node.setModelBound(modelBound);
        }

        @Override
        public int getVertexCount() {
            int count = 0;
            for (Node node : objects) count += node.getVertexCount();
            return count;
        }

        @Override
        public int getTriangleCount() {
            int count = 0;
            for (Node node : objects) count += node.getTriangleCount();
            return count;
        }

        @Override
        public void depthFirstTraversal(SceneGraphVisitor visitor, DFSMode mode) {
            if (mode == DFSMode.PRE_ORDER) visitor.visit(this);
            for (Node node : objects) node.depthFirstTraversal(visitor, mode);
            if (mode == DFSMode.POST_ORDER) visitor.visit(this);
        }

        @Override
        protected void breadthFirstTraversal(SceneGraphVisitor visitor, Queue<Spatial> queue) {
            queue.addAll(objects);
        }

        @Override
        public int collideWith(Collidable other, CollisionResults results) {
            int count = 0;
            for (Node node : objects) count += node.collideWith(other, results);
            return count;
        }
    }
}
