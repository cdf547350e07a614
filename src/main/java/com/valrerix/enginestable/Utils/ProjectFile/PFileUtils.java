/*
 * Recursive helpers that walk a PFile tree through getFiles and set the depth or shadow flag on
 * each node, plus a one-level list copy.
 */
package com.valrerix.enginestable.Utils.ProjectFile;

import java.util.LinkedList;
import java.util.List;

public class PFileUtils {

    /**
     * Depth grows by one per level: changeDepth(0, roots) gives the roots 0, their children 1 and
     * grandchildren 2; a null child list ends the recursion.
     */
    public static void changeDepth(int depth, List<PFile> pFiles) {
        if (pFiles == null) {
            return;
        }

        for (PFile pFile : pFiles) {
            pFile.getSettings().depth = depth;

            changeDepth(depth + 1, pFile.getFiles());
        }
    }

    public static void setShadow(boolean shadowFile, List<PFile> pFiles) {
        if (pFiles == null) {
            return;
        }

        for (PFile pFile : pFiles) {
            pFile.getSettings().shadowFile = shadowFile;

            setShadow(shadowFile, pFile.getFiles());
        }
    }

    /**
     * Returns null for null input; otherwise each element is copied with PFile.clone into a new
     * LinkedList, so an empty input gives an empty list.
     */
    public static List<PFile> clone(List<PFile> pFiles) {
        if (pFiles == null) {
            return null;
        }

        List<PFile> r = new LinkedList<>();

        for (PFile pFile : pFiles) {
           r.add(pFile.clone());
        }

        return r;
    }

}
