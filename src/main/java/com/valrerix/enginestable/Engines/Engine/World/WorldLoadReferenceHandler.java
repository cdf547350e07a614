package com.valrerix.enginestable.Engines.Engine.World;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets resource caches survive a world reload: before the old world is destroyed each listener
 * pins what it holds (beforeDestroy), then drops the rest (clear), and after the new world is
 * loaded it releases the pins (afterReload).
 */
public class WorldLoadReferenceHandler {
    public interface Listener {
        void beforeDestroy();

        void clear();

        void afterReload();
    }

    private static final List<Listener> listeners = new ArrayList<>();

    public static void addListener(Listener listener) {
        if (listener == null) return;
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public static void removeListener(Listener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    private static List<Listener> snapshot() {
        synchronized (listeners) {
            return new ArrayList<>(listeners);
        }
    }

    public static void beforeDestroy() {
        for (Listener l : snapshot()) {
            try {
                l.beforeDestroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void clear() {
        for (Listener l : snapshot()) {
            try {
                l.clear();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void afterReload() {
        for (Listener l : snapshot()) {
            try {
                l.afterReload();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
