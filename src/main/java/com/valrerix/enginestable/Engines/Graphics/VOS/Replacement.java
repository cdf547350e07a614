/*
 * Pairs a text token with the string that ShaderBuilder.build puts in its place.
 */
package com.valrerix.enginestable.Engines.Graphics.VOS;

class Replacement {
    public String token, replaceWith;

    public Replacement(String token, String replaceWith) {
        this.token = token;
        this.replaceWith = replaceWith;
    }
}
