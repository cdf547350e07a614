/*
 * Collects every overload of one method name as a list of AvailableCall signatures. The
 * constructor starts the list with one call and appendCall adds more, while getAvailableCalls
 * returns the list itself, so changes made through it affect this object.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Utls.Disassembler;

import java.util.LinkedList;
import java.util.List;

public class MergedMethod {

    public String name;
    public List<AvailableCall> availableCalls = new LinkedList<>();

    public MergedMethod(String name, AvailableCall firstCall) {
        this.name = name;
        // Replaces the list from the field initializer, so firstCall goes into a fresh list.
        this.availableCalls = new LinkedList<>();

        appendCall(firstCall);
    }

    public void appendCall(AvailableCall availableCall) {
        availableCalls.add(availableCall);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<AvailableCall> getAvailableCalls() {
        return availableCalls;
    }

    public void setAvailableCalls(List<AvailableCall> availableCalls) {
        this.availableCalls = availableCalls;
    }
}
