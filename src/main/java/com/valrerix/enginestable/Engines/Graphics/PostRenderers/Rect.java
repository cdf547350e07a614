package com.valrerix.enginestable.Engines.Graphics.PostRenderers;

/**
 * Buffer size and render percentage that a post renderer binds its buffers with.
 */
public class Rect {
    public int w;
    public int h;
    public int renderPercentage = 100;

    public void set(int w, int h, int renderPercentage) {
        this.w = w;
        this.h = h;
        this.renderPercentage = renderPercentage;
    }
}
