/*
 * Holds the listener state the sound engine reads: the listener component plus its world position
 * and rotation, all three of which must be non-null for spatial volumes to be computed.
 */
package com.valrerix.enginestable.Engines.Sound.PipeLines;

import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Sound.SoundListener;
import com.valrerix.enginestable.Engines.Engine.Quaternion.Quaternion;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;

public class Listener {
    public SoundListener comp;
    public Vector3 position;
    public Quaternion rotation;

    public Listener(SoundListener comp, Vector3 position, Quaternion rotation) {
        this.comp = comp;
        this.position = position;
        this.rotation = rotation;
    }
}
