/*
 * Thread-safe int counter backed by an AtomicInteger. Concurrent increments are never lost, and
 * the value wraps around on overflow as AtomicInteger does.
 */
package com.valrerix.enginestable.Engines.Utils;

import java.util.concurrent.atomic.AtomicInteger;

public class AtomicCounter {

    private final AtomicInteger integer = new AtomicInteger();

    public AtomicCounter() {
    }

    public AtomicCounter(int value) {
        integer.set(value);
    }

    public void increment() {
        integer.getAndIncrement();
    }

    /**
     * A negative value decrements the counter.
     */
    public void increment(int value) {
        integer.addAndGet(value);
    }

    public void set(int value) {
        integer.set(value);
    }

    public int value() {
        return integer.get();
    }
}
