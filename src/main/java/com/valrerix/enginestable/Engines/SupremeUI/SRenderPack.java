/*
 * Declares an empty type with no fields or methods.
 */
package com.valrerix.enginestable.Engines.SupremeUI;

public class SRenderPack {
}
