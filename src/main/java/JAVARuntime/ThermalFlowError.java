/*
 * Unchecked exception that carries a message and a call-stack text, and can also hold a wrapped
 * Exception or Error. Each constructor fixes the type code, which says which of the two cause
 * fields was filled; the other one stays null.
 */
package JAVARuntime;

import com.valrerix.enginestable.Engines.Native.OHString.OHString;

public class ThermalFlowError extends RuntimeException{
    /**
     * Type codes returned by getType: 0 for message only, 1 with an Exception, 2 with an Error.
     */
    public static final int TYPE_SIMPLE = 0;
    public static final int TYPE_EXCEPTION = 1;
    public static final int TYPE_ERROR = 2;

    /**
     * Message and call stack are kept as OHString and turned back into String by the getters.
     */
    private final OHString message;
    private final OHString callStack;
    private final Exception exception;
    private final Error error;
    private final int type;

    @MethodArgs(args = {"message", "callStack"})
    public ThermalFlowError(String message, String callStack){
        this.message = new OHString(message);
        this.callStack = new OHString(callStack);
        exception = null;
        error = null;
        type = TYPE_SIMPLE;
    }

    @MethodArgs(args = {"message", "callStack", "exception"})
    public ThermalFlowError(String message, String callStack, Exception exception){
        this.message = new OHString(message);
        this.callStack = new OHString(callStack);
        this.exception = exception;
        error = null;
        type = TYPE_EXCEPTION;
    }

    @MethodArgs(args = {"message", "callStack", "error"})
    public ThermalFlowError(String message, String callStack, Error error){
        this.message = new OHString(message);
        this.callStack = new OHString(callStack);
        exception = null;
        this.error = error;
        type = TYPE_ERROR;
    }

    /**
     * The constructors do not pass the message to RuntimeException, so this override is what makes
     * getMessage return the stored text.
     */
    @Override
    public String getMessage() {
        return message.toString();
    }

    public String getCallStack() {
        return callStack.toString();
    }

    /**
     * Null unless the Exception constructor was used.
     */
    public Exception getException() {
        return exception;
    }

    /**
     * Null unless the Error constructor was used.
     */
    public Error getError() {
        return error;
    }

    public int getType() {
        return type;
    }
}
