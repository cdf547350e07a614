/*
 * Deprecated V1 sound-player settings; upgrade passes all seven loaded fields into a new
 * SoundPlayer.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV1;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Sound.SoundPlayer;

import java.io.Serializable;

@Deprecated
public class V1LoaderSoundPlayer implements Serializable {

    @Expose
    public String file;

    @Expose
    public boolean playOnStart;

    @Expose
    public boolean loop;

    @Expose
    public float volume;

    @Expose
    public float diameter;

    @Expose
    public boolean showGizmo;

    @Expose
    public boolean showDiameterGizmo;

    @Deprecated
    public V1LoaderSoundPlayer() {

    }


    public SoundPlayer upgrade() {
        // The argument order differs from the field order: volume and diameter come before loop,
        // matching SoundPlayer's constructor.
        return new SoundPlayer(file, playOnStart, volume, diameter, loop, showGizmo, showDiameterGizmo);
    }

}
