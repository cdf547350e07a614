/*
 * Serves as libGDX's Application on Android without a libGDX loop. Subsystem getters hand back
 * whatever the static Gdx fields hold. Log calls pass a level check and then go to a replaceable
 * ApplicationLogger that by default writes to android.util.Log. postRunnable defers work to the
 * engine through Engine.runOnEngine. Lifecycle listeners sit in one list whose own monitor guards
 * every access, and calls that need a running libGDX application (listener, preferences,
 * clipboard) throw UnsupportedOperationException rather than returning null.
 */
package com.valrerix.enginestable.Engines.Engine.GDXConnector;

import android.os.Build;
import android.util.Log;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.ApplicationLogger;
import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.LifecycleListener;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Clipboard;
import com.valrerix.enginestable.Engines.Engine.Engine;

import java.util.ArrayList;
import java.util.List;

/**
 * libGDX's Application for the parts of libGDX the engine uses: logging goes to the Android log,
 * runnables to the engine thread, and the graphics are Gdx.graphics (GDXGraphics). The engine runs
 * no libGDX application loop, so there is no listener, preferences store or clipboard.
 */
public class GDXApp implements Application {
    /**
     * Threshold compared against the libGDX constants, ordered LOG_NONE < LOG_ERROR < LOG_INFO <
     * LOG_DEBUG. With the default LOG_INFO, log and error calls go through and debug calls are
     * dropped; LOG_NONE drops everything.
     */
    private int logLevel = LOG_INFO;
    /**
     * Default sink that keeps the caller's tag: info goes to Log.i, error to Log.e and debug to
     * Log.d. After setApplicationLogger(null), the next call that passes the level check throws
     * NullPointerException.
     */
    private ApplicationLogger logger = new ApplicationLogger() {
        @Override
        public void log(String tag, String message) {
            Log.i(tag, message);
        }

        @Override
        public void log(String tag, String message, Throwable exception) {
            Log.i(tag, message, exception);
        }

        @Override
        public void error(String tag, String message) {
            Log.e(tag, message);
        }

        @Override
        public void error(String tag, String message, Throwable exception) {
            Log.e(tag, message, exception);
        }

        @Override
        public void debug(String tag, String message) {
            Log.d(tag, message);
        }

        @Override
        public void debug(String tag, String message, Throwable exception) {
            Log.d(tag, message, exception);
        }
    };
    /**
     * Also the lock for every access, so add and remove calls from other threads cannot interleave
     * with the iteration in exit.
     */
    private final List<LifecycleListener> lifecycleListeners = new ArrayList<>();

    @Override
    public ApplicationListener getApplicationListener() {
        throw new UnsupportedOperationException("The engine runs no libGDX application listener");
    }

    /**
     * Each subsystem getter reads its static Gdx field at call time, so it returns null until that
     * field is set and follows any later reassignment.
     */
    @Override
    public Graphics getGraphics() {
        return Gdx.graphics;
    }

    @Override
    public Audio getAudio() {
        return Gdx.audio;
    }

    @Override
    public Input getInput() {
        return Gdx.input;
    }

    @Override
    public Files getFiles() {
        return Gdx.files;
    }

    @Override
    public Net getNet() {
        return Gdx.net;
    }

    @Override
    public void log(String tag, String message) {
        if (logLevel >= LOG_INFO) logger.log(tag, message);
    }

    @Override
    public void log(String tag, String message, Throwable exception) {
        if (logLevel >= LOG_INFO) logger.log(tag, message, exception);
    }

    @Override
    public void error(String tag, String message) {
        if (logLevel >= LOG_ERROR) logger.error(tag, message);
    }

    @Override
    public void error(String tag, String message, Throwable exception) {
        if (logLevel >= LOG_ERROR) logger.error(tag, message, exception);
    }

    @Override
    public void debug(String tag, String message) {
        if (logLevel >= LOG_DEBUG) logger.debug(tag, message);
    }

    @Override
    public void debug(String tag, String message, Throwable exception) {
        if (logLevel >= LOG_DEBUG) logger.debug(tag, message, exception);
    }

    @Override
    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }

    @Override
    public int getLogLevel() {
        return logLevel;
    }

    @Override
    public void setApplicationLogger(ApplicationLogger applicationLogger) {
        this.logger = applicationLogger;
    }

    @Override
    public ApplicationLogger getApplicationLogger() {
        return logger;
    }

    @Override
    public ApplicationType getType() {
        return ApplicationType.Android;
    }

    @Override
    public int getVersion() {
        return Build.VERSION.SDK_INT;
    }

    @Override
    public long getJavaHeap() {
        // Bytes in use on the Java heap, found as allocated minus free; e.g. 64 MB total with 24
        // MB free gives 40 MB.
        return Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
    }

    @Override
    public long getNativeHeap() {
        return android.os.Debug.getNativeHeapAllocatedSize();
    }

    @Override
    public Preferences getPreferences(String name) {
        throw new UnsupportedOperationException("libGDX preferences are not used by the engine");
    }

    @Override
    public Clipboard getClipboard() {
        throw new UnsupportedOperationException("libGDX clipboard is not used by the engine");
    }

    /**
     * Runs on the engine (GL) thread.
     */
    @Override
    public void postRunnable(final Runnable runnable) {
        // Wraps libGDX's Runnable in the engine's runnable type. The argument is only dereferenced
        // when the engine runs it, so a null runnable fails then, not here.
        Engine.runOnEngine(new JAVARuntime.Runnable() {
            @Override
            public void run() {
                runnable.run();
            }
        });
    }

    /**
     * Tells the lifecycle listeners that libGDX use ends.
     */
    @Override
    public void exit() {
        // Each listener is paused and then disposed, in insertion order, and stays in the list.
        // Listeners must not add or remove listeners from pause or dispose, because the lock is
        // reentrant: the change would reach the list during the for-each, and the iterator would
        // throw ConcurrentModificationException.
        synchronized (lifecycleListeners) {
            for (LifecycleListener listener : lifecycleListeners) {
                listener.pause();
                listener.dispose();
            }
        }
    }

    @Override
    public void addLifecycleListener(LifecycleListener listener) {
        synchronized (lifecycleListeners) {
            lifecycleListeners.add(listener);
        }
    }

    @Override
    public void removeLifecycleListener(LifecycleListener listener) {
        synchronized (lifecycleListeners) {
            lifecycleListeners.remove(listener);
        }
    }
}
