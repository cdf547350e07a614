package com.valrerix.enginestable.Engines.Engine.ComponentsV2.STerrain.Layer;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Engines.Engine.Texture.Manager.TextureManager;
import com.valrerix.enginestable.Engines.Engine.Texture.TextureInstance;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;
import com.valrerix.enginestable.Engines.Utils.StringFunctions.StringUtils;

/**
 * One paintable surface of an STerrain: albedo and normal textures (project files), the tiling
 * size in world units and a specular factor. Its GUID ties it to the painted intensities
 * (TerrainLayerData) kept in the terrain's data file.
 */
public class TerrainLayer {
    @Expose
    public String guid;
    @Expose
    public String albedoFile = "";
    @Expose
    public String normalFile = "";
    @Expose
    public float size = 10f;
    @Expose
    public float specular = 0.1f;

    private transient OHString guidOH;
    private transient String guidOHSource;
    private transient TextureInstance albedo;
    private transient String loadedAlbedo;
    private transient TextureInstance normal;
    private transient String loadedNormal;

    public TerrainLayer() {
        this.guid = StringUtils.randomUUID();
    }

    public OHString getGuid() {
        if (guid == null) guid = StringUtils.randomUUID();
        // Cached while the GUID stays the same; the chunks ask for it every frame.
        if (guidOH == null || !guid.equals(guidOHSource)) {
            guidOH = new OHString(guid);
            guidOHSource = guid;
        }
        return guidOH;
    }

    /**
     * The texture follows albedoFile; a change of the path loads the new file on the next call.
     * An empty path or a file that can't be loaded gives null.
     */
    public TextureInstance getAlbedo() {
        if (albedoFile == null || albedoFile.isEmpty()) {
            albedo = null;
            loadedAlbedo = null;
        } else if (albedo == null || !albedoFile.equals(loadedAlbedo)) {
            loadedAlbedo = albedoFile;
            albedo = TextureManager.tryLoadTexture(albedoFile);
        }
        return albedo;
    }

    public TextureInstance getNormal() {
        if (normalFile == null || normalFile.isEmpty()) {
            normal = null;
            loadedNormal = null;
        } else if (normal == null || !normalFile.equals(loadedNormal)) {
            loadedNormal = normalFile;
            normal = TextureManager.tryLoadTexture(normalFile);
        }
        return normal;
    }

    public float getSize() {
        return size;
    }

    public float getSpecular() {
        return specular;
    }
}
