/*
 * Panel that keeps its own icon and title fields, hiding the base ones, and returns these from its
 * getters. The base setTittle and setIcon do not change what those getters return.
 */
package com.valrerix.enginestable.Activities.Editor.Interface.Objects;

public class SimpleTittlePanel extends EditorPanel {
    public String icon, tittle;

    public SimpleTittlePanel(String icon, String tittle) {
        this.icon = icon;
        this.tittle = tittle;
    }

    @Override
    public String getTittle() {
        return tittle;
    }

    @Override
    public String getIcon() {
        return icon;
    }
}
