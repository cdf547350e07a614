/*
 * Collects one frame's profiling data as a list of ThreadData, one for each thread that pushed a
 * profile. pushProfile routes to the calling thread's entry, which findData looks up or creates on
 * first use. dump joins each thread's text with newlines.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Profiler;

import java.util.LinkedList;
import java.util.List;

public class FrameData {

    private final List<ThreadData> threadDataList = new LinkedList<>();
    private ThreadData lastSearchedData = null;
    private long frameID;

    public FrameData(long frameID) {
        this.frameID = frameID;
    }

    public Profile pushProfile(String name) {



        return findData().pushProfile(name);
    }

    public ThreadData findData() {
        return findData(Thread.currentThread());
    }

    /**
     * Synchronized because profiles may be pushed from several threads. The cached
     * lastSearchedData skips the linear scan when the same thread asks again. An unknown thread
     * gets a new ThreadData appended inside the same lock, so each thread has at most one entry
     * per frame.
     */
    public synchronized ThreadData findData(Thread thread) {
        if (lastSearchedData != null) {
            if (lastSearchedData.compareThread(thread)) {
                return lastSearchedData;
            }
        }

        for (int i = 0; i < threadDataList.size(); i++) {
            ThreadData threadData = threadDataList.get(i);
            if (threadData.compareThread(thread)) {
                lastSearchedData = threadData;
                return threadData;
            }
        }

        ThreadData threadData = new ThreadData(thread);
        threadDataList.add(threadData);
        lastSearchedData = threadData;
        return threadData;
    }

    public int dataCount() {
        return threadDataList.size();
    }

    public ThreadData dataAt(int i) {
        return threadDataList.get(i);
    }

    public String dump () {
        StringBuilder builder = new StringBuilder();

        final int size = threadDataList.size();

        for (int i = 0; i < size; i++) {
            ThreadData data = threadDataList.get(i);
            data.dump(builder);
            if(i < size - 1) {
                builder.append("\n");
            }
        }




        return builder.toString();
    }

}
