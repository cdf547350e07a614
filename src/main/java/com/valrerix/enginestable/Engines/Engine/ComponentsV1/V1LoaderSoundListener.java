/*
 * Deprecated V1 sound-listener record whose upgrade builds a SoundListener from its only field,
 * the gizmo flag.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV1;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Sound.SoundListener;

import java.io.Serializable;

@Deprecated
public class V1LoaderSoundListener implements Serializable {


    @Expose
    public boolean showGizmo;

    public SoundListener upgrade() {
        return new SoundListener(showGizmo);
    }

}
