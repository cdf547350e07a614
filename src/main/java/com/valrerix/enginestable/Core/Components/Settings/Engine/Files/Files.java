/*
 * Holds the accepted texture extensions as one bracketed, comma-separated string.
 */
package com.valrerix.enginestable.Core.Components.Settings.Engine.Files;

public class Files {

    public String textureFiles = "[.png,.jpg]";

}
