/*
 * Callback that inspects one reflected Constructor and returns whether to accept it.
 */
package org.ValreRix.ThermalFlow.Disassembler;

import java.lang.reflect.Constructor;

public interface ConstructorSearchListener {
    boolean onMethod(Constructor constructor);
}
