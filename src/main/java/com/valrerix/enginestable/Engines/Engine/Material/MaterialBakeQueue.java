/*
 * Runs submitted BakeQueue jobs one at a time, oldest first, on a background thread at minimum
 * priority that is started only when work arrives. add appends under the list lock and then tries
 * to start a worker; the compare-and-set on executing lets at most one worker drain the list at a
 * time. The worker stops once the list is empty and clears the flag.
 */
package com.valrerix.enginestable.Engines.Engine.Material;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class MaterialBakeQueue {

    private static final List<BakeQueue> bakeList = new ArrayList<>();
    private static final AtomicBoolean executing = new AtomicBoolean();

    public static void add(BakeQueue bakeQueue){
        synchronized (bakeList){
            bakeList.add(bakeQueue);
        }
        execute();
    }

    private static void execute(){
        boolean start = false;

        synchronized (executing){
            if(executing.compareAndSet(false, true)){
                start = true;
            }
        }

        if(start){
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean run = false;

                    synchronized (bakeList){
                        run = !bakeList.isEmpty();
                    }

                    while (run){
                        BakeQueue current = null;

                        synchronized (bakeList){
                            current = bakeList.isEmpty() ? null : bakeList.remove(0);
                        }

                        if(current != null){
                            try {
                                current.execute();
                            } catch (RuntimeException e){
                                e.printStackTrace();
                            }
                        }

                        synchronized (bakeList){
                            run = !bakeList.isEmpty();
                        }
                    }

                    synchronized (executing){
                        executing.set(false);
                    }

                    // A job added after the last emptiness check but before the flag was cleared
                    // would have failed the compare-and-set in add, so this recheck starts a new
                    // worker for it.
                    boolean pending;
                    synchronized (bakeList){
                        pending = !bakeList.isEmpty();
                    }
                    if(pending){
                        MaterialBakeQueue.execute();
                    }
                }
            });

            thread.setName("Engine MaterialBakeQueue");
            thread.setPriority(Thread.MIN_PRIORITY);
            thread.start();
        }
    }

    /**
     * Drops only jobs not yet taken by the worker; a job already running is not stopped.
     */
    public static void clear(){
        synchronized (bakeList){
            bakeList.clear();
        }
    }
}
