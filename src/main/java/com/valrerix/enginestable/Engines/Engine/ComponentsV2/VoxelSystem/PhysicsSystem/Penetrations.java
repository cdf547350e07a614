/*
 * Holds how deep a collider box reaches into solid voxel cells, one float per side; zero means no
 * overlap. `VoxelCollider` writes these values and hands out this same instance. `bottom` and
 * `top` are vertical, the mid fields sample the collider's own layer, and the top-side fields
 * sample the layer one cell above.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.VoxelSystem.PhysicsSystem;

public class Penetrations
{
    public float bottom, midLeft, midRight, midFront, midBack, top, topBack, topFront, topLeft, topRight;

    /**
     * True when any of the four lateral values on the collider's own layer is positive; `bottom`,
     * `top` and the upper-layer sides are ignored.
     */
    public boolean hasMidPenetrations()
    {
        if (midLeft > 0)
            return true;
        if (midRight > 0)
            return true;
        if (midFront > 0)
            return true;
        return midBack > 0;
    }

    @Override
    public String toString()
    {
        return "Penetrations{\n" +
                "left=" + topLeft + "\n" +
                ", right=" + topRight + "\n" +
                ", front=" + topFront + "\n" +
                ", back=" + topBack + "\n" +
                ", bottom=" + bottom + "\n" +
                ", midLeft=" + midLeft + "\n" +
                ", midRight=" + midRight + "\n" +
                ", midFront=" + midFront + "\n" +
                ", midBack=" + midBack + "\n" +
                ", top=" + top + "\n" +
                '}';
    }
}
