/*
 * Implements TreeInterface with nothing but no-ops. Both listing methods return null, so a
 * subclass overrides only the callbacks it needs and must override the listings before anything
 * uses them.
 */
package com.valrerix.enginestable.Activities.Editor.Utils.TreeList;

import android.view.View;

import java.util.List;

@SuppressWarnings("all")
public class AbsTreeInterface implements TreeInterface {

    @Override
    public List<TreeElement> listRoot() {
        return null;
    }

    @Override
    public void onOpenCloseElement(TreeElement element, boolean open) {

    }

    @Override
    public void onSelected(TreeElement element) {

    }

    @Override
    public void onLongClick(TreeElement element, View view) {

    }

    @Override
    public List<TreeElement> listChildren(TreeElement element) {
        return null;
    }

    @Override
    public void afterDraw() {

    }

}
