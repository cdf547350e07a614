/*
 * Holds one normal-map job: the source texture, the listener to notify when it ends, and optional
 * caller data passed back unchanged to that listener; the two-argument constructor leaves userData
 * null.
 */
package com.valrerix.enginestable.Engines.Engine.NormalMapGenerator;

import com.valrerix.enginestable.Engines.Engine.Texture.FileTexture;

public class GenQueue {
    public FileTexture texture;
    public GenQueueListener genQueueListener;
    public Object userData;

    public GenQueue(Object userData, FileTexture texture, GenQueueListener genQueueListener) {
        this.userData = userData;
        this.texture = texture;
        this.genQueueListener = genQueueListener;
    }

    public GenQueue(FileTexture texture, GenQueueListener genQueueListener) {
        this.texture = texture;
        this.genQueueListener = genQueueListener;
    }
}
