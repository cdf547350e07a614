/*
 * Stores per-transform 4x4 matrices as 16-float arrays, together with the position, rotation and
 * scale they were last computed from. An atomic counter records which frame the matrices belong
 * to.
 */
package com.valrerix.enginestable.Engines.Engine.ObjectOriented.Transform;

import com.valrerix.enginestable.Engines.Engine.Quaternion.Quaternion;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;

import java.util.concurrent.atomic.AtomicInteger;

public class MatrixPack {
   final float[] localMatrix = new float[16];
   public final float[] globalMatrix = new float[16];

    public final float[] tempRotationMatrix = new float[16];

    /**
     * Every component starts at -99999 rather than zero.
     */
    public final Vector3 lastCalculatedPos = new Vector3(-99999f);
    public final Quaternion lastCalculatedRot = new Quaternion(-99999f,-99999f,-99999f,-99999f);
    public final Vector3 lastCalculatedSca = new Vector3(-99999f);

    private AtomicInteger calculatedFrameID = new AtomicInteger(0);

    /**
     * Returns the backing array itself, so writes by the caller change this pack.
     */
    public float[] getLocalMatrix() {
       return localMatrix;
    }

    public float[] getGlobalMatrix() {
       return globalMatrix;
    }

    /**
     * The counter starts at 0, so compareFrameID(0) is true before any setCalculatedFrameID call.
     */
    public boolean compareFrameID(int frameID){
       return calculatedFrameID.get() == frameID;
    }

    public void setCalculatedFrameID(int id){
        calculatedFrameID.set(id);
    }

    public int getFrameID(){
        return calculatedFrameID.get();
    }
}
