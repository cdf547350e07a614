/*
 * Runs a caller-supplied Interface action after rejecting a null action up front. Any Exception or
 * Error the action throws goes to the engine console instead of propagating.
 */
package com.valrerix.enginestable.Core.Components.JCompiler;

import com.valrerix.enginestable.Core.Components.Console.Console;
import com.valrerix.enginestable.Core.Components.JCompiler.Interfaces.Interface;

import java.util.Objects;

public class JavaJar {

    public static void execute(Interface interfaceListener) {
        Objects.requireNonNull(interfaceListener, "interfaceListener can't be null");
        try {
            interfaceListener.run();
        } catch (Exception e) {
            Console.log(e);
        } catch (Error e) {
            Console.log(e);
        }
    }

}
