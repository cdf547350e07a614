/*
 * Checked signal that a triangle's bones would exceed a part's cap.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.SkinnedModelRenderer.Splitter;

public class MaxBonesPerPartReachedException extends Exception{
}
