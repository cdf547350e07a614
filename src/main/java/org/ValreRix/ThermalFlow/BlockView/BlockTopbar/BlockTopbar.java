/*
 * Declares an empty class that has no fields, constructors or methods.
 */
package org.ValreRix.ThermalFlow.BlockView.BlockTopbar;

public class BlockTopbar {

}
