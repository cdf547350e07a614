/*
 * Maps a source vertex index to its compact index in one part.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.SkinnedModelRenderer.Splitter;

public class PendingVertice {
    int originalIndex, newIndex;
}
