/*
 * Runs queued BakeQueue jobs one at a time, oldest first, on a low-priority background thread. add
 * appends under the list lock and starts a worker only when the executing flag flips from false to
 * true. Only one worker takes jobs at a time. After a worker drains the list it clears the flag
 * and checks the list once more, restarting itself if a job arrived in between.
 */
package com.valrerix.enginestable.Engines.Engine.Batching;

import com.valrerix.enginestable.Engines.Engine.Material.BakeQueue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class BatchingQueue {

    /**
     * Shared by every caller and the worker; every read and write happens inside synchronized
     * (bakeList).
     */
    private static final List<BakeQueue> bakeList = new ArrayList<>();
    private static final AtomicBoolean executing = new AtomicBoolean();

    public static void add(BakeQueue bakeQueue) {
        synchronized (bakeList) {
            bakeList.add(bakeQueue);
        }

        execute();
    }

    private static void execute() {
        boolean execute;

        synchronized (executing) {
            // Only the caller that finds no worker running wins; other callers return at once and
            // rely on the running worker to reach their job.
            execute = executing.compareAndSet(false, true);
        }

        if (execute) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean hasMore;

                    synchronized (bakeList) {
                        hasMore = !bakeList.isEmpty();
                    }

                    while (hasMore) {
                        BakeQueue bake;

                        synchronized (bakeList) {
                            // Emptiness is re-checked under the lock because clear may have
                            // emptied the list after hasMore was read.
                            bake = bakeList.isEmpty() ? null : bakeList.remove(0);
                        }

                        // A failing job is logged, so the jobs after it still run.
                        if (bake != null) {
                            try {
                                bake.execute();
                            } catch (RuntimeException e) {
                                e.printStackTrace();
                            }
                        }

                        synchronized (bakeList) {
                            hasMore = !bakeList.isEmpty();
                        }
                    }

                    // Clearing the flag and then checking again covers an add that ran after the
                    // last check but saw the flag still set and started no worker.
                    synchronized (executing) {
                        executing.set(false);
                    }

                    synchronized (bakeList) {
                        hasMore = !bakeList.isEmpty();
                    }

                    if (hasMore) {
                        execute();
                    }
                }
            });

            thread.setName("Engine BatchingQueue");
            thread.setPriority(Thread.MIN_PRIORITY);
            thread.start();
        }
    }

    /**
     * Drops pending jobs only; a job already inside execute keeps running to completion.
     */
    public static void clear() {
        synchronized (bakeList) {
            bakeList.clear();
        }
    }
}
