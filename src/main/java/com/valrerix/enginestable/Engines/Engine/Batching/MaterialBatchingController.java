/*
 * Groups model renderers into shared vertex batches (BakeEntry) in two channels, static and
 * dynamic, each capped by a summed vertex count. update is the per-frame entry point. It gathers
 * valid renderers, keeps, drops or adds members of existing batches, places leftovers into the
 * newest batch of their channel or a new one, and then removes batches left empty. Each batch
 * registers a callback with GraphicsEngine.parallelBatchingUpdater that rebuilds the batch and,
 * when a bake is ready, appends it to renderableBakes and sets hasRenderableBake. Callers read
 * these through bakeVertexCount and getRenderableBake.
 */
package com.valrerix.enginestable.Engines.Engine.Batching;

import android.opengl.Matrix;

import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Camera;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.ModelRenderer.ModelLinkReference;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.ObjectUtils;
import com.valrerix.enginestable.Engines.Engine.Quaternion.Quaternion;
import com.valrerix.enginestable.Engines.Engine.Vertex.Vertex;
import com.valrerix.enginestable.Engines.Graphics.GraphicsEngine;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.MatrixUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class MaterialBatchingController {

    /**
     * A dynamic batch accepts more renderers while its vertex total is below 8000 (400 * 20).
     */
    public static final int MAX_DYNAMIC_BAKE_VERTICES = 400 * 20;
    /**
     * A single renderer qualifies for a dynamic batch only with more than 3 and fewer than 2500
     * (5000 / 2) vertices.
     */
    public static final int MAX_DYNAMIC_VERTEX_VERTICES_COUNT = 5000 / 2;

    /**
     * A static batch accepts more renderers while its vertex total is below 500000 (25000 * 20).
     */
    public static final int MAX_STATIC_BAKE_VERTICES = 25000 * 20;
    /**
     * A single renderer qualifies for a static batch only with more than 3 and fewer than 50000
     * vertices.
     */
    public static final int MAX_STATIC_VERTEX_VERTICES_COUNT = MAX_STATIC_BAKE_VERTICES / 10;

    public static final LimitComparator dynamicLimiter = new LimitComparator() {
        @Override
        public boolean allowAdd(BakeEntry bakeEntry) {
            // Checked before each add, so the cap can be exceeded by one renderer. For example, a
            // batch at 7990 still takes a 2000-vertex renderer and ends at 9990.
            return bakeEntry.getTotalVertices() < MAX_DYNAMIC_BAKE_VERTICES;
        }
    };

    public static final LimitComparator staticLimiter = new LimitComparator() {
        @Override
        public boolean allowAdd(BakeEntry bakeEntry) {
            return bakeEntry.getTotalVertices() < MAX_STATIC_BAKE_VERTICES;
        }
    };

    /**
     * Dynamic membership test for existing batches. A dynamic renderer that no camera sees is
     * rejected and also gets allowRender cleared, so checkRenderer rejects it for the rest of this
     * update.
     */
    private final UpdateCompare dynamicCompare = new UpdateCompare() {
        @Override
        public boolean compare(ModelRenderer model, GraphicsEngine graphicsEngine) {
            if (checkRendererForDynamic(model)) {
                if (isDynamicRendererVisible(model, graphicsEngine)) {
                    //Add when is dynamic and visible
                    return true;
                } else {
                    //Disable when is dynamic and not visible
                    model.allowRender = false;
                }
            }

            return false;
        }
    };

    /**
     * Unlike the dynamic test there is no visibility check, so static batches keep renderers that
     * are off screen.
     */
    private final UpdateCompare staticCompare = new UpdateCompare() {
        @Override
        public boolean compare(ModelRenderer model, GraphicsEngine graphicsEngine) {
            if (checkRendererForStatic(model)) {
                return true;
            }

            return false;
        }
    };


    //Vertices list
    private final List<BakeEntry> staticVertexBatchingList = new ArrayList<>(5);
    private final List<BakeEntry> dynamicVertexBatchingList = new ArrayList<>(5);
    /**
     * Scratch list used by generateBakes and emptied after each pass.
     */
    private final List<BakeEntry> deleteVertexBatchingList = new ArrayList<>();

    /**
     * This frame's valid renderers that have not yet been placed in a batch; each renderer claimed
     * by a batch is removed from both, so update's final loop only sees leftovers.
     */
    private final List<ModelRenderer> renderers = new ArrayList<>();
    private final Set<ModelRenderer> rendererSet = new HashSet<>();
    /**
     * Scratch set of renderers claimed during one batch's fill loop; they are removed from the
     * pending list after that loop.
     */
    private final Set<ModelRenderer> deleteRenderers = new HashSet<>();

    /**
     * Filled by batch callbacks that may run on other threads, so writes and clears lock on this
     * list.
     */
    private final List<Vertex> renderableBakes = new ArrayList<>();

    private final float[] renderMatrix = new float[16];

    /**
     * Atomic because batch callbacks set it outside the update thread.
     */
    private final AtomicBoolean hasRenderableBake = new AtomicBoolean();

    public MaterialBatchingController() {
        Matrix.setIdentityM(renderMatrix, 0);
        MatrixUtils.translate(renderMatrix, 0);
        MatrixUtils.rotate(renderMatrix, Quaternion.identity());
        MatrixUtils.scale(renderMatrix, 1);
    }

    public void update(final List<ModelLinkReference> renderers, GraphicsEngine graphicsEngine) {
        // Cleared at the start of every update; only a batch callback that finds a renderable bake
        // sets it again.
        hasRenderableBake.set(false);

        deleteRenderers.clear();
        this.renderers.clear();
        this.rendererSet.clear();

        for (int i = 0; i < renderers.size(); i++) {
            ModelLinkReference r = renderers.get(i);

            if (r != null && r.validate()) {
                this.rendererSet.add(r.get());
                this.renderers.add(r.get());
            }
        }

        // Dynamic batches are refreshed before static ones; each pass removes the renderers it
        // claims from the pending list, so a later pass cannot claim them again.
        updateBakeRenderers(dynamicVertexBatchingList, dynamicCompare, dynamicLimiter, graphicsEngine);
        updateBakeRenderers(staticVertexBatchingList, staticCompare, staticLimiter, graphicsEngine);

        // Static is tested first, so a renderer that passes both channel tests lands in a static
        // batch.
        for (int i = 0; i < this.renderers.size(); i++) {
            ModelRenderer r = this.renderers.get(i);
            if (checkRenderer(r)) {
                if (checkRendererForStatic(r)) {
                    //Add when is static
                    getStatic(graphicsEngine).addRenderer(r);
                } else if (checkRendererForDynamic(r)) {
                    if (isDynamicRendererVisible(r, graphicsEngine)) {
                        //Add when is dynamic and visible
                        getDynamic(graphicsEngine).addRenderer(r);
                    } else {
                        //Disable when is dynamic and not visible
                        r.allowRender = false;
                    }
                }
            }
        }

        // Runs last so that batches emptied by the passes above are pruned in the same update.
        generateBakes(graphicsEngine);
    }

    /**
     * For each existing batch of one channel, drops members that are missing from this frame's set
     * or fail the checks, then fills the batch from the pending renderers until the limiter
     * refuses. Renderers it claims leave rendererSet and renderers, so later batches and update's
     * final loop skip them.
     */
    private void updateBakeRenderers(List<BakeEntry> list, UpdateCompare compare, LimitComparator limit, GraphicsEngine graphicsEngine) {
        for (int vertexIndex = 0; vertexIndex < list.size(); vertexIndex++) {
            BakeEntry bakeEntry = list.get(vertexIndex);
            // An empty set means every valid renderer is already placed, or none exist, so this
            // batch keeps nobody and generateBakes will remove it as inactive.
            if (!rendererSet.isEmpty()) {
                //Remover renderers which aren't in current render list
                for (int renderer = 0; renderer < bakeEntry.renderers.size(); renderer++) {
                    ModelRenderer modelRenderer = bakeEntry.renderers.get(renderer);
                    boolean shouldMaintain = false;

                    if (rendererSet.contains(modelRenderer) && checkRenderer(modelRenderer)) {
                        //Validar se objeto atende aos requisitos
                        if (compare.compare(modelRenderer, graphicsEngine)) {
                            //Objeto válido para compartilhar o batching, não removê-lo da lista
                            shouldMaintain = true;

                            //Remover objeto da pipeline atual, uma vez que já foi adicionado a um vertex anterior
                            rendererSet.remove(modelRenderer);
                            renderers.remove(modelRenderer);
                        }
                    }

                    if (!shouldMaintain) {
                        //Objeto não atende requisitos para permanecer dentro do vertex
                        bakeEntry.toDeleteRenderers.add(modelRenderer);
                    }
                }

                // Removal is deferred to a set so the index loop above is not disturbed; the
                // vertex total is then rebuilt from the remaining members.
                if (!bakeEntry.toDeleteRenderers.isEmpty()) {
                    bakeEntry.renderers.removeAll(bakeEntry.toDeleteRenderers);
                    bakeEntry.toDeleteRenderers.clear();

                    bakeEntry.recalculateTotal();
                }

                //Inserir objetos que atendam requisitos
                if (limit.allowAdd(bakeEntry)) {
                    for (int r = 0; r < renderers.size(); r++) {
                        ModelRenderer modelRenderer = renderers.get(r);
                        if (checkRenderer(modelRenderer)) {
                            //Validar os requisitos
                            if (compare.compare(modelRenderer, graphicsEngine)) {
                                // Claimed renderers are collected here instead of being removed at
                                // once, so the pending list is not changed while this loop walks
                                // it by index.
                                deleteRenderers.add(modelRenderer);
                                rendererSet.remove(modelRenderer);

                                bakeEntry.addRenderer(modelRenderer);

                                // Stops filling as soon as the add pushed the total to the cap;
                                // the remaining renderers wait for the next batch or update's
                                // final loop.
                                if (!limit.allowAdd(bakeEntry)) {
                                    break;
                                }
                            }
                        }
                    }
                }

                renderers.removeAll(deleteRenderers);
                deleteRenderers.clear();
            } else {
                //Limpar objetos da pipeline
                bakeEntry.renderers.clear();
                bakeEntry.toDeleteRenderers.clear();
            }
        }
    }

    /**
     * Tears down every batch. Each batch's callback is unregistered from the shared updater before
     * the lists are dropped, so no callback keeps adding bakes afterwards.
     */
    public void updateEmpty() {
        for (int i = 0; i < dynamicVertexBatchingList.size(); i++) {
            BakeEntry bake = dynamicVertexBatchingList.get(i);
            if (bake.parallelBatchUpdate != null) {
                GraphicsEngine.parallelBatchingUpdater.remove(bake.parallelBatchUpdate);
                bake.parallelBatchUpdate = null;
            }
        }

        for (int i = 0; i < staticVertexBatchingList.size(); i++) {
            BakeEntry bake = staticVertexBatchingList.get(i);
            if (bake.parallelBatchUpdate != null) {
                GraphicsEngine.parallelBatchingUpdater.remove(bake.parallelBatchUpdate);
                bake.parallelBatchUpdate = null;
            }
        }

        staticVertexBatchingList.clear();
        dynamicVertexBatchingList.clear();
        deleteVertexBatchingList.clear();
        renderableBakes.clear();

        hasRenderableBake.set(false);
    }

    /**
     * Clears the bakes collected last time and removes batches with no renderers, unregistering
     * their callbacks; new bakes come only from the registered callbacks.
     */
    private void generateBakes(GraphicsEngine graphicsEngine) {
        // Locks because callbacks append to this list under the same lock.
        synchronized (renderableBakes) {
            renderableBakes.clear();
        }

        //Remover VertexBatching que não possuem mais objetos para compartilhar batching
        for (int i = 0; i < dynamicVertexBatchingList.size(); i++) {
            BakeEntry bake = dynamicVertexBatchingList.get(i);
            if (!bake.isActive()) {
                //VertexBatching não possui mais objetos para compartilhar bake
                deleteVertexBatchingList.add(bake);
            }
        }

        // A batch is unregistered before it is dropped; otherwise its callback would keep running
        // and adding bakes.
        if (!deleteVertexBatchingList.isEmpty()) {
            for (int i = 0; i < deleteVertexBatchingList.size(); i++) {
                BakeEntry bake = deleteVertexBatchingList.get(i);
                if (bake.parallelBatchUpdate != null) {
                    GraphicsEngine.parallelBatchingUpdater.remove(bake.parallelBatchUpdate);
                    bake.parallelBatchUpdate = null;
                }
            }

            // BakeEntry does not override equals, so removeAll removes exactly these instances.
            dynamicVertexBatchingList.removeAll(deleteVertexBatchingList);
            deleteVertexBatchingList.clear();
        }

        // Reuses the scratch list, which was emptied after the dynamic pass.
        for (int i = 0; i < staticVertexBatchingList.size(); i++) {
            BakeEntry bake = staticVertexBatchingList.get(i);
            if (!bake.isActive()) {
                //VertexBatching não possui mais objetos para compartilhar bake
                deleteVertexBatchingList.add(bake);
            }
        }

        if (!deleteVertexBatchingList.isEmpty()) {
            for (int i = 0; i < deleteVertexBatchingList.size(); i++) {
                BakeEntry bake = deleteVertexBatchingList.get(i);
                if (bake.parallelBatchUpdate != null) {
                    GraphicsEngine.parallelBatchingUpdater.remove(bake.parallelBatchUpdate);
                    bake.parallelBatchUpdate = null;
                }
            }

            staticVertexBatchingList.removeAll(deleteVertexBatchingList);
            deleteVertexBatchingList.clear();
        }
    }

    public boolean hasRenderableBake() {
        return hasRenderableBake.get();
    }

    /**
     * Number of bakes collected by the callbacks; valid indexes for getRenderableBake run from 0
     * to this value minus 1.
     */
    public int bakeVertexCount() {
        return renderableBakes.size();
    }

    public Vertex getRenderableBake(int index) {
        return renderableBakes.get(index);
    }

    /**
     * Returns true if at least one enabled, non-garbage camera sees the renderer, or if such a
     * camera exists and FOV testing is off for the renderer. With no usable camera it returns
     * false, so the callers then disable a dynamic renderer.
     */
    private boolean isDynamicRendererVisible(ModelRenderer modelRenderer, GraphicsEngine graphicsEngine) {
        Vertex vertex = modelRenderer.getVertex();

        for (int i = 0; i < graphicsEngine.cameraCount(); i++) {
            Camera camera = graphicsEngine.cameraAt(i);
            if (camera != null && camera.allowRender && ObjectUtils.notGarbage(camera.gameObject)) {
                //Caso esteja desabilitado o teste de FOV no renderer, aceitar o objeto
                if (modelRenderer.disableGraphicsFovTesting) {
                    return true;
                }

                //Validar a visibilidade do objeto
                if (camera.isVisible(vertex, modelRenderer.getRenderMatrix())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Only the newest static batch is a candidate. An older batch that is still under the cap is
     * topped up only by updateBakeRenderers on a later update.
     */
    private BakeEntry getStatic(GraphicsEngine graphicsEngine) {
        if (staticVertexBatchingList.isEmpty()) {
            //Gerar novo VertexBatching para objetos
            return newStatic(graphicsEngine);
        } else {
            //Validar os parâmetros
            BakeEntry bakeEntry = staticVertexBatchingList.get(staticVertexBatchingList.size() - 1);
            if (staticLimiter.allowAdd(bakeEntry))
                return bakeEntry;
            else
                return newStatic(graphicsEngine);
        }
    }

    /**
     * Static batches rebuild through updateAsync in their callback, while dynamic batches use
     * update.
     */
    private BakeEntry newStatic(GraphicsEngine graphicsEngine) {
        final VertexBatching vertexBatching = new VertexBatching();
        final BakeEntry bakeEntry = new BakeEntry(vertexBatching);

        bakeEntry.parallelBatchUpdate = new ParallelBatchingUpdater.ParallelBatchUpdate() {
            @Override
            public void parallelUpdate() {
                bakeEntry.updateAsync();
                if (bakeEntry.hasRenderableBake()) {
                    hasRenderableBake.set(true);
                    synchronized (renderableBakes) {
                        renderableBakes.add(bakeEntry.getRenderableBake());
                    }
                }
            }
        };

        // Both the registration and the list entry are needed: generateBakes and updateEmpty find
        // callbacks to unregister only through the lists.
        GraphicsEngine.parallelBatchingUpdater.add(bakeEntry.parallelBatchUpdate);
        staticVertexBatchingList.add(bakeEntry);

        return bakeEntry;
    }

    /**
     * Same choice as getStatic, using the dynamic list and limiter.
     */
    private BakeEntry getDynamic(GraphicsEngine graphicsEngine) {
        if (dynamicVertexBatchingList.isEmpty()) {
            //Gerar novo VertexBatching para objetos
            return newDynamic(graphicsEngine);
        } else {
            //Validar os parâmetros
            BakeEntry vertexBatching = dynamicVertexBatchingList.get(dynamicVertexBatchingList.size() - 1);
            if (dynamicLimiter.allowAdd(vertexBatching))
                return vertexBatching;
            else
                return newDynamic(graphicsEngine);
        }
    }

    private BakeEntry newDynamic(GraphicsEngine graphicsEngine) {
        final VertexBatching vertexBatching = new VertexBatching();
        final BakeEntry bakeEntry = new BakeEntry(vertexBatching);

        bakeEntry.parallelBatchUpdate = new ParallelBatchingUpdater.ParallelBatchUpdate() {
            @Override
            public void parallelUpdate() {
                bakeEntry.update();
                if (bakeEntry.hasRenderableBake()) {
                    hasRenderableBake.set(true);
                    synchronized (renderableBakes) {
                        renderableBakes.add(bakeEntry.getRenderableBake());
                    }
                }
            }
        };

        GraphicsEngine.parallelBatchingUpdater.add(bakeEntry.parallelBatchUpdate);
        dynamicVertexBatchingList.add(bakeEntry);

        return bakeEntry;
    }

    /**
     * Gate shared by both channels. The renderer must be renderable, on a non-garbage object, not
     * set to the Disabled channel, and have a model with at least one triangle. A renderer with
     * disableStaticBatching set is excluded from dynamic batching too.
     */
    private boolean checkRenderer(ModelRenderer modelRenderer) {
        return modelRenderer != null &&
                modelRenderer.allowRender &&
                ObjectUtils.notGarbage(modelRenderer.gameObject) &&
                !modelRenderer.disableStaticBatching &&
                modelRenderer.getBatchingChannel() != ModelRenderer.BatchingChannel.Disabled &&
                modelRenderer.hasModel() &&
                modelRenderer.getVertex() != null &&
                modelRenderer.getVertex().getTrianglesCount() > 0;
    }

    /**
     * Automatic asks the transform, Static forces the channel, and every other channel falls to
     * default and yields false. The vertex count must then be between 4 and 49999.
     */
    private boolean checkRendererForStatic(ModelRenderer modelRenderer) {
        boolean isStatic = false;

        switch (modelRenderer.getBatchingChannel()) {
            default:
                break;
            case Automatic:
                isStatic = modelRenderer.gameObject.transform.isStaticOrForced();
                break;
            case Static:
                isStatic = true;
                break;
        }

        if (isStatic) {
            Vertex vertex = modelRenderer.getVertex();
            if (vertex != null &&
                    vertex.getVerticesCount() > 3 &&
                    vertex.getVerticesCount() < MAX_STATIC_VERTEX_VERTICES_COUNT) {
                return true;
            }
        }

        return false;
    }

    /**
     * Mirrors checkRendererForStatic with the Dynamic channel, isDynamicOrForced, and a vertex
     * range of 4 to 2499.
     */
    private boolean checkRendererForDynamic(ModelRenderer modelRenderer) {
        boolean isDynamic = false;

        switch (modelRenderer.getBatchingChannel()) {
            default:
                break;
            case Automatic:
                isDynamic = modelRenderer.gameObject.transform.isDynamicOrForced();
                break;
            case Dynamic:
                isDynamic = true;
                break;
        }

        if (isDynamic) {
            Vertex vertex = modelRenderer.getVertex();
            if (vertex != null &&
                    vertex.getVerticesCount() > 3 &&
                    vertex.getVerticesCount() < MAX_DYNAMIC_VERTEX_VERTICES_COUNT) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the internal array itself, so a caller that writes to it changes the matrix for
     * every user.
     */
    public float[] getRenderMatrix() {
        return renderMatrix;
    }

    /**
     * One batch: its member renderers, a vertex total checked by the limiters, the VertexBatching
     * that builds the combined vertex, and its registered callback.
     */
    static class BakeEntry {

        /**
         * Set to null on every removal path right after it is removed from the shared updater.
         */
        ParallelBatchingUpdater.ParallelBatchUpdate parallelBatchUpdate;

        private final List<ModelRenderer> renderers = new ArrayList<>();
        private final Set<ModelRenderer> toDeleteRenderers = new HashSet<>();

        private final VertexBatching vertexBatching;

        /**
         * Kept current by addRenderer and recalculateTotal, and reset by clearRenderers.
         */
        private int totalVertices = 0;

        BakeEntry(VertexBatching batching) {
            this.vertexBatching = batching;
        }

        boolean isActive() {
            return !renderers.isEmpty();
        }

        int renderersCount() {
            return renderers.size();
        }

        int getTotalVertices() {
            return totalVertices;
        }

        /**
         * Adds the renderer's vertex count at the time of the add; if that count changes later,
         * the total stays stale until recalculateTotal runs.
         */
        void addRenderer(ModelRenderer r) {
            renderers.add(r);
            totalVertices += r.getVertex().getVerticesCount();
        }

        void clearRenderers() {
            renderers.clear();
            totalVertices = 0;
        }

        void update() {
            vertexBatching.update(renderers);
        }

        void updateAsync() {
            vertexBatching.updateAsync(renderers);
        }

        /**
         * Rebuilds the total from scratch. For example, members with 100 and 250 vertices give 350
         * even if the old value drifted.
         */
        void recalculateTotal() {
            totalVertices = 0;

            for (int i = 0; i < renderers.size(); i++) {
                ModelRenderer r = renderers.get(i);
                Vertex vertex = r.getVertex();
                totalVertices += vertex.getVerticesCount();
            }
        }

        boolean hasRenderableBake() {
            return this.vertexBatching.hasRenderableBake();
        }

        Vertex getRenderableBake() {
            return this.vertexBatching.getBakeVertex();
        }
    }

    /**
     * Channel-specific membership test; it may also change the renderer, as the dynamic test
     * clears allowRender.
     */
    interface UpdateCompare {

        boolean compare(ModelRenderer modelRenderer, GraphicsEngine graphicsEngine);

    }

    /**
     * Decides whether a batch may take another renderer, judged on its total before the renderer
     * is added.
     */
    interface LimitComparator {

        boolean allowAdd(BakeEntry bakeEntry);

    }

}
