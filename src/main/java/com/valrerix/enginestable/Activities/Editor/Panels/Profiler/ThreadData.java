/*
 * Pairs one thread with its display name and the Stack of top-level profiles it pushed during a
 * frame. dump writes a "Thread [name]:" header line and then the stack, with each level indented
 * by another "---".
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Profiler;

public class ThreadData {
    private final Thread thread;
    private final String threadName;
    private final Stack stack = new Stack();

    public ThreadData() {
        this.thread = Thread.currentThread();

        if (ProfilerV2.isEngineThread()) {
            threadName = "Root";
        } else {
            threadName = this.thread.getName();
        }
    }

    public ThreadData(Thread thread) {
        this.thread = thread;

        // The name depends on the thread running this constructor, not the thread argument. It is
        // Root when built on the thread recorded by the last active ProfilerV2.beginFrame.
        if (ProfilerV2.isEngineThread()) {
            threadName = "Root";
        } else {
            threadName = this.thread.getName();
        }
    }

    public Profile pushProfile(String name) {
        return stack.pushProfile(name);
    }

    public boolean compareThread() {
        return this.thread == Thread.currentThread();
    }

    public boolean compareThread(Thread thread) {
        return this.thread == thread;
    }

    public Thread getThread() {
        return thread;
    }

    public String getThreadName() {
        return threadName;
    }

    public Stack getStack() {
        return stack;
    }

    public void dump(StringBuilder builder) {

        builder.append("Thread [");
        builder.append(threadName.toString());
        builder.append("]:");
        builder.append("\n");

        stack.dump(builder, "---");
    }
}
