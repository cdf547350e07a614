/*
 * Tree node for a popup menu: Folder nodes hold child nodes, Item nodes hold a click callback,
 * Tittle nodes are disabled headings. PopupMenu.propagateMenuItem stores the Android object it
 * creates into subMenu or menuItem, and searchForChild and find later map a clicked item back to
 * its node by comparing those references with ==, so lookup works only after the tree has been
 * shown.
 */
package com.valrerix.enginestable.Utils.PopupMenu;

import android.view.SubMenu;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class MenuItem {

    public Type type;
    public OnSelectedListener onSelectedListener;
    public String tittle;
    public List<MenuItem> childs = null;
    public int icon = -1;
    public SubMenu subMenu;
    /**
     * Set for Item and Tittle nodes by propagateMenuItem; showing the node in another popup
     * replaces it.
     */
    public android.view.MenuItem menuItem;

    public MenuItem(String tittle, OnSelectedListener onSelectedListener) {
        this.type = Type.Item;
        this.tittle = tittle;
        this.onSelectedListener = onSelectedListener;
    }

    /**
     * The list is kept as passed, not copied. If it is null, searchForChild finds nothing.
     */
    public MenuItem(String tittle, List<MenuItem> childs) {
        this.type = Type.Folder;
        this.tittle = tittle;
        this.childs = childs;
    }

    /**
     * Only Folder gets an empty mutable child list; Item and Tittle nodes made here have no
     * callback.
     */
    public MenuItem(Type type, String tittle) {
        this.type = type;
        this.tittle = tittle;
        if (type == Type.Folder) {
            this.childs = new ArrayList<>();
        }
    }

    /**
     * Descends into Folder children and tests only non-folder children against item; the first
     * match in list order wins, and this node itself is not tested.
     */
    public MenuItem searchForChild(android.view.MenuItem item){
        if(childs == null){
            return null;
        }
        for(MenuItem its : childs){
            if(its.type == Type.Folder){
                MenuItem st = its.searchForChild(item);
                if(st != null){
                    return st;
                }
            }else {
                if(its.menuItem == item){
                    return its;
                }
            }
        }

        return null;
    }

    /**
     * Children are matched by type plus title: a match is merged recursively, others are appended.
     * Example: [Folder A[x]] merged with [Folder A[y], Item B] gives [Folder A[x, y], Item B]. A
     * new Item matching an existing one is dropped, so the old callback stays.
     */
    public void mergeChilds(List<MenuItem> newChild){
        if(newChild == null){
            return;
        }

        if(childs != null){
            for (int i = 0; i < newChild.size(); i++) {
                MenuItem st = newChild.get(i);

                boolean merged = false;
                for (int u = 0; u < childs.size(); u++) {
                    MenuItem stt = childs.get(u);
                    if(st.type == stt.type && st.tittle.equals(stt.tittle)){
                        merged = true;
                        stt.mergeChilds(st.childs);
                        break;
                    }
                }

                if(!merged){
                    childs.add(st);
                }
            }
        }else{
            // With no list yet, the new children are copied into a LinkedList that later merges
            // can append to.
            childs = new LinkedList<>(newChild);
        }
    }

    /**
     * Unlike searchForChild, tests this node first and recurses into every child whatever its
     * type.
     */
    public MenuItem find(android.view.MenuItem i){
        if(this.menuItem == i){
            return this;
        }
        if(childs != null){
            for (int x = 0; x < childs.size(); x++) {
                MenuItem sx = childs.get(x).find(i);
                if(sx != null){
                    return sx;
                }
            }
        }

        return null;
    }

    public enum Type{
        Folder,
        Item,
        Tittle
    }
}
