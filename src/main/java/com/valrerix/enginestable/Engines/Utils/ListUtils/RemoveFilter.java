/*
 * Predicate for ListRemover.removeFiltered, where returning true marks the element for removal.
 */
package com.valrerix.enginestable.Engines.Utils.ListUtils;

public interface RemoveFilter<T> {
    boolean remove(T obj);
}
