/*
 * Gives EmbedMP the editor's panel sizes, root view and hosting Activity.
 */
package com.valrerix.enginestable.Activities.Editor.Extensions.EmbedMP;

import android.app.Activity;
import android.view.View;

public interface ToActivity {
    public int calculateLeftPanelSize();
    public int calculateTopPanelSize();
    public Activity getActivity();
    public View getRootView();
}
