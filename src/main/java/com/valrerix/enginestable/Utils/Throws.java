/*
 * Two helpers that produce stack traces on demand: one always throws a RuntimeException for
 * callers to catch, the other passes a fresh one to Console.log.
 */
package com.valrerix.enginestable.Utils;

import com.valrerix.enginestable.Core.Components.Console.Console;
import com.valrerix.enginestable.Core.Core;

public class Throws {

    public static void dumpStackTrace(){
        throw new RuntimeException("Dump stack trace!");
    }

    public static void dumpStackTraceToConsole(){
        Console console = Core.console;
        Console.log(new RuntimeException("Dump stack trace!"));
    }
}
