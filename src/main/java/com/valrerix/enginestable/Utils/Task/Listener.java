/*
 * Callbacks for a background job; Task calls onBackground and then onFinish.
 */
package com.valrerix.enginestable.Utils.Task;

public interface Listener {
    public void onBackground(Listener listener);
    public void onFinish();
    public void onProgressChange();
}
