/*
 * Receives image type picks from SUIImageUtils dropdowns: onSelected is called first, then
 * refresh.
 */
package com.valrerix.enginestable.Engines.SupremeUI.Utils;

public interface ImageTypeEntryListener {
    void refresh();

    void onSelected(SUIImageUtils.Type newType);
}
