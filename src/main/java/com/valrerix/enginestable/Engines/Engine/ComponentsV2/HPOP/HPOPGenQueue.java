/*
 * Runs BakeQueue jobs in the order they were added, on a single low-priority background thread.
 * add appends a job under the list's lock and then calls execute. execute starts a worker only
 * when the executing flag goes from false to true. The worker drains the list, clears the flag,
 * then checks the list once more so that no queued job is left without a worker. clear discards
 * pending jobs but does not affect a job that a worker has already taken.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.HPOP;

import com.valrerix.enginestable.Engines.Engine.Material.BakeQueue;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

public class HPOPGenQueue {
    /**
     * Shared with the worker and guarded by its own monitor. Jobs are removed from index 0, so
     * they run in the order they were added.
     */
    private static final List<BakeQueue> bakeList = new ArrayList<>();
    /**
     * True while a worker thread is running. compareAndSet on this flag keeps the worker count at
     * one at most.
     */
    private static final AtomicBoolean executing = new AtomicBoolean();

    public static void add(BakeQueue bakeQueue) {
        Objects.requireNonNull(bakeQueue, "bakeQueue can't be null");

        synchronized (bakeList) {
            bakeList.add(bakeQueue);
        }
        execute();
    }

    private static void execute() {
        boolean doIt;

        synchronized (executing) {
            // Only the caller that wins this swap starts a thread. Any other caller returns, and
            // its job is taken by the running worker.
            doIt = executing.compareAndSet(false, true);
        }

        if (doIt) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean isntEmpty;

                    synchronized (bakeList) {
                        isntEmpty = !bakeList.isEmpty();
                    }

                    while (isntEmpty) {
                        //take the data
                        BakeQueue data;
                        synchronized (bakeList) {
                            // Emptiness is checked again inside the lock because clear may have
                            // emptied the list since the last check. A null job is then skipped.
                            data = bakeList.isEmpty() ? null : bakeList.remove(0);
                        }

                        //execute
                        // A failing job is logged, so the jobs after it still run.
                        if (data != null) {
                            try {
                                data.execute();
                            } catch (RuntimeException e) {
                                e.printStackTrace();
                            }
                        }

                        synchronized (bakeList) {
                            isntEmpty = !bakeList.isEmpty();
                        }
                    }

                    synchronized (executing) {
                        executing.set(false);
                    }

                    // A job added after the last check found no worker to take it.
                    synchronized (bakeList) {
                        isntEmpty = !bakeList.isEmpty();
                    }
                    // If this recheck and a concurrent add both reach execute, only one
                    // compareAndSet succeeds, so two workers never run at once.
                    if (isntEmpty) {
                        execute();
                    }
                }
            });

            // Low priority, so bake jobs yield to other threads.
            thread.setPriority(Thread.MIN_PRIORITY);
            thread.setName("HPOPGen");
            thread.start();
        }
    }

    /**
     * Drops only the queued jobs. A job already removed by the worker still finishes.
     */
    public static void clear(){
        synchronized (bakeList) {
            bakeList.clear();
        }
    }
}
