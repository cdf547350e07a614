/*
 * Runs queued BakeQueue jobs one at a time, in insertion order, on a low-priority background
 * thread named ColliderLoading. add appends under the bakeList lock and then tries to start a
 * worker; the executing flag, flipped with compareAndSet, keeps a single draining worker. The
 * worker clears that flag only while holding the list lock and seeing the list empty. interupt and
 * clear drop jobs that have not been taken yet, but a job already running is not stopped.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.STerrain.Chunk;

import com.valrerix.enginestable.Engines.Engine.Material.BakeQueue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class ChunkColliderQueue {
    private static final List<BakeQueue> bakeList = new ArrayList<>();
    private static final AtomicBoolean executing = new AtomicBoolean();

    public static void add(BakeQueue bakeQueue){
        synchronized (bakeList){
            bakeList.add(bakeQueue);
        }
        // Runs after the list lock is released: if a worker is already running, it picks this job
        // up because it rechecks the list after every job.
        execute();
    }

    public static void interupt(BakeQueue bakeQueue){
        synchronized (bakeList){
            bakeList.remove(bakeQueue);
        }
    }

    private static void execute(){
        boolean start = false;

        synchronized (executing){
            // Only the caller that flips false to true starts a thread; every other caller returns
            // at once and leaves its job to the running worker.
            start = executing.compareAndSet(false, true);
        }

        if (start){
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean hasQueued = false;

                    synchronized (bakeList){
                        hasQueued = !bakeList.isEmpty();
                        if (!hasQueued){
                            // The list can already be empty here if clear or interupt ran after
                            // add, so the flag is released and the loop is skipped.
                            executing.set(false);
                        }
                    }

                    while (hasQueued){
                        BakeQueue bakeQueue = null;

                        synchronized (bakeList){
                            if (!bakeList.isEmpty()){
                                // Taking from the head keeps FIFO order; the null check below
                                // covers the list being emptied between the loop check and this
                                // point.
                                bakeQueue = bakeList.remove(0);
                            }
                        }

                        // A failing job is logged, so the jobs after it still run.
                        if (bakeQueue != null){
                            try {
                                bakeQueue.execute();
                            } catch (RuntimeException e) {
                                e.printStackTrace();
                            }
                        }

                        // Reset in the same lock that saw the list empty, so a later add starts
                        // a fresh worker.
                        synchronized (bakeList){
                            hasQueued = !bakeList.isEmpty();
                            if (!hasQueued){
                                executing.set(false);
                            }
                        }
                    }
                }
            });
            // Minimum priority keeps collider baking from competing with the threads that queue
            // the work.
            thread.setPriority(Thread.MIN_PRIORITY);
            thread.setName("ColliderLoading");
            thread.start();
        }
    }

    public static void clear(){
        synchronized (bakeList){
            bakeList.clear();
        }
    }
}
