package com.valrerix.enginestable.Engines.Engine.World.Settings;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;

import java.io.Serializable;

/**
 * The physics settings saved with a world: gravity and what the simulation does on frames slower
 * than a minimal FPS (re-simulate in several steps, or slow the scene down).
 */
public class PhysicsSettings implements Serializable {
    public enum LowFPSMode {
        ForceReSimulation, SlowDown, Disabled
    }

    @Expose
    private Vector3 gravity = new Vector3(0, -9.81f, 0);
    @Expose
    private LowFPSMode lowFPSMode = LowFPSMode.ForceReSimulation;
    @Expose
    private int forceReSimulationMode_MinimalFPS = 20;
    @Expose
    private int slowMode_MinimalFPS = 20;

    public Vector3 getGravity() {
        if (gravity == null) gravity = new Vector3(0, -9.81f, 0);
        return gravity;
    }

    /**
     * The gravity bodies fall with.
     */
    public Vector3 getEnabledGravity() {
        return getGravity();
    }

    public void setGravity(Vector3 gravity) {
        this.gravity = gravity;
    }

    public LowFPSMode getLowFPSMode() {
        if (lowFPSMode == null) lowFPSMode = LowFPSMode.ForceReSimulation;
        return lowFPSMode;
    }

    public void setLowFPSMode(LowFPSMode lowFPSMode) {
        this.lowFPSMode = lowFPSMode;
    }

    /**
     * At least 1, so the simulation's 1/fps period stays finite.
     */
    public int getForceReSimulationMode_MinimalFPS() {
        return Math.max(1, forceReSimulationMode_MinimalFPS);
    }

    public void setForceReSimulationMode_MinimalFPS(int fps) {
        this.forceReSimulationMode_MinimalFPS = fps;
    }

    public int getSlowMode_MinimalFPS() {
        return Math.max(1, slowMode_MinimalFPS);
    }

    public void setSlowMode_MinimalFPS(int fps) {
        this.slowMode_MinimalFPS = fps;
    }
}
