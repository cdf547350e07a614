/*
 * Holds a linked list whose changes are queued: add and remove only record elements in pending
 * lists, and updateSchedules applies them to the live list. Readers see the live list through get
 * and size, or the live list plus pending appends through getTotal and sizeTotal. Each list is
 * guarded by locking on itself.
 */
package com.valrerix.enginestable.Engines.Utils.ScheduledList;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ScheduledLinkedList<T> {
    private final List<T> list = Collections.synchronizedList(new LinkedList<>());
    private final List<T> appends = Collections.synchronizedList(new LinkedList<>());
    private final List<T> removes = Collections.synchronizedList(new LinkedList<>());

    /**
     * Appends are applied before removes, so an element added and removed in the same cycle ends
     * up absent. removeAll drops every live element equal to one in removes.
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

    /**
     * Indexes run through the live list first, then into pending appends: with 3 live elements,
     * index 4 returns appends.get(1).
     */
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

            // The non-empty branch compares counts only, not contents: 2 live elements, 1 pending
            // append and 3 pending removes gives 0, which is reported as empty.
            if (list.isEmpty()) synchronized (appends) {
                if (appends.isEmpty()) return true;
            }else synchronized (removes) {
                synchronized (appends) {
                    final int a = list.size() + appends.size() - removes.size();
                    return a <= 0;
                }
            }

        }

        return false;
    }

    /**
     * Queues every live and pending element for removal. Nothing leaves until updateSchedules,
     * which first appends the pending elements and then removes them.
     */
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
