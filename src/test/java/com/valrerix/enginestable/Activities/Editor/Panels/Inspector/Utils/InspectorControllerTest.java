/*
 * Checks that inspector entries built by InspectorController read their starting value from an
 * InsEntryCallBack and write back through it when their widgets are driven. Each test wraps a
 * Variable in a Holder, inflates one entry into the shared parent through inflate, works the
 * slider, toggle, card bar, text field or check box, then reads holder.value and the shown text.
 * The text-entry test first builds an EditorActivity and attaches parent to a window before
 * typing.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.valrerix.enginestable.Activities.Editor.EditorActivity;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.InsEntryCallBack;
import com.valrerix.enginestable.Engines.Utils.Variable;
import com.valrerix.enginestable.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InspectorControllerTest {

    /**
     * JUnit builds a new instance for each test method, so every test gets a fresh activity and an
     * empty parent.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final LinearLayout parent = new LinearLayout(activity);

    /**
     * The entry's only store: get hands it the current Variable and set replaces it, so
     * holder.value shows exactly what the entry last wrote.
     */
    private static class Holder implements InsEntryCallBack {
        Variable value;

        Holder(Variable value) {
            this.value = value;
        }

        @Override
        public Variable get() {
            return value;
        }

        @Override
        public void set(Variable variable) {
            value = variable;
        }
    }

    private View inflate(InsEntry entry) {
        // The theme is set before inflating so the entry's views, inflated from this activity's
        // context, take the app's styles.
        activity.setTheme(R.style.AppTheme);
        return InspectorController.inflateEntry(parent, LayoutInflater.from(activity), entry, 0, true, activity);
    }

    @Test
    public void anIntSliderWritesWholeNumbersInsideItsRange() {
        Holder holder = new Holder(new Variable("", "90"));
        // The range is 0 to 360. The stored 90 puts the thumb at progress 90. Moving the thumb to
        // the top, 360, must store the whole number 360 and show "360" in the value label.
        View view = inflate(new InsEntry(holder, "Hue", InsEntry.Type.SLIntSlider, 0f, 360f, 0f));
        SeekBar seekBar = view.findViewById(R.id.seekbar);

        assertEquals(90, seekBar.getProgress());
        seekBar.setProgress(360);
        assertEquals(360, holder.value.int_value);
        assertEquals("360", ((TextView) view.findViewById(R.id.value)).getText().toString());
    }

    @Test
    public void aTwoLabelToggleShowsTheStateAndWritesTheOtherOneOnTap() {
        Holder holder = new Holder(new Variable("", false));
        // The first label stands for false and the second for true. So the stored false shows
        // "Fast", a tap stores true and shows "Sqrt", and a second tap goes back to false.
        View view = inflate(new InsEntry(holder, "Fog type", InsEntry.Type.CompostBoolean, new String[]{"Fast", "Sqrt"}));
        TextView label = view.findViewById(R.id.textview);

        assertEquals("Fast", label.getText().toString());
        view.findViewById(R.id.dropdownTouchArea).performClick();
        assertTrue(holder.value.booolean_value);
        assertEquals("Sqrt", label.getText().toString());
        view.findViewById(R.id.dropdownTouchArea).performClick();
        assertFalse(holder.value.booolean_value);
    }

    @Test
    public void aClosedCardShowsNoEntriesUntilItsBarIsTapped() {
        // The card starts closed, so its content holds no views. The single tap on its top bar
        // both adds the one "note" entry and marks the component open.
        InsComponent component = new InsComponent("Card", true, new com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.InspectorEditor(false));
        component.entries.add(new InsEntry("note", 12));
        View card = inflate(new InsEntry(component));
        LinearLayout content = card.findViewById(R.id.content);

        assertEquals(0, content.getChildCount());
        card.findViewById(R.id.topbar).performClick();
        assertEquals(1, content.getChildCount());
        assertTrue(component.isOpen());
    }

    /**
     * A text entry writes its value in its own type when the user finishes (Done); a check box
     * entry writes its state at once.
     */
    @Test
    public void textEntriesWriteTheirTypedValueOnDoneAndACheckBoxItsState() {
        // Text entries refresh from the engine through the main screen's repeaters.
        Robolectric.buildActivity(EditorActivity.class).setup();
        // Puts parent into the activity's window, so the fields inflated into it are attached when
        // type() asks for focus.
        activity.setContentView(parent);
        Holder lives = new Holder(new Variable("", 3));
        type(inflate(new InsEntry(lives, "Lives", InsEntry.Type.SLInt)), "12");
        assertEquals(12, lives.value.int_value);

        Holder mass = new Holder(new Variable("", 1.5));
        type(inflate(new InsEntry(mass, "Mass", InsEntry.Type.SLDouble)), "2.25");
        assertEquals(2.25, mass.value.double_value, 0);

        Holder seed = new Holder(new Variable("", 7L));
        // 9000000000 is larger than the int maximum of 2147483647, so it survives only if the long
        // entry parses and stores a long.
        type(inflate(new InsEntry(seed, "Seed", InsEntry.Type.SLLong)), "9000000000");
        assertEquals(9000000000L, seed.value.long_value);

        Holder title = new Holder(new Variable("", "Hero"));
        type(inflate(new InsEntry(title, "Title", InsEntry.Type.SLString)), "Villain");
        assertEquals("Villain", title.value.str_value);

        Holder armed = new Holder(new Variable("", false));
        ((CheckBox) inflate(new InsEntry(armed, "Armed", InsEntry.Type.SLBoolean)).findViewById(R.id.toggle)).setChecked(true);
        assertTrue(armed.value.booolean_value);
    }

    /**
     * Acts as a user would: it focuses the field, replaces its text, then sends the Done action
     * that makes the entry commit.
     */
    private static void type(View entry, String text) {
        TextInputEditText field = entry.findViewById(R.id.tiet);
        field.requestFocus();
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }
}
