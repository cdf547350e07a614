package com.valrerix.enginestable.Core.Components.JCompiler.Interfaces;

/**
 * A piece of script code handed to JavaJar.execute, which runs it and logs what it throws.
 */
public interface Interface {
    void run();
}
