package com.valrerix.enginestable.Engines.Engine.LowPriorityTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the registered low-priority tasks on a background thread of minimum priority: each frame
 * (update) starts a new pass over the tasks unless the previous pass is still running, so slow
 * tasks never hold up a frame and never overlap themselves.
 */
public class LPTaskController {
    private static final List<LPTask> tasks = new ArrayList<>();
    private static Thread passThread;

    public static void addTask(LPTask task) {
        if (task == null) return;
        synchronized (tasks) {
            if (!tasks.contains(task)) tasks.add(task);
        }
    }

    public static void removeTask(LPTask task) {
        synchronized (tasks) {
            tasks.remove(task);
        }
    }

    public static synchronized void update() {
        if (passThread != null && passThread.isAlive()) return;
        final List<LPTask> pass;
        synchronized (tasks) {
            if (tasks.isEmpty()) return;
            pass = new ArrayList<>(tasks);
        }
        passThread = new Thread(new Runnable() {
            @Override
            public void run() {
                for (LPTask task : pass) {
                    try {
                        task.lpExecute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        passThread.setName("LPTasks");
        passThread.setPriority(Thread.MIN_PRIORITY);
        passThread.setDaemon(true);
        passThread.start();
    }

    /**
     * The GL context is gone: waits for the running pass so no task works on the old context
     * while the engine recreates its resources.
     */
    public static synchronized void lostContext() {
        if (passThread != null) {
            try {
                passThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            passThread = null;
        }
    }
}
