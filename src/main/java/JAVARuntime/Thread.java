package JAVARuntime;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;
import com.valrerix.enginestable.Engines.Engine.Engine;

/**
 * A background thread for scripts, plus the engine-thread helpers the wrappers use: every
 * accessor that touches engine state first calls requestEngineThread().
 */
@ClassCategory(cat = {"Thread"})
public class Thread extends java.lang.Thread {

    @MethodArgs(args = {"runnable"})
    public Thread(Runnable runnable) {
        super(runnable);
    }

    /**
     * Runs at once on the engine thread, otherwise in the next engine frame.
     */
    @MethodArgs(args = {"runnable"})
    public static void runOnEngine(Runnable runnable) {
        Engine.runOnEngine(runnable);
    }

    /**
     * Always queued for the next engine frame.
     */
    @MethodArgs(args = {"runnable"})
    public static void postOnEngine(Runnable runnable) {
        Engine.postOnEngine(runnable);
    }

    public static boolean isEngineThread() {
        return Engine.isJavaRuntimeEngineThread();
    }

    /**
     * Throws when the engine is running and the caller is on none of its threads, since engine
     * objects may only be touched from there. Before the engine has started (no frame yet) any
     * thread may build and change objects.
     */
    @IgnoreAutoComplete
    public static void requestEngineThread() {
        if (Engine.runningThread != null && !Engine.isJavaRuntimeEngineThread()) {
            throw new IllegalStateException("This method can only be called from the engine thread (use Thread.runOnEngine), called from "
                    + java.lang.Thread.currentThread().getName());
        }
    }
}
