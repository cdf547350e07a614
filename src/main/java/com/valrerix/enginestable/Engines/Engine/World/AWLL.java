package com.valrerix.enginestable.Engines.Engine.World;

/**
 * Async World Load Listener: a step of the world loading (such as preparing a skinned model)
 * reports its message and progress here, which the loading panel reads through WorldController.
 */
public class AWLL {
    private boolean finished = false;

    /**
     * Message as "(object),(component),(step)" or with a fourth "(file)" field.
     */
    public void setMessage(String message) {
        WorldController.setLoadMessage(message);
    }

    /**
     * Progress of this step, 0 to 1.
     */
    public void setStepProgress(float progress) {
        WorldController.setStepLoaded(progress);
    }

    public void notifyFinish() {
        finished = true;
    }

    public boolean isFinished() {
        return finished;
    }
}
