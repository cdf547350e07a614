/*
 * Builds a scrollable list of menu rows inside a floating editor panel placed next to an anchor
 * view. show creates the menu, stores the area that the anchored panel is placed in, and returns
 * that area. onAttach then builds the ScrollView and fills it from the top-level items. fill
 * clears and rebuilds one LinearLayout, so choosing a folder replaces the rows with its children,
 * while choosing an item runs its listener and asks the stored area to detach.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.PopupMenu;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valrerix.enginestable.Activities.Editor.Interface.FloatingPanel.FloatingPanelArea;
import com.valrerix.enginestable.Activities.Editor.Interface.Objects.EditorPanel;
import com.valrerix.enginestable.Activities.Editor.Interface.Popups.PopupUtils;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;
import com.valrerix.enginestable.Utils.PopupMenu.MenuItem;

import java.util.List;

/**
 * A popup menu shown as a floating editor panel beside its anchor: a list of the items, where a folder
 * opens its children in place, a title is a disabled header, and choosing an item runs it and closes the
 * menu.
 */
public class FloatingPopupMenu extends EditorPanel {

    private final List<MenuItem> items;
    /**
     * Only show sets this. A menu made through the constructor or copy keeps it null, so its item
     * rows run their listeners but close nothing.
     */
    private FloatingPanelArea area;

    public FloatingPopupMenu(List<MenuItem> items) {
        super(null, "Menu");
        this.items = items;
    }

    public static FloatingPanelArea show(View anchor, PopupUtils.AnchorSide side, List<MenuItem> items, Context context) {
        FloatingPopupMenu menu = new FloatingPopupMenu(items);
        // The area is kept on the menu so that the click handlers, which fill creates later, can
        // close the panel.
        menu.area = PopupUtils.inflateAnchoredFloatingPanel(anchor, menu, side);
        return menu.area;
    }

    @Override
    public View onAttach() {
        ScrollView scrollView = new ScrollView(context);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(list);
        fill(list, items);
        return scrollView;
    }

    private void fill(final LinearLayout list, List<MenuItem> entries) {
        // Clearing first lets the same list be reused when a folder row swaps in its children.
        list.removeAllViews();
        // 8 dp is converted to pixels for the screen's density and used on all four sides of every
        // row.
        int padding = Mathf.dpToPx(8, context);
        for (final MenuItem item : entries) {
            TextView row = new TextView(context);
            row.setPadding(padding, padding, padding, padding);
            row.setTextColor(Color.WHITE);
            switch (item.type) {
                case Tittle:
                    row.setText(item.tittle);
                    // The red text replaces the white set above. Disabling the row, which also
                    // gets no click listener, keeps the header inert.
                    row.setTextColor(Color.RED);
                    row.setEnabled(false);
                    break;
                case Folder:
                    row.setText(item.tittle + "  >");
                    row.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The same list is rebuilt from the folder's children, so the panel
                            // stays open and the new rows replace the current ones.
                            fill(list, item.childs);
                        }
                    });
                    break;
                case Item:
                    row.setText(item.tittle);
                    row.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The listener is optional; the menu still closes when it is null.
                            if (item.onSelectedListener != null) item.onSelectedListener.onSelected();
                            if (area != null) area.requestDetach();
                        }
                    });
                    break;
            }
            list.addView(row);
        }
    }

    @Override
    public EditorPanel copy() {
        // The copy gets the same items but no area, so choosing one of its items does not close
        // it.
        return new FloatingPopupMenu(items);
    }
}
