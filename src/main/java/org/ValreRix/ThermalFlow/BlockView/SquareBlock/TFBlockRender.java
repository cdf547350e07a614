/*
 * Draws a block as three stacked strips, a top bar, a middle body and a bottom bar, each handled
 * by its own TFSquareRender. Position, size, bar heights and layer live in one BlockRect that the
 * setters write. Nothing reaches the strips until parallelUpdate splits that rect and hands each
 * strip its slice. start must run first: it gives each strip its theme material, and a strip has
 * no renderer before that. destroy tears all three down.
 */
package org.ValreRix.ThermalFlow.BlockView.SquareBlock;

import com.valrerix.enginestable.Engines.Engine.Material.Material;

import org.ValreRix.ThermalFlow.EditorListener;
import org.ValreRix.ThermalFlow.Rect.BlockRect;
import org.ValreRix.ThermalFlow.Rect.MidEntryRect;
import org.ValreRix.ThermalFlow.Theme.ThermalFlowTheme;

public class TFBlockRender {
    private final TFSquareRender top = new TFSquareRender();
    private final TFSquareRender middle = new TFSquareRender();
    private final TFSquareRender bottom = new TFSquareRender();
    /**
     * Holds the block's geometry. The getters and setters below read and write it directly, and
     * parallelUpdate turns it into strip placement on each call.
     */
    private final BlockRect blockRect = new BlockRect();

    public void start(EditorListener editorListener) {
        ThermalFlowTheme theme = editorListener.getTheme();

        top.start(editorListener, theme.blockTopbar.getMaterial());
        middle.start(editorListener, theme.blockMiddle.getMaterial());
        bottom.start(editorListener, theme.blockBottombar.getMaterial());
    }

    public void parallelUpdate(int border, EditorListener editorListener){
        // Strips are laid out upward from y. The bottom starts at y with height bottombar, the
        // middle starts at y+bottombar with height h-topbar-bottombar, and the top starts at
        // y+h-topbar with height topbar. With y=0, h=100, topbar=20 and bottombar=10, the bottom
        // is at 0 with height 10, the middle at 10 with height 70 and the top at 80 with height
        // 20.
        top.parallelUpdate(blockRect.x, blockRect.y + blockRect.h - blockRect.topbar, blockRect.layer, blockRect.w, blockRect.topbar, border, editorListener);
        // topbar plus bottombar must not exceed h, or the middle height passed here is negative.
        middle.parallelUpdate(blockRect.x, blockRect.y + blockRect.bottombar, blockRect.layer, blockRect.w, blockRect.h - blockRect.topbar - blockRect.bottombar, border, editorListener);
        bottom.parallelUpdate(blockRect.x, blockRect.y, blockRect.layer, blockRect.w, blockRect.bottombar, border, editorListener);
    }

    public void setDoRectTesting(boolean doRectTesting) {
        top.setDoRectTesting(doRectTesting);
        middle.setDoRectTesting(doRectTesting);
        bottom.setDoRectTesting(doRectTesting);
    }

    //<editor-fold desc="Generated Setter and Getter">

    public float getX() {
        return blockRect.x;
    }

    public void setX(float x) {
        this.blockRect.x = x;
    }

    public float getY() {
        return blockRect.y;
    }

    public void setY(float y) {
        this.blockRect.y = y;
    }

    public int getW() {
        return blockRect.w;
    }

    public void setW(int w) {
        this.blockRect.w = w;
    }

    public int getH() {
        return blockRect.h;
    }

    public void setH(int h) {
        this.blockRect.h = h;
    }

    public int getTopbar() {
        return blockRect.topbar;
    }

    public void setTopbar(int topbar) {
        this.blockRect.topbar = topbar;
    }

    public int getBottombar() {
        return blockRect.bottombar;
    }

    public void setBottombar(int bottombar) {
        this.blockRect.bottombar = bottombar;
    }

    public int getLayer() {
        return blockRect.layer;
    }

    public void setLayer(int layer) {
        this.blockRect.layer = layer;
    }

    public void set(BlockRect blockRect, int layer) {
        this.blockRect.set(blockRect);
        this.blockRect.layer = layer;
    }

    public void set(MidEntryRect midEntryRect, int layer) {
        // Works the same as the BlockRect overload: the layer argument replaces whatever layer set
        // copied.
        blockRect.set(midEntryRect);
        this.blockRect.layer = layer;
    }

    public void setTopbarMaterial(Material material) {
        top.setMaterial(material);
    }

    public void setMiddleMaterial(Material material) {
        middle.setMaterial(material);
    }

    public void setBottombarMaterial(Material material) {
        bottom.setMaterial(material);
    }

    //</editor-fold>

    public void destroy(EditorListener editorListener) {
        top.destroy(editorListener);
        middle.destroy(editorListener);
        bottom.destroy(editorListener);
    }
}
