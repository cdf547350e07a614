/*
 * Plain public holder of an int handle and three flags; enableVBO starts true and the other two
 * start false.
 */
package com.valrerix.enginestable.Engines.Native.VBO;

public class FloatVBO {
    public int oglVBO;
    public boolean hasVBO = false;
    public boolean pendingVBOUpdate = false;
    public boolean enableVBO = true;
}
