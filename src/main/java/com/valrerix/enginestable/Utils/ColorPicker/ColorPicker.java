/*
 * Keeps a single static pending request and launches ColorPickerDialog for it. The dialog looks
 * the request up by the GUID passed in the intent and clears it through finish when it closes.
 * Only one request exists at a time, because each show replaces the previous one.
 */
package com.valrerix.enginestable.Utils.ColorPicker;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.valrerix.enginestable.Engines.Engine.Color.ColorINT;
import com.valrerix.enginestable.Engines.Utils.StringFunctions.StringUtils;

/**
 * Classe controladora do ColorPickerDialog.
 * Sendo assim, esta classe horaniza os requests entre os listerners e as daialog
 */
public abstract class ColorPicker {

    private static CPRequest request;

    public static void show(Context context, ColorINT default_color, CPListener listener) {
        if (context == null) return;
        if (default_color == null) {
            Toast.makeText(context, "Invalid color", Toast.LENGTH_SHORT).show();
            return;
        }
        String RequestGUI = StringUtils.randomUUID();
        ColorPicker.request = new CPRequest(default_color, RequestGUI, listener);

        Intent intent = new Intent(context, ColorPickerDialog.class);
        // FLAG_ACTIVITY_NEW_TASK is required here because the activity is started from the
        // application context rather than from an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("REQUEST", RequestGUI);
        context.getApplicationContext().startActivity(intent);
    }

    public static CPRequest getRequest() {
        return request;
    }

    public static boolean isRequesting() {
        return getRequest() != null;
    }

    public static void finish() {
        request = null;
    }
}
