/*
 * Draws the same generic file drawable for every element and ignores the element's path and
 * selection state, so all elements using this drawer look alike.
 */
package com.valrerix.enginestable.Utils.FileExplorer.IconDrawers;

import android.content.Context;
import android.widget.ImageView;

import com.valrerix.enginestable.Activities.Editor.Utils.TreeList.TreeElement;
import com.valrerix.enginestable.Activities.Editor.Utils.TreeList.TreeIconDrawer;
import com.valrerix.enginestable.R;
import com.valrerix.enginestable.Utils.ImageUtils;

public class UnknowFileIconDrawer implements TreeIconDrawer {
    @Override
    public void draw(Context context, ImageView imageView, TreeElement element) {

        ImageUtils.setFromResources(imageView, R.drawable.unknow_file, context);

    }
}
