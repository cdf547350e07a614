/*
 * Stand-in for the area kinds of recast4j's test sources (not served): the ground area, which
 * the project marks every walkable triangle with.
 */
package org.recast4j.detour;

import org.recast4j.recast.AreaModification;

public class SampleAreaModifications {
    public static final int SAMPLE_POLYAREA_TYPE_GROUND = 0x1;
    public static final int SAMPLE_POLYAREA_TYPE_MASK = 0x07;
    public static final AreaModification SAMPLE_AREAMOD_GROUND = new AreaModification(SAMPLE_POLYAREA_TYPE_GROUND, SAMPLE_POLYAREA_TYPE_MASK);
}
