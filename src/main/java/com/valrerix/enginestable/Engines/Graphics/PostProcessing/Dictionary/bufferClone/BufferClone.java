/*
 * Each call returns a new ShaderConstructor that pairs a BufferCloneBinder with the vertex and
 * fragment source paths under BufferClone.
 */
package com.valrerix.enginestable.Engines.Graphics.PostProcessing.Dictionary.bufferClone;

import com.valrerix.enginestable.Engines.Graphics.ShaderConstructor.ShaderConstructor;

public class BufferClone {
    /*
     * Clona um buffer de cores e outro de profundidade
     * */
    public static ShaderConstructor build() {
        ShaderConstructor shaderConstructor = new ShaderConstructor(
                new BufferCloneBinder()
        );
        shaderConstructor.setBasePosVertex("BufferClone/vertex");
        // The fragment stage is read from the pos entry, not from a source named fragment.
        shaderConstructor.setBasePosFragment("BufferClone/pos");
        return shaderConstructor;
    }
}
