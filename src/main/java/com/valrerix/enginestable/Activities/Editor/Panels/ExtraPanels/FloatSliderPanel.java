/*
 * Shows a one-row float slider in a floating popup anchored to a given view, reading and writing
 * the value only through a caller-supplied Listener. inflate wraps the Listener in a single
 * InsEntry, sizes the popup from the name length, and places it beside, above or below the anchor
 * in fractions of the screen area. It then hands the resulting FloatingPanelArea, holding an
 * EntriesClassPanel with that entry, to the panels controller. AbsListener gives a 0 to 1 default
 * range for callers that override only some methods.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.ExtraPanels;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import com.valrerix.enginestable.Activities.Editor.Editor3DFragment;
import com.valrerix.enginestable.Activities.Editor.Interface.FloatingPanel.FloatingPanelArea;
import com.valrerix.enginestable.Activities.Editor.Interface.Popups.PopupUtils;
import com.valrerix.enginestable.Activities.Editor.Panels.ClassPanel.EntriesClassPanel;
import com.valrerix.enginestable.Activities.Editor.Panels.ClassPanel.EntriesClassPanelCallbacks;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.InsEntryCallBack;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;
import com.valrerix.enginestable.Engines.Utils.Variable;

import java.util.ArrayList;
import java.util.List;

public class FloatSliderPanel {
    /**
     * Reused scratch rectangles, one per thread, so each inflate call fills existing Rect objects
     * instead of allocating new ones.
     */
    private static final ThreadLocal<Rect> anchorRectTL = new ThreadLocal<Rect>() {
        @Override
        protected Rect initialValue() {
            return new Rect();
        }
    };
    private static final ThreadLocal<Rect> saRectTL = new ThreadLocal<Rect>() {
        @Override
        protected Rect initialValue() {
            return new Rect();
        }
    };

    public static void inflate(View view, String name, Context context, PopupUtils.AnchorSide side, Listener listener) {
        List<InsEntry> dummyEntries = new ArrayList<>();
        dummyEntries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable v) {
                // A null Variable is ignored, so the listener is never called with a missing
                // value.
                if (v == null) return;
                listener.set(v.float_value);
            }

            @Override
            public Variable get() {
                // The current value is passed to Mathf.clamp together with the listener's min and
                // max, then turned into a string, because Variable is built here from text.
                return new Variable("", "" + Mathf.clamp(listener.getMin(), listener.get(), listener.getMax()));
            }
        }, name, InsEntry.Type.SLFloatSliderFPanel, listener.getMin(), listener.getMax(), 0));

        // Names up to 4 characters use the base width; each extra character adds 1 dp, so
        // "Intensity" (9 characters) gives 180 + 5 = 185 dp.
        int growthForPositionSide = 0;
        if(name.length() > 4) growthForPositionSide = name.length() - 4;

        float panelWidthPct = Editor3DFragment.staticCalls.convertDPToWidthPercentage(180 + growthForPositionSide);

        float panelPadding = Editor3DFragment.staticCalls.convertDPToHeightPercentage(28);

        Rect anchorRect = anchorRectTL.get();
        Rect saRect = saRectTL.get();

        // Both the panel width and position are worked out as fractions of this screen area's
        // size, not of the whole display.
        View sa = Editor3DFragment.staticCalls.getPanelsController().getScreenArea();
        sa.getGlobalVisibleRect(saRect);

        int sWidth = sa.getWidth();
        int sHeight = sa.getHeight();

        view.getGlobalVisibleRect(anchorRect);

        // Horizontal midpoint of the anchor, used by Above and Below to centre the panel on it.
        int anchorCenterX = anchorRect.left + (anchorRect.right - anchorRect.left) / 2;

        float x = 0, y = 0;

        switch (side) {
            case Left:
                // The panel's width is subtracted so its right edge lines up with the anchor's
                // left edge.
                x = ((float) anchorRect.left / sWidth) - panelWidthPct;
                y = ((float) anchorRect.top / sHeight) + (panelPadding / 2f);
                break;
            case Right:
                x = ((float) anchorRect.right / sWidth);
                y = ((float) anchorRect.top / sHeight) + (panelPadding / 2f);
                break;
            case Below:
                x = ((float) anchorCenterX / sWidth) - (panelWidthPct / 2f);
                // The screen area's top is subtracted so the panel starts right at the anchor's
                // bottom edge inside that area.
                y = ((float) (anchorRect.bottom - saRect.top) / sHeight);
                break;
            case Above:
                x = ((float) anchorCenterX / sWidth) - (panelWidthPct / 2f);
                // The full panelPadding height is subtracted, while Left and Right add only half
                // of it below the anchor top.
                y = ((float) anchorRect.top / sHeight) - panelPadding;
                break;
        }

        FloatingPanelArea area = new FloatingPanelArea(x, y, panelWidthPct, panelPadding);

        switch (side) {
            case Left:
            case Right:
                // Left and Right share one set of stepLerp flags, and Above and Below share a
                // different set.
                area.stepLerp(true, true, false, true);
                break;
            case Above:
            case Below:
                area.stepLerp(true, true, true, false);
                break;
        }

        // No title bar, not resizable, and closed by a tap outside, which the area also captures.
        area.hideTittleBar();
        area.setCloseWhenClickOutside(true);
        area.setCaptureTouchWhenClickOutside(true);
        area.setResizeable(false);

        // Both panel callbacks are empty because value changes already reach the listener through
        // the entry's own callback.
        area.addPanel(new EntriesClassPanel(name, dummyEntries, new EntriesClassPanelCallbacks() {
            @Override
            public void onValueChange(EntriesClassPanel panel) {
            }

            @Override
            public void onDetach(EntriesClassPanel panel) {
            }
        }));

        Editor3DFragment.staticCalls.getPanelsController().addFloating(area);
    }

    public interface Listener {
        float getMin();

        float getMax();

        float get();

        void set(float get);
    }

    /**
     * Base adapter with range 0 to 1 and current value 0; set does nothing, so a subclass
     * overrides only what it needs.
     */
    public static class AbsListener implements Listener {

        @Override
        public float getMin() {
            return 0;
        }

        @Override
        public float getMax() {
            return 1;
        }

        @Override
        public float get() {
            return 0;
        }

        @Override
        public void set(float get) {
        }
    }
}
