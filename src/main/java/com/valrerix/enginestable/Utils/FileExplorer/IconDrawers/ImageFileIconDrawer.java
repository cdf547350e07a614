/*
 * Shows an image file's own picture as its icon, loading it from the folder of the loaded project.
 */
package com.valrerix.enginestable.Utils.FileExplorer.IconDrawers;

import android.content.Context;
import android.widget.ImageView;

import com.valrerix.enginestable.Activities.Editor.Utils.TreeList.TreeElement;
import com.valrerix.enginestable.Activities.Editor.Utils.TreeList.TreeIconDrawer;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Utils.StringFunctions.StringUtils;
import com.valrerix.enginestable.Utils.ImageUtils;

public class ImageFileIconDrawer implements TreeIconDrawer {
    @Override
    public void draw(Context context, ImageView imageView, TreeElement element) {

        String basePath = Core.projectController.getLoadedProjectLocation(context);
        // The project base and the element path are joined with a slash before fixPath runs; for
        // example, "/p" and "img/a.png" become "/p/img/a.png".
        ImageUtils.setFromFile(imageView, StringUtils.fixPath( basePath + "/" + element.path), context);

    }
}
