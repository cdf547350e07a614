/*
 * Holds one pending colour-picker request: the starting colour, the GUID that ties it to a dialog
 * launch, and the listener to notify. ColorPicker creates and stores it, and ColorPickerDialog
 * reads it back and compares the GUID.
 */
package com.valrerix.enginestable.Utils.ColorPicker;

import com.valrerix.enginestable.Engines.Engine.Color.ColorINT;

public class CPRequest {

    private ColorINT color;
    private String GUID;
    private CPListener listener;

    public CPRequest(ColorINT color, String GUID, CPListener listener) {
        this.color = color;
        this.GUID = GUID;
        this.listener = listener;
    }

    public ColorINT getColor() {
        return color;
    }

    public void setColor(ColorINT color) {
        this.color = color;
    }

    public String getGUID() {
        return GUID;
    }

    public void setGUID(String GUID) {
        this.GUID = GUID;
    }

    public CPListener getListener() {
        return listener;
    }

    public void setListener(CPListener listener) {
        this.listener = listener;
    }
}
