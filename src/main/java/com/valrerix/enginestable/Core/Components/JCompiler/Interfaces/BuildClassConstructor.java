package com.valrerix.enginestable.Core.Components.JCompiler.Interfaces;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the (Engine) constructor of an official scripting class that the compiler uses to make a
 * sample instance when it lists the official classes; scripts never call it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.CONSTRUCTOR)
public @interface BuildClassConstructor {
}
