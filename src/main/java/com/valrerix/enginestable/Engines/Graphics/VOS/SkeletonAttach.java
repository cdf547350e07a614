/*
 * Holds three int attribute slots for position, joint indices and weights, each -1 unless the
 * four-argument constructor sets them, together with an enableAnimation flag that both
 * constructors set.
 */
package com.valrerix.enginestable.Engines.Graphics.VOS;

public class SkeletonAttach {
    public int positionAttribute = -1;
    public int jointIndiceAttribute = -1;
    public int weigthsAttribute = -1;
    public boolean enableAnimation = false;

    public SkeletonAttach(boolean enableAnimation) {
        this.enableAnimation = enableAnimation;
    }

    public SkeletonAttach(boolean enableAnimation, int positionAttribute, int jointIndiceAttribute, int weigthsAttribute) {
        this.enableAnimation = enableAnimation;
        this.positionAttribute = positionAttribute;
        this.jointIndiceAttribute = jointIndiceAttribute;
        this.weigthsAttribute = weigthsAttribute;
    }
}
