/*
 * Replaces every occurrence of each token in shader source, in array order, so later replacements
 * also act on text that earlier ones inserted.
 */
package com.valrerix.enginestable.Engines.Graphics.VOS;

public class ShaderBuilder {

    public static String build(String shaderCode, Replacement[] replacements) {
        for (Replacement replacement: replacements) {
            shaderCode = shaderCode.replace(replacement.token, replacement.replaceWith);
        }

        return shaderCode;
    }
}
