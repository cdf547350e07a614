/*
 * Holds a url string and a Color in public fields set by the constructor.
 */
package com.valrerix.enginestable.Core.Components.JCompiler;

import JAVARuntime.Color;

public class ListedComponent {

    public String url;
    public Color color;

    public ListedComponent(String url, Color color) {
        this.url = url;
        this.color = color;
    }

}
