/*
 * Stateless binder for the buffer clone shader; clone returns a new instance because there is
 * nothing to copy.
 */
package com.valrerix.enginestable.Engines.Graphics.PostProcessing.Dictionary.bufferClone;

import com.valrerix.enginestable.Engines.Graphics.Generic.ShaderBinder;

public class BufferCloneBinder extends ShaderBinder {
    @Override
    public ShaderBinder clone() {
        return new BufferCloneBinder();
    }
}
