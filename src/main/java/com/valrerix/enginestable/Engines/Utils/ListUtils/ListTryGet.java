/*
 * Reads a list element by index, printing the failure and retrying the same read when any
 * Exception or Error is thrown, and returns null once retries run out. With the defaults (tries 0,
 * maxTries 3) up to four reads are attempted.
 */
package com.valrerix.enginestable.Engines.Utils.ListUtils;

import java.util.List;

public class ListTryGet {
    public static <T> T tryGet(int id, List<T> list){
        return tryGet(id, list, 0, 3);
    }
    public static <T> T tryGet(int id, List<T> list, int tries, int maxTries) {
        T obj;

        try {
            obj = list.get(id);
        } catch (Exception | Error e) {
            e.printStackTrace();
            if (tries < maxTries) {
                // The retry repeats the identical index and list, so it can succeed only if the
                // list changes between attempts.
                return tryGet(id, list, tries + 1, maxTries);
            } else {
                obj = null;
            }
        }

        return obj;
    }
}
