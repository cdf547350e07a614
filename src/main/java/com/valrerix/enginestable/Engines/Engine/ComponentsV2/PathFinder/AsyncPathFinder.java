/*
 * Runs queued path-finding jobs one at a time on a single background thread. Callers add jobs with
 * addQueue. Each update call takes the oldest job, submits it and waits up to ten seconds for it,
 * so the calling thread blocks meanwhile. A project swap drops all pending jobs.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.PathFinder;

import com.valrerix.enginestable.Core.Components.ProjectController.ProjectController;
import com.valrerix.enginestable.Core.Components.ProjectController.PublicCallbacks;

import java.util.LinkedList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

public class AsyncPathFinder {

    /**
     * Pending jobs, oldest first; all access is synchronized on this list.
     */
    private static final LinkedList<Queue> queueList = new LinkedList<>();

    private static final AtomicBoolean block = new AtomicBoolean();
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    static {
        ProjectController.addListener(new PublicCallbacks() {
            @Override
            public void onProjectSwap() {
                synchronized (queueList) {
                    queueList.clear();
                }
            }
        });
    }

    public static void update() {


        // Lets one update proceed at a time; a call made while another is still waiting returns at
        // once.
        if (!block.compareAndSet(false, true))
            return;

        Queue queue;

        synchronized (queueList) {
            if (queueList.isEmpty()) {
                // The flag must be cleared here as well, or every later update would return early.
                block.set(false);
                return;
            }

            queue = queueList.removeFirst();
        }

        Task task = new Task(queue);
        Future<Integer> result = executor.submit(task);

        try {
            //Esse tempo pode ser alterado, as vezes um trabalho muito pesado poder ter uma limitação de tempo, diferente do padrão de timeout
            int res = result.get(10, TimeUnit.SECONDS);
            block.set(false);
        } catch (TimeoutException | ExecutionException | InterruptedException e) {
            // On a timeout or failure, the job is cancelled with interruption, and the caller's
            // interrupt status is restored.
            result.cancel(true);
            block.set(false);
            e.printStackTrace();
            if (e instanceof InterruptedException)
                Thread.currentThread().interrupt();
        }
    }

    public static void addQueue(Queue queue) {
        synchronized (queueList) {
            // A job already pending, judged by equals, is not added twice.
            if (queueList.contains(queue)) return;
            queueList.add(queue);
        }
    }

    static class Task implements Callable<Integer> {

        private final Queue queue;

        public Task(Queue queue) {
            this.queue = queue;
        }

        @Override
        public Integer call() throws Exception {
            this.queue.run();
            return 0;
        }
    }

}
