/*
 * Callback run when a queued job ends, receiving its userData, source texture and output name.
 */
package com.valrerix.enginestable.Engines.Engine.NormalMapGenerator;

import com.valrerix.enginestable.Engines.Engine.Texture.TextureInstance;

public interface GenQueueListener {
    void onFinish(Object userData, TextureInstance textureInstance, String finalFile);
}
