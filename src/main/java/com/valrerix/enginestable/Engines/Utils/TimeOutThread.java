/*
 * Runs a listener's work on a new thread and blocks the caller until that work finishes or a
 * timeout passes. start builds the thread, hands it to listener.start before it runs, applies name
 * and priority, and then polls a shared AtomicBoolean. The worker sets the flag when run returns
 * or throws. On timeout, willInterrupt runs, the worker's stack is logged, the thread is
 * interrupted, and onInterrupted is called.
 */
package com.valrerix.enginestable.Engines.Utils;

import com.valrerix.enginestable.Core.Components.Console.Console;

import java.util.concurrent.atomic.AtomicBoolean;

public class TimeOutThread {

    private float timeOutSeconds = 5f;
    private Listener listener;
    /**
     * Defaults to Thread.NORM_PRIORITY. A value outside Thread's allowed range makes setPriority
     * throw in start.
     */
    private int priority = Thread.NORM_PRIORITY;
    private String name = null;
    private Thread thread;

    /**
     * Written by the worker and read by the polling loop, hence atomic; it is reset to false at
     * each start.
     */
    private final AtomicBoolean flag = new AtomicBoolean();

    public TimeOutThread(float timeOut, int threadPriority, Listener listener) {
        this.timeOutSeconds = timeOut;
        this.priority = threadPriority;
        this.listener = listener;
    }

    public TimeOutThread(float timeOut, int threadPriority, String threadName, Listener listener) {
        this.timeOutSeconds = timeOut;
        this.priority = threadPriority;
        this.name = threadName;
        this.listener = listener;
    }

    public TimeOutThread(float timeOut, Listener listener) {
        this.timeOutSeconds = timeOut;
        this.listener = listener;
    }

    public TimeOutThread(int threadPriority, Listener listener) {
        this.priority = threadPriority;
        this.listener = listener;
    }

    public TimeOutThread(int threadPriority, String threadName, Listener listener) {
        this.priority = threadPriority;
        this.name = threadName;
        this.listener = listener;
    }

    public TimeOutThread(Listener listener) {
        this.listener = listener;
    }

    public void start() {
        flag.set(false);

        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    listener.run();
                } finally {
                    // Set even if run() throws, so start() stops waiting.
                    flag.set(true);
                }
            }
        });

        //create
        this.listener.start(thread);

        if (name != null)
            thread.setName(name);

        thread.setPriority(priority);
        thread.start();

        // tlong is the previous sample. Each pass adds only the gap since it, so time sums to the
        // total elapsed seconds: with a 5 second timeout, the branch fires once those gaps reach
        // 5.0.
        long tlong = System.nanoTime();
        float time = 0;
        int timeOutMilis = 50;

        int timeUnit = 1000000000;

        //monitor
        while (!flag.get()) {
            long tlong2 = System.nanoTime();
            time += (float) (tlong2 - tlong) / (float) (timeUnit);
            if (time >= timeOutSeconds) {
                try {
                    // If willInterrupt throws, the log, the interrupt and onInterrupted are all
                    // skipped, and the exception is printed instead.
                    this.listener.willInterrupt(thread);
                    //interrupt
                    Console.logStackForce("Long operation detected, don't run long operations on main thread, use separate threads. Or do you have an infinite loop?", thread.getStackTrace());
                    // interrupt only requests a stop, so the worker may keep running after start
                    // returns.
                    thread.interrupt();
                    this.listener.onInterrupted();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                flag.set(true);
                break;
            }

            try {
                // The value 50 is passed as the nanosecond argument of sleep.
                Thread.sleep(0, timeOutMilis);
            } catch (InterruptedException e) {
                // An interrupt of the waiting thread restores its status and stops waiting without
                // timeout callbacks.
                Thread.currentThread().interrupt();
                break;
            }
            tlong = tlong2;
        }
    }

    public float getTimeOutSeconds() {
        return timeOutSeconds;
    }

    public TimeOutThread setTimeOutSeconds(float timeOutSeconds) {
        this.timeOutSeconds = timeOutSeconds;
        return this;
    }

    public Listener getListener() {
        return listener;
    }

    public TimeOutThread setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public int getPriority() {
        return priority;
    }

    public TimeOutThread setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public String getName() {
        return name;
    }

    public TimeOutThread setName(String name) {
        this.name = name;
        return this;
    }

    public Thread getThread() {
        return thread;
    }

    /**
     * Callbacks in call order: start on the unstarted thread, run on the worker, then
     * willInterrupt and onInterrupted only on timeout.
     */
    public interface Listener {
        public void run();

        public void start(Thread thread);

        public void onInterrupted();

        public void willInterrupt(Thread thread);
    }
}
