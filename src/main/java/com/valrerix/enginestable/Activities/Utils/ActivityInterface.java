/*
 * Contract for something that can be closed on request.
 */
package com.valrerix.enginestable.Activities.Utils;

public interface ActivityInterface
{
    public void close();
}
