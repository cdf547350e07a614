/*
 * Declares loading from an asset path, optionally with a named shader, returning a String.
 */
package com.valrerix.enginestable.Engines.Graphics.VOS;

public interface LTInterface {

    String load(String filePath, String shaderName);

    String load(String filePath);
}
