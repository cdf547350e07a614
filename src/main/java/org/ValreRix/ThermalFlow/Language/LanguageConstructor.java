/*
 * Pairs a reflected Java constructor with a drawClassName flag; the constructor always sets the
 * flag, so its default of true applies only through subclass or reflective creation.
 */
package org.ValreRix.ThermalFlow.Language;

import java.lang.reflect.Constructor;

public class LanguageConstructor {

    public boolean drawClassName = true;
    public Constructor javaConstructor;

    public LanguageConstructor(Constructor javaConstructor, boolean drawClassName) {
        this.javaConstructor = javaConstructor;
        this.drawClassName = drawClassName;
    }

    public Constructor getJavaConstructor() {
        return javaConstructor;
    }

    public void setJavaConstructor(Constructor javaConstructor) {
        this.javaConstructor = javaConstructor;
    }

    public boolean isDrawClassName() {
        return drawClassName;
    }

    public void setDrawClassName(boolean drawClassName) {
        this.drawClassName = drawClassName;
    }

}
