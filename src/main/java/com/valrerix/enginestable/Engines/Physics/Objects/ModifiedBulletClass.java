/*
 * Declares an empty marker annotation, with default class retention.
 */
package com.valrerix.enginestable.Engines.Physics.Objects;

public @interface ModifiedBulletClass {
}
