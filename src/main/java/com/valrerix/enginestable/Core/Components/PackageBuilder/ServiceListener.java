/*
 * Callbacks that a builder step reports to: success, error, or progress as a current and total
 * count.
 */
package com.valrerix.enginestable.Core.Components.PackageBuilder;

public interface ServiceListener {
    public void onSucess();
    public void onError();
    public void onProgressChange(int cur, int total);
}
