/*
 * Last uniform values sent to one compiled program, recreated by RenderPass on each compile.
 */
package com.valrerix.enginestable.Engines.Graphics.Generic;

public class ShaderCache {

    public final float[] lastSentProjectionMatrix = new float[16];
    public final float[] lastSentViewMatrix = new float[16];
    public int lastSentMatID = -999494;

}
