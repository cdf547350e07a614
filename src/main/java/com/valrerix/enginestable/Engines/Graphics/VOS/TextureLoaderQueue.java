/*
 * Empty class with no fields or methods in its body.
 */
package com.valrerix.enginestable.Engines.Graphics.VOS;

public class TextureLoaderQueue {
}
