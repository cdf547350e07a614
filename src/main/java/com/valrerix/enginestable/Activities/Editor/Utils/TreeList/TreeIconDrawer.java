/*
 * Draws an element's icon into its row's image view whenever TreeAdapter binds an element that has
 * one.
 */
package com.valrerix.enginestable.Activities.Editor.Utils.TreeList;

import android.content.Context;
import android.widget.ImageView;

@SuppressWarnings("all")
public interface TreeIconDrawer {

    void draw(Context context, ImageView imageView, TreeElement element);

}
