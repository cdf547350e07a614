/*
 * Round-trips a Material through its string form and compares materials with identical, with
 * texture comparison by file name off and on. The helper writes a 2 x 2 PNG into the loaded
 * project's folder and returns the project path it was given, so texture references point at real
 * files.
 */
package com.valrerix.enginestable.Engines.Engine.Material;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.Core.Components.ProjectController.ProjectController;
import com.valrerix.enginestable.Engines.Engine.Color.ColorINT;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class MaterialTest {

    // A texture file of the loaded project (as the engine's context finds it), by its project path
    private static String png(String path) throws IOException {
        // Uses the engine's context when Main holds one, else the Robolectric application, so the
        // file lands where the engine's project location points.
        Context context = Main.getContext() != null ? Main.getContext() : RuntimeEnvironment.getApplication();
        File file = new File(ProjectController.getLoadedProjectLocation(context), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A real PNG, so the file holds valid image data rather than being empty.
            Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return path;
    }

    @Test
    public void materialSavesLoadsAndComparesItsValues() throws IOException {
        // Two textures with the same file name, wood.png, in different folders.
        String wood = png("Files/Textures/wood.png");
        String otherWood = png("Other/wood.png");
        Material material = new Material();
        material.setShaderName("SelfIlumin/Simple");
        material.setColor("Color", new ColorINT(255, 10, 20, 30));
        material.setTextureFile("Texture", wood);

        Material loaded = Material.deserialize(material.serializeToString());
        assertEquals("SelfIlumin/Simple", loaded.shaderName);
        assertEquals(20, loaded.findColor("Color").getGreen());
        assertEquals(wood, loaded.findTextureFile("Texture"));
        // The copy carries the same values as the source, so it is identical even with name-only
        // texture comparison off.
        assertTrue(loaded.identical(material, false));

        // The same texture in another folder is identical only when textures are combined by name.
        Material other = Material.deserialize(material.serializeToString());
        other.setTextureFile("Texture", otherWood);
        assertFalse(other.identical(material, false));
        // With the second argument true only the file names are compared, and both are wood.png,
        // so the differing folders no longer count.
        assertTrue(other.identical(material, true));

        // Text that is not a serialized material yields null instead of a material.
        assertNull(Material.deserialize("not a material"));
    }
}
