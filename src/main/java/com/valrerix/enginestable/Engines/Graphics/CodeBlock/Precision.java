/*
 * Precision qualifiers for a method output, matching GLSL lowp, mediump and highp.
 */
package com.valrerix.enginestable.Engines.Graphics.CodeBlock;

public enum Precision {
    Lowp,
    Mediump,
    Highp
}
