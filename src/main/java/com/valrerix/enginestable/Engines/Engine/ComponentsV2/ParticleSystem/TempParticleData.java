/*
 * Per-particle scratch data: the distance used for the far-to-near sort.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.ParticleSystem;

public class TempParticleData {
    float distance;
}
