/*
 * Declares one method through which implementers report whether they are enabled.
 */
package com.valrerix.enginestable.Engines.Physics.Objects;

public interface PhysicsControllerMinimal {

    boolean isEnabled();

}
