/*
 * Stages additions and removals to an array-backed list: add and remove fill pending lists, and
 * updateSchedules merges them into the live list while holding its lock. get and size read only
 * the live list, while getTotal and sizeTotal also include pending appends but ignore pending
 * removes.
 */
package com.valrerix.enginestable.Engines.Utils.ScheduledList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ScheduledList<T> {
    private final List<T> list = Collections.synchronizedList(new ArrayList<>());
    private final List<T> appends = Collections.synchronizedList(new ArrayList<>());
    private final List<T> removes = Collections.synchronizedList(new ArrayList<>());

    /**
     * Adding first and then removing lets a removal queued in the same cycle cancel an element
     * still waiting in appends.
     */
    public void updateSchedules() {

        synchronized (list) {
            synchronized (appends) {
                list.addAll(appends);
                appends.clear();
            }

            synchronized (removes) {
                list.removeAll(removes);
                removes.clear();
            }
        }

    }

    public int size() {
        synchronized (list) {
            return list.size();
        }
    }

    /**
     * Example: 5 live elements and 2 pending appends gives 7, even if 3 removes are queued.
     */
    public int sizeTotal() {
        final int a;
        synchronized (list) {
            a = list.size();
        }

        synchronized (appends) {
            return a + appends.size();
        }
    }

    public T get(int index) {
        synchronized (list) {
            return list.get(index);
        }
    }

    public T getTotal(int index) {
        synchronized (list) {
            if (index < list.size()) {
                return list.get(index);
            }

            synchronized (appends) {
                return appends.get(index - list.size());
            }
        }
    }

    public void add(T element) {
        synchronized (appends) {
            appends.add(element);
        }
    }

    public void addAll(List<T> elements) {
        synchronized (appends) {
            appends.addAll(elements);
        }
    }

    public void remove(T element) {
        synchronized (removes) {
            removes.add(element);
        }
    }

    public void removeAll(List<T> elements) {
        synchronized (removes) {
            removes.addAll(elements);
        }
    }

    public boolean isEmpty() {

        synchronized (list) {

            // The list is empty when nothing is live or pending. Otherwise it counts as empty only
            // if pending removes at least match live plus appended elements in count, for example
            // 4 live, 0 appends and 4 removes.
            if (list.isEmpty()) synchronized (appends) {
                if (appends.isEmpty()) return true;
            }else synchronized (removes) {
                synchronized (appends) {
                    final int a = list.size() + appends.size() - removes.size();
                    if (a <= 0) return true;
                }
            }

        }

        return false;
    }

    public void clearScheduled() {
        synchronized (removes) {
            synchronized (list) {
                removes.addAll(list);
            }
            synchronized (appends) {
                removes.addAll(appends);
            }
        }
    }

    /**
     * Discards live and pending elements at once, each list cleared under its own lock, unlike
     * clearScheduled, which waits for updateSchedules.
     */
    public void clearImmediate() {
        synchronized (list) {
            list.clear();
        }
        synchronized (appends) {
            appends.clear();
        }
        synchronized (removes) {
            removes.clear();
        }
    }
}
