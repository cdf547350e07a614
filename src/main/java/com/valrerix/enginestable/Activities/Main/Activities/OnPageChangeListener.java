/*
 * Callback handed the new Main.CurrentPage; UIRepeater registers one so it can pause or resume its
 * repeaters.
 */
package com.valrerix.enginestable.Activities.Main.Activities;

import com.valrerix.enginestable.Activities.Main.Core.Main;

public interface OnPageChangeListener {
    public void onChangePage(Main.CurrentPage newPage);
}
