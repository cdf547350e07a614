package com.valrerix.enginestable.Engines.Utils.MultithreadList;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs a converter over every element of a list on a fixed pool of daemon threads, one
 * CollectionPartitioner chunk per task, and returns at once. The list itself is not changed
 * (the converter's results are dropped), and it must not change while the tasks run.
 */
public class AsynchronousExecutor {
    private final int threads;
    private final ExecutorService executor;

    public AsynchronousExecutor(int threads) {
        this.threads = Math.max(1, threads);
        this.executor = Executors.newFixedThreadPool(this.threads, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "AsynchronousExecutor");
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    @SuppressWarnings("unchecked")
    public <T> void processShallowPartitionListNoListModifications(List<T> list, final ElementConverter converter) {
        if (list == null || list.isEmpty()) {
            return;
        }
        CollectionPartitioner<T> partitions = new CollectionPartitioner<>(list, threads);
        for (int i = 0; i < partitions.size(); i++) {
            final List<T> chunk = partitions.get(i);
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    for (T element : chunk) {
                        converter.apply(element);
                    }
                }
            });
        }
    }
}
