/*
 * Drives the colour picker end to end under Robolectric. show starts the picker from an editor
 * activity with a listener that stores the returned colour in a field, and each test then builds
 * the dialog activity from the intent that show started. One test edits the red channel and
 * confirms, checking the hex field, the listener result and that no request is left pending. The
 * other starts two requests and opens a dialog with the first intent, expecting it to refuse. A
 * dialog can only be built after show, because the intent it needs exists only once show has
 * started it.
 */
package com.valrerix.enginestable.Utils.ColorPicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.valrerix.enginestable.Activities.Editor.EditorActivity;
import com.valrerix.enginestable.Engines.Engine.Color.ColorINT;
import com.valrerix.enginestable.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The colour picker returns the colour edited in its fields; a dialog of an older request refuses.
 */
@RunWith(RobolectricTestRunner.class)
public class ColorPickerTest {

    /**
     * Written by the listener given to show and null until a dialog confirms, so assertNotNull
     * proves the callback ran.
     */
    private ColorINT picked;

    private Intent show(EditorActivity activity, int color) {
        ColorPicker.show(activity, new ColorINT(color), new CPListener() {
            @Override
            public void onColorSelected(ColorINT color) {
                picked = color;
            }

            @Override
            public void onCancel() {
            }
        });
        // Robolectric records the activity start instead of running it, so the intent is taken
        // from the application's shadow and built by hand.
        return shadowOf(activity.getApplication()).getNextStartedActivity();
    }

    @Test
    public void theEditedColourIsReturnedOnConfirm() {
        EditorActivity activity = Robolectric.buildActivity(EditorActivity.class).setup().get();
        ColorPickerDialog dialog = Robolectric.buildActivity(ColorPickerDialog.class, show(activity, 0xFF000000)).setup().get();

        EditText red = dialog.findViewById(R.id.r);
        red.setText("255");
        // IME_ACTION_DONE commits the typed value. Red 255 over opaque black gives 0xFFFF0000,
        // which the hex field shows as #ffff0000.
        red.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("#ffff0000", ((EditText) dialog.findViewById(R.id.hex)).getText().toString());
        dialog.findViewById(R.id.confirm).performClick();

        assertNotNull(picked);
        assertEquals(0xFFFF0000, picked.intColor);
        assertTrue(dialog.isFinishing());
        // Confirming must end the request, or a later show would still find one pending.
        assertFalse(ColorPicker.isRequesting());
    }

    @Test
    public void aDialogOfAReplacedRequestSaysInvalidAndCloses() {
        EditorActivity activity = Robolectric.buildActivity(EditorActivity.class).setup().get();
        Intent old = show(activity, 0xFF000000);
        // The second show replaces the first request, so the intent kept in old now belongs to a
        // superseded request.
        show(activity, 0xFFFFFFFF);

        ColorPickerDialog dialog = Robolectric.buildActivity(ColorPickerDialog.class, old).setup().get();
        assertEquals("Invalid request", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isFinishing());
    }
}
