/*
 * Runs registered update callbacks, in parallel where the platform supports streams, while other
 * threads queue additions and removals through synchronized lists. The working list is changed
 * only inside update, which applies the queued changes before calling each item's parallelUpdate.
 */
package com.valrerix.enginestable.Engines.Engine.Batching;

import android.os.Build;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ParallelBatchingUpdater {
    private final List<ParallelBatchUpdate>
            updateList = new ArrayList<>();

    private final List<ParallelBatchUpdate>
            appends = Collections.synchronizedList(new ArrayList<>()),
            removes = Collections.synchronizedList(new ArrayList<>());

    public void update() {
        updateSchedules();
        // From API 24 parallelStream runs callbacks concurrently in no set order; older devices
        // run them one by one in list order.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            updateList.parallelStream().forEach(ParallelBatchUpdate::parallelUpdate);
        else {
            for (int i = 0; i < updateList.size(); i++)
                updateList.get(i).parallelUpdate();
        }
    }

    private void updateSchedules() {
        // Removes are applied before appends, and a remove drops any pending append of the same
        // item, so an item added and removed between two updates ends up absent.
        synchronized (removes) {
            // removeAll drops every entry equal to a queued item, so duplicates added earlier all
            // go.
            updateList.removeAll(removes);
            removes.clear();
        }
        synchronized (appends) {
            updateList.addAll(appends);
            appends.clear();
        }
    }

    public void add(ParallelBatchUpdate passiveBatchUpdate) {
        synchronized (appends) {
            appends.add(passiveBatchUpdate);
        }
    }

    public void remove(ParallelBatchUpdate passiveBatchUpdate) {
        synchronized (removes) {
            // A singleton with removeAll strips every queued duplicate, where List.remove would
            // drop only the first.
            appends.removeAll(Collections.singleton(passiveBatchUpdate));
            removes.add(passiveBatchUpdate);
        }
    }

    interface ParallelBatchUpdate {
        void parallelUpdate();
    }
}
