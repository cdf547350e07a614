/*
 * Times one named section and holds the profiles nested under it. start records the start time and
 * a listener. finish computes elapsed milliseconds, removes the measured overhead for itself and
 * for each nested push, then calls the listener once and clears it, so a second finish throws.
 * spawnChildStack lazily creates the child Stack that nested pushes go into, and isUIOpen carries
 * the tree view's expanded state.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Profiler;

import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;

public class Profile {


    private boolean isUIOpen = false;

    private Stack childStack;

    public interface InternalProfileListener {
        void onFinished();
    }

    private final String name;
    private double startTime;
    private double elapsedMilliSeconds;
    private InternalProfileListener listener;
    private int treeProfileCount;


    public Profile(String name) {
        this.name = name;
    }

    public void start(InternalProfileListener listener) {
        this.listener = listener;
        this.startTime = nanoTime();
    }

    public void finish(double overhead) {
        if (listener == null) {
            throw new RuntimeException("profile already finished");
        }
        // Example: 3,500,000 ns becomes 3.5 ms. With overhead 0.002 and treeProfileCount 2 the
        // result is 3.5 - 0.002 - 0.004 = 3.494 ms.
        elapsedMilliSeconds = nanoTime() - startTime;
        elapsedMilliSeconds /= 1000000.0;
        elapsedMilliSeconds -= overhead;
        elapsedMilliSeconds -= overhead * treeProfileCount;

        elapsedMilliSeconds = Mathf.clampMin(0.0, elapsedMilliSeconds);

        listener.onFinished();
        listener = null;
    }

    public double getElapsedMilliSeconds() {
        return elapsedMilliSeconds;
    }

    public boolean compareName(String newName) {
        return name.equalsIgnoreCase(newName);
    }

    public String getName() {
        return name;
    }

    public Stack spawnChildStack(boolean tree) {
        // Counted on every call, even when the child stack already exists. Stack calls this for
        // each push made while this profile is active, including deeper ones, so finish subtracts
        // overhead once per descendant push.
        treeProfileCount++;
        if(childStack == null) {
            childStack = new Stack();
        }
        return childStack;
    }

    public Stack getChildStack() {
        return childStack;
    }

    public void dump(StringBuilder builder, String tabs) {
        builder.append(tabs);
        builder.append(name);
        builder.append(":");
        builder.append(Mathf.floatToString((float) getElapsedMilliSeconds(), 0));
        builder.append(" ms");

        if(childStack != null) {
            builder.append("\n");
            childStack.dump(builder, tabs + "---");
        }


    }

    public boolean isUIOpen() {
        return isUIOpen;
    }

    public void setUIOpen(boolean UIOpen) {
        isUIOpen = UIOpen;
    }

    public static long nanoTime() {
        return System.nanoTime();
    }

}
