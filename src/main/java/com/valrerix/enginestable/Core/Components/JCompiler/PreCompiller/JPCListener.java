/*
 * Contract that turns source text into a list of compiler outputs.
 */
package com.valrerix.enginestable.Core.Components.JCompiler.PreCompiller;

import com.valrerix.enginestable.Core.Components.JCompiler.CompilerOutput;

import java.util.List;

public interface JPCListener {

    List<CompilerOutput> compile(String in);

}
