/*
 * Pairs a terrain layer with its per-chunk intensity data for one colour channel of a LayerMap.
 * Intensity reads go to the data object, and any positive value sets a sticky hasInfluence flag
 * that stays set until resetInfluenceStatus is called. A paint pass can therefore reset the flag,
 * read every pixel, and then learn whether the layer contributed anywhere. Size and specular are
 * read straight from the layer.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.STerrain.Chunk;

import com.valrerix.enginestable.Engines.Engine.ComponentsV2.STerrain.Layer.TerrainLayer;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.STerrain.Layer.TerrainLayerData;

public class LayerChannel {
    /*Referencia fixa*/
    private TerrainLayer layer;

    /*Referencia volátil*/
    private TerrainLayerData data;

    /*Renderizar ?*/
    private boolean rendered = false;

    /*Utilizado pela LayerMap para verificar se o layer channel tem influência*/
    private boolean hasInfluence;

    public LayerChannel(TerrainLayer layer, TerrainLayerData data) {
        this.layer = layer;
        this.data = data;
    }

    public TerrainLayer getLayer() {
        return layer;
    }

    public void setLayer(TerrainLayer layer) {
        this.layer = layer;
    }

    public float getSize(){
        return layer.getSize();
    }

    public float getSpecular(){
        return layer.getSpecular();
    }

    public TerrainLayerData getData() {
        return data;
    }

    public void setData(TerrainLayerData data) {
        this.data = data;
    }

    /**
     * The flag only latches on; a pass after a reset that reads nothing but zeros leaves it false.
     */
    public float getIntensity(int x, int y){
        float intensity = data.getIntensity(x, y);

        if (!hasInfluence && intensity > 0){
            hasInfluence = true;
        }

        return intensity;
    }

    public boolean isPreparedToPaint(){
        return data.isPreparedToPaint();
    }

    public boolean hasInfluence(){
        return hasInfluence;
    }

    public void resetInfluenceStatus(){
        hasInfluence = false;
    }

    public boolean isRendered() {
        return rendered;
    }

    public void setRendered(boolean rendered) {
        this.rendered = rendered;
    }
}
