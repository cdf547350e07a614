/*
 * Single no-argument hook, called when its owner reports a press.
 */
package com.valrerix.enginestable.Activities.Editor.Extensions.CreateNew;

public interface Callback {
    void onPressed();
}
