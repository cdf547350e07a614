/*
 * Receives the full title (getTotalTittle) of the non-folder shader picked in showShadersLevel.
 */
package com.valrerix.enginestable.Activities.UtilsClasses;

public interface ShadersCallBack {
    void onSelected(String totalTittle);
}
