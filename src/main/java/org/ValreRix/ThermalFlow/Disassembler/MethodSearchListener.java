/*
 * Callback for TFJavaDisassembler.getMethod: returning true for a same-named Method ends the
 * search with that method.
 */
package org.ValreRix.ThermalFlow.Disassembler;

import java.lang.reflect.Method;

public interface MethodSearchListener {
    boolean onMethod(Method method);
}
