/*
 * Callback with two no-argument hooks, for import success and failure.
 */
package com.valrerix.enginestable.Activities.Editor.BuildAPKActivity;

public interface OnIconListener {
    public void importedSuccess();
    public void onError();
}
