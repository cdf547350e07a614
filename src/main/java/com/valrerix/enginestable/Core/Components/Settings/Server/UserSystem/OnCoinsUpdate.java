/*
 * Callback pair: update passes a coin value as text, while updateUser carries no data.
 */
package com.valrerix.enginestable.Core.Components.Settings.Server.UserSystem;

public interface OnCoinsUpdate {
    void update(String coins);

    void updateUser();
}
