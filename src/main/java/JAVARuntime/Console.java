/*
 * Forwards each script console call to the editor's console. Each log overload passes its argument
 * straight through, so text, numbers, booleans and throwables all reach the same console, and
 * clear empties it.
 */
package JAVARuntime;

/**
 * Script access to the editor console (Core.Components.Console.Console).
 */
@ClassCategory(cat = {"Debug"})
public class Console {

    @MethodArgs(args = {"log"})
    public static void log(Log log) {
        // A Log is unwrapped to its log field here. A null Log throws NullPointerException before
        // anything is printed.
        com.valrerix.enginestable.Core.Components.Console.Console.log(log.log);
    }

    @MethodArgs(args = {"message"})
    public static void log(String message) {
        com.valrerix.enginestable.Core.Components.Console.Console.log(message);
    }

    @MethodArgs(args = {"message"})
    public static void log(float message) {
        com.valrerix.enginestable.Core.Components.Console.Console.log(message);
    }

    @MethodArgs(args = {"message"})
    public static void log(int message) {
        com.valrerix.enginestable.Core.Components.Console.Console.log(message);
    }

    @MethodArgs(args = {"message"})
    public static void log(boolean message) {
        com.valrerix.enginestable.Core.Components.Console.Console.log(message);
    }

    @MethodArgs(args = {"object"})
    public static void log(Object object) {
        // String.valueOf prints the text "null" for a null object instead of throwing. Any other
        // object is printed through its toString.
        com.valrerix.enginestable.Core.Components.Console.Console.log(String.valueOf(object));
    }

    @MethodArgs(args = {"error"})
    public static void logError(String error) {
        com.valrerix.enginestable.Core.Components.Console.Console.logError(error);
    }

    @MethodArgs(args = {"throwable"})
    public static void log(Throwable throwable) {
        com.valrerix.enginestable.Core.Components.Console.Console.log(throwable);
    }

    public static void clear() {
        com.valrerix.enginestable.Core.Components.Console.Console.clear();
    }
}
