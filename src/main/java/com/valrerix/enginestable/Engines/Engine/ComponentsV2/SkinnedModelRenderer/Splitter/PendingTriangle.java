/*
 * Claimed triangle: its source index and three original vertex indices.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.SkinnedModelRenderer.Splitter;

public class PendingTriangle {
    int tri;
    int v0,v1,v2;
}
