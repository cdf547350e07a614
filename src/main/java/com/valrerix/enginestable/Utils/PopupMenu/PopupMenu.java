/*
 * Builds and shows Android popup menus anchored to one view, with overloads that fill the menu
 * from a string, a list or array of strings, a menu resource, or a resource plus extra strings.
 * Those overloads report each click to a Listener as the Android item and its title text. The
 * deprecated overloads instead build the menu from a MenuItem tree through propagateMenuItem,
 * which records the created Android objects back into the nodes, and the click handler walks the
 * same tree to find and run the clicked node's own callback.
 */
package com.valrerix.enginestable.Utils.PopupMenu;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.SubMenu;
import android.view.View;

import java.util.List;

public class PopupMenu {

    private Context context;
    private View anchor;

    public PopupMenu(Context context, View anchor) {
        this.context = context;
        this.anchor = anchor;
    }

    /**
     * Every click handler here returns true, marking the click as handled even when listener is
     * null.
     */
    public void show(String s, Listener listener) {
        android.widget.PopupMenu popupMenu = new android.widget.PopupMenu(context, anchor);
        popupMenu.getMenu().add(s);
        popupMenu.setOnMenuItemClickListener(menuItem -> {
            if (listener != null)
                listener.onItemSelected(menuItem, menuItem.getTitle().toString());
            return true;
        });
        popupMenu.show();
    }

    public void show(List<String> menu, Listener listener) {
        android.widget.PopupMenu popupMenu = new android.widget.PopupMenu(context, anchor);
        for (String s : menu){
            popupMenu.getMenu().add(s);
        }
        popupMenu.setOnMenuItemClickListener(menuItem -> {
            if (listener != null)
                listener.onItemSelected(menuItem, menuItem.getTitle().toString());
            return true;
        });
        popupMenu.show();
    }

    public void show(String[] menu, Listener listener) {
        android.widget.PopupMenu popupMenu = new android.widget.PopupMenu(context, anchor);
        for (String s : menu) {
            popupMenu.getMenu().add(s);
        }
        popupMenu.setOnMenuItemClickListener(menuItem -> {
            if (listener != null)
                listener.onItemSelected(menuItem, menuItem.getTitle().toString());
            return true;
        });
        popupMenu.show();
    }

    public void show(int menuId, Listener listener) {
        android.widget.PopupMenu popupMenu = new android.widget.PopupMenu(context, anchor);
        popupMenu.getMenuInflater().inflate(menuId, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(menuItem -> {
            if (listener != null)
                listener.onItemSelected(menuItem, menuItem.getTitle().toString());
            return true;
        });
        popupMenu.show();
    }

    /**
     * The inflated resource entries come first, followed by the extra strings in list order.
     */
    public void show(int menuId, List<String> extra, Listener listener) {
        android.widget.PopupMenu popupMenu = new android.widget.PopupMenu(context, anchor);
        popupMenu.getMenuInflater().inflate(menuId, popupMenu.getMenu());
        for (String s : extra) {
            popupMenu.getMenu().add(s);
        }
        popupMenu.setOnMenuItemClickListener(menuItem -> {
            if (listener != null)
                listener.onItemSelected(menuItem, menuItem.getTitle().toString());
            return true;
        });
        popupMenu.show();
    }

    /** @deprecated utilizar o show(List<MenuItems>, String) com o titulo da pasta em null*/
    @Deprecated
    public void show(List<MenuItem> menuItems){
        // A null title means no header row is added.
        show(menuItems, null);
    }

    @Deprecated
    public void show(List<MenuItem> menuItems, String tittle){
        android.widget.PopupMenu popupMenu = new android.widget.PopupMenu(context, anchor);

        // The header is a disabled, red-tinted row with id -1 and order 0, added before the tree
        // so it sits at the top.
        if(tittle != null && tittle.length() > 0) {
            final SpannableString s = new SpannableString(tittle);
            s.setSpan(new ForegroundColorSpan(Color.RED), 0, s.length(), 0);
            popupMenu.getMenu().add(Menu.NONE, -1, 0, tittle).setEnabled(false).setTitle(s);
        }

        for(int x = 0; x < menuItems.size(); x++){
            MenuItem mit = menuItems.get(x);
            propagateMenuItem(popupMenu, mit);
        }

        // Only the top-level list is scanned: folders are searched through searchForChild and
        // direct items are matched by identity against the reference propagateMenuItem stored.
        popupMenu.setOnMenuItemClickListener(menuItem -> {
            for(MenuItem it : menuItems){
                if(it.type == MenuItem.Type.Folder){
                    MenuItem st = it.searchForChild(menuItem);
                    if(st != null){
                        st.onSelectedListener.onSelected();
                        return true;
                    }
                }else{
                    if(it.menuItem == menuItem){
                        it.onSelectedListener.onSelected();
                        return true;
                    }
                }
            }

            // A click that matches no node, such as a folder opening its submenu, is still
            // reported as handled.
            return true;
        });
        popupMenu.show();
    }

    /**
     * Recursively adds one node to the popup's root menu: a Folder becomes a submenu filled with
     * its children, an Item a plain entry, and any other type a disabled red heading with id -1.
     * Each created Android object is stored on the node so clicks can be traced back to it.
     */
    public static void propagateMenuItem(android.widget.PopupMenu popupMenu, MenuItem menuItem){
        if(menuItem.type == MenuItem.Type.Folder){
            SubMenu subMenu = popupMenu.getMenu().addSubMenu(menuItem.tittle);
            menuItem.subMenu = subMenu;
            // A Folder with null or empty children still appears, as an empty submenu.
            if(menuItem.childs != null && !menuItem.childs.isEmpty()){
                for (MenuItem mc : menuItem.childs) {
                    propagateMenuItem(subMenu, mc);
                }
            }
        }else if(menuItem.type == MenuItem.Type.Item){
            menuItem.menuItem = popupMenu.getMenu().add(menuItem.tittle);
        }else{
            final SpannableString s = new SpannableString(menuItem.tittle);
            s.setSpan(new ForegroundColorSpan(Color.RED), 0, s.length(), 0);
            menuItem.menuItem = popupMenu.getMenu().add(Menu.NONE, -1, 0, s);
            menuItem.menuItem.setEnabled(false).setTitle(s);
        }
    }

    /**
     * Same mapping as the overload above, but adds straight into a submenu; the root overload
     * hands every folder's children to this one.
     */
    public static void propagateMenuItem(SubMenu popupMenu, MenuItem menuItem){
        if(menuItem.type == MenuItem.Type.Folder){
            SubMenu subMenu = popupMenu.addSubMenu(menuItem.tittle);
            menuItem.subMenu = subMenu;
            if(menuItem.childs != null && !menuItem.childs.isEmpty()) {
                for (MenuItem mc : menuItem.childs) {
                    propagateMenuItem(subMenu, mc);
                }
            }
        }else if(menuItem.type == MenuItem.Type.Item){
            menuItem.menuItem = popupMenu.add(menuItem.tittle);
        }else{
            final SpannableString s = new SpannableString(menuItem.tittle);
            s.setSpan(new ForegroundColorSpan(Color.RED), 0, s.length(), 0);
            menuItem.menuItem = popupMenu.add(Menu.NONE, -1, 0, s);
            menuItem.menuItem.setEnabled(false).setTitle(s);
        }
    }
}
