/*
 * An empty class whose instances are the objects LayerReference holds weakly.
 */
package com.valrerix.enginestable.Engines.Engine.Layers;

public class Layer {
}
