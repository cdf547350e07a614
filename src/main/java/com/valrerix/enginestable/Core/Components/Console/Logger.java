/*
 * Deprecated helper that wraps a tag and message in a Log, queues it through Console.log, and
 * returns the message unchanged.
 */
package com.valrerix.enginestable.Core.Components.Console;

import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;

@Deprecated
public class Logger {

    @Deprecated
    public static String log(String tag, String message) {
        Console console = Core.console;
        Console.log(new Log(new OHString(tag), new OHString(message)));
        return message;
    }
}
