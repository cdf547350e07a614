/*
 * Serializable carrier for exported script text, with an optional author and a version that
 * defaults to "1". It also holds a validation marker, and @Expose marks each field for Gson.
 */
package com.valrerix.enginestable.Core.Components.JCompiler;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class ExportedJavaTXT implements Serializable {

    public static final String VALIDATE_TEXT = "&e4@j#sseg77@#*f$#eq5!68#@asd@#%64aa!54@";
    @Expose
    public String txt;
    @Expose
    public String author;
    @Expose
    public String version = "1";
    @Expose
    public String validateString = null;

    public ExportedJavaTXT(String txt) {
        this.txt = txt;
        // Both constructors store the fixed VALIDATE_TEXT constant, so a reader can compare the
        // stored marker with it.
        this.validateString = VALIDATE_TEXT;
    }

    public ExportedJavaTXT(String txt, String author) {
        this.txt = txt;
        this.author = author;
        this.validateString = VALIDATE_TEXT;
    }

}
