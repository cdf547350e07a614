package com.valrerix.enginestable.Engines.Graphics.FBOS;

import java.lang.ref.WeakReference;

/**
 * A reference class where weak references from FBO class are stored to remove all the buffers if the gl context be lost.
 * */
public class FBOReference {

    /**
     * Weak reference of FBO, it's allow to destroy, the FBO class without get he object out of the heap.
     * */
    public WeakReference<FBO> weakFBO = null;
    /**
     * -1 after destroyImmediate deleted the name, 0 after update() deleted it.
     */
    public int fboId = 0;
    public int renId = 0;
    /**
     * A flag, when the reference has to be destroyed.
     * */
    public boolean destroy = false;

    public FBOReference(FBO fbo, int fboId, int renId) {
        this.weakFBO = new WeakReference<>(fbo);
        this.fboId = fboId;
        this.renId = renId;
    }

    /**
     * Check if the FBO is not destroyed
     * @return False if has been destroyed;
     * */
    public boolean validate() {
        // False once the FBO has been collected or destroyImmediate cleared the reference.
        return this.weakFBO.get() != null;
    }

    public FBO get() {
        return this.weakFBO.get();
    }

}
