/*
 * Decides whether a reflected method is kept when methods are merged.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Utls.Disassembler;

import java.lang.reflect.Method;

public interface Filter {

    boolean include(Method input);

}
