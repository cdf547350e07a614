/*
 * Draws the folder icon, using a white drawable for a selected element and the primary-colored one
 * otherwise.
 */
package com.valrerix.enginestable.Utils.FileExplorer.IconDrawers;

import android.content.Context;
import android.widget.ImageView;

import com.valrerix.enginestable.Activities.Editor.Utils.TreeList.TreeElement;
import com.valrerix.enginestable.Activities.Editor.Utils.TreeList.TreeIconDrawer;
import com.valrerix.enginestable.R;
import com.valrerix.enginestable.Utils.ImageUtils;

public class FolderIconDrawer implements TreeIconDrawer {

    @Override
    public void draw(Context context, ImageView imageView, TreeElement element) {

        // Selection is read at each draw, so the row must be redrawn after the selection changes
        // for the icon to switch.
        if (element.isSelected()) {

            ImageUtils.setFromResources(imageView, R.drawable.folder_v5_white, context);

        } else {

            ImageUtils.setFromResources(imageView, R.drawable.folder_v5_primary, context);

        }

    }

}
