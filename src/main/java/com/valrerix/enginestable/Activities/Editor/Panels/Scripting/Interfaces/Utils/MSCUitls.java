/*
 * Static string classifiers: three search with a negated regex class and return true when no
 * character falls outside it, and one checks for an exact match against a fixed set of punctuation
 * and operator symbols.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("all")
public class MSCUitls {

    /**
     * An empty string also returns true; "42" passes, while "4.2" fails at the dot.
     */
    public static boolean isNumerical(String n) {
        Pattern p = Pattern.compile("[^0-9]");
        Matcher m = p.matcher(n);
        return !m.find();
    }

    /**
     * Only ASCII letters qualify, so "é" returns false.
     */
    public static boolean isAlphabetical(String n) {
        Pattern p = Pattern.compile("[^a-zA-Z]");
        Matcher m = p.matcher(n);
        return !m.find();
    }

    public static boolean isAlphaNumerical(String n) {
        Pattern p = Pattern.compile("[^a-zA-Z0-9]");
        Matcher m = p.matcher(n);
        return !m.find();
    }

    /**
     * Compares the whole string, so "()" or "a" returns false, and whitespace is rejected.
     */
    public static boolean isSupportedCaracter(String c) {
        if (c.equals("(")) return true;
        if (c.equals(")")) return true;
        if (c.equals("{")) return true;
        if (c.equals("}")) return true;
        if (c.equals("/")) return true;
        if (c.equals("*")) return true;
        if (c.equals("+")) return true;
        if (c.equals("-")) return true;
        if (c.equals("|")) return true;
        if (c.equals("&")) return true;
        if (c.equals("!")) return true;
        if (c.equals(".")) return true;
        if (c.equals(";")) return true;
        if (c.equals("[")) return true;
        if (c.equals("]")) return true;
        if (c.equals("=")) return true;
        if (c.equals("\"")) return true;
        if (c.equals(">")) return true;
        if (c.equals("<")) return true;
        if (c.equals(",")) return true;


        return false;
    }

}
