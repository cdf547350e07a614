/*
 * Unchecked exception that carries no message; only the implicit default constructor exists.
 */
package com.valrerix.enginestable.Engines.Graphics.MaterialShader.Material;

public class InvalidShaderBinderException extends RuntimeException {
}
