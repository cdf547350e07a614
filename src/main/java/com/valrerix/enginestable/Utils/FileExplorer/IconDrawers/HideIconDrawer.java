/*
 * Hides the icon view instead of drawing into it, which removes it from the layout.
 */
package com.valrerix.enginestable.Utils.FileExplorer.IconDrawers;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.valrerix.enginestable.Activities.Editor.Utils.TreeList.TreeElement;
import com.valrerix.enginestable.Activities.Editor.Utils.TreeList.TreeIconDrawer;

public class HideIconDrawer implements TreeIconDrawer {
    @Override
    public void draw(Context context, ImageView imageView, TreeElement element) {

        // GONE also frees the icon's space. A recycled view stays hidden until something sets it
        // visible again.
        imageView.setVisibility(View.GONE);

    }
}
