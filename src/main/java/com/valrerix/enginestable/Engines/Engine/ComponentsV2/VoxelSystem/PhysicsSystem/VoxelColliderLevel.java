/*
 * Measures how far a square footprint overlaps solid cells on one horizontal layer, which is
 * chosen by `yoff` and is offset from the given position, asking a `Listener` for block values.
 * `calculate` clears the four side totals, probes the midpoint of each footprint edge, then probes
 * the four corners. A corner hit is assigned to the axis where the overlap is smaller, and only if
 * that side is still zero. Callers set `yoff` and `horizontalSize` before `calculate` and then
 * read the public fields.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.VoxelSystem.PhysicsSystem;

import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;

public class VoxelColliderLevel
{
    /**
     * Overlap depths: `right` and `left` lie along plus and minus X, `back` and `front` along plus
     * and minus Z.
     */
    public float left, right, front, back;
    /**
     * Added to the position's y before flooring, so 0 samples the position's own layer and 1 the
     * layer above.
     */
    private int yoff = 0;
    private float horizontalSize = 0.5f;
    private final Vector3 blockLoc = new Vector3();
    private final Vector3 blockLoc2 = new Vector3();
    private Listener listener;

    public interface Listener
    {
        public int getDisplacedBlock(Vector3 position, float xDisplacement, float yDisplacement, float zDisplacement);

        public Vector3 calculateDisplaceCoordinate(Vector3 vector, float xOff, float yOff, float zOff, Vector3 store);
    }

    public VoxelColliderLevel(Listener listener)
    {
        this.listener = listener;
    }

    /**
     * The edge probes run before the corner probes so that any side they already filled is skipped
     * by the corner checks.
     */
    public void calculate(Vector3 position)
    {
        front = 0;
        back = 0;
        left = 0;
        right = 0;

        calculateBackPenetration(position);
        calculateLeftPenetration(position);
        calculateRightPenetration(position);
        calculateFrontPenetration(position);

        calculateLeftFrontPenetration(position);
        calculateFrontRightPenetration(position);
        calculateRightBackPenetration(position);
        calculateBackLeftPenetration(position);
    }

    //Mid
    public void calculateRightPenetration(Vector3 position)
    {
        float horizontalOff = horizontalSize / 2;

        if (getDisplacedBlock(position, horizontalOff, yoff, 0) > 0)
        {
            // Depth of the right edge past the cell boundary: x = 5.9 and a half size of 0.25 put
            // the edge at 6.15, giving 0.15.
            float penetration = -((int) JAVARuntime.Math.floor((position.getX() + horizontalOff)) - (position.getX() + horizontalOff));
            right += penetration;
        }
    }

    public void calculateLeftPenetration(Vector3 position)
    {
        float horizontalOff = -horizontalSize / 2;

        if (getDisplacedBlock(position, horizontalOff, yoff, 0) > 0)
        {
            // Distance from the left edge up to the next boundary: x = 5.1 and a half size of 0.25
            // put the edge at 4.85, giving 5 - 4.85 = 0.15.
            float penetration = (((int) JAVARuntime.Math.floor((position.getX() + horizontalOff))) + 1f) - (position.getX() + horizontalOff);
            left += penetration;
        }
    }

    public void calculateFrontPenetration(Vector3 position)
    {
        float horizontalOff = -horizontalSize / 2;

        if (getDisplacedBlock(position, 0, yoff, horizontalOff) > 0)
        {
            // Same formula as the left side, on the minus Z edge.
            float penetration = (((int) JAVARuntime.Math.floor((position.getZ() + horizontalOff))) + 1f) - (position.getZ() + horizontalOff);
            front += penetration;
        }
    }

    public void calculateBackPenetration(Vector3 position)
    {
        float horizontalOff = horizontalSize / 2;

        if (getDisplacedBlock(position, 0, yoff, horizontalOff) > 0)
        {
            // Same formula as the right side, on the plus Z edge.
            float penetration = -((int) JAVARuntime.Math.floor((position.getZ() + horizontalOff)) - (position.getZ() + horizontalOff));
            back += penetration;
        }
    }

    //Diagonal
    public void calculateLeftFrontPenetration(Vector3 position)
    {
        float horizontalOff = -(horizontalSize / 2);

        // Example: with edges at x 4.9 and z 4.7, X overlaps by 0.1 and Z by 0.3, so 0.1 goes to
        // `left`, provided no edge probe already set it.
        if (getDisplacedBlock(position, horizontalOff, yoff, horizontalOff) > 0)
        {
            float penetrationX = (((int) JAVARuntime.Math.floor((position.getX() + horizontalOff))) + 1) - (position.getX() + horizontalOff);
            float penetrationZ = (((int) JAVARuntime.Math.floor((position.getZ() + horizontalOff))) + 1f) - (position.getZ() + horizontalOff);

            // A tie goes to the X side here and in the right-back corner; the other two corners
            // give ties to Z.
            if (penetrationX <= penetrationZ)
            {
                if (left == 0)
                    left += penetrationX;
            }
            else
            {
                if (front == 0)
                    front += penetrationZ;
            }
        }
    }

    public void calculateFrontRightPenetration(Vector3 position)
    {
        float horizontalOff = horizontalSize / 2;

        if (getDisplacedBlock(position, horizontalOff, yoff, -horizontalOff) > 0)
        {
            float penetrationZ = (((int) JAVARuntime.Math.floor((position.getZ() + -horizontalOff))) + 1f) - (position.getZ() + -horizontalOff);
            float penetrationX = -((int) JAVARuntime.Math.floor((position.getX() + horizontalOff)) - (position.getX() + horizontalOff));

            // The Z depth is compared first, so a tie goes to `front`.
            if (penetrationZ <= penetrationX)
            {
                if (front == 0)
                    front += penetrationZ;
            }
            else
            {
                if (right == 0)
                    right += penetrationX;
            }
        }
    }

    public void calculateRightBackPenetration(Vector3 position)
    {
        float horizontalOff = horizontalSize / 2;

        if (getDisplacedBlock(position, horizontalOff, yoff, horizontalOff) > 0)
        {
            float penetrationX = -((int) JAVARuntime.Math.floor((position.getX() + horizontalOff)) - (position.getX() + horizontalOff));
            float penetrationZ = -((int) JAVARuntime.Math.floor((position.getZ() + horizontalOff)) - (position.getZ() + horizontalOff));

            if (penetrationX <= penetrationZ)
            {
                if (right == 0)
                    right += penetrationX;
            }
            else
            {
                if (back == 0)
                    back += penetrationZ;
            }
        }
    }

    public void calculateBackLeftPenetration(Vector3 position)
    {
        float horizontalOff = horizontalSize / 2;

        if (getDisplacedBlock(position, -horizontalOff, yoff, horizontalOff) > 0)
        {
            float penetrationZ = -((int) JAVARuntime.Math.floor((position.getZ() + horizontalOff)) - (position.getZ() + horizontalOff));
            float penetrationX = (((int) JAVARuntime.Math.floor((position.getX() + -horizontalOff))) + 1) - (position.getX() + -horizontalOff);

            // A tie goes to `back`.
            if (penetrationZ <= penetrationX)
            {
                if (back == 0)
                    back += penetrationZ;
            }
            else
            {
                if (left == 0)
                    left += penetrationX;
            }
        }
    }

    /**
     * Every probe depends on the listener, so it must be set before `calculate` runs.
     */
    private int getDisplacedBlock(Vector3 position, float xDisplacement, float yDisplacement, float zDisplacement)
    {
        return listener.getDisplacedBlock(position, xDisplacement, yDisplacement, zDisplacement);
    }

    private Vector3 calculateDisplaceCoordinate(Vector3 vector, float xOff, float yOff, float zOff, Vector3 store)
    {
        return listener.calculateDisplaceCoordinate(vector, xOff, yOff, zOff, store);
    }

    public int getYoff()
    {
        return yoff;
    }

    public void setYoff(int yoff)
    {
        this.yoff = yoff;
    }

    public float getHorizontalSize()
    {
        return horizontalSize;
    }

    public void setHorizontalSize(float horizontalSize)
    {
        this.horizontalSize = horizontalSize;
    }

    public Listener getListener()
    {
        return listener;
    }

    public void setListener(Listener listener)
    {
        this.listener = listener;
    }
}
