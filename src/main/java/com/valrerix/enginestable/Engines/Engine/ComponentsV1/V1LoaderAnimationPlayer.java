/*
 * Deprecated holder for a V1 animation player as read from saved data. upgrade hands the loaded
 * entry list to a new AnimationPlayer.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV1;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Engines.Engine.Animation.AnimationEntry;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.AnimationPlayer.AnimationPlayer;

import java.io.Serializable;
import java.util.List;

@Deprecated
public class V1LoaderAnimationPlayer implements Serializable {
    @Expose
    private List<AnimationEntry> entriesList;

    @Expose
    public int selectedAnimation=0;

    @Deprecated
    public V1LoaderAnimationPlayer() {

    }

    /**
     * Builds the newer component from entriesList alone.
     */
    public AnimationPlayer upgrade(){
        return new AnimationPlayer(entriesList);
    }

}
