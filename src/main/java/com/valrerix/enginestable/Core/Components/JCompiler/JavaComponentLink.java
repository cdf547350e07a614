package com.valrerix.enginestable.Core.Components.JCompiler;

import com.valrerix.enginestable.Engines.Engine.ComponentsV2.JavaComponent.JavaComponent;

import java.lang.ref.WeakReference;

/**
 * This one is just for holding a weak reference to the original
 * JavaComponent instance
 */
public class JavaComponentLink {

    public WeakReference<JavaComponent> weak = null;

    public JavaComponentLink(JavaComponent javaComponent) {
        weak = new WeakReference<>(javaComponent);
    }

    /**
     * Each later get() can still return null after this check, since the component may be
     * collected in between.
     */
    public boolean validate() {
        return weak.get() != null;
    }

    public boolean weakTest() {
        return weak.get() != null;
    }

    public JavaComponent get() {
        return weak.get();
    }

}
