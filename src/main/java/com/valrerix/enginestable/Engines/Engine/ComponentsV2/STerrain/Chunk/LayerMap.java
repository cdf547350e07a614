/*
 * Assigns up to three terrain layers to the R, G and B channels of one chunk's splat texture and
 * paints that texture from their intensity data. parallelUpdate decides whether a repaint is due
 * (a layer was inserted, no texture exists yet, or the per-chunk resolution differs from the
 * texture width). It paints only once the data of every assigned channel is prepared; update then
 * forwards to the texture's own update. While a paint runs, blockPaint is true and the mutating
 * and query methods wait in waitBlock until it clears. The texture is created on the first paint
 * and kept across channel changes until destroy.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.STerrain.Chunk;

import com.valrerix.enginestable.Engines.Engine.ComponentsV2.STerrain.Layer.TerrainLayer;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.STerrain.Layer.TerrainLayerData;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.STerrain.Utils.TerrainResolutions;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.STerrain.Utils.TerrainTexture;
import com.valrerix.enginestable.Engines.Engine.Texture.TextureInstance;
import com.valrerix.enginestable.Engines.Engine.Texture.Utils.TextureConfig;

import java.util.concurrent.atomic.AtomicBoolean;

public class LayerMap {
    /**
     * Set by insertToFree, setNeedsPaint or a resolution change, and cleared when a paint starts.
     */
    private boolean needsPaint = false;
    /**
     * True for the whole of a paint; the same object is also the lock that paint holds and that
     * waitBlock reads the flag under.
     */
    private final AtomicBoolean blockPaint = new AtomicBoolean();

    private TerrainTexture map;
    /**
     * Fixed offsets handed to the texture's parallelUpdate on every paint.
     */
    private final int textureMapStartX;
    private final int textureMapStartY;

    /**
     * Channels fill in R, G, B order and null means free; no method here ever places a layer in A.
     */
    private LayerChannel r, g, b;

    public LayerMap(int textureMapStartX, int textureMapStartY) {
        this.textureMapStartX = textureMapStartX;
        this.textureMapStartY = textureMapStartY;
    }

    public void parallelUpdate(TerrainResolutions resolutions){
        /*Verifica se deve pintar*/
        TerrainTexture currentMap = this.map;
        // For example, a texture 64 wide with perChunkTextureResolution 128 forces a repaint; a
        // missing texture is handled inside isNeedsPaint instead.
        if (currentMap != null && currentMap.getWidth() != resolutions.perChunkTextureResolution) {
            needsPaint = true;
        }

        // The flag is cleared before blockPaint is raised, so a setNeedsPaint that arrives
        // afterwards schedules another paint instead of being lost.
        if (isNeedsPaint() && isPreparedToPaint()) {
            needsPaint = false;
            synchronized (blockPaint) {
                blockPaint.set(true);

                TerrainTexture existingMap = this.map;
                if (existingMap == null) {
                    /*Cria a textura na primeira pintura*/
                    map = new TerrainTexture(resolutions.perChunkTextureResolution, new TerrainTexture.AbsBlackPaintListener() {
                        @Override
                        public int getTableResolution() {
                            return resolutions.texture;
                        }

                        @Override
                        public void beginPaint() {
                            /*Reset a parcela de influencia para acumular durante a execução*/
                            if (r != null){
                                r.resetInfluenceStatus();
                            }

                            if (g != null){
                                g.resetInfluenceStatus();
                            }

                            if (b != null){
                                b.resetInfluenceStatus();
                            }
                        }

                        // An empty channel paints zero, and the same holds for G and B below.
                        @Override
                        public float getPixelR(int x, int y) {
                            if (r != null) {
                                return r.getIntensity(x, y);
                            } else {
                                return 0;
                            }
                        }

                        @Override
                        public float getPixelG(int x, int y) {
                            if (g != null) {
                                return g.getIntensity(x, y);
                            } else {
                                return 0;
                            }
                        }

                        @Override
                        public float getPixelB(int x, int y) {
                            if (b != null) {
                                return b.getIntensity(x, y);
                            } else {
                                return 0;
                            }
                        }
                    }, TerrainTexture.PaintMode.Normal, TextureConfig.Filter.BiLinear);
                } else {//não deleta a textura ao trocar canais de layer, apenas no destroy
                    existingMap.applyBitmap();
                }

                /*Atualiza mapa com o tamanho solicitado pelo chunk*/
                map.parallelUpdate(resolutions.perChunkTextureResolution, textureMapStartX, textureMapStartY);

                blockPaint.set(false);
            }
        }
    }

    /**
     * Does nothing until the first paint has created the texture.
     */
    public void update(TerrainResolutions resolutions){
        TerrainTexture currentMap = this.map;
        if (currentMap != null) {
            currentMap.update();
        }
    }

    public boolean hasFreeChannel(){
        waitBlock();

        if (findFreeChannel() != Channel.None){
            return true;
        }

        return false;
    }

    /**
     * Returns the first null slot in R, G, B order, or None when all three are taken.
     */
    public Channel findFreeChannel(){
        waitBlock();
        if (r == null){
            return Channel.R;
        }

        if (g == null){
            return Channel.G;
        }

        if (b == null){
            return Channel.B;
        }

        return Channel.None;
    }

    /**
     * Fills the same slot that findFreeChannel would report and flags a repaint; when all three
     * are taken it changes nothing and returns None.
     */
    public Channel insertToFree(TerrainLayer terrainLayer, TerrainLayerData data){
        waitBlock();
        if (r == null){
            r = new LayerChannel(terrainLayer, data);
            setNeedsPaint();
            return Channel.R;
        }

        if (g == null){
            g = new LayerChannel(terrainLayer, data);
            setNeedsPaint();
            return Channel.G;
        }

        if (b == null){
            b = new LayerChannel(terrainLayer, data);
            setNeedsPaint();
            return Channel.B;
        }

        return Channel.None;
    }

    /**
     * Matches by reference identity; if one layer sits in two channels, the earlier one in R, G, B
     * order is returned.
     */
    public Channel determineChannelFor(TerrainLayer terrainLayer){
        waitBlock();
        // Local copies make each null check and the getLayer call see the same channel even if a
        // setter replaces the field in between.
        LayerChannel r = this.r;
        if (r != null && r.getLayer() == terrainLayer){
            return Channel.R;
        }

        LayerChannel g = this.g;
        if (g != null && g.getLayer() == terrainLayer){
            return Channel.G;
        }

        LayerChannel b = this.b;
        if (b != null && b.getLayer() == terrainLayer){
            return Channel.B;
        }

        return Channel.None;
    }

    public boolean contains(TerrainLayer terrainLayer){
        return determineChannelFor(terrainLayer) != Channel.None;
    }

    public boolean containsLayers(){
        waitBlock();

        if (r != null){
            return true;
        }

        if (g != null){
            return true;
        }

        if (b != null){
            return true;
        }

        return false;
    }

    /**
     * With no layers this is false whatever the flag says; with layers but no texture it also sets
     * the flag, so the first paint happens as soon as the data is prepared.
     */
    public boolean isNeedsPaint() {
        waitBlock();

        if (!containsLayers()) {
            return false;
        }

        if (map == null && containsLayers()) {
            //Se não estiver setada, mas haver layers
            needsPaint = true;
            return true;
        }

        return needsPaint;
    }

    public void setNeedsPaint() {
        waitBlock();
        this.needsPaint = true;
    }

    /**
     * Unlike the setters, this neither waits for a running paint nor flags a repaint; the texture
     * keeps its last painted content.
     */
    public void invalidateLayers(){
        r = null;
        g = null;
        b = null;
    }

    /**
     * Re-reads the flag under the blockPaint lock, which a paint holds throughout, so other
     * threads stall until the paint ends. Because the lock is reentrant and the flag stays true, a
     * call from inside the paint callbacks would never return.
     */
    private void waitBlock(){
        boolean busy;

        do {
            busy = false;

            synchronized (blockPaint){
                busy = blockPaint.get();
            }
        } while (busy);
    }

    public LayerChannel getR() {
        return r;
    }

    public void setR(LayerChannel r) {
        waitBlock();
        this.r = r;
    }

    public LayerChannel getG() {
        return g;
    }

    public void setG(LayerChannel g) {
        waitBlock();
        this.g = g;
    }

    public LayerChannel getB() {
        return b;
    }

    public void setB(LayerChannel b) {
        waitBlock();
        this.b = b;
    }

    /**
     * Reflects the last paint pass, since beginPaint resets every channel's flag and the pixel
     * reads latch it again.
     */
    public boolean hasAnyInfluence(){
        LayerChannel r = this.r;
        if (r != null && r.hasInfluence()){
            return true;
        }

        LayerChannel g = this.g;
        if (g != null && g.hasInfluence()){
            return true;
        }

        LayerChannel b = this.b;
        if (b != null && b.hasInfluence()){
            return true;
        }

        return false;
    }

    /**
     * Empty channels do not hold painting back; with no channels this returns true, but
     * isNeedsPaint already returns false in that case.
     */
    private boolean isPreparedToPaint() {
        LayerChannel r = this.r;
        if (r != null && !r.isPreparedToPaint()) {
            return false;
        }

        LayerChannel g = this.g;
        if (g != null && !g.isPreparedToPaint()) {
            return false;
        }

        LayerChannel b = this.b;
        if (b != null && !b.isPreparedToPaint()) {
            return false;
        }

        return true;
    }

    /**
     * Null before the first paint and after destroy.
     */
    public TextureInstance getTexture() {
        TerrainTexture currentMap = this.map;
        if (currentMap != null){
            return currentMap.getTexture();
        }
        return null;
    }

    /**
     * Because map is null again afterwards, a later parallelUpdate with layers still present
     * creates a new texture.
     */
    public void destroy() {
        TerrainTexture currentMap = this.map;
        if (currentMap != null){
            currentMap.destroy();
            map = null;
        }
    }

    /**
     * None reports no match or no free slot.
     */
    public enum Channel{
        R, G, B, A, None
    }
}
