package JAVARuntime;

/**
 * Work handed to the engine (Engine.runOnEngine/postOnEngine, Thread.runOnEngine) or to a
 * JAVARuntime.Thread. It is also a java.lang.Runnable, so any executor can run it.
 */
@ClassCategory(cat = {"Thread"})
public abstract class Runnable implements java.lang.Runnable {

    public Runnable() {
    }

    @Override
    public abstract void run();
}
