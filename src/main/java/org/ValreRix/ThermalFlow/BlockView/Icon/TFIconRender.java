package org.ValreRix.ThermalFlow.BlockView.Icon;

import com.valrerix.enginestable.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.ModelRenderer.Primitives.Model;
import com.valrerix.enginestable.Engines.Engine.Material.Material;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Transform.Transform;

import org.ValreRix.ThermalFlow.Block.FlowVertex;
import org.ValreRix.ThermalFlow.EditorListener;
import org.ValreRix.ThermalFlow.Rect.BlockRect;

/**
 * Draws one icon as a quad on its own static GameObject, inset inside a block's rectangle by an
 * inner margin.
 */
public class TFIconRender {

    private final FlowVertex flowVertex = new FlowVertex();

    private final GameObject gameObject = new GameObject();
    /**
     * Both overrides always pass false to the base call, whatever flag the caller sends.
     */
    private final ModelRenderer modelRenderer = new ModelRenderer() {
        @Override
        public void update(GameObject gameObject, boolean b) {
            super.update(gameObject, false);
        }

        @Override
        public void parallelUpdate(GameObject gameObject, boolean b) {
            super.parallelUpdate(gameObject, false);
        }
    };

    private final Model model = new Model();
    private final BlockRect blockRect = new BlockRect();

    /**
     * Must run before parallelUpdate. The GameObject is spawned through editorListener, and
     * destroy removes it through the same listener.
     */
    public void start(EditorListener editorListener, Material material) {
        gameObject.addComponent(modelRenderer);
        gameObject.transform.setState(Transform.State.STATIC);
        editorListener.spawn(gameObject);

        model.setVertex(flowVertex.getVertex());
        modelRenderer.setModel(model);
        modelRenderer.setMaterial(material);
        modelRenderer.setRenderHasGizmo(true);
        modelRenderer.setBatchingChannel(ModelRenderer.BatchingChannel.Dynamic);
        modelRenderer.setCameraAttachment(editorListener.getCamera());
    }

    /**
     * Redimensiona e reposiciona o quad do ícone do elemento com base nos dados do bloco.
     *
     * @param x                      Posição X do bloco.
     * @param y                      Posição Y do bloco.
     * @param layer                  Camada de profundidade (no eixo Z).
     * @param w                      Largura do bloco.
     * @param h                      Altura do bloco.
     * @param individualIconBordSize Espaçamento interno para ajuste do ícone dentro das bordas do bloco.
     */
    public void parallelUpdate(float x, float y, int layer, int w, int h, int individualIconBordSize) {
        //Só reposiciona quando o retângulo do bloco mudou
        if (blockRect.x != x ||
                blockRect.y != y ||
                blockRect.layer != layer ||
                blockRect.w != w ||
                blockRect.h != h
        ) {
            // Only x, y, layer, w and h are compared, so changing individualIconBordSize alone
            // does not move the icon until one of them changes.
            gameObject.transform.getPosition().x = x + individualIconBordSize;
            gameObject.transform.getPosition().y = y + individualIconBordSize;
            // Layer is used directly as the Z depth.
            gameObject.transform.getPosition().z = layer;
            // The transform is static, so the moved position needs a scheduled matrix
            // recalculation.
            gameObject.transform.scheduleMatrixRecalculation();

            // The cache holds the block rect as passed in, not the inset icon position.
            blockRect.setX(x);
            blockRect.setY(y);
            blockRect.setW(w);
            blockRect.setH(h);
            blockRect.setLayer(layer);
        }

        // Runs on every call, even when the rect is unchanged. For example, w=40, h=30 and border
        // 4 give a 32×22 quad at (x+4, y+4).
        flowVertex.updateWithoutBorder(w - individualIconBordSize - individualIconBordSize, h - individualIconBordSize - individualIconBordSize);//Ajusta o tamanho do ícone descontando o espaçamento interno

    }

    public void destroy(EditorListener editorListener) {
        editorListener.destroy(gameObject);
    }

    public void setVisibility(boolean visible) {
        gameObject.setEnabled(visible);
    }

    public void show() {
        gameObject.setEnabled(true);
    }

    public void hide() {
        gameObject.setEnabled(false);
    }

    public void setMaterial(Material material) {
        // Reference comparison: the renderer is touched only when a different Material instance is
        // passed.
        if (modelRenderer.material != material) {
            modelRenderer.setMaterial(material);
        }
    }

    public Material getMaterial() {
        return modelRenderer.material;
    }

    /**
     * Returns the live cached rect holding the last applied values, not a copy.
     */
    public BlockRect getBlockRect() {
        return blockRect;
    }
}
