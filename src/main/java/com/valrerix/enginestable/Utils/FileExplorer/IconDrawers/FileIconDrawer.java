/*
 * Draws a file's icon and leaves the choice of image to FormatDictionaries, which works from the
 * element's path.
 */
package com.valrerix.enginestable.Utils.FileExplorer.IconDrawers;

import android.content.Context;
import android.widget.ImageView;

import com.valrerix.enginestable.Activities.Editor.Utils.TreeList.TreeElement;
import com.valrerix.enginestable.Activities.Editor.Utils.TreeList.TreeIconDrawer;
import com.valrerix.enginestable.Utils.FormatDictionaries;

public class FileIconDrawer implements TreeIconDrawer {

    @Override
    public void draw(Context context, ImageView imageView, TreeElement element) {

        // The element's path is passed as it is; unlike the image drawer, this drawer adds no
        // project base.
        FormatDictionaries.setIcon(imageView, element.path, context);

    }

}
