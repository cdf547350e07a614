/*
 * Groups one Player with one Listener as a single value; the constructor stores both references as
 * given, with no null checks.
 */
package com.valrerix.enginestable.Engines.Sound.PipeLines;

public class PairPL {
    public Player player;
    public Listener listener;

    public PairPL(Player player, Listener listener) {
        this.player = player;
        this.listener = listener;
    }
}
