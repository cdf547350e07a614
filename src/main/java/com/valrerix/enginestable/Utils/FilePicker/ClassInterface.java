/*
 * Single callback through which the picker asks its host popup to close.
 */
package com.valrerix.enginestable.Utils.FilePicker;

public interface ClassInterface {
    void dismiss();
}
