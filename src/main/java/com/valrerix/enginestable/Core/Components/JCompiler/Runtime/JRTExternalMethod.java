package com.valrerix.enginestable.Core.Components.JCompiler.Runtime;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an engine component method that exists to be called from its JAVARuntime wrapper, so it
 * is part of the scripting surface.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JRTExternalMethod {
}
