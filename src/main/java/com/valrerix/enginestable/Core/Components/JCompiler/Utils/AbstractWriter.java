package com.valrerix.enginestable.Core.Components.JCompiler.Utils;

import java.io.Writer;

/**
 * A Writer whose subclass only receives the written chunks; flush and close have nothing to do.
 */
public abstract class AbstractWriter extends Writer {

    @Override
    public void flush() {
    }

    @Override
    public void close() {
    }
}
