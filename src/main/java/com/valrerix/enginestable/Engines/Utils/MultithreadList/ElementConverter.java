/*
 * Single-method function that maps a value of type R to a result of type S.
 */
package com.valrerix.enginestable.Engines.Utils.MultithreadList;

@FunctionalInterface
public interface ElementConverter<R,S> {
    S apply(R r);
}
