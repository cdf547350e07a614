/*
 * Converts a rotation quaternion into roll, pitch and yaw in degrees and stores them in one reused
 * Vector3 as x, y and z. Roll and yaw come from atan2 and pitch from asin. A null quaternion
 * leaves the previous angles unchanged.
 */
package com.valrerix.enginestable.Engines.Engine.Quaternion;

import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;

public class EulerAngles {

    public final Vector3 vector = new Vector3();

    public void generateEuler(Quaternion rotation){
        if(rotation != null){
            generateEuler(rotation.w, rotation.x, rotation.y, rotation.z);
        }
    }

    public void generateEuler(float w, float x, float y, float z){
        double sinr_cosp = 2 * (w * x + y * z);
        double cosr_cosp = 1 - 2 * (x * x + y * y);
        double roll = Math.atan2(sinr_cosp, cosr_cosp);

        double sinp = 2 * (w * y - z * x);
        double pitch;
        // Rounding can push sinp slightly past ±1, where Math.asin would return NaN; clamping
        // instead handles gimbal-lock poses such as a pure 90° pitch.
        if (Math.abs(sinp) >= 1)
            pitch = Math.copySign(Math.PI / 2, sinp); // use 90 degrees if out of range
        else
            pitch = Math.asin(sinp);

        double siny_cosp = 2 * (w * z + x * y);
        double cosy_cosp = 1 - 2 * (y * y + z * z);
        double yaw = Math.atan2(siny_cosp, cosy_cosp);

        // atan2 keeps roll and yaw within [-180, 180] and asin keeps pitch within [-90, 90] once
        // converted from radians.
        vector.x = (float) Math.toDegrees(roll);
        vector.y = (float) Math.toDegrees(pitch);
        vector.z = (float) Math.toDegrees(yaw);
    }

    @Override
    public String toString() {
        return vector.toString();
    }

    public String toString(int decimalsCount) {
        return vector.toString(decimalsCount);
    }
}
