package com.valrerix.enginestable.Engines.Engine.ClassInspector;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A class whose fields the inspector shows inside the field that holds it (as a card), and whose
 * values storeVariables/restoreVariables save field by field.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface InternalDisplayableClass {
}
