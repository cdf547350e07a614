package com.valrerix.enginestable.Activities.Editor.Panels.Inspector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.valrerix.enginestable.Activities.Editor.EditorActivity;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class InspectorTest {

    /**
     * From the app's start: selecting an object shows its Transform card in the Properties panel,
     * and typing a position there moves the object.
     */
    @Test
    public void editingThePositionInThePropertiesPanelMovesTheSelectedObject() {
        EditorActivity activity = Robolectric.buildActivity(EditorActivity.class).setup().get();
        Core.swapProject("Start");
        ShadowLooper.idleMainLooper();

        GameObject object = new GameObject("Box");
        Core.eventListeners.selectGameObject(object);
        ShadowLooper.idleMainLooper();

        RecyclerView list = activity.findViewById(R.id.listView);
        assertNotNull(list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);

        View transformCard = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Transform", ((TextView) transformCard.findViewById(R.id.tittle)).getText().toString());

        // The card opens on a tap on its bar; its second entry is the Position vector (X, Y, Z).
        transformCard.findViewById(R.id.topbar).performClick();
        LinearLayout content = transformCard.findViewById(R.id.content);
        TextInputEditText x = content.getChildAt(1).findViewById(R.id.tiet);
        x.setText("5.5");
        x.onEditorAction(EditorInfo.IME_ACTION_DONE);

        assertEquals(5.5f, object.transform.getPosition().x, 0.0001f);
    }
}
