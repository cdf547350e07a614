/*
 * A named library record holding a list of library class entries, wrapped as a synchronized list.
 * Each method locks that list, so adds, clears, counts and indexed reads from different threads do
 * not interleave.
 */
package com.valrerix.enginestable.Core.Components.JCompiler.Libs;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class JLib {

    @Expose
    public final List<LibClass> classes;
    @Expose
    private String name;

    public JLib(String name) {
        classes = Collections.synchronizedList(new ArrayList<>());
        this.name = name;
    }

    /**
     * No-argument constructor leaves name null.
     */
    public JLib() {
        classes = Collections.synchronizedList(new ArrayList<>());
    }

    public void addClass(LibClass lc) {
        synchronized (classes) {
            classes.add(lc);
        }
    }

    public void clear() {
        synchronized (classes) {
            classes.clear();
        }
    }

    public int classCount(){
        synchronized (classes){
            return classes.size();
        }
    }

    /**
     * classCount and classAt lock separately, so another thread may shrink the list between the
     * two calls. An index past the end then throws IndexOutOfBoundsException.
     */
    public LibClass classAt(int i){
        synchronized (classes){
            return classes.get(i);
        }
    }
}
