/*
 * Puts either an ArrayList or a List behind one set, get and size API. It records in type which
 * constructor was used and dispatches each call on it.
 */
package com.valrerix.enginestable.Core.Components.JCompiler;

import java.util.ArrayList;
import java.util.List;

public class GhostList {

    private Type type;
    private ArrayList arrayList;
    private List list;

    /**
     * The constructor is chosen by the argument's static type, so an ArrayList held in a List
     * variable takes the List constructor; both paths behave the same.
     */
    public GhostList(ArrayList arrayList) {
        this.arrayList = arrayList;
        this.type = Type.ArrayList;
    }

    public GhostList(List list) {
        this.list = list;
        this.type = Type.List;
    }

    public void set(int index, Object value) {
        if (type == Type.ArrayList)
            arrayList.set(index, value);
        else if (type == Type.List)
            list.set(index, value);
    }

    public Object get(int index) {
        if (type == Type.ArrayList)
            return arrayList.get(index);
        else if (type == Type.List)
            return list.get(index);

        // Reached only if type is neither value, which neither constructor allows.
        return null;
    }

    public int size() {
        if (type == Type.ArrayList)
            return arrayList.size();
        else if (type == Type.List)
            return list.size();

        return 0;
    }

    public enum Type {
        ArrayList,
        List
    }

}
