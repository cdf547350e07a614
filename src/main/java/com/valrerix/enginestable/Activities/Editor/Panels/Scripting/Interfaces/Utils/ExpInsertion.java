/*
 * Bundles string entries with delete-range and insert-position ints; toString joins the entries in
 * list order with no separator.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils;

import java.util.LinkedList;
import java.util.List;

@SuppressWarnings("all")
public class ExpInsertion {

    public List<String> entries = new LinkedList<>();
    public int deleteFrom, deleteTo;
    public int insertAt;

    public ExpInsertion() {

    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // An empty entries list yields an empty string.
        for (String s : entries) builder.append(s);
        return builder.toString();
    }

}
