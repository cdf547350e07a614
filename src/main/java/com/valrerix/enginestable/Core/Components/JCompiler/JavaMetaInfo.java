/*
 * Tracks the compile state of one script source: its compiled classes, compiler outputs, status
 * flags and the JavaComponents that use it. Components are held through weak links, so registering
 * one does not keep it alive. callJavaComponents notifies the live components after a recompile
 * and prunes links whose component was collected. Every method that touches the links holds the
 * javaComponentLinks lock, and the delete scratch list is filled and then emptied inside that
 * lock, so it is empty between calls.
 */
package com.valrerix.enginestable.Core.Components.JCompiler;

import com.valrerix.enginestable.Core.Components.JCompiler.Interfaces.JavaMetaListener;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.JavaComponent.JavaComponent;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class JavaMetaInfo {

    public List<CompiledClass> classes = new LinkedList<>();
    public List<CompilerOutput> compilerOutputs = new LinkedList<>();
    public boolean compiled = false;
    public boolean compileErrors = false;
    public String filePath, meta, className;
    public boolean deleted = false;
    public int lastTryQuantity = 0;
    public JavaMetaListener javaMetaListener;
    public boolean fromJar;
    /**
     * Its own monitor guards it; every method that reads or changes it synchronizes on this list.
     */
    private final List<JavaComponentLink> javaComponentLinks = new ArrayList<>();
    /**
     * Collects links to remove while iterating, so removal happens after the loop instead of
     * during it.
     */
    private final List<JavaComponentLink> deleteJavaComponentLinks = new ArrayList<>();


    /**
     * This constructor leaves fromJar false.
     */
    public JavaMetaInfo(String filePath, String meta, String className) {
        this.filePath = filePath;
        this.meta = meta;
        this.className = className;
    }

    public JavaMetaInfo(String filePath, String meta, String className, boolean fromJar) {
        this.filePath = filePath;
        this.meta = meta;
        this.className = className;
        this.fromJar = fromJar;
    }

    /**
     * Notifies every still-alive linked JavaComponent that the script was
     * recompiled, and drops the links whose component was collected
     */
    public void callJavaComponents() {
        synchronized (javaComponentLinks) {

            for (int i = 0; i < javaComponentLinks.size(); i++) {
                JavaComponentLink ref = javaComponentLinks.get(i);
                JavaComponent component = ref.get();
                // The local component variable keeps the target reachable during
                // onScriptRecompiled; validate() re-checks the same weak reference.
                if (component != null && ref.validate())
                    component.onScriptRecompiled();
                else
                    deleteJavaComponentLinks.add(ref);
            }

            // removeAll matches by equals, which JavaComponentLink does not override, so only
            // these exact link objects are removed.
            javaComponentLinks.removeAll(deleteJavaComponentLinks);
            deleteJavaComponentLinks.clear();
        }
    }

    public void addLink(JavaComponent javaComponent) {
        synchronized (javaComponentLinks) {
            javaComponentLinks.add(new JavaComponentLink(javaComponent));
        }
    }

    /**
     * Removes every link to this exact instance, compared by identity, and also prunes any link
     * whose component was already collected.
     */
    public void removeLink(JavaComponent javaComponent) {
        synchronized (deleteJavaComponentLinks) {
            synchronized (javaComponentLinks) {
                for (int i = 0; i < javaComponentLinks.size(); i++) {
                    JavaComponentLink ref = javaComponentLinks.get(i);
                    if (ref.validate()) {
                        if (ref.get() == javaComponent)
                            deleteJavaComponentLinks.add(ref);

                    } else {
                        deleteJavaComponentLinks.add(ref);
                    }
                }

                javaComponentLinks.removeAll(deleteJavaComponentLinks);
                deleteJavaComponentLinks.clear();
            }
        }
    }

}
