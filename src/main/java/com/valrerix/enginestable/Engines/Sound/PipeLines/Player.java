/*
 * Pairs a sound-source component with its position; the constructor stores both references as
 * given, without null checks or copies.
 */
package com.valrerix.enginestable.Engines.Sound.PipeLines;

import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Sound.SoundPlayer;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;

public class Player {
    public SoundPlayer comp;
    public Vector3 position;

    public Player(SoundPlayer comp, Vector3 position) {
        this.comp = comp;
        this.position = position;
    }
}
