/*
 * Plain holder pairing an int index with one char, both public and mutable.
 */
package com.valrerix.enginestable.Utils;

class LetterLink{
    public int index;
    public char letter;

    public LetterLink(int index, char letter){
        this.index = index;
        this.letter = letter;
    }
}
