/*
 * Checks ScratchTexture through a simulated GL device. Pixels that are set and applied get a
 * texture id after one frame and can still be read and edited. A texture built with false as its
 * third argument throws on set once it has been uploaded.
 */
package com.valrerix.enginestable.Engines.Engine.Texture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.valrerix.enginestable.Engines.Engine.Color.ColorINT;
import com.valrerix.enginestable.Engines.Graphics.DeviceFrames;
import com.valrerix.enginestable.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceFrames.DeviceGLES20.class)
public class ScratchTextureTest {

    @Test
    public void paintedPixelsAreUploadedAndAReadOnlyTextureRefusesEditsOnceUploaded() {
        DeviceFrames device = new DeviceFrames("Scratch", R.id.advanced);

        // The two-argument constructor stays editable after upload, unlike the false variant
        // below.
        ScratchTexture editable = new ScratchTexture(2, 2);
        editable.set(1, 0, new ColorINT(255, 200, 0, 0));
        editable.apply();
        // The id is asserted only after a frame runs, which is when the applied pixels are
        // expected to be uploaded.
        device.frames(1);
        assertTrue(editable.getID() > 0);
        assertEquals(200, editable.getIntRed(1, 0));
        // Coordinates (1,0) come first, then three channel values, and the middle one is read back
        // as green.
        editable.setInts(1, 0, 0, 90, 0);
        assertEquals(90, editable.getIntGreen(1, 0));

        ScratchTexture readOnly = new ScratchTexture(2, 2, false);
        readOnly.set(0, 0, new ColorINT(255, 10, 10, 10));
        readOnly.apply();
        device.frames(1);
        assertTrue(readOnly.getID() > 0);
        // Setting a pixel on this same texture before its upload worked, so the refusal follows
        // the upload and not the flag alone.
        assertThrows(RuntimeException.class, () -> readOnly.set(0, 0, new ColorINT(255, 20, 20, 20)));
    }
}
