package com.valrerix.enginestable.Engines.Utils;

import java.util.List;

/**
 * Walks a list by index, handing each element and its index to a callback (null elements go to
 * onNull). The size is read again on every step, so a callback may add to the list it walks, or
 * remove the element it is handed (the next one is then not skipped).
 */
public class ListInterator {

    public void interate(List list, Interator interator) {
        if (list == null) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            Object object = list.get(i);
            if (object != null) {
                interator.onObject(object, i);
                if (i >= list.size() || list.get(i) != object) {
                    i--;
                }
            } else {
                interator.onNull(i);
            }
        }
    }

    /**
     * Returns the first non-null value a callback returns, or null when none does; the walk
     * stops there.
     */
    public Object interate(List list, ReturnableInterator interator) {
        if (list == null) {
            return null;
        }
        for (int i = 0; i < list.size(); i++) {
            Object object = list.get(i);
            Object result = object != null ? interator.onObject(object, i) : interator.onNull(i);
            if (result != null) {
                return result;
            }
        }
        return null;
    }

    /**
     * Stops as soon as a callback returns true, and then returns true.
     */
    public boolean interate(List list, BreakableInterator interator) {
        if (list == null) {
            return false;
        }
        for (int i = 0; i < list.size(); i++) {
            Object object = list.get(i);
            boolean stop = object != null ? interator.onObject(object, i) : interator.onNull(i);
            if (stop) {
                return true;
            }
        }
        return false;
    }
}
