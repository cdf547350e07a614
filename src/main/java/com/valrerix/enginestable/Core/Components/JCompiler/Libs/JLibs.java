/*
 * Keeps a synchronized list of libraries and converts it to and from JSON using the builder
 * obtained from Core.classExporter. toJson wraps a snapshot of the list in a SerializedLibsClass.
 * fromJson replaces the whole list with the decoded libraries.
 */
package com.valrerix.enginestable.Core.Components.JCompiler.Libs;

import com.google.gson.JsonSyntaxException;
import com.valrerix.enginestable.Core.Core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class JLibs {

    private final List<JLib> libs;

    public JLibs() {
        this.libs = Collections.synchronizedList(new ArrayList<>());
    }

    public void addLib(JLib lib) {
        synchronized (libs) {
            libs.add(lib);
        }
    }

    public void clear() {
        synchronized (libs) {
            libs.clear();
        }
    }

    public int libCount() {
        synchronized (libs) {
            return libs.size();
        }
    }

    public JLib libAt(int i) {
        synchronized (libs) {
            return libs.get(i);
        }
    }

    public String toJson() {
        synchronized (libs) {
            SerializedLibsClass slc = new SerializedLibsClass();
            // The copy is taken while the lock is held, so the serializer sees one consistent set
            // of libraries.
            slc.libs = new ArrayList<>(libs);
            return Core.classExporter.getBuilder().toJson(slc);
        }
    }

    public void fromJson(String s) {
        synchronized (libs) {
            // The list is emptied before parsing, so null, empty or malformed input leaves no
            // libraries rather than the old ones.
            libs.clear();
            if (s != null) {
                if (!s.isEmpty()) {
                    try {
                        SerializedLibsClass slc = Core.classExporter.getBuilder().fromJson(s, SerializedLibsClass.class);
                        if (slc != null) {
                            if (slc.libs != null) {
                                libs.addAll(slc.libs);
                            }
                        }
                    } catch (JsonSyntaxException e) {
                        // Only JsonSyntaxException is caught; the trace is printed and the list
                        // stays empty.
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
