package com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.InsEntryCallBack;
import com.valrerix.enginestable.Engines.Utils.Variable;
import com.valrerix.enginestable.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InspectorControllerTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final LinearLayout parent = new LinearLayout(activity);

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
        activity.setTheme(R.style.AppTheme);
        return InspectorController.inflateEntry(parent, LayoutInflater.from(activity), entry, 0, true, activity);
    }

    @Test
    public void anIntSliderWritesWholeNumbersInsideItsRange() {
        Holder holder = new Holder(new Variable("", "90"));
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
        InsComponent component = new InsComponent("Card", true, new com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.InspectorEditor(false));
        component.entries.add(new InsEntry("note", 12));
        View card = inflate(new InsEntry(component));
        LinearLayout content = card.findViewById(R.id.content);

        assertEquals(0, content.getChildCount());
        card.findViewById(R.id.topbar).performClick();
        assertEquals(1, content.getChildCount());
        assertTrue(component.isOpen());
    }
}
