/*
 * Builds and shows the add-component popup for a game object. buildMenu walks every entry of
 * ComponentDictionary.getAll() and groups its item and its extra preset items under the entry's
 * display menu, or at the root when there is none. The menu puts folders first, then the root
 * items. Every item creates its component only when it is picked, and add checks the object at
 * that moment before attaching the component.
 */
package com.valrerix.enginestable.Activities.Editor.Utils.ComponentMenu;

import android.view.View;
import android.widget.Toast;

import com.valrerix.enginestable.Activities.Editor.Interface.FloatingPanel.FloatingPanelArea;
import com.valrerix.enginestable.Activities.Editor.Interface.Popups.PopupUtils;
import com.valrerix.enginestable.Activities.Editor.Panels.PopupMenu.FloatingPopupMenu;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Dictionary.ComponentDictionary;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Dictionary.DefaultComponentInterface;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Dictionary.ExtraMenuComponent;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.ObjectUtils;
import com.valrerix.enginestable.Utils.PopupMenu.MenuItem;
import com.valrerix.enginestable.Utils.PopupMenu.OnSelectedListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The add-component menu, built from the components registered in ComponentDictionary: one folder
 * per display menu, holding each component and its preset entries. A pick adds a new instance to
 * the object.
 */
public class AutomaticComponentMenu {

    /**
     * A fresh menu is built on each call, so dictionary changes show up the next time the menu
     * opens.
     */
    public static FloatingPanelArea show(final View anchor, PopupUtils.AnchorSide side, final GameObject gameObject) {
        return FloatingPopupMenu.show(anchor, side, buildMenu(anchor, gameObject), anchor.getContext());
    }

    public static List<MenuItem> buildMenu(final View anchor, final GameObject gameObject) {
        // LinkedHashMap keeps folders in order of first appearance; for entries with menus
        // "Physics", null, "Render", "Physics", the folders come out as Physics then Render, and
        // the null entry goes to the root.
        Map<String, List<MenuItem>> folders = new LinkedHashMap<>();
        List<MenuItem> root = new ArrayList<>();

        for (final DefaultComponentInterface ci : ComponentDictionary.getAll()) {
            String folder = ci.getDisplayMenu();
            List<MenuItem> target = root;
            // A null or empty display menu puts the entry at the root list rather than in a
            // folder.
            if (folder != null && !folder.isEmpty()) {
                target = folders.get(folder);
                if (target == null) {
                    target = new ArrayList<>();
                    folders.put(folder, target);
                }
            }

            target.add(new MenuItem(ci.getSerializedName(), new OnSelectedListener() {
                @Override
                public void onSelected() {
                    // A new instance is made on every pick, so selecting the same item twice adds
                    // two separate components.
                    add(anchor, gameObject, ci.newInstance());
                }
            }));

            // Extra presets are placed right after their component's own item, in the same folder.
            List<ExtraMenuComponent> extras = ci.getExtraMenu();
            if (extras != null) {
                for (final ExtraMenuComponent extra : extras) {
                    target.add(new MenuItem(extra.getTittle(), new OnSelectedListener() {
                        @Override
                        public void onSelected() {
                            // Unlike the plain item, a preset receives the target object when it
                            // builds its component.
                            add(anchor, gameObject, extra.newInstance(gameObject));
                        }
                    }));
                }
            }
        }

        List<MenuItem> menu = new ArrayList<>();
        for (Map.Entry<String, List<MenuItem>> entry : folders.entrySet()) {
            menu.add(new MenuItem(entry.getKey(), entry.getValue()));
        }
        // Root items come after all the folders.
        menu.addAll(root);
        return menu;
    }

    private static void add(View anchor, GameObject gameObject, Component component) {
        // The object was captured when the menu was built, so it is checked again when an item is
        // picked; if the check fails, a toast is shown and nothing is added.
        if (!ObjectUtils.notGarbage(gameObject)) {
            Toast.makeText(anchor.getContext(), "Please select a object", Toast.LENGTH_SHORT).show();
            return;
        }
        gameObject.addComponent(component);
    }
}
