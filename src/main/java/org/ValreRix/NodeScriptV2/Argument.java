/*
 * Describes a named, typed node-script argument. Its name, array and collection flags, collection
 * kind and type name are marked @Expose, while the resolved Class and the name it came from are
 * transient. getClassType caches that Class and reloads it on demand, and toJava renders a
 * declaration line.
 */
package org.ValreRix.NodeScriptV2;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Argument implements Serializable {


    public static final int COLLECTION_LIST = 0;
    public static final int COLLECTION_LINKEDLIST = 1;
    public static final int COLLECTION_ARRAYLIST = 2;

    @Expose
    public String name;
    @Expose
    public boolean isArray = false;
    @Expose
    public boolean isCollection = false;
    @Expose
    public int collectionType;
    @Expose
    public String classTypeName;
    public transient Class classType;
    public transient String runningClassTypeName;

    public Argument(String name) {
        this.name = name;
    }
    public Argument(String name, String classTypeName) {
        this.name = name;
        this.classTypeName = classTypeName;
    }

    /**
     * Reloads through Class.forName only when nothing is cached or classTypeName has changed since
     * the last load. A failed lookup prints the stack trace and returns whatever was cached
     * before, possibly null.
     */
    public Class getClassType() {
        if (classType == null || runningClassTypeName == null || !runningClassTypeName.equals(classTypeName)) {
            try {
                classType = Class.forName(classTypeName);
                runningClassTypeName = classTypeName;
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        return classType;
    }


    @Override
    public String toString() {
        return name;
    }

    /**
     * Indents four spaces per tab and then adds one more, so toJava(1) puts five spaces before the
     * type, the name and the semicolon.
     */
    public String toJava(int tabs) {
        return tab(tabs) + " " + classTypeName + " " + name + ";\n";
    }

    private String tab(int value) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < value; i++) {
            b.append("    ");
        }
        return b.toString();
    }
}
