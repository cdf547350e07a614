/*
 * Applies a listener to the elements of a list through an AsynchronousExecutor sized to the
 * processor count. It then blocks the caller until a latch, seeded with the list size, reaches
 * zero.
 */
package com.valrerix.enginestable.Engines.Utils.MultithreadList;

import java.util.List;
import java.util.concurrent.CountDownLatch;

public class SynchronousExecutor<T> {
    private CountDownLatch latch;
    private AsynchronousExecutor asynchronousExecutor = new AsynchronousExecutor(Runtime.getRuntime().availableProcessors());

    public void execute(List<T> objects, SuperHipherThreadListener superHipherThreadListener) {
        latch = new CountDownLatch(objects.size());
        asynchronousExecutor.processShallowPartitionListNoListModifications(objects, new ElementConverter() {
            @Override
            public Object apply(Object o) {
                try {
                    superHipherThreadListener.execute(o);
                } catch (RuntimeException | Error e) {
                    e.printStackTrace();
                }
                latch.countDown();
                return null;
            }
        });

        // Interrupts do not cut the wait short; the interrupt flag is restored once the latch
        // opens.
        boolean interrupted = false;
        while (true) {
            try {
                latch.await();
                break;
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }
}
