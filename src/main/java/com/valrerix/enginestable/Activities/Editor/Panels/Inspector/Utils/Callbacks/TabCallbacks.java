/*
 * Reports a selected TabLayout tab together with its position.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks;

import com.google.android.material.tabs.TabLayout;

public interface TabCallbacks {
    void onTabSelected(TabLayout.Tab tab, int position);
}
