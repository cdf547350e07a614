/*
 * Unchecked exception that generateArguments creates, throws and catches itself only to print a
 * stack trace when a MethodArgs annotation lists a different number of names than there are
 * parameters.
 */
package org.ValreRix.ThermalFlow.Disassembler;

public class DifferentCountMethodArgsException extends RuntimeException {
    public DifferentCountMethodArgsException() {
        super();
    }

    public DifferentCountMethodArgsException(String message) {
        super(message);
    }

    public DifferentCountMethodArgsException(String message, Throwable cause) {
        super(message, cause);
    }

    public DifferentCountMethodArgsException(Throwable cause) {
        super(cause);
    }
}
