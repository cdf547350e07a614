/*
 * Gives each instance a fixed random hash.
 */
package com.valrerix.enginestable.Engines.Utils;

import com.valrerix.enginestable.Engines.Utils.StringFunctions.StringUtils;

public class GUIDHashObject {
    /**
     * Computed once from a random UUID string, so two instances can still collide.
     */
    private final int hash = StringUtils.randomUUID().hashCode();

    @Override
    public int hashCode() {
        return hash;
    }
}
