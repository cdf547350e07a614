/*
 * Unchecked exception raised and caught inside generateArguments to log a method or constructor
 * that has no MethodArgs annotation; generation continues afterwards.
 */
package org.ValreRix.ThermalFlow.Disassembler;

public class MissingMethodArgsException extends RuntimeException {
    public MissingMethodArgsException() {
        super();
    }

    public MissingMethodArgsException(String message) {
        super(message);
    }

    public MissingMethodArgsException(String message, Throwable cause) {
        super(message, cause);
    }

    public MissingMethodArgsException(Throwable cause) {
        super(cause);
    }
}
