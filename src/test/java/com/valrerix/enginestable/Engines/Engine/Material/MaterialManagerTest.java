/*
 * Checks that MaterialManager returns one shared Material for a path loaded twice, and that an
 * edit through the material's inspector entries is written back to the file. The material file is
 * exported first inside a device frames setup whose GLES20 is shadowed.
 */
package com.valrerix.enginestable.Engines.Engine.Material;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Graphics.DeviceFrames;
import com.valrerix.enginestable.Engines.Utils.Variable;
import com.valrerix.enginestable.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceFrames.DeviceGLES20.class)
public class MaterialManagerTest {

    @Test
    public void aMaterialFileIsLoadedOnceAndAnInspectorEditIsSavedBackToIt() {
        DeviceFrames device = new DeviceFrames("Mats", R.id.advanced);
        Core.classExporter.exportJson("Files/stone.mat", new Material().serializeToString(), device.activity);
        Material stone = MaterialManager.load("Files/stone.mat");
        // Same instance, not an equal copy: the second load is served from the manager.
        assertSame(stone, MaterialManager.load("Files/stone.mat"));

        // The material inspector's alpha cutout field, edited as a person does.
        for (InsEntry entry : stone.getInspectorEntries(device.activity, null)) {
            // Setting the entry's callback stands for a person typing 0.4 in the alpha cutout
            // field.
            if ("alphaCutout".equals(entry.tittle)) entry.insEntryCallBack.set(new Variable("", 0.4f));
        }
        assertEquals(0.4f, stone.findFloat("alphaCutout"), 0.0001f);
        // The file is read again and deserialized anew, so the value must have been saved, not
        // only held by the loaded material.
        Material saved = Material.deserialize(Core.classExporter.loadJson("Files/stone.mat", device.activity));
        assertEquals(0.4f, saved.findFloat("alphaCutout"), 0.0001f);
    }
}
