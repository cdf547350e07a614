package com.valrerix.enginestable.Engines.Engine.FixedFraming;

import com.valrerix.enginestable.Engines.Engine.Time;

/**
 * Turns the engine's variable frames into steps of a fixed rate: engineRepeat, called once per
 * frame, runs as many 1/framesPerSecond steps as the elapsed time holds.
 * allowTimeScale: measure time scaled (slow motion slows the steps) or unscaled.
 * desyncHighFrameRate: when frames are faster than the rate, run one step of the frame's own
 * length each frame instead of waiting for a whole fixed step.
 */
public class FixedFraming {
    /**
     * Caps the steps of one frame, so a long stall does not run an endless catch-up.
     */
    private static final int MAX_STEPS_PER_FRAME = 10;

    private final float stepTime;
    private final FixedFrameListener listener;
    private float accumulator = 0;
    private boolean allowTimeScale = true;
    private boolean desyncHighFrameRate = false;

    public FixedFraming(int framesPerSecond, FixedFrameListener listener) {
        this.stepTime = 1f / Math.max(1, framesPerSecond);
        this.listener = listener;
    }

    public void engineRepeat() {
        float delta = allowTimeScale ? Time.getScaledDeltaTime() : Time.getUnscaledDeltaTime();
        if (delta <= 0) return;

        if (desyncHighFrameRate && delta < stepTime) {
            listener.repeat(delta);
            return;
        }

        accumulator += delta;
        int steps = 0;
        while (accumulator >= stepTime && steps < MAX_STEPS_PER_FRAME) {
            listener.repeat(stepTime);
            accumulator -= stepTime;
            steps++;
        }
        if (steps == MAX_STEPS_PER_FRAME) accumulator = 0;
    }

    public void setAllowTimeScale(boolean allowTimeScale) {
        this.allowTimeScale = allowTimeScale;
    }

    public void setDesyncHighFrameRate(boolean desyncHighFrameRate) {
        this.desyncHighFrameRate = desyncHighFrameRate;
    }
}
