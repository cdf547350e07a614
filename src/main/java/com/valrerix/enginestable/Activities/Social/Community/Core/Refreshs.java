/*
 * A single callback with no arguments, asking the implementer to refresh everything.
 */
package com.valrerix.enginestable.Activities.Social.Community.Core;

public interface Refreshs {
    void refreshAll();
}
