package com.valrerix.enginestable.Engines.Utils.StringFunctions;

//Interface para transformar valores encontrados em outros
public interface ReplaceInterface {
    /**
     * Receives the text between the tags; returning null leaves the whole match, tags included,
     * unchanged.
     */
    public String replaceText(String value);
}
