/*
 * Callback that receives one element to act on and returns nothing.
 */
package com.valrerix.enginestable.Engines.Utils.MultithreadList;

public interface SuperHipherThreadListener<T> {

    void execute(T objectElement);

}
