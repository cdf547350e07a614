/*
 * Mutable holder for a text string with start and finish int positions, all public.
 */
package com.valrerix.enginestable.Utils;

class Pair{
    public int start;
    public int finish;
    public String text;

    public Pair(int start, int finish, String text){
        this.start = start;
        this.finish = finish;
        this.text = text;
    }
}
