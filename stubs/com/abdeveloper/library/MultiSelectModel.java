/*
 * Stand-in for the MultiSelectDialog library (com.abdeveloper.library), which no registry serves.
 * NOT the real library: written for this project from its callers. One choice of the dialog: the
 * id handed back on submit and the name shown.
 */
package com.abdeveloper.library;

public class MultiSelectModel {
    private final Integer id;
    private final String name;

    public MultiSelectModel(Integer id, String name) {
        this.id = id;
        this.name = name;
    }

    Integer id() {
        return id;
    }

    String name() {
        return name;
    }
}
