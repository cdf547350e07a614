/*
 * Checks that an image drawn from script code through GUI.drawImage makes the engine load its
 * quad-image shader on the next frame.
 */
package JAVARuntime;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valrerix.enginestable.Engines.Engine.Texture.ScratchTexture;
import com.valrerix.enginestable.Engines.Graphics.DeviceFrames;
import com.valrerix.enginestable.Engines.Graphics.VOS.QuadImage;
import com.valrerix.enginestable.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceFrames.DeviceGLES20.class)
public class GUITest {

    @Test
    public void anImageDrawnByCodeIsDrawnOverTheGamePanel() {
        DeviceFrames device = new DeviceFrames("GUI", R.id.advanced);
        device.showGamePanel();
        device.frames(10);
        ScratchTexture pixels = new ScratchTexture(2, 2);
        pixels.apply();
        // Ten frames of the game panel have not loaded the shader, so a true value later can only
        // come from the draw call.
        assertFalse(QuadImage.shaderLoadedInOGL);

        GUI.drawImage(new Texture(pixels), 10, 10, 64, 64);
        device.frames(1);
        assertTrue(QuadImage.shaderLoadedInOGL);
    }
}
