/*
 * Supplies a tree's content and handles its events. It gives root and child elements on request,
 * receives open/close, selection and long-press events, and has a hook for after drawing.
 */
package com.valrerix.enginestable.Activities.Editor.Utils.TreeList;

import android.view.View;

import java.util.List;

@SuppressWarnings("all")
public interface TreeInterface {

    List<TreeElement> listRoot();

    void onOpenCloseElement(TreeElement element, boolean open);

    void onSelected(TreeElement element);

    void onLongClick(TreeElement element, View view);

    List<TreeElement> listChildren(TreeElement element);

    void afterDraw();

}
