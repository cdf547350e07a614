/*
 * Case-insensitive char test: equal chars match, then their upper-case forms, and finally the
 * lower-case forms of those upper-case forms, so 'a' and 'A' match.
 */
package com.valrerix.enginestable.Engines.Native.OHString;

public class CharUtils {

    public static boolean charactersEqualIgnoringCase(char a, char b) {
        if (a == b) {
            return true;
        }

        char upperA = Character.toUpperCase(a);
        char upperB = Character.toUpperCase(b);

        if (upperA == upperB) {
            return true;
        }

        return Character.toLowerCase(upperA) == Character.toLowerCase(upperB);
    }

}
