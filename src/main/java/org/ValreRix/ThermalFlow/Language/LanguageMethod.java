/*
 * Pairs a reflected Java method with a drawClassName flag, the value LanguageProvider.getMethod
 * returns; the constructor always sets both fields.
 */
package org.ValreRix.ThermalFlow.Language;

import java.lang.reflect.Method;

public class LanguageMethod {

    public boolean drawClassName = true;
    public Method javaMethod;

    public LanguageMethod(Method javaMethod, boolean drawClassName) {
        this.javaMethod = javaMethod;
        this.drawClassName = drawClassName;
    }

    public Method getJavaMethod() {
        return javaMethod;
    }

    public void setJavaMethod(Method javaMethod) {
        this.javaMethod = javaMethod;
    }

    public boolean isDrawClassName() {
        return drawClassName;
    }

    public void setDrawClassName(boolean drawClassName) {
        this.drawClassName = drawClassName;
    }
}
